/*
 * An abstract base that implements PlayerCallback and declares no members of its own.
 */
package app.ui;

public abstract class BaseComponent implements PlayerCallback {
}
