/*
 * Writes text files under a logs folder in external storage. writeLog overwrites a named file
 * synchronously and shows a toast with the outcome. It also turns on the static loggingEnabled
 * flag, which appendLog requires. appendLog then adds text to a file on a new background thread
 * for each call.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriter {
    public static void writeLog(Context context, String fileName, String logText) {
        try {
            // Set before any I/O, so appendLog is enabled even if this write fails.
            loggingEnabled = true;
            File root = new File(Environment.getExternalStorageDirectory() + "/logs");
            if(!root.exists()) {
                // The result of mkdirs is not checked; a failure shows up as an exception from
                // FileWriter.
                root.mkdirs();
            }
            File file = new File(root,fileName);
            // Opens without append, replacing any existing content.
            FileWriter writer = new FileWriter(file);
            writer.write(logText);
            writer.flush();
            writer.close();
            SaavnUtils.showToast("", "Saved", 0, SaavnUtils.toastDuration);
        } catch(Exception ex) {
            DebugLog2.info("Tunora log", ""+ex);
            SaavnUtils.showToast("", "Tunora log", 0, SaavnUtils.toastDuration);
            ex.printStackTrace();
        }
    }

    public static void appendLog(final String fileName, final String text) {
        // Does nothing until writeLog has run once in this process.
        if (loggingEnabled) {
            // Each call starts its own thread, so concurrent appends to one file have no set
            // order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File root = new File(Environment.getExternalStorageDirectory() + "/logs");
                        if (!root.exists()) {
                            root.mkdirs();
                        }
                        File file = new File(root, fileName);
                        // true opens the file in append mode.
                        final FileWriter writer = new FileWriter(file, true);
                        writer.append(text);
                        writer.flush();
                        writer.close();
                        return;
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }).start();
        }
    }

    public static boolean loggingEnabled;
}
