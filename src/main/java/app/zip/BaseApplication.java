/*
 * Application that installs MultiDex as soon as its base context is attached.
 */
package app.zip;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

/** @noinspection unused*/
public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
