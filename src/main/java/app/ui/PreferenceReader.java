/*
 * Reads a stored string by key from the SDK's preferences file and returns it after AES decryption
 * with secretKey; the default value goes through the same decryption.
 */
package app.ui;

import android.content.Context;
import app.deeplink.JioSaavnSdk;

public final class PreferenceReader {

    public static String readPreference(Context context, String key, String defaultValue, String secretKey) {
        String prefsFileName = JioSaavnSdk.getPrefsName();
        String value = SharedPrefsHelper.getPrefString(context, prefsFileName, key, defaultValue);
        return SaavnUtils.decryptAesWithKey(value, secretKey);
    }
}
