/*
 * Socket lifecycle calls receive the WebSocketClient where one is passed, command calls receive
 * the raw JSONObject, and getCurrentContentId is the only method that returns a value to the
 * caller.
 */
package callbacks;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

/**
 * The player's side of the command WebSocket: SocketManager calls one method per command type.
 */
public interface PlayerCallbacks {
    void onSocketOpened(WebSocketClient client);
    void onCookieMissing();
    void onContentUpdateRequested();
    /**
     * The only query in the interface; each other method returns nothing.
     */
    long getCurrentContentId();
    void onCurrentContentSent();
    void onPlaybackResetRequested(JSONObject message);
    void onRebootRequested(JSONObject message);
    void onScreenCapsRequested(JSONObject message);
    void onDisplayLogoRequested(JSONObject message);
    void onDisplayOnOffTimeReceived(JSONObject message);
    void onDeleteDisplay(JSONObject message);
    /**
     * Takes the client rather than a message, like onSocketOpened.
     */
    void onClearMemory(WebSocketClient client);
    void onDisplayReassignRequested();
    void onPasswordUpdateRequested();
    /**
     * The volume arrives already as an int, not as a JSONObject.
     */
    void onVolumeChanged(int volume);
    void onRelaunchRequested();
    void onLogoutRequested();
    void onDebugLogsRequested(JSONObject message);
    void onAutoRelaunchEnabled(JSONObject message);
    void onSyncRoleUpdate(JSONObject message);
    void onSocketClosed();
}
