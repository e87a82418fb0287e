/*
 * Keeps the display's command WebSocket to the backend and dispatches each incoming command to
 * PlayerCallbacks. The constructor picks the session cookie out of the app's cookie list, and on
 * open the client sends it as a cookie field before telling the listener the socket is open.
 * Messages are JSON with a type field, and each known type maps to one listener call;
 * current_content is answered on the same socket with the playing content id. startClient builds
 * the client on first use and calls connect on every call, with the connected flag stopping repeat
 * connects, and closeWebSocketClient drops the client so the next start rebuilds it.
 */
package app.signage.sync;

import android.text.TextUtils;

import callbacks.PlayerCallbacks;

import com.galsavik.digitalsignageTv.AppConstants;
import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.Protocol;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {


    private final String tag = this.getClass().getName();
    /**
     * Replaced on each prepareWebSocketClient2 and null after closeWebSocketClient.
     */
    public WebSocketClient webSocketClient;
    /**
     * Set as soon as a connect is started, and cleared by both onClose and close().
     */
    public boolean connected;
    private URI uri;
    private final PlayerCallbacks listener;
    /**
     * The whole cookie string that starts with the session key name, or null if none was found.
     */
    private String cookie;

    public SocketManager(URI uri, PlayerCallbacks listener) {
        this.uri = uri;
        loadCookie();
        this.listener = listener;
    }

    /**
     * Always builds a new client and overwrites the field without closing any earlier one;
     * startClient calls it only when the field is null.
     */
    public void prepareWebSocketClient2() {

        try {
            AppLogger.getInstance().debug(tag, "Client prepareWebSocketClient()");

            // The draft has no extensions and offers only the notify subprotocol in the handshake.
            webSocketClient = new WebSocketClient(uri, new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("notify")))) {

                @Override
                public void onOpen(ServerHandshake handshakedata) {

                    AppLogger.getInstance().debug(tag, "setWebSocketClient onOpen()**Cookie present: " + !TextUtils.isEmpty(cookie));
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // org.json removes a key whose value is null, so with no cookie the
                        // message sent is {} and onCookieMissing follows.
                        jsonObject.put("cookie", cookie);
                        String message = jsonObject.toString();
                        AppLogger.getInstance().debug(tag, "send message (cookie)");
                        webSocketClient.send(message);
                        // The listener hears of the open after the cookie message is sent and
                        // before any missing-cookie callback.
                        listener.onSocketOpened(webSocketClient);

                        if (TextUtils.isEmpty(cookie))
                            listener.onCookieMissing();

                    } catch (JSONException e) {

                        AppLogger.getInstance().debug(tag, e.getMessage());
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the retry count resets on every open even if
                    // building the message fails.
                    NCSignageApp.getInstance().resetRetryCount();
                }

                @Override
                public void onMessage(String message) {
                    if (TextUtils.isEmpty(message)) {
                        AppLogger.getInstance().debug(tag, "onMessage: message is NULL");
                        return;
                    }

                    AppLogger.getInstance().debug(tag, "onMessage() " + message + "    ***Cookie present: " + !TextUtils.isEmpty(cookie));

                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // A missing type or a JSON null type is ignored, as is any type not listed
                        // below.
                        if (!jsonObject.isNull("type")) {
                            String eventType = jsonObject.getString("type");
                            AppLogger.getInstance().debug(tag, "onMessage: event = " + eventType);

                            if (eventType.equals("request_update_content"))
                                listener.onContentUpdateRequested();

                            else if (eventType.equals("current_content")) {
                                // getString throws when requestId is absent, so no reply is sent
                                // and the catch logs a parse failure.
                                String requestId = jsonObject.getString("requestId");
                                long resourceId = listener.getCurrentContentId();
                                AppLogger.getInstance().debug(tag, "onMessage: resourceId " + resourceId);
                                JSONObject replyResponse = new JSONObject();
                                // A negative id puts null, which removes the key. With id -1 and
                                // requestId r1 the reply holds only requestId r1; with id 7 it
                                // also carries contentId 7.
                                replyResponse.put("contentId", resourceId < 0 ? null : resourceId);
                                replyResponse.put("requestId", requestId);
                                AppLogger.getInstance().debug(tag, "onMessage current content: " + replyResponse.toString());
                                webSocketClient.send(replyResponse.toString());
                                listener.onCurrentContentSent();

                            } else if (eventType.equals("request_playback_reset")) {
                                AppLogger.getInstance().debug(tag, "###########Received request playback reset command########");
                                listener.onPlaybackResetRequested(jsonObject);

                            } else if (eventType.equals("request_reboot")) {
                                AppLogger.getInstance().debug(tag, "###########Received request_reboot command########");
                                listener.onRebootRequested(jsonObject);

                            } else if (eventType.equals("request_for_screen_caps")) {
                                listener.onScreenCapsRequested(jsonObject);

                            } else if (eventType.equals("request_for_display_logo")) {
                                AppLogger.getInstance().debug(tag, "request_for_display_logo****: " + jsonObject);
                                listener.onDisplayLogoRequested(jsonObject);

                            } else if (eventType.equals("request_for_display_on_off_time")) {
                                listener.onDisplayOnOffTimeReceived(jsonObject);

                            } else if (eventType.equals("delete_display")) {
                                listener.onDeleteDisplay(jsonObject);

                            } else if (eventType.equals("clear_memory")) {
                                // this is the anonymous WebSocketClient, not the SocketManager.
                                listener.onClearMemory(this);

                            } else if (eventType.equals("request_display_reassign")) {
                                listener.onDisplayReassignRequested();

                            } else if (eventType.equals("request_password_update")) {
                                listener.onPasswordUpdateRequested();

                            } else if (eventType.equals("volume_percentage")) {
                                // getString turns a numeric value into text, so a
                                // volume_percentage of 40 gives 40. A non-numeric string makes
                                // parseInt throw NumberFormatException, which the JSONException
                                // catch below does not handle.
                                String volume = jsonObject.getString("volume_percentage");
                                AppLogger.getInstance().debug(tag, "onMessage: volume = " + volume);
                                listener.onVolumeChanged(Integer.parseInt(volume));

                            } else if (eventType.equals("relaunch_app")) {
                                listener.onRelaunchRequested();

                            } else if (eventType.equals("logout_app")) {
                                listener.onLogoutRequested();

                            } else if (eventType.equals("request_for_debug_logs")) {
                                listener.onDebugLogsRequested(jsonObject);

                            } else if (eventType.equals("app_auto_relaunchenabled")) {
                                AppLogger.getInstance().debug(tag, "onMessage: set_app_launch_time fired");
                                listener.onAutoRelaunchEnabled(jsonObject);

                            }else if (eventType.equals("sync_role_update")){
                                listener.onSyncRoleUpdate(jsonObject);
                            }

                        }
                    } catch (JSONException e) {
                        AppLogger.getInstance().debug(tag, "failed to parse message!");
                        AppLogger.getInstance().debug(tag, e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void connect() {
                    AppLogger.getInstance().debug(tag, "setWebSocketClient connect()");
                   // Stops the repeated calls from startClient from starting a second connect
                   // while one is in progress or open.
                   if(!connected) {
                       super.connect();
                       connected = true;
                   }
                }

                @Override
                public void onClose(int code, String message, boolean remote) {
                    AppLogger.getInstance().debug(tag, "onClose: close websocket connection:code=" + code + " message=" + message);
                    // Cleared here as well as in close(), so a remote close also resets the
                    // connect guard.
                    connected = false;
                    listener.onSocketClosed();
                }

                @Override
                public void close() {
                    AppLogger.getInstance().debug(tag, "setWebSocketClient close1()");
                    connected = false;
                    super.close();
                }

                @Override
                public void onError(Exception ex) {
                    AppLogger.getInstance().debug(tag, "setWebSocketClient onError()");
                    AppLogger.getInstance().debug(tag, " onError ErrorString :" + ex.toString());
                    // Only these two failures count as retries, and unlike in SlaveClient, errors
                    // are not passed to the listener.
                    if (ex instanceof ConnectException || ex instanceof UnknownHostException) {
                        NCSignageApp.getInstance().incrementRetryCount();
                    }
                }
            };

        } catch (Exception ex) {
            AppLogger.getInstance().debug(tag, ex.getMessage());
            ex.printStackTrace();
        }

        AppLogger.getInstance().debug(tag, "create websocket connection");

    }

    /**
     * close() clears connected, and the null field makes the next startClient build a fresh
     * client.
     */
    public void closeWebSocketClient() {
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    /**
     * The last entry starting with the session key name wins; with two matching entries, the
     * second is kept. If none matches, cookie keeps its earlier value, which is null on the first
     * load.
     */
    public void loadCookie() {
        for (String s : NCSignageApp.getInstance().cookiesList) {
            if (s.startsWith(AppConstants.sessionKeyName))
                cookie = s;
        }
    }

    /**
     * Unlike SlaveClient, connect is called even when a client already exists, relying on the
     * connected guard.
     */
    public void startClient() {
        AppLogger.getInstance().debug(tag, "start()  mNCSWebSocketClient started");
        if (webSocketClient == null) {
            AppLogger.getInstance().debug(tag, "preparing websocket client");
            prepareWebSocketClient2();
        }
        AppLogger.getInstance().debug(tag, "Connecting to the websocket client:  " + uri.toString());
        webSocketClient.connect();
    }

}
