package com.bridato.syncdrive.android.model.util.listeners;

/**
 * Connectivity state.
 */
public interface ConnectivityState {

    void startListening();

    void stopListening();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** Told when the phone's connection changes, while it is active. */
    interface Listener {
        /** Only active listeners are told. */
        boolean isActive();

        /** type is the ConnectivityManager type of the new connection. */
        void onConnectivityChanged(int type);

        void onConnectivityLost();
    }
}
