package com.minonia.storage;

import android.text.TextUtils;

import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper$ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects files whose extension is configured, walking phone storage and then external storage
 * breadth-first.
 */
public class HandsetFileBrowser {

    // Gives the file filter access to the private directory check.
    static boolean canBrowseDirectory(HandsetFileBrowser browser, File file) {
        return isBrowsableDirectory(file);
    }

    public HandsetFileBrowser(Log log1, Storage storage1, DataStorage dataStorage1, PathsConfig pathsconfig1,
                              ExcludePathsHelper excludepathshelper, FileFactory filefactory) {
        log = log1;
        storage = storage1;
        dataStorage = dataStorage1;
        pathsConfig = pathsconfig1;
        excludePathsHelper = excludepathshelper;
        fileFactory = filefactory;
        // The exclude helper is configured once here, from the same PathsConfig that every later
        // scan reads.
        excludePathsHelper.loadExcludePaths(pathsconfig1);
    }

    /**
     * The key is the text after the last dot, without the dot, and the lookup is case-sensitive. A
     * name with no dot is looked up whole.
     */
    public boolean isSupportedExtension(String s) {
        return extensions.containsKey(s);
    }

    /**
     * Returns a copy, so callers cannot alter the scan result. It is null until the first scan.
     */
    public List<File> getFiles() {
        return files != null ? new ArrayList<File>(files) : null;
    }

    /**
     * Stops at the first matching file. A SecurityException during the scan yields false;
     * findFiles does not catch it.
     */
    public boolean hasFiles(boolean flag, HandsetFileBrowser$CancelHandler cancelhandler) {
        boolean flag1;
        try {
            ArrayList<File> arraylist = scanStorage(flag, true, cancelhandler);
            if (arraylist.size() > 0) {
                flag1 = true;
            } else {
                flag1 = false;
            }
        } catch (SecurityException securityexception) {
            log.error("HandsetFileBrowser", "has file, exc: %s", securityexception, new Object[0]);
            return false;
        }
        return flag1;
    }

    public ArrayList<File> findFiles(boolean flag, HandsetFileBrowser$CancelHandler cancelhandler) {
        return scanStorage(flag, false, cancelhandler);
    }

