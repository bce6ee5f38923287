package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Picasso's downloader for contact pictures of the WSG service: each request carries the account's
 * Basic authorization (number and NAB token, from ch_prefs) as the WSG tasks send it.
 */
public class WSGHttpImageDownloader extends UrlConnectionDownloader {

    private final Context context;

    public WSGHttpImageDownloader(Context context) {
        super(context);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        HttpURLConnection connection = super.openConnection(path);
        SharedPreferences prefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        String credentials = prefs.getString("phoneNumber", "") + ":" + prefs.getString("nabToken", "");
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        connection.setRequestProperty("Authorization-Domain", "sncr.token");
        return connection;
    }
}
