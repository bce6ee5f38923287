/*
 * Worker thread for a JioService. It prepares a looper, publishes that looper's handler to the
 * service and signals the waiting bind through the semaphore. It then loops until LooperQuitTask
 * quits it.
 */
package com.galsavik.mhood.services;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

class LooperThread extends Thread {
    final JioService service;
    final Semaphore semaphore;

    LooperThread(JioService service, Semaphore semaphore) {
        this.service = service;
        this.semaphore = semaphore;
    }

    public void run() {
        Looper.prepare();
        service.workerHandler = new Handler(Looper.myLooper());
        // Released only after workerHandler is set, so bind never goes on to use a null handler.
        this.semaphore.release();
        Looper.loop();
    }
}
