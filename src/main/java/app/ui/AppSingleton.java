/*
 * Holds a public static instance field; the constructor accepts a context and stores nothing.
 */
package app.ui;

import android.content.Context;

public class AppSingleton {
    public static AppSingleton instance;

    public AppSingleton(Context context) {
    }

}
