package app.ui;

// empty marker interface
public interface MarkerInterface {
}
