package callbacks;

/**
 * The player's side of master/slave playback sync: MasterSocketServer and SlaveClient report here.
 */
public interface ConnectionCallback {
    void onMasterServerClosed();
    void onMasterServerError(String message);
    void onSyncRestart(long restartTime, boolean fromMaster);
    void onSlaveClientConnected();
    void onMasterVideoPosition(long position, String videoName, long originalMessageId);
    void onSlaveClientClosed();
    void onSlaveClientError(String message);
}
