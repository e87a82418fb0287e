/*
 * Abstract base that gives each subclass one public AdStateHolder field, screen.
 */
package app.ui;

public abstract class BaseItem {
    public AdStateHolder screen;
}
