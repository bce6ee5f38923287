/*
 * Posted to the worker handler after bindService returns false; it retries bind with the names the
 * service stored.
 */
package com.galsavik.mhood.services;

class ReconnectTask implements Runnable {
    final JioService service;

    ReconnectTask(JioService service) {
        this.service = service;
    }

    public void run() {
        this.service.bind(this.service.packageName, this.service.serviceClassName);
    }
}
