/*
 * Debug helper that copies a vcf file to a randomly named file at the root of external storage. It
 * does this only when a debug property enables it and external storage is mounted. Open, read and
 * close failures are printed and not rethrown.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.os.Environment;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MctContactsDebug {
    private static final String TAG = MctContactsDebug.class.getSimpleName();
    private final DebugProperties debugProperties;
    private final Log log;
    private final FileFactory fileFactory;

    @Inject
    public MctContactsDebug(DebugProperties debugProperties, Log log,
            FileFactory fileFactory) {
        this.debugProperties = debugProperties;
        this.log = log;
        this.fileFactory = fileFactory;
    }

    /**
     * For debugging only: when enabled by a debug property, copies the given vcf file to external storage.
     */
    public final void copyToExternalStorage(String sourceFilename) {
        // The property defaults to false, so the copy runs only when the property is set
        // explicitly.
        boolean isEnable = debugProperties.getBoolean("clone.vcf.files.to.external.storage", false);
        if (isEnable) {
            File fromFile = this.fileFactory.create(sourceFilename);
            String state = Environment.getExternalStorageState();
            String selectedPath = null;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // The name is the absolute value of a random int followed by "cards.vcf", e.g.
                // nextInt -42 gives "42cards.vcf"; Math.abs(Integer.MIN_VALUE) stays negative, so
                // that one value keeps a leading minus sign.
                String fileName = Math.abs(new Random().nextInt()) + "cards.vcf";
                selectedPath = Environment.getExternalStorageDirectory().toString() + "/" + fileName;
                log.d(TAG, "The location of the vcf file is " + selectedPath);
            }

            // When storage is not mounted, no path is chosen and nothing is copied.
            if (selectedPath == null) {
                return;
            }
            File toFile = this.fileFactory.create(selectedPath);
            InputStream from = null;
            OutputStream to = null;
            // Both streams are opened in one try, so if the input fails the output is never
            // opened; if only the output fails, the input stays open.
            try {
                from = new FileInputStream(fromFile);
                to = new FileOutputStream(toFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            byte[] buf = new byte[1024];
            int len;

            try {
                if (from != null) {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream; a chunk
                    // is written only when the output opened.
                    while ((len = from.read(buf)) > 0) {
                        if (to != null) {
                            to.write(buf, 0, len);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally; if closing the input throws, the output's
                // close is skipped.
                try {
                    if (from != null) {
                        from.close();
                    }
                    if (to != null) {
                        to.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
