/*
 * Registers two JCA providers that act as the Android keystore in JVM tests: one holds an RSA key
 * pair generator and a key store, the other an RSA cipher. The generator takes its alias from an
 * Android KeyPairGeneratorSpec, makes a JDK RSA pair and puts it in a static map that the store
 * reads back. Because the map is static, a pair made through one provider instance is found by any
 * store instance. Store reports each pair as a key entry whose certificate wraps only the public
 * key, and RsaCipher hands each operation to the JDK's SunJCE RSA cipher. install must run before
 * app code asks for these providers.
 */
package com.galsavik.digitalsignageTv;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * The device's Android keystore as the music SDK's offline cache uses it, which Robolectric
 * doesn't give: the provider "AndroidKeyStore" keeps the RSA key pairs its generator makes under
 * the alias of their KeyPairGeneratorSpec, and "AndroidKeyStoreBCWorkaround" gives the RSA cipher
 * that wraps the cache's AES key with them. The keys are the JDK's, in memory; no secure hardware
 * is played.
 */
public final class DeviceKeyStore extends Provider {

    /**
     * Alias to key pair, static so that the Generator and Store instances the JCA creates per
     * request share it; a ConcurrentHashMap is thread-safe and rejects a null alias.
     */
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore(String name) {
        super(name, "1.0", "the device's keystore");
    }

    /** Installs both providers (again for each Robolectric sandbox, whose android classes differ). */
    static void install() {
        // Each put maps a service type and algorithm to the class the JCA instantiates, e.g.
        // KeyStore.getInstance("AndroidKeyStore") gets a new Store.
        DeviceKeyStore keys = new DeviceKeyStore("AndroidKeyStore");
        keys.put("KeyStore.AndroidKeyStore", Store.class.getName());
        keys.put("KeyPairGenerator.RSA", Generator.class.getName());
        DeviceKeyStore ciphers = new DeviceKeyStore("AndroidKeyStoreBCWorkaround");
        ciphers.put("Cipher.RSA/ECB/PKCS1Padding", RsaCipher.class.getName());
        for (Provider provider : new Provider[] {keys, ciphers}) {
            // Removing by name first makes a second install replace an earlier sandbox's provider,
            // since Security.addProvider does nothing when a provider of that name is already
            // present.
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        /**
         * Set by initialize from the spec; generateKeyPair needs it, since the map refuses a null
         * key.
         */
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the alias comes from a KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
            // Any spec other than an Android KeyPairGeneratorSpec fails the cast.
            alias = ((android.security.KeyPairGeneratorSpec) spec).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The key size is the JDK RSA generator's default, since no size from the spec is
                // applied; a second pair under the same alias replaces the first.
                KeyPair pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
                KEYS.put(alias, pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns the private half; an unknown alias gives null, as KeyStore.getKey does for a
            // missing entry.
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            // A new wrapper on each call; callers take the pair's public key from it to encrypt.
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every alias is a key entry, so this matches containsAlias, and
            // engineIsCertificateEntry is always false.
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        /**
         * Nothing to read, since the entries live in KEYS; KeyStore.load(null) still has to be
         * called so the store counts as loaded.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Entries enter only through Generator, so every alias keeps a full key pair.
            throw new UnsupportedOperationException("keys come from the keystore's generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys come from the keystore's generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys come from the keystore's generator");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keystore stays on the device");
        }
    }

    /** The self-signed certificate of a key pair, as far as its public key. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            // Typed X.509 but holding no subject or signature; getEncoded returns the public key's
            // own encoding.
            super("X.509");
            this.key = key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "certificate of " + key;
        }
    }

    /** RSA/ECB/PKCS1Padding, done by the JDK's cipher. */
    public static final class RsaCipher extends CipherSpi {
        private final Cipher cipher;

        public RsaCipher() throws GeneralSecurityException {
            // The JCA makes a new RsaCipher for each Cipher.getInstance call, so each Cipher gets
            // its own delegate.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        /**
         * Mode and padding are fixed by the delegate's transformation, so requests to change them
         * are ignored.
         */
        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
            // The parameters are dropped; the delegate is initialised with only the key and
            // randomness.
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            // Offsets and lengths pass through unchanged, so with a null input len must be 0.
            return cipher.update(orEmpty(input), offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException {
            return cipher.update(orEmpty(input), offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(orEmpty(input), offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(orEmpty(input), offset, len, output, outputOffset);
        }

        /** Cipher streams hand a null input with no bytes in it, which the JDK's cipher refuses. */
        private static byte[] orEmpty(byte[] input) {
            return input == null ? new byte[0] : input;
        }
    }
}
