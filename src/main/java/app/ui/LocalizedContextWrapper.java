/*
 * Builds a Context whose resources resolve against a chosen locale. Its shared preferences still
 * come from the application context, so the locale change does not affect which preference store
 * is used.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocalizedContextWrapper extends ContextWrapper {

    public static LocalizedContextWrapper wrapWithLocale(Context context, Locale locale){

        DebugLog2.debug("internationalization", "** ContextWrapper ** " + locale.toString());
        // This Configuration is edited and then passed to createConfigurationContext, which builds
        // the new context's resources from it.
        Configuration configuration = context.getResources().getConfiguration();

        // On API 24 and up, the locale also becomes a one-item process-wide default LocaleList,
        // which affects LocaleList.getDefault everywhere, not just in the returned context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DebugLog2.debug("internationalization", "** ContextWrapper>isAtLeast24Api ** " );
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

        } else {
            DebugLog2.debug("internationalization", "** ContextWrapper>isAtLeast17Api ** " );
            configuration.setLocale(locale);
        }
        Context newContext = context.createConfigurationContext(configuration);
        return new LocalizedContextWrapper(newContext);
    }

    public LocalizedContextWrapper(Context context) {
        super(context);
    }

    /**
     * Delegates to the application context rather than the wrapped configuration context.
     */
    @Override public SharedPreferences getSharedPreferences(String name, int mode) {
        return getApplicationContext().getSharedPreferences(name, mode);
    }
}
