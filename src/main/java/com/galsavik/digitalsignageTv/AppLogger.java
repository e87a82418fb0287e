package com.galsavik.digitalsignageTv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {

    public static AppLogger instance;
    private static boolean isInitialized;
    public static String logFilePath;
    private static SimpleDateFormat fileDateFormat = new SimpleDateFormat("ddMMyy");

    /**
     * Picks the log file in the logs directory, creating one named by the current date and
     * display ID when needed. If a log file already exists and its size is larger than 19MB, it
     * is deleted and a new log file is created. If there are no log files, a new one is created
     * with the current date and display ID in its name. If the logs directory does not exist, it
     * is created along with the new log file.
     */
    public static void createLogFile() {
        //creating file
        File folder = new File(NCSignageApp.getInstance().getLogsDir());

        try {
            String fileName = NCSignageApp.getInstance().getLogsDir()
                    + "/" + fileDateFormat.format(new Date()) + "_" + NCSignageApp.getInstance().displayPreference.getDisplayId() + ".txt";
            File file = new File(fileName);

            if (folder.exists() && folder.isDirectory()) {
                // Reuses the first file in the directory. Its name may not match today's date or
                // this display's ID.
                if (folder.list().length > 0) {
                    logFilePath = folder.listFiles()[0].getAbsolutePath();
                    File existingFile = new File(logFilePath);

                    Log.d("JDSSingleton", "JDSSingleton length: " + existingFile.length());
                    //check if the size is larger than 19mb
                    if (existingFile.length() > 19922944L) {
                        existingFile.delete();
                        // createNewFile returns false if the file already exists. In that case
                        // logFilePath keeps pointing at the deleted file, and writeToFile skips
                        // writes until the path changes.
                        if (file.createNewFile()) {
                            logFilePath = file.getAbsolutePath();
                            Log.d("JDSSingleton", "New log file is created at: " + logFilePath);
                        }
                    }

                } else {
                    if (file.createNewFile()) {
                        logFilePath = file.getAbsolutePath();
                        Log.d("JDSSingleton", "New log file is created at: " + logFilePath);
                    }
                }

            } else {
                folder.mkdirs();
                if (file.createNewFile()) {
                    logFilePath = file.getAbsolutePath();
                    Log.d("JDSSingleton", "New log file is created at: " + logFilePath);
                }
            }

        } catch (Exception e) {
            Log.d("JDSSingleton", e.getMessage());
            e.printStackTrace();

        }
    }

    public static AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
            isInitialized = true;
            // The file is created only once a display ID is known and no path is set yet;
            // otherwise writes are skipped until logFilePath is set.
            if (!TextUtils.isEmpty(logFilePath) || NCSignageApp.getInstance().displayPreference == null ||
                    TextUtils.isEmpty(NCSignageApp.getInstance().displayPreference.getDisplayId())) {
                //do nothing
            } else {
                createLogFile();
            }
        }

        return instance;
    }

    public void appendLog(String tag, String text) {
        try {
            NCSignageApp.logBuffer.append("\n").append(tag + " :: " + text);
        } catch (Exception e) {
            Log.e("JDSSingleton", "appendLog: e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isHdmiConnected(Context context) {

        return context.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("KEY_HDMI_CONNECTED", false);
    }

    public void setHdmiConnected(Context context, boolean isConnected) {
        context.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("KEY_HDMI_CONNECTED", isConnected).apply();
    }

    public void logWithLevel(String tag, String text, int logLevel) {

        appendLog(tag, text);

        // logcat output only while the instance is not set up
        if (isInitialized) {
            return;
        }
        // Log.WARN and any other level fall through with no logcat output.
        switch (logLevel) {
            case Log.VERBOSE:
                Log.v(tag, text);
                return;
            case Log.DEBUG:
                Log.d(tag, text);
                return;
            case Log.INFO:
                Log.i(tag, text);
                return;
            case Log.ERROR:
                Log.e(tag, text);
                return;
        }
    }

    public void writeToFile(String text) {
        try {
            String timestamp = "\n\n***************" + NCSignageApp.getInstance().displayDateFormat.format(new Date()) + "****************\n\n";
            text = timestamp + " : " + text;
            // With no log file path, the flushed text is dropped, not kept for later.
            if (TextUtils.isEmpty(logFilePath)) {
                //do nothing
            } else {
                File file = new File(logFilePath);
                if (file.exists()) {
                    //writing text
                    FileWriter fileWriter = new FileWriter(file, true);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.append(text);
                    bufferedWriter.newLine();
                    bufferedWriter.close();
                }
            }
        } catch (Exception e) {
            Log.e("JDSSingleton", "appendLog: e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void debug(String tag, String text) {
        logWithLevel(tag, text, Log.DEBUG);
    }

    public void error(String tag, String text) {
        logWithLevel(tag, text, Log.ERROR);
    }

    public void info(String tag, String text) {
        logWithLevel(tag, text, Log.INFO);
    }

    /**
     * Keeps the content hash of the last download, so the next hash check sees no update.
     */
    public void logHash(String tag, String hash) {
        debug(tag, "logHash: content hash = " + hash);
        if (hash != null) {
            NCSignageApp.getInstance().setContentHash(hash);
        }
    }

    public boolean isLoggingEnabled() {
        return isInitialized;
    }
}
