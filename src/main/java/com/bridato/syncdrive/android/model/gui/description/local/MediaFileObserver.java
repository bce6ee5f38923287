package com.bridato.syncdrive.android.model.gui.description.local;

import android.os.FileObserver;

import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the folders that hold the phone's media and tells its listener when a file in them,
 * or a folder itself, is deleted. A deleted folder is reported with a trailing "/".
 */
public class MediaFileObserver {

    /** Told about deleted media files and folders. */
    public interface OnMediaChangedListener {
        void onMediaDeleted(int event, String path);
    }

    private static final String TAG = "MediaFileObserver";

    private final Log log;
    private final List<String> folders;
    private final int events;
    private final OnMediaChangedListener listener;
    private final Map<String, FileObserver> observers = new HashMap<String, FileObserver>();
    private boolean observing;

    public MediaFileObserver(Log log, List<String> folders, int events, OnMediaChangedListener listener) {
        this.log = log;
        this.folders = new ArrayList<String>(folders);
        this.events = events;
        this.listener = listener;
    }

    public synchronized void startObserving() {
        observing = true;
        for (String folder : folders) {
            watch(folder, events);
        }
    }

    public synchronized void addFolder(String folder, int folderEvents) {
        if (!folders.contains(folder)) {
            folders.add(folder);
        }
        if (observing) {
            watch(folder, folderEvents);
        }
    }

    public synchronized void stopObserving() {
        observing = false;
        for (FileObserver observer : observers.values()) {
            observer.stopWatching();
        }
        observers.clear();
    }

    private void watch(final String folder, int folderEvents) {
        if (observers.containsKey(folder)) {
            return;
        }
        FileObserver observer = new FileObserver(new File(folder), folderEvents) {
            @Override
            public void onEvent(int event, String path) {
                if ((event & FileObserver.DELETE_SELF) != 0) {
                    synchronized (MediaFileObserver.this) {
                        if (observers.get(folder) == this) {
                            observers.remove(folder);
                        }
                    }
                    listener.onMediaDeleted(event, folder + "/");
                } else if (path != null) {
                    listener.onMediaDeleted(event, folder + "/" + path);
                }
            }
        };
        observer.startWatching();
        observers.put(folder, observer);
        log.debug(TAG, "watching %s", folder);
    }
}
