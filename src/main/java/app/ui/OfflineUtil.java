/*
 * Sets up offline media storage: one shared ExoPlayer SimpleCache on disk, a DownloadManager that
 * writes into it, and the AES key used to read cached files. The key is 16 random bytes wrapped
 * with an RSA pair in the Android KeyStore and stored Base64-encoded in shared preferences, so
 * only its wrapped form is persisted. Lazily built statics (cache, database provider, HTTP
 * factory, download manager and tracker) are shared by all callers. Both the manager and
 * createCacheDataSource obtain the cache through getDownloadCache.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import app.deeplink.JioSaavnSdk;

public final class OfflineUtil {

  public static DownloadManager downloadManager;
  public static DownloadTracker downloadTracker;
  public static File cacheDir;
  public static Cache downloadCache;
  /**
   * Loaded AndroidKeyStore set by generateRsaKeys; null until the first key operation needs it.
   */
  public static KeyStore keyStore;
  /**
   * In-memory copy of the Base64, RSA-wrapped AES key; empty until getAesKey loads or creates it.
   */
  public static String encodedKey = "";
  public static HttpDataSource.Factory httpFactory;
  public static DatabaseProvider databaseProvider;
  public static Hashtable<String, String> stringStore = new Hashtable<>();
  public static long cacheSizeBytes = 200*1024;
  /**
   * Created on first use by createCacheDataSource or initDownloadManager, then reused by both.
   */
  public static DataSink.Factory cacheSinkFactory;
  public static int maxConcurrency = 5;
  public static boolean released = false;
  public static Set<String> activeIds = new HashSet<>();

  /**
   * Builds a one-off data source. Cached data is read through AesCipherDataSource over a
   * FileDataSource, misses go to HTTP with 8-second timeouts, and writes go through the shared
   * sink factory. Returns null when the AES key cannot be obtained, so callers must check.
   */
  public static DataSource createCacheDataSource(){
    FileDataSource fileDataSource = new FileDataSource();
    AesCipherDataSource aesCipherDataSource;
    try {
      byte[] aesKey = OfflineUtil.getAesKey();
      if (aesKey == null) {
        DebugLog2.warning("__JSCACHE__OfflineUtil", "Error getting AES key. Failed download.");
        return null;
      }
      aesCipherDataSource = new AesCipherDataSource(aesKey, fileDataSource);
    } catch (Exception e) {
      DebugLog2.warning("__JSCACHE__OfflineUtil", "Error getting AES key. Failed download.");
      e.printStackTrace();
      return null;
    }

    HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
      .setUserAgent(Util.getUserAgent(JioSaavnSdk.getNonUiAppContext(), "com.example.media.androidsdk"))
      .setConnectTimeoutMs(8000)
      .setReadTimeoutMs(8000)
      .setAllowCrossProtocolRedirects(true);

    Cache cache = OfflineUtil.getDownloadCache(JioSaavnSdk.getNonUiAppContext());
    DataSource upstreamDataSource = httpDataSourceFactory.createDataSource();
    if (cacheSinkFactory == null) {
      cacheSinkFactory = new EncryptedDataSinkFactory();
    }
    DataSink cacheSink = cacheSinkFactory.createDataSink();

    // FLAG_BLOCK_ON_CACHE makes a read wait while another reader holds the same cache key, instead
    // of going upstream.
    return new CacheDataSource(cache, upstreamDataSource, aesCipherDataSource, cacheSink,
            CacheDataSource.FLAG_BLOCK_ON_CACHE, null);
  }


  /**
   * The inner synchronized blocks take the same class lock again, which Java allows. The download
   * index and the cache share one StandaloneDatabaseProvider, and downloads fetch through the
   * shared HTTP factory and write through cacheSinkFactory.
   */
  public static synchronized void initDownloadManager(Context context) {
    if (downloadManager == null) {
      if (cacheSinkFactory == null) {
        cacheSinkFactory = new EncryptedDataSinkFactory();
      }
      DatabaseProvider provider;
      synchronized (OfflineUtil.class) {
        if (databaseProvider == null) {
          databaseProvider = new StandaloneDatabaseProvider(context);
        }
        provider = databaseProvider;
      }
      DownloadIndexDatabase downloadIndex = new DownloadIndexDatabase(provider, "");
      DefaultDownloaderFactory downloadFactory = new DefaultDownloaderFactory(
              new CacheDataSource.Factory().setCache(getDownloadCache(context))
                      .setUpstreamDataSourceFactory(getHttpDataSourceFactory(context))
                      .setCacheWriteDataSinkFactory(cacheSinkFactory));

      downloadManager = new DownloadManager(context, downloadIndex, downloadFactory);
      // At most 4 downloads run at once; resumeDownloads makes sure the new manager starts
      // unpaused.
      downloadManager.setMaxParallelDownloads(4);
      downloadManager.resumeDownloads();

      if (downloadTracker == null) {
        downloadTracker = new DownloadTracker(context, getHttpDataSourceFactory(context), downloadManager);
      }
    }
  }

  /**
   * ExoPlayer allows only one SimpleCache per folder, so every caller must get the cache here. It
   * is created once under MediaSdkCache in the external files directory, or in internal storage
   * when that is unavailable.
   */
  public static synchronized Cache getDownloadCache(Context context) {

    if (downloadCache == null) {

      File downloadDirectory;
      synchronized (OfflineUtil.class) {
        if (cacheDir == null) {
          cacheDir = context.getExternalFilesDir(null);
          if (cacheDir == null) {
            cacheDir = context.getFilesDir();
          }
        }
        downloadDirectory = cacheDir;
      }
      File downloadContentDirectory = new File(downloadDirectory, "MediaSdkCache");

      CacheEvictor evictor;
      // Off signage devices NoOpCacheEvictor never evicts, so cached data stays until
      // deleteOfflineCache or other removal.
      if (JioSaavnSdk.isSignageDevice()) {
        evictor = new CacheSpanEvictor();
      } else {
        evictor = new NoOpCacheEvictor();
      }

      DatabaseProvider provider;
      synchronized (OfflineUtil.class) {
        if (databaseProvider == null) {
          databaseProvider = new StandaloneDatabaseProvider(context);
        }
        provider = databaseProvider;
      }
      downloadCache = new SimpleCache(downloadContentDirectory, evictor, provider);
      DebugLog2.info("__CACHE_TAG__","downloadContentDirectory: " + downloadContentDirectory.getAbsolutePath());
    }
    return downloadCache;
  }

  /**
   * Handles three cases. With nothing stored and nothing in memory, it creates a key. A stored
   * value with an empty encodedKey is copied into memory. A stored value equal to encodedKey is
   * used as it is. The chosen value is then Base64-decoded and unwrapped with the keystore private
   * key. Returns null only if the RSA pair cannot be set up; other failures throw.
   */
  public static byte[] getAesKey() throws IOException, InvalidKeyException, KeyStoreException,
          NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, NoSuchPaddingException {
    String encodedKeyOldValue = SharedPrefsHelper.getPrefString(JioSaavnSdk.getNonUiAppContext(), "offline_util_file", "kkeeyy", "");

    // No stored key yet: create a new AES key, wrap it with the RSA key and store it
    if ((!encodedKey.equals(encodedKeyOldValue) || encodedKey.isEmpty()) && encodedKeyOldValue.isEmpty()) {
      // Re-reading just before generating means that if another caller has already stored and set
      // a key, encodedKey now matches it and no second key is made.
      String encodedKeyNewValue = SharedPrefsHelper.getPrefString(JioSaavnSdk.getNonUiAppContext(), "offline_util_file", "kkeeyy", "");
      if (!encodedKey.equals(encodedKeyNewValue) || encodedKey.isEmpty()) {
        byte[] key = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(key);

        try {
          byte[] encryptedKeyBytes = OfflineUtil.rsaEncrypt(key);
          encodedKeyNewValue = Base64.encodeToString(encryptedKeyBytes, Base64.DEFAULT);
          SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), "offline_util_file", "kkeeyy", encodedKeyNewValue);
        } catch (Exception e) {
          DebugLog2.warning("__JSCACHE__OfflineUtil", "Error RSA Encrypting!!");
          e.printStackTrace();
        }
        encodedKey = encodedKeyNewValue;
      }
    }

    if (encodedKey.isEmpty() && !encodedKeyOldValue.isEmpty()) {
      encodedKey = encodedKeyOldValue;
    }
    byte[] encryptedKeyBytes = Base64.decode(encodedKey, Base64.DEFAULT);

    if (keyStore == null) {
      try {
        generateRsaKeys();
      } catch (Exception e)  {
        DebugLog2.warning("__JSCACHE__OfflineUtil", "Error generating RSA keys!");
        e.printStackTrace();
        return null;
      }
    }
    PrivateKey privateKey = (PrivateKey) keyStore.getKey("key_alias", null);
    Cipher inputCipher = OfflineUtil.getRsaCipher();
    inputCipher.init(Cipher.DECRYPT_MODE, privateKey);
    CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedKeyBytes), inputCipher);
    // The decrypted bytes are read one at a time and then copied into an array of exactly their
    // count.
    ArrayList<Byte> values = new ArrayList<>();
    int nextByte;
    while ((nextByte = cipherInputStream.read()) != -1) {
      values.add((byte)nextByte);
    }
    byte[] key = new byte[values.size()];
    for (int i = 0; i < key.length; i++) {
      key[i] = values.get(i);
    }
    return key;
  }

  /**
   * Wraps the secret with the public key from the keystore certificate, creating the pair first if
   * needed, and returns null if that fails. The output is complete only after the
   * CipherOutputStream is closed, because closing is what finalises the cipher.
   */
  public static byte[] rsaEncrypt(byte[] secret) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
    if (keyStore == null) {
      try {
        OfflineUtil.generateRsaKeys();
      } catch (Exception e)  {
        DebugLog2.warning("__JSCACHE__OfflineUtil", "Error generating RSA keys!");
        e.printStackTrace();
        return null;
      }
    }
    // Encrypt the text
    Cipher inputCipher = getRsaCipher();
    inputCipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate("key_alias").getPublicKey());

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    CipherOutputStream cipherOutputStream = new CipherOutputStream(
            outputStream, inputCipher);
    cipherOutputStream.write(secret);
    cipherOutputStream.close();

    byte[] vals = outputStream.toByteArray();
    return vals;
  }

  /**
   * Creates the RSA pair only when the alias is missing, so a pair from an earlier run is reused
   * and the stored wrapped key stays decryptable.
   */
  public static void generateRsaKeys() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
    keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);

    if (!keyStore.containsAlias("key_alias")) {
      // Create new key if needed
      Calendar start = Calendar.getInstance();
      Calendar end = Calendar.getInstance();
      // The certificate is valid for two years from the moment the pair is created.
      end.add(Calendar.YEAR, 2);
      KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(JioSaavnSdk.getNonUiAppContext())
              .setAlias("key_alias")
              .setSubject(new X500Principal("CN=key_alias"))
              .setSerialNumber(BigInteger.TEN)
              .setStartDate(start.getTime())
              .setEndDate(end.getTime())
              .build();
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
      generator.initialize(spec);
      generator.generateKeyPair();
    }
  }

    /**
     * Built once. The first call also installs a process-wide default CookieManager that accepts
     * cookies only from the original server.
     */
    public static synchronized HttpDataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpFactory == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieManager);
            httpFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "com.example.media.androidsdk"))
                    .setConnectTimeoutMs(8000)
                    .setReadTimeoutMs(8000)
                    .setAllowCrossProtocolRedirects(true);        }
        return httpFactory;
    }

    /**
     * RSA with PKCS#1 padding, from the keystore workaround provider on Android M and later and
     * from AndroidOpenSSL below that.
     */
    public static Cipher getRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
      String provider = "AndroidOpenSSL";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        provider = "AndroidKeyStoreBCWorkaround";
      }
      Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      return inputCipher;
    }

  /**
   * Builds the download manager and tracker first if needed, so this can be the first call made on
   * this class.
   */
  public static synchronized DownloadTracker getDownloadTracker(Context context) {
    initDownloadManager(context);
    return downloadTracker;
  }

  /**
   * Empties the download cache: every cached resource is removed with its files.
   */
  public static synchronized void deleteOfflineCache(Context context) {
    Cache cache = getDownloadCache(context);
    // Keys are copied into a list first so that removing resources does not change the set being
    // iterated.
    for (String key : new ArrayList<>(cache.getKeys())) {
      cache.removeResource(key);
    }
  }

    /**
     * Only logs when no context is available. Offline with a tracker, pending downloads are
     * removed; in every other case the manager's downloads, if it exists, are only paused.
     */
    public static void release() {
      if (JioSaavnSdk.getNonUiAppContext() == null) {
        DebugLog2.warning("__JSCACHE__OfflineUtil", "Cannot release OfflineUtil because context is null");
      } else {
        if (SaavnUtils.isNetworkAvailable() == false && downloadTracker != null) {
          downloadTracker.removePendingDownloads();
        } else if (downloadManager != null) {
          downloadManager.pauseDownloads();
        }
      }
    }
}
