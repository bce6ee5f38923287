/*
 * Finds files whose extensions appear in the configured list, walking phone storage and then
 * external storage breadth-first. Hidden paths, system trees and excluded paths are filtered out
 * along the way. scanStorage reloads the extension table, resets the shared result list and runs
 * one walk per storage root. Each walk appends matches to that list and reuses the pendingDirs
 * queue. Because every scan replaces the list, getFiles only reports the most recent scan.
 */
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

public class HandsetFileBrowser {

    // Gives the file filter access to the private directory check.
    static boolean canBrowseDirectory(HandsetFileBrowser browser, File file) {
        return isBrowsableDirectory(file);
    }

    public HandsetFileBrowser(Log log, Storage storage, DataStorage dataStorage, PathsConfig pathsConfig,
                              ExcludePathsHelper excludePathsHelper, FileFactory fileFactory) {
        this.log = log;
        this.storage = storage;
        this.dataStorage = dataStorage;
        this.pathsConfig = pathsConfig;
        this.excludePathsHelper = excludePathsHelper;
        this.fileFactory = fileFactory;
        // Exclude paths are loaded once here, before any scan can consult excludePathsHelper.
        excludePathsHelper.loadExcludePaths(pathsConfig);
    }

    public boolean isSupportedExtension(String extension) {
        return extensions.containsKey(extension);
    }

    public List<File> getFiles() {
        // Null until the first scan. Afterwards it returns a copy, so callers cannot change the
        // list a later scan writes into.
        return files != null ? new ArrayList<File>(files) : null;
    }

    public boolean hasFiles(boolean documentsOnly, HandsetFileBrowser$CancelHandler cancelHandler) {
        boolean found;
        try {
            // With stopAtFirst set, each walk returns at its first match, but both roots may still
            // be walked. A SecurityException from the walk is logged and reported as false,
            // whereas findFiles lets it propagate.
            ArrayList<File> matches = scanStorage(documentsOnly, true, cancelHandler);
            if (matches.size() > 0) {
                found = true;
            } else {
                found = false;
            }
        } catch (SecurityException securityexception) {
            log.error("HandsetFileBrowser", "has file, exc: %s", securityexception, new Object[0]);
            return false;
        }
        return found;
    }

    public ArrayList<File> findFiles(boolean documentsOnly, HandsetFileBrowser$CancelHandler cancelHandler) {
        return scanStorage(documentsOnly, false, cancelHandler);
    }

