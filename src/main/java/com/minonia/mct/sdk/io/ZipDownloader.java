package com.minonia.mct.sdk.io;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a folder into one zip for the peer, and on the other phone saves that zip and
 * unpacks it beside itself. Entries are flat: only file names are kept.
 */
public class ZipDownloader {

    /**
     * Zips the files directly in dir into zipFile, which may itself lie in dir (it is skipped).
     */
    public static void zip(File dir, File zipFile) throws IOException {
        File[] files = dir.listFiles();
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            if (files != null) {
                for (File file : files) {
                    if (!file.isFile() || file.getAbsoluteFile().equals(zipFile.getAbsoluteFile())) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    InputStream in = new FileInputStream(file);
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Saves the stream as zipFile, then unpacks its entries into the folder that holds it.
     */
    public final void download(InputStream stream, File zipFile) throws IOException {
        OutputStream out = new FileOutputStream(zipFile);
        try {
            IOUtils.copy(stream, out);
        } finally {
            out.close();
        }
        File dir = zipFile.getAbsoluteFile().getParentFile();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                OutputStream file = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                try {
                    IOUtils.copy(in, file);
                } finally {
                    file.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
