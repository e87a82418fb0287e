/*
 * Exposes a shared static Locale and a configuration hook whose body is empty.
 */
package app.ui;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

public class AppLocale {

    public static Locale locale;

    public static void applyConfiguration(Application context, Configuration config) {
    }
}
