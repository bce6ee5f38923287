/*
 * Runnable that performs the location URI request for the fetcher and stores the result in uri.
 * uri stays null until run finishes, and also when the request fails.
 */
package com.galsavik.mhood.services;

import android.content.Context;

public class MServicesLocationURIFetcher$FetchTask implements Runnable {
    final MServicesLocationURIFetcher fetcher;
    String uri;
    private Context context;

    public MServicesLocationURIFetcher$FetchTask(MServicesLocationURIFetcher fetcher, Context context) {
        this.fetcher = fetcher;
        this.context = context;
    }

    public void run() {
        this.uri = this.fetcher.requestLocationUri(this.context);
    }
}
