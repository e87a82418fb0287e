/*
 * Holds a single public static instance slot, which starts null.
 */
package app.ui;

public class SingletonHolder {

    public static SingletonHolder instance;

}
