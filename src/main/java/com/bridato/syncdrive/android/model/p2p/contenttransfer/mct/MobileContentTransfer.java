package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

/**
 * Reporting and control surface for a content transfer. It covers byte and item counts per
 * category and key, progress, events and results, and pause, resume, cancel and stop controls.
 */
public interface MobileContentTransfer {
    void addBytes(String category, String key, long bytes);

    void addBytesWithReason(String category, String key, long bytes, String reason);

    void addCount(String category, String key, int count);

    boolean checkAllowed(int type, int value, boolean enabled);

    void clear();

    void finish();

    void start2();

    void cancel();

    void pause();

    void reportProgress(int type, double progress, int count);

    void reportEvent(int type, String category, String key, String value, String detail, int code);

    void reportResult(boolean success, String category, String key, String value, String detail, String reason);

    void stop();

    int getCount();

    int getErrorCode();

    int getProgress();

    String getStatus();

    int getTotal();

    boolean isAllowed(int type, int value);

    boolean isConnected();

    void reportError(int code, String category, String message);

    void reportItem(int type, String category, String key, String value, String detail, String reason);

    void resume();

    void setActive(boolean active);

    void setCancelled(boolean cancelled);

    void setCount(String category, int count);

    void setPaused(boolean paused);

    void setSessionId(String sessionId);

    void setState(String state);

    void setTarget(String target);

    void setWifiOnly(boolean wifiOnly);
}
