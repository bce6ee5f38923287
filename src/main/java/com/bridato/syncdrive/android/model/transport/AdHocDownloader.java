package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.manager.FileCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Transfers single cloud files on demand, to open them: each is kept in the file cache under its
 * content token, so that opening it again needs no server.
 */
@Singleton
public class AdHocDownloader {

    private final DvClient client;
    private final FileCacheManager fileCacheManager;

    @Inject
    public AdHocDownloader(DvClient client, FileCacheManager fileCacheManager) {
        this.client = client;
        this.fileCacheManager = fileCacheManager;
    }

    /** The item's file on the phone, fetched into the file cache unless it is there already. */
    public File download(DescriptionItem item) throws ModelException {
        File target = fileCacheManager.getFile(item.getContentToken(), item.getFileName());
        if (target.isFile()) {
            return target;
        }
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        InputStream in = client.openStream("content/" + item.getContentToken(), null);
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[DownloadQueue.BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot keep " + target);
            }
            return target;
        } catch (IOException e) {
            part.delete();
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
