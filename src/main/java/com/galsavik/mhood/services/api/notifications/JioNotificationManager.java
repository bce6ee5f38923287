/*
 * Connects to a notification service and relays its events. The constructor binds, onServiceReady
 * registers a binder callback, and NotificationCallback then calls each added listener and may
 * request a sound. getInstance keeps one shared instance for each context and connection listener
 * pair. The static MediaPlayer is non-null while a sound plays: playNotificationSound creates it
 * only when it is null, and onCompletion releases and clears it, so overlapping notifications give
 * a single sound.
 */
package com.galsavik.mhood.services.api.notifications;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JioNotificationManager extends JioService implements MediaPlayer.OnCompletionListener {

    /**
     * Replaced, not reused, whenever getInstance is called with a different context or listener.
     */
    private static JioNotificationManager instance;
    /**
     * NotificationCallback reads this list on each event; duplicates are kept, so a listener added
     * twice is called twice.
     */
    List<JioNotificationListenerInterface> listeners = new ArrayList<JioNotificationListenerInterface>();

    /**
     * One callback object, so onServiceLost unregisters the same binder that onServiceReady
     * registered.
     */
    private final JioNotificationServiceCallback callback = new NotificationCallback(this);

    // Plays the default notification sound, unless one is still playing.
    static void playNotificationSound(JioNotificationManager manager) {
        if (mediaPlayer == null) {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            try {
                ((AudioManager) manager.appContext.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setDataSource(manager.appContext, alert);
                // The manager's onCompletion releases the player and clears the static field,
                // which lets the next notification play again.
                mediaPlayer.setOnCompletionListener(manager);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Releasing and clearing on an IOException lets a later notification try again.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public final Object createInterface(IBinder service) {
		return NotificationInterface$Stub.asInterface(service);
    }

    private JioNotificationManager(Context context, JioService$ConnectionListener listener) {
        super(context, listener);
		bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.notifications.NotificationService");
    }

    public static JioNotificationManager getInstance(Context context, JioService$ConnectionListener listener) {
        // Contexts and listeners are compared by reference, so an equal but distinct context still
        // creates a new instance, which binds again.
        if (instance == null || instance.appContext != context || instance.listener != listener) {
            instance = new JioNotificationManager(context, listener);
        }
        return instance;
    }

    @Override
    protected final void releaseResources() {
    }

    /**
     * The listener is told of each notification event the companion sends.
     */
    public final void addListener(JioNotificationListenerInterface listener) {
        listeners.add(listener);
    }

    static MediaPlayer mediaPlayer;

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        mediaPlayer = null;
    }

    @Override
    public final void onServiceReady() {
        checkAvailable();
        try {
            ((NotificationInterface) serviceInterface).registerCallback(callback);
        } catch (RemoteException e) {
            Log.e("JioNotificationManager", "", e);
            // A failed registration is rethrown unchecked rather than only logged, unlike in
            // onServiceLost.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void onServiceLost() {
        try {
            // The interface may already be gone when the connection drops; unregistering is then
            // skipped, and a remote failure is only logged.
            if (serviceInterface != null) {
				((NotificationInterface) serviceInterface).unregisterCallback(callback);
            }
        } catch (RemoteException e) {
            Log.e("JioNotificationManager", "", e);
        }
    }
}
