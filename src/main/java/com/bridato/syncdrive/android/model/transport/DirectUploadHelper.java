package com.bridato.syncdrive.android.model.transport;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Uploads one local file to the user's cloud store: a PUT of the file's bytes to the store's
 * {@code files?repo=<repository>&path=<repository path>} (see DvClient) with the user's token; any
 * 2xx status is success. Each block sent is told to the progress listener.
 */
@Singleton
public class DirectUploadHelper {

    static final String TAG = "DirectUploadHelper";
    static final int BUFFER_SIZE = 16384;

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final DvClient client;

    /** Told how many bytes of the file in progress went up so far. */
    public interface ProgressListener {
        void onProgress(DescriptionItem item, long sent, long total);
    }

    private volatile ProgressListener progressListener;

    @Inject
    public DirectUploadHelper(Log log, ApiConfigManager apiConfigManager, DvClient client) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.client = client;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * @param cancelled polled between blocks; a cancelled upload throws "err_cancelled"
     */
    public void upload(DescriptionItem item, java.util.concurrent.atomic.AtomicBoolean cancelled)
            throws ModelException {
        File file = new File(item.getLocalFilePath());
        String repository = TextUtils.isEmpty(item.getRepoName()) ? apiConfigManager.getRepositoryName()
                : item.getRepoName();
        String path = TextUtils.isEmpty(item.getParentPath()) ? "/" + file.getName() : item.getRepoPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("repo", repository);
        params.put("path", path);
        HttpURLConnection connection = null;
        InputStream in = null;
        ProgressListener listener = progressListener;
        long sent = 0;
        try {
            connection = client.open("PUT", "files", params);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type",
                    item.getMimeType() == null ? "application/octet-stream" : item.getMimeType());
            in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled.get()) {
                    throw new ModelException("err_cancelled", "Upload cancelled");
                }
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    listener.onProgress(item, sent, file.length());
                }
            }
            out.close();
            client.check(connection, "PUT", "files " + path);
            log.d(TAG, "uploaded %s", path);
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
