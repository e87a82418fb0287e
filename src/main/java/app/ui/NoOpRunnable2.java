/*
 * A Runnable whose run method does nothing when invoked.
 */
package app.ui;

public class NoOpRunnable2 implements Runnable {
    public void run() {
    }
}