    private ArrayList<File> scanStorage(boolean documentsOnly, boolean stopAtFirst, HandsetFileBrowser$CancelHandler cancelHandler) {
        String phoneRoot = null;
        // Extensions are added to the map but never removed, so entries from an earlier
        // configuration stay supported in later scans.
        String configured[] = pathsConfig.getFileExtensions().split(",");
        int i = configured.length;
        for (int j = 0; j < i; j++) {
            String extension = configured[j];
            extensions.put(extension, Integer.valueOf(1));
        }

        // A single space is always accepted as an extension, in addition to the configured ones.
        extensions.put(" ", Integer.valueOf(1));
        // The result list is replaced here, so a scan never mixes in files from a previous one.
        files = new ArrayList<File>();
        // Phone storage is walked only when isSdcardConnected reports true. Otherwise phoneRoot
        // stays null and the external walk skips nothing.
        if (dataStorage.isSdcardConnected("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)) {
            phoneRoot = storage.getPhoneStorageFile("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                       .getAbsolutePath();
            browseDir2(fileFactory.create(phoneRoot), documentsOnly, null, stopAtFirst, cancelHandler);
        }
        if (storage.getExternalStorageFile("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                   != null) {
            // The phone root is passed as skipPath. If the external walk reaches a directory with
            // exactly that path, it does not descend into it, so files under it are not listed a
            // second time.
            browseDir2(fileFactory.create(
                    storage.getExternalStorageFile("HandsetFileBrowser", HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                           .getAbsolutePath()),
                       documentsOnly, phoneRoot, stopAtFirst, cancelHandler);
        }
        return files;
    }

    /**
     * Walks breadth-first from dir using pendingDirs, which is reset on every call. The
     * directory whose path equals skipPath is skipped, and its children are never queued. When
     * stopAtFirst is set, the walk returns after the first match.
     */
    private void browseDir2(File dir, boolean documentsOnly, String skipPath, boolean stopAtFirst, HandsetFileBrowser$CancelHandler cancelHandler) {
        pendingDirs = new ConcurrentLinkedQueue < File >();
        boolean noSkipPath = TextUtils.isEmpty(skipPath);
        log.debug("HandsetFileBrowser", "browseDir.called");

        while (true) {
            File next;
            // Only an exact path match with skipPath is skipped; a path that merely shares the prefix is
            // walked.
            if (!noSkipPath && skipPath.equals(dir.getAbsolutePath())) {
                log.debug("HandsetFileBrowser", "skipping directory %s", skipPath);
                if (pendingDirs.size() <= 0) {
                    break;
                }
                next = pendingDirs.poll();
            } else {
                log.debug("HandsetFileBrowser", dir.getAbsolutePath());
                File children[] = null;
                try {
                    children = dir.listFiles();
                } catch (OutOfMemoryError oomerror) {
                    log.debug("HandsetFileBrowser", "too much files in one folder");
                    children = IOUtils.listFiles(log, dir.getAbsolutePath(),
                            new HandsetFileBrowser$FileFilterImpl(this, pathsConfig, documentsOnly));
                }
                // A null listing means the directory could not be read. It is ignored, and the log
                // line is suppressed for paths containing "/emmc".
                if (children == null) {
                    if (!dir.getAbsolutePath().contains("/emmc")) {
                        log.debug("HandsetFileBrowser", "Can't access folder: %s, ignore it silently", dir.getPath());
                    }
                } else {
                    int i = children.length;
                    int j = 0;
                    while (j < i) {
                        File child = children[j];
                        // Cancellation is checked before each entry. Returning here leaves files
                        // holding whatever matched before the cancel, and pendingDirs keeps its
                        // unvisited directories until the next walk resets it.
                        if (cancelHandler != null && cancelHandler.isCancelled()) {
                            log.debug("HandsetFileBrowser", "browseDir(%s) canceled.exit.0", dir);
                            return;
                        }
                        if (child.isDirectory()) {
                            if (isBrowsableDirectory(child)) {
                                // Directories are only queued here and visited later, which makes
                                // the walk breadth-first. A browsable directory is listed even if
                                // it lies under an excluded path; exclusion applies only to files.
                                pendingDirs.offer(child);
                            }
                        } else {
                            String path = child.getAbsolutePath();
                            // Any "/." in the absolute path marks a hidden file or a file in a
                            // hidden folder, and such files are never matched.
                            if (!path.contains("/.")) {
                                String name = child.getName();
                                if (isSupportedExtension(name.substring(name.lastIndexOf(".") + 1, name.length()))
                                        && !excludePathsHelper.isExcluded(path, pathsConfig.getExcludedPaths())
                                        && (!documentsOnly || !excludePathsHelper
                                        .isExcluded(path, ExcludePathsHelper$ContentType.DOCUMENTS, pathsConfig))) {
                                    files.add(child);
                                    if (stopAtFirst) {
                                        log.debug("HandsetFileBrowser", "file: %s, exit.1", child);
                                        return;
                                    }
                                }
                            }
                        }
                        j++;
                    }
                }
                // The walk ends once every queued directory has been taken off the queue and
                // listed.
                if (pendingDirs.size() <= 0) {
                    break;
                }
                next = pendingDirs.poll();
            }
            if (pendingDirs.size() < 0) {
                break;
            }
            dir = next;
        }
        log.debug("HandsetFileBrowser", "browseDir.exit");
    }

    /**
     * The tests are plain string checks on the absolute path. They reject paths beginning with
     * /sys, /proc or /dev (so "/devices" is rejected too) and any path with a hidden segment, such
     * as "/sdcard/.cache".
     */
    private static boolean isBrowsableDirectory(File file) {
        String s = file.getAbsolutePath();
        return !TextUtils.isEmpty(s)
                && !(s.startsWith("/sys") || s.startsWith("/proc") || s.startsWith("/dev") || s.contains("/."));
    }

    /**
     * Used only as a set: the Integer value is always 1.
     */
    private final HashMap<String, Integer> extensions  = new HashMap<String, Integer>();
    private ArrayList<File>                 files       = null;
    private Queue<File>						pendingDirs;
    private final Log                       log;
    private final PathsConfig               pathsConfig;
    private final Storage                   storage;
    private final DataStorage               dataStorage;

    /**
     * Package-visible so that the file filter can apply the same exclusion checks.
     */
    final ExcludePathsHelper                excludePathsHelper;

    private final FileFactory               fileFactory;
}
