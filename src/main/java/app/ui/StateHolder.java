/*
 * Abstract base with a volatile state field, starting at 4, so a write on one thread is seen by
 * others.
 */
package app.ui;

public abstract class StateHolder {
    public volatile int state = 4;
}
