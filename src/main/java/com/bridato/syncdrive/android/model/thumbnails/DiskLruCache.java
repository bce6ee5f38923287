package com.bridato.syncdrive.android.model.thumbnails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A size-bounded cache of files on disk. Each key holds valueCount values, kept as the files
 * "key.0", "key.1"... in the cache directory; the least recently used keys are dropped once the
 * values together pass maxSize. A small "journal" file in the journal directory records the app
 * version and value count: a cache written under other ones is emptied on open. Values are
 * written through an {@link Editor} to temporary files and appear only on commit.
 */
public final class DiskLruCache {

    private static final String JOURNAL = "journal";
    private static final String TEMP = ".tmp";
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9_-]{1,120}");

    private final File journalDirectory;
    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    private long size;
    private boolean closed;

    private DiskLruCache(File journalDirectory, File directory, int appVersion, int valueCount, long maxSize) {
        this.journalDirectory = journalDirectory;
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File journalDirectory, File directory, int appVersion, int valueCount,
            long maxSize) throws IOException {
        if (valueCount <= 0 || maxSize <= 0) {
            throw new IllegalArgumentException("valueCount and maxSize must be positive");
        }
        DiskLruCache cache = new DiskLruCache(journalDirectory, directory, appVersion, valueCount, maxSize);
        cache.mkdirsIfRequired();
        if (!directory.isDirectory() || !journalDirectory.isDirectory()) {
            throw new IOException("cannot create " + directory);
        }
        String header = appVersion + " " + valueCount;
        File journal = new File(journalDirectory, JOURNAL);
        String found = null;
        if (journal.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(journal));
            try {
                found = reader.readLine();
            } finally {
                reader.close();
            }
        }
        if (!header.equals(found)) {
            cache.deleteValueFiles();
            Writer writer = new FileWriter(journal);
            try {
                writer.write(header + "\n");
            } finally {
                writer.close();
            }
        }
        cache.readEntries();
        return cache;
    }

    private void readEntries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (name.endsWith(TEMP)) {
                file.delete();
            } else if (dot > 0 && name.substring(dot + 1).equals("0")) {
                String fileKey = name.substring(0, dot);
                long entrySize = 0;
                boolean complete = true;
                for (int i = 0; i < valueCount; i++) {
                    File value = new File(directory, fileKey + "." + i);
                    complete &= value.exists();
                    entrySize += value.length();
                }
                if (complete) {
                    entries.put(fileKey, entrySize);
                    size += entrySize;
                }
            }
        }
    }

    private void deleteValueFiles() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().equals(JOURNAL) && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static String fileKey(String key) {
        if (PLAIN_KEY.matcher(key).matches()) {
            return key;
        }
        StringBuilder sb = new StringBuilder("h");
        for (byte b : key.getBytes(java.nio.charset.Charset.forName("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.length() > 200 ? "h" + Integer.toHexString(key.hashCode()) + key.length() : sb.toString();
    }

    private File valueFile(String fileKey, int index) {
        return new File(directory, fileKey + "." + index);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Makes the cache folders again when something deleted them. */
    public void mkdirsIfRequired() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (!journalDirectory.exists()) {
            journalDirectory.mkdirs();
        }
    }

    /** The values of the key, or null when the cache does not hold it. */
    public synchronized Snapshot get(String key) throws IOException {
        checkOpen();
        String fileKey = fileKey(key);
        if (entries.get(fileKey) == null) {
            return null;
        }
        InputStream[] streams = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                streams[i] = new FileInputStream(valueFile(fileKey, i));
            }
        } catch (IOException e) {
            for (InputStream in : streams) {
                if (in != null) {
                    in.close();
                }
            }
            removeEntry(fileKey);
            return null;
        }
        return new Snapshot(streams);
    }

    public synchronized Editor edit(String key) {
        checkOpen();
        mkdirsIfRequired();
        return new Editor(fileKey(key));
    }

    public synchronized boolean remove(String key) throws IOException {
        checkOpen();
        return removeEntry(fileKey(key));
    }

    private boolean removeEntry(String fileKey) {
        Long entrySize = entries.remove(fileKey);
        for (int i = 0; i < valueCount; i++) {
            valueFile(fileKey, i).delete();
        }
        if (entrySize == null) {
            return false;
        }
        size -= entrySize;
        return true;
    }

    /** Drops the least recently used keys until the cache fits its maximum size. */
    public synchronized void flush() throws IOException {
        checkOpen();
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        List<String> evicted = new ArrayList<String>();
        long remaining = size;
        while (remaining > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            evicted.add(eldest.getKey());
            remaining -= eldest.getValue();
        }
        for (String fileKey : evicted) {
            removeEntry(fileKey);
        }
    }

    public synchronized void close() {
        closed = true;
    }

    /** Closes the cache and deletes its files. */
    public synchronized void delete() throws IOException {
        close();
        deleteValueFiles();
        new File(journalDirectory, JOURNAL).delete();
        entries.clear();
        size = 0;
    }

    /** The values of one key, read through their streams. */
    public static final class Snapshot {
        private final InputStream[] streams;

        Snapshot(InputStream[] streams) {
            this.streams = streams;
        }

        public InputStream getInputStream(int index) {
            return streams[index];
        }
    }

    /** Writes the values of one key; they replace the old ones on commit. */
    public final class Editor {
        private final String fileKey;
        private final boolean[] written = new boolean[valueCount];

        Editor(String fileKey) {
            this.fileKey = fileKey;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            written[index] = true;
            return new FileOutputStream(new File(directory, fileKey + "." + index + TEMP));
        }

        /** Publishes the written values; a value not written keeps its old content. */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                long entrySize = 0;
                for (int i = 0; i < valueCount; i++) {
                    File target = valueFile(fileKey, i);
                    if (written[i]) {
                        File temp = new File(directory, fileKey + "." + i + TEMP);
                        if (!temp.renameTo(target)) {
                            target.delete();
                            if (!temp.renameTo(target)) {
                                throw new IOException("cannot write " + target);
                            }
                        }
                    } else if (!target.exists()) {
                        new FileOutputStream(target).close();
                    }
                    entrySize += target.length();
                }
                Long old = entries.put(fileKey, entrySize);
                size += entrySize - (old == null ? 0 : old);
            }
        }
    }
}
