package com.bridato.syncdrive.android.model.transport;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;

/**
 * Uploads one local file to the user's cloud store: a PUT of the file's bytes to
 * {@code <location uri>/user/<user uid>/repository/<repository>/file?path=<repository path>} with the
 * user's token; any 2xx status is success.
 */
public class DirectUploadHelper {

    static final String TAG = "DirectUploadHelper";
    static final int BUFFER_SIZE = 16384;

    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;

    @Inject
    public DirectUploadHelper(Log log, ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
    }

    /**
     * @param cancelled polled between blocks; a cancelled upload throws "err_cancelled"
     */
    public void upload(DescriptionItem item, java.util.concurrent.atomic.AtomicBoolean cancelled)
            throws ModelException {
        String base = apiConfigManager.getLocationUri();
        if (TextUtils.isEmpty(base)) {
            throw new ModelException("err_illegalargument", "No location uri");
        }
        authenticationManager.validateAuthToken();
        File file = new File(item.getLocalFilePath());
        String repository = TextUtils.isEmpty(item.getRepoName()) ? apiConfigManager.getRepositoryName()
                : item.getRepoName();
        String path = TextUtils.isEmpty(item.getParentPath()) ? "/" + file.getName() : item.getRepoPath();
        String url = base.replaceAll("/+$", "") + "/user/" + Uri.encode(authenticationManager.getUserUid())
                + "/repository/" + Uri.encode(repository) + "/file?path=" + Uri.encode(path);
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Authorization", authenticationManager.getAuthToken());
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
            }
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new ModelException(status, "Upload of " + path + " failed");
            }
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
