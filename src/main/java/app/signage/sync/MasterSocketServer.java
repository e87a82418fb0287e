/*
 * Runs the master side of device sync as one shared WebSocket server. startServer creates and
 * starts it only when no instance exists, stopServer stops it and clears the instance, and
 * broadCastToSlave pushes JSON text to every connected slave. Server callbacks go to the
 * ConnectionCallback given at start, and a static flag records whether the latest connection event
 * was an open or a close.
 */
package app.signage.sync;

import com.galsavik.digitalsignageTv.AppLogger;

import callbacks.ConnectionCallback;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;

public class MasterSocketServer extends WebSocketServer {

    private static MasterSocketServer instance = null;
    /**
     * Set true on any open and false on any close, so with two slaves, one closing clears it while
     * the other stays connected.
     */
    private static boolean masterConnected;
    private ConnectionCallback listener = null;

    private MasterSocketServer(int port) {
        super(new InetSocketAddress(port));
    }

    /**
     * message must be JSON object text, and the current slave count is added to it before sending.
     * Example: {"a":1} with two slaves goes out with number_of_connection 2 added. Invalid JSON or
     * a null instance throws inside the try, and the message is dropped.
     */
    public static void broadCastToSlave(String message) {
        AppLogger.getInstance().debug("MasterSlave Server", "Master broadCastToSlave: " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonObject.put("number_of_connection", instance.getConnections().size());
            instance.broadcast(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startServer(ConnectionCallback listener, int port) {
        // A call while a server exists is ignored, even with a different port or listener.
        if (instance == null) {
            AppLogger.getInstance().debug("MasterSlave Server", "onMasterServerClose:8");
            instance = new MasterSocketServer(port);

            instance.setListener(listener);
            // start() runs the server on its own thread and returns at once; onStart logs when it
            // is listening.
            instance.start();
        }
    }

    public static void stopServer() {
        try {
            if (null != instance) {
                instance.stop();
            }
            AppLogger.getInstance().debug("MasterSlave Server", "MasterSlave Server stopped");
        } catch (Exception e) {
            AppLogger.getInstance().error("MasterSlave Server", e.getMessage());
            AppLogger.getInstance().error("MasterSlave Server", "Exception e: " + e.toString());
        }
        // Cleared even when stop throws, so the next startServer builds a new server.
        instance = null;

    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        AppLogger.getInstance().debug("MasterSlave Server", "MasterSlave Server onClose:Reason: " + reason);
        masterConnected = false;
        listener.onMasterServerClosed();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        AppLogger.getInstance().debug("MasterSlave Server", "MasterSlave Server onError: " + ex.toString());
        listener.onMasterServerError(ex.getMessage());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        AppLogger.getInstance().debug("MasterSlave Server", "MasterSlave Server onMessage: " + message);
        // Matches the text SlaveClient sends on open, in any letter case, and requests a restart
        // with time 0 and the master flag true. Any other text is only logged.
        if (message.equalsIgnoreCase("new connection")) {
            AppLogger.getInstance().debug("MasterSlave Server", "Master: New Connection arrived");
            listener.onSyncRestart(0, true);

        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        AppLogger.getInstance().debug("MasterSlave Server", "MasterSlave Server onOpen");
        masterConnected = true;
    }

    @Override
    public void onStart() {
        AppLogger.getInstance().debug("MasterSlave Server", "MasterSlave Server onStart: " + getPort());
    }

    public static boolean isMasterConnected() {
        return masterConnected;
    }

    private void setListener(ConnectionCallback listener) {
        this.listener = listener;
    }
}
