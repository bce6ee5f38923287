package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

/**
 * The content transfer between two phones. The source extracts its content and serves it
 * (loadContent, setTimeouts, getServerPort, announceServer); the target finds and pairs with it
 * (setServer, requestPin, verifyPin, connect), measures the link (transferContent) and restores
 * the chosen content (start), which can be cancelled (finish) and its messages resumed (pause).
 */
public interface MobileContentTransfer {
    /** Takes the source role for the statistics. */
    void prepareTransfer();

    /** Takes the target role for the statistics. */
    void preparePairing();

    void setupDataCollection(boolean isOnline, String url, String user, String password, String device, String key);

    void setDownloadPath(String path);

    String getTargetPath();

    int getNonTransferrableContactsCount();

    void announceServer(int deviceId, String friendlyName, String imei, String partialImeiChecksum, String ip, int port);

    void discoverServer(int eventType, String friendlyName, String imei, String itemData, String ip, String replyIntent);

    /** Listens for pairing requests on the local network. */
    void start2();

    /** Starts the source's server; timeoutSeconds above 0 ends a transfer whose target went quiet. */
    boolean setTimeouts(int type, int timeoutSeconds);

    void stop();

    void setServer(String host, int port);

    void setServerName(String name);

    void checkConnection(String replyAction, int serverIndex);

    void requestPin(String content, String replyAction, int serverIndex);

    /** True when the last connect failed. */
    boolean isCancelled();

    void prepare();

    /** Fetches what the source offers; true when it arrived. */
    boolean connect(int timeoutMillis, int retryDelay, boolean waitUntilReady);

    void verifyPin(int flags, String pin, String replyAction);

    void loadContent(String progressAction, String progressExtra, long totalMediaItems, String doneAction);

    int getServerPort();

    /** Starts the restore into restorePath in the background. */
    void start(String restorePath, String overridesCsv, long interval);

    /** Cancels the restore. */
    void finish();

    int getCount();

    /** Resumes the interrupted message restore. */
    void pause();

    /** Measures the link's bandwidth with growing downloads. */
    void transferContent(int start, double multiplier, int loops);

    void setContactsEnabled(boolean enabled);

    void setCallLogsEnabled(boolean enabled);

    void setMessagesEnabled(boolean enabled);

    void setAggregatedContacts(boolean aggregatedContacts);

    void setEncryptionKey(String encryptionKey);

    void setPin(String pin);

    int getTotal();
}
