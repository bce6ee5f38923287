/*
 * Runs on the worker looper to stop it, then releases the permit that JioService.unbind waits on
 * before joining the thread.
 */
package com.galsavik.mhood.services;

import android.os.Looper;

import java.util.concurrent.Semaphore;

class LooperQuitTask implements Runnable {
    final JioService service;
    final Semaphore semaphore;

    LooperQuitTask(JioService service, Semaphore semaphore) {
        this.service = service;
        this.semaphore = semaphore;
    }

    public void run() {
        // myLooper is the worker's looper here, because this task is posted through workerHandler.
        Looper.myLooper().quit();
        this.semaphore.release();
    }
}
