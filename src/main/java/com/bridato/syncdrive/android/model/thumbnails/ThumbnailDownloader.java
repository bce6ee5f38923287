package com.bridato.syncdrive.android.model.thumbnails;

import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

/**
 * Fetches thumbnails from the cloud file store with the user's token. A link without a host is
 * taken relative to the store's URL. Each failure is noted in the retry hash with its status.
 */
public class ThumbnailDownloader implements ThumbnailCacheManager$Downloader {

    private static final String TAG = "ThumbnailDownloader";

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final ThumbnailRetryHash retryHash;

    @Inject
    public ThumbnailDownloader(Log log, ApiConfigManager apiConfigManager,
            AuthenticationManager authenticationManager, ThumbnailRetryHash retryHash) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.retryHash = retryHash;
    }

    @Override
    public byte[] download(String link) throws IOException {
        String url = link.startsWith("http://") || link.startsWith("https://") ? link
                : apiConfigManager.getDvUrl() + (link.startsWith("/") ? link : "/" + link);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            String token = authenticationManager.getAuthToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                retryHash.recordFailure(link, status);
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            retryHash.recordSuccess(link);
            log.debug(TAG, "downloaded %s: %d bytes", url, out.size());
            return out.toByteArray();
        } catch (IOException e) {
            if (e.getMessage() == null || !e.getMessage().startsWith("HTTP ")) {
                retryHash.recordFailure(link, 0);
            }
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
