/*
 * Connects a slave display to the master's sync WebSocket server and turns its messages into
 * ConnectionCallback calls. On open it sends "new connection", which MasterSocketServer answers by
 * requesting a sync restart. Incoming JSON carries either a restart_time or the master's video
 * position. startClient builds the client lazily and connects it, and closeWebSocketClient closes
 * and drops it so the next start builds a fresh one. The app's retry count is reset on open and
 * raised on connection or host-lookup errors.
 */
package app.signage.sync;

import android.text.TextUtils;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

import callbacks.ConnectionCallback;

import org.java_websocket.client.WebSocketClient;

import org.java_websocket.handshake.ServerHandshake;

import java.net.ConnectException;
import java.net.URI;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class SlaveClient {

    private final String tag = "Slave Client " + this.getClass().getName();
    private WebSocketClient webSocketClient;
    private URI uri;
    /**
     * Set as soon as a connect is started, before the handshake finishes, and cleared only by
     * close(); onClose leaves it unchanged.
     */
    public boolean connected;
    private final ConnectionCallback listener;

    public SlaveClient(URI uri, ConnectionCallback listener) {
        this.uri = uri;
        this.listener = listener;
    }

    /**
     * Does nothing if a client already exists. If construction throws, the error is logged and
     * webSocketClient stays null.
     */
    public void prepareWebSocketClient3() {

        if (webSocketClient != null)
            return;

        try {
            AppLogger.getInstance().debug(tag, "Slave Client prepareWebSocketClient()");

            webSocketClient = new WebSocketClient(uri) {
                @Override
                public void close() {
                    AppLogger.getInstance().debug(tag, "Slave Client close()");
                    connected = false;
                    super.close();
                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {

                    AppLogger.getInstance().debug(tag, "Slave Client onOpen()");

                    try {
                        webSocketClient.send("new connection");
                        listener.onSlaveClientConnected();

                    } catch (Exception e) {

                        AppLogger.getInstance().debug(tag, e.getMessage());
                        e.printStackTrace();
                    }

                    // Sits outside the try, so any open resets the retry count even when the send
                    // or callback throws.
                    NCSignageApp.getInstance().resetRetryCount();
                }

                @Override
                public void onMessage(String message) {

                    AppLogger.getInstance().debug(tag, "sendVideoPositionToAndroid Slave onMessage: " + message);

                    if (!TextUtils.isEmpty(message)) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // restart_time takes precedence, and a message that has it is never
                            // read for video fields.
                            if (jsonObject.has("restart_time"))
                                listener.onSyncRestart(jsonObject.optLong("restart_time"), false);
                            else {

                                String videoName = jsonObject.optString("video_name");
                                // A missing original_msg gives an empty string, and parseLong
                                // throws on it; the catch below then drops the whole message.
                                // Example: video_playing true, video_name "a.mp4",
                                // video_current_pos 1500 and original_msg "42" call
                                // onMasterVideoPosition(1500, "a.mp4", 42).
                                long originalMessageId = Long.parseLong(jsonObject.optString("original_msg"));
                                long currentPosition = jsonObject.optLong("video_current_pos");

                                // A position of 0, an empty name or video_playing false each go to
                                // the log branch instead.
                                if (jsonObject.optBoolean("video_playing") && !TextUtils.isEmpty(videoName) && currentPosition > 0)
                                    listener.onMasterVideoPosition(currentPosition, videoName, originalMessageId);
                                else
                                    AppLogger.getInstance().debug(tag, "master_video is not playing");

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void connect() {
                    AppLogger.getInstance().debug(tag, "Slave Client connect()");
                    // Blocks a second super.connect on this object while connected is true.
                    if (!connected) {
                        super.connect();
                        connected = true;
                    }
                }

                @Override
                public void onClose(int code, String message, boolean remote) {
                    AppLogger.getInstance().debug(tag, "Slave Client close :code= " + code + " message= " + message);
                    listener.onSlaveClientClosed();
                }

                @Override
                public void onError(Exception ex) {

                    AppLogger.getInstance().debug(tag, "Slave Client onError(): " + ex.getMessage());
                    listener.onSlaveClientError(ex.getMessage());

                    // Only these two exception types count toward retries; other errors still
                    // reach the listener but leave the count unchanged.
                    if (ex instanceof ConnectException || ex instanceof UnknownHostException) {
                        NCSignageApp.getInstance().incrementRetryCount();
                    }
                }
            } ;

        } catch (Exception ex) {
            AppLogger.getInstance().debug(tag, ex.getMessage());
            ex.printStackTrace();
        }

        AppLogger.getInstance().debug(tag, "Slave Client created");
    }

    /**
     * close() clears connected, and nulling the field lets startClient build a new client next
     * time.
     */
    public void closeWebSocketClient() {
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    /**
     * Connects only when no client is held, so a second call while one exists does nothing.
     */
    public void startClient() {

        AppLogger.getInstance().debug(tag, "Slave Client start()");

        if (webSocketClient == null) {
            prepareWebSocketClient3();
            AppLogger.getInstance().debug(tag, "try to open Slave Client :  " + uri.toString());
            webSocketClient.connect();
        }
    }
}
