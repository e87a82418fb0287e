/*
 * Contract for a named, typed item whose active flag can be switched.
 */
package app.ui;

public interface Toggleable {

    String getName();

    int getType();

    void setActive(boolean isOn);


    boolean isActive();
}