    /**
     * The extension map is only added to, never cleared, so extensions from earlier configurations
     * stay accepted.
     */
    private ArrayList<File> scanStorage(boolean flag, boolean flag1, HandsetFileBrowser$CancelHandler cancelhandler) {
        String s = null;
        HashMap<String, Integer> hashmap = extensions;
        String as[] = pathsConfig.getFileExtensions().split(",");
        int i = as.length;
        for (int j = 0; j < i; j++) {
            String s1 = as[j];
            hashmap.put(s1, Integer.valueOf(1));
        }

        extensions.put(" ", Integer.valueOf(1));
        // Each scan starts a new list, so getFiles reflects only the latest scan.
        files = new ArrayList<File>();
        // Phone storage is walked only when an sdcard is reported as connected. Its root path is
        // then passed on, so the external walk skips that directory and everything beneath it.
        if (dataStorage.isSdcardConnected("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
            s = storage.getPhoneStorageFile("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                       .getAbsolutePath();
            browseDir2(fileFactory.create(s), flag, null, flag1, cancelhandler);
        }
        // Each getExternalStorageFile call repopulates storage details, so detection runs twice
        // here.
        if (storage.getExternalStorageFile("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                   != null) {
            browseDir2(fileFactory.create(
                    storage.getExternalStorageFile("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                           .getAbsolutePath()),
                       flag, s, flag1, cancelhandler);
        }
        return files;
    }

    /**
     * Walks breadth-first from file1 using pendingDirs, which is reset on every call. The
     * directory whose path equals s is skipped, and its children are never queued. When flag1 is
     * set, the walk returns after the first match.
     */
    private void browseDir2(File file1, boolean flag, String s, boolean flag1, HandsetFileBrowser$CancelHandler cancelhandler) {
        pendingDirs = new ConcurrentLinkedQueue < File >();
        boolean flag2 = TextUtils.isEmpty(s);
        log.debug("HandsetFileBrowser", "browseDir.called");

        while (true) {
            File next;
            // Only an exact path match with s is skipped; a path that merely shares the prefix is
            // walked.
            if (!flag2 && s.equals(file1.getAbsolutePath())) {
                log.debug("HandsetFileBrowser", "skipping directory %s", s);
                if (pendingDirs.size() <= 0) {
                    break;
                }
                next = pendingDirs.poll();
            } else {
                log.debug("HandsetFileBrowser", file1.getAbsolutePath());
                File afile[] = null;
                try {
                    afile = file1.listFiles();
                } catch (OutOfMemoryError oomerror) {
                    log.debug("HandsetFileBrowser", "too much files in one folder");
                    afile = IOUtils.listFiles(log, file1.getAbsolutePath(),
                            new HandsetFileBrowser$FileFilterImpl(this, pathsConfig, flag));
                }
                // A null listing means the folder could not be read. It is skipped, and the log
                // stays quiet for "/emmc" paths.
                if (afile == null) {
                    if (!file1.getAbsolutePath().contains("/emmc")) {
                        log.debug("HandsetFileBrowser", "Can't access folder: %s, ignore it silently", file1.getPath());
                    }
                } else {
                    File afile1[] = afile;
                    int i = afile1.length;
                    int j = 0;
                    while (j < i) {
                        File file2 = afile1[j];
                        // Cancellation is checked per entry, and files keeps whatever was found so
                        // far.
                        if (cancelhandler != null && cancelhandler.isCancelled()) {
                            log.debug("HandsetFileBrowser", "browseDir(%s) canceled.exit.0", file1);
                            return;
                        }
                        if (file2.isDirectory()) {
                            if (isBrowsableDirectory(file2)) {
                                pendingDirs.offer(file2);
                            }
                        } else {
                            String s2 = file2.getAbsolutePath();
                            // Skips any file whose path contains a dot-prefixed component, such as
                            // "/sdcard/.cache/a.pdf".
                            if (!s2.contains("/.")) {
                                String s3 = file2.getName();
                                // For "report.PDF" the key is "PDF", which must appear in the map
                                // exactly as written.
                                if (isSupportedExtension(s3.substring(s3.lastIndexOf(".") + 1, s3.length()))
                                        && !excludePathsHelper.isExcluded(s2, pathsConfig.getExcludedPaths())
                                        && (!flag || !excludePathsHelper
                                        .isExcluded(s2, ExcludePathsHelper$ContentType.DOCUMENTS, pathsConfig))) {
                                    files.add(file2);
                                    if (flag1) {
                                        log.debug("HandsetFileBrowser", "file: %s, exit.1", file2);
                                        return;
                                    }
                                }
                            }
                        }
                        j++;
                    }
                }
                if (pendingDirs.size() <= 0) {
                    break;
                }
                next = pendingDirs.poll();
            }
            if (pendingDirs.size() < 0) {
                break;
            }
            file1 = next;
        }
        log.debug("HandsetFileBrowser", "browseDir.exit");
    }

    /**
     * These are prefix checks, so "/system" and "/device" are rejected as well as "/sys" and
     * "/dev". Dot-prefixed components are rejected too.
     */
    private static boolean isBrowsableDirectory(File file) {
        String s = file.getAbsolutePath();
        return !TextUtils.isEmpty(s)
                && !(s.startsWith("/sys") || s.startsWith("/proc") || s.startsWith("/dev") || s.contains("/."));
    }

    private final HashMap<String, Integer> extensions  = new HashMap<String, Integer>();
    private ArrayList<File>                 files       = null;
    private Queue<File>						pendingDirs;
    private final Log                       log;
    private final PathsConfig               pathsConfig;
    private final Storage                   storage;
    private final DataStorage               dataStorage;

    final ExcludePathsHelper                excludePathsHelper;

    private final FileFactory               fileFactory;
}
