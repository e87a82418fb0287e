package app.ui;

import android.content.Context;

public class FileLoggingConfig {
    public static FileLoggingConfig instance;
    public Context context;

    public static FileLoggingConfig getInstance() {
        return instance;
    }

    public FileLoggingConfig(Context context) {
        this.context = context;
        // The stored flag is read here but its value is not kept.
        SharedPrefsHelper.getPrefBoolean(context, "app_state", "fileLoggingEnabled", false);
    }
}
