/*
 * An empty AndroidX ViewModel subclass with no state or behavior of its own.
 */
package app.ui;

public class AppViewModel extends androidx.lifecycle.ViewModel {
}
