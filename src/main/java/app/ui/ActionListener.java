/*
 * Callback contract through which UI code reports errors, actions, item selections, toggles and
 * refresh requests.
 */
package app.ui;

public interface ActionListener {
    void onError(String error);
    void onAction(String action, String data);
    void onItemSelected2(MobileLoginInfo item);
    void onToggle(String name, String id, boolean enabled);
    void onRefresh();
}
