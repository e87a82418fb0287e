package app.drarenex;

import android.util.Base64;

import com.galsavik.digitalsignageTv.AppLogger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with a key made from a text (the package name), so the display id and password are not kept
 * in clear in the stored preferences. Null in gives null out.
 */
public class DesCipherUtil {

    private static final DesCipherUtil instance = new DesCipherUtil();

    public static DesCipherUtil getInstance() {
        return instance;
    }

    public String encrypt(String key, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            AppLogger.getInstance().error("DesCipherUtil", "encrypt: " + e);
            return null;
        }
    }

    public String decrypt(String key, String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            AppLogger.getInstance().error("DesCipherUtil", "decrypt: " + e);
            return null;
        }
    }

    private Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = new byte[8];
        byte[] text = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, keyBytes, 0, Math.min(text.length, keyBytes.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
        return cipher;
    }
}
