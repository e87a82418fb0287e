/*
 * Runnable whose run method does nothing.
 */
package app.ui;

public class NoOpRunnable implements Runnable {
    public void run() {
        // No-op
    }
}
