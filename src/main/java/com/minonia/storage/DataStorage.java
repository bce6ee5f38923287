package com.minonia.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.minonia.storage.exceptions.FallbackException;
import com.minonia.storage.exceptions.NoSpaceLeftException;
import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.factory.StatFsFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.util.IOUtils;
import com.minonia.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Chooses between external and phone storage and builds file paths on the chosen side.
 * storageLocked and externalStorage decide the download root. publicFilesOnExternalSdCard decides
 * the public files root and is flipped by storageFallBack.
 */
public class DataStorage {

    /**
     * Selects the path prefix: ALL gives Cache/, PREVIEW gives .Temp/, and OTHER gives the
     * external public directory.
     */
    public enum FolderType {
        ALL, PREVIEW, OTHER
    }

    private final FileFactory fileFactory;
    private final FileOutputStreamFactory fileOutputStreamFactory;
    private final Storage storage;
    private final StatFsFactory statFsFactory;
    private final CustomFileInputStreamFactory customFileInputStreamFactory;
    private String cachePath;//temporary files path
    private String cacheListPath;
    private String cacheListName = "cacheList";
    public static final Boolean DEFAULT_EXTERNAL_FLAG = false;

    private final Log log;
    private final Context context;

    /**
     * This is consulted only while storageLocked is true.
     */
    private Boolean externalStorage = true; // using external card first as default

    private Boolean storageLocked = false;
    /**
     * Stays null until getPublicFilesRoot first runs. A non-null value enables the read-only check
     * there.
     */
    private String publicFilesRoot = null;
    boolean publicFilesOnExternalSdCard = false;
    public boolean fallbackEnabled = false;

    private final String configFileName;
    private final String sncConfigFileName;
    private final String sharedConfigFileName;
    private String fileConfig;
    private String fileSncConfig;
    private String internalSncConfig;

    public DataStorage(Log log,
                       Context context,
                       Storage storage,
                       StatFsFactory statFsFactory,
                       FileFactory fileFactory,
                       FileOutputStreamFactory fileOutputStreamFactory,
                       CustomFileInputStreamFactory customFileInputStreamFactory,
                       String configFileName,
                       String sncConfigFileName,
                       String sharedConfigFileName){
        this.log=log;
        this.context=context;
        this.storage=storage;
        this.statFsFactory=statFsFactory;
        this.fileFactory=fileFactory;
        this.fileOutputStreamFactory=fileOutputStreamFactory;
        this.customFileInputStreamFactory=customFileInputStreamFactory;
        this.configFileName=configFileName;
        this.sncConfigFileName=sncConfigFileName;
        this.sharedConfigFileName=sharedConfigFileName;
    }

    /**
     * Used for launching app procedure. Chooses storage for app in which is enough of free space.
     *
     * @param folderName - names of the externalPublicDirectory, e.g. Environment.DIRECTORY_DOWNLOADS
     * @param detectThreadPoliceViolation - is for reason of calling storage detection from controller
     *            or service or other places
     * @param freeSpaceLimit - minimum space for app
     * @return - returns true if there is enough free space on chosen storage
     */
    public final Boolean chooseStorageWithAvailableSpace(String folderName, HandsetStorageDetectionReason detectThreadPoliceViolation, Long freeSpaceLimit) {
        try {
            // External storage is checked first, so it wins whenever both storages have room. The
            // flags are set only on the success path. When neither storage qualifies, or an
            // exception is caught, externalStorage and storageLocked keep their previous values.
            if (storage.getExternalStorageState(folderName, detectThreadPoliceViolation).equals(Environment.MEDIA_MOUNTED)) {//external storage condition
                StatFs externalStat = statFsFactory.create(storage.getExternalStoragePath(folderName, detectThreadPoliceViolation));
                // The block count is cast to long before the multiply so the product cannot
                // overflow int. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000
                // bytes, which is above the int maximum of 2,147,483,647.
                long externalAvailFree = (long) (externalStat.getAvailableBlocks()) * externalStat.getBlockSize();

                // The test is strict, so free space exactly equal to freeSpaceLimit does not
                // qualify. For example, 500 MB free against a 500 MB limit gives 0, and the next
                // storage is tried.
                if (externalAvailFree - freeSpaceLimit > 0) {
                    externalStorage = true;
                    storageLocked = true;
                    log.i("DataStorage", "chooseStorageWithAvailableSpace(): storageLocked true, externalStorage true");
                    return true;
                }
            }

            if (Environment.MEDIA_MOUNTED.equals(storage.getPhoneStorageState(folderName, detectThreadPoliceViolation))) {//phone storage condition
                StatFs phoneStat = statFsFactory.create(storage.getPhoneStoragePath(folderName, detectThreadPoliceViolation));
                long phoneAvailFree = (long) (phoneStat.getAvailableBlocks()) * phoneStat.getBlockSize();

                if (phoneAvailFree - freeSpaceLimit > 0) {
                    externalStorage = false;
                    storageLocked = true;
                    log.i("DataStorage", "chooseStorageWithAvailableSpace(): storageLocked true, externalStorage false");
                    return true;
                }
            }
        } catch (Exception e) {
            log.d("DataStorage", "chooseStorageWithAvailableSpace(): Exception when assessing memory", e, new Object[0]);
        }

        return false;
    }
    /**
     * Check if external storage device is mounted.
     *
     * @param folderName - names of the externalPublicDirectory, e.g. Environment.DIRECTORY_DOWNLOADS
     * @param detectThreadPoliceViolation - is for reason of calling storage detection from controller
     *            or service or other places
     * @return - returns TRUE if the given external storage device is mounted
     */
    public final Boolean isSdcardConnected(String folderName, HandsetStorageDetectionReason detectThreadPoliceViolation) {
        log.v("DataStorage", "> isSdcardConnected");

        boolean isStorageMounted = Environment.MEDIA_MOUNTED.equals(storage.getExternalStorageState(folderName, detectThreadPoliceViolation));

        log.v("DataStorage", "< isSdcardConnected");
        return isStorageMounted;
    }

    /**
     * Generate path for a file.
     *
     * @param name - predefined name of the file
     * @param contentName - folder type
     * @return - path
     */
    private String generatePathFor(String folderName, String name, FolderType contentName, String externalPublicDirectory) {
        // Paths built here always pass DEFAULT_EXTERNAL_FLAG (false) as localStoragePreferred.
        return generatePath2(folderName, name, contentName, DEFAULT_EXTERNAL_FLAG, externalPublicDirectory);
    }

    private static String nullToEmpty(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Generate path for a file.
     *
     * @param name - predefined name of the file
     * @param contentName - folder type
     * @return - path
     */
    private String generatePath2(String folderName, String name, FolderType contentName, boolean localStoragePreferred, String externalPublicDirectory) {
        String returnedPath = "";

        String SEPARATOR = "/";

        log.v("DataStorage", "> generatePath(name=%s, content=%s)", name, contentName);

        // ALL maps to "Cache/", PREVIEW to ".Temp/", and OTHER to the externalPublicDirectory
        // name.
        if (contentName == FolderType.ALL) {
            returnedPath += "Cache/";
        } else if (contentName == FolderType.PREVIEW) {
            returnedPath += ".Temp/";
        } else {
            // Main content types
            returnedPath += nullToEmpty(externalPublicDirectory);
        }

        // This test looks at the prefix built so far, not at the folder type. ALL and PREVIEW can
        // match too, depending on externalPublicDirectory. When they do, the path is rebuilt from
        // the download root, and the Cache/ or .Temp/ prefix is dropped.
        if (returnedPath.endsWith(nullToEmpty(externalPublicDirectory)) && isDownloadStorageConnected(folderName)) {
            // store under the download root
            returnedPath = getDownloadRootFile(folderName) + SEPARATOR + nullToEmpty(externalPublicDirectory);
        } else if (isPublicFileStorageConnected2(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS)) {
            // store under the public files root
            returnedPath = getPublicFilesRootOrEmpty(folderName, externalPublicDirectory) + returnedPath;
        } else {
            // Both branches build the same path. getPublicFilesRoot can return null, and string
            // concatenation then makes the path start with the text "null".
            if (localStoragePreferred) {
                returnedPath = getPublicFilesRoot(folderName, externalPublicDirectory) + returnedPath;
            } else {
                log.i("DataStorage", "< generatePath(): null");

                returnedPath = getPublicFilesRoot(folderName, externalPublicDirectory) + returnedPath;
            }
        }

        // add file name
        if (!returnedPath.endsWith(SEPARATOR)) {
            returnedPath += SEPARATOR;
        }

        returnedPath += name;

        // create parent directories, if not exist
        createDirectories2(returnedPath);

        log.v("DataStorage", "< generatePath(): %s", returnedPath);

        return returnedPath;
    }

    public final void storageFallBack(String folderName, HandsetStorageDetectionReason detectThreadPoliceViolation, String externalPublicDirectory) {

        log.d("DataStorage", "*** storageFallBack start, publicFilesOnExternalSdCard: %b", publicFilesOnExternalSdCard);
        boolean fallbackPossible = false;

        // When public files are on the SD card, falling back needs both a card and a mounted phone
        // storage. Otherwise it needs only a mounted external state. If neither condition holds,
        // nothing changes.
        if (publicFilesOnExternalSdCard) {
            if (storage.hasExternalSdCard(folderName, detectThreadPoliceViolation)
                    && Environment.MEDIA_MOUNTED.equals(storage.getPhoneStorageState(folderName, detectThreadPoliceViolation))) {
                fallbackPossible = true;
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(storage.getExternalStorageState(folderName, detectThreadPoliceViolation))) {
                fallbackPossible = true;
            }
        }

        if (fallbackPossible) {
            // The flag is flipped before the reset so that the cache, preview and cacheList paths
            // are rebuilt for the newly chosen storage.
            setPublicFilesOnExternalSdCard(!publicFilesOnExternalSdCard);
            resetConfigAndCachePaths(folderName, false, externalPublicDirectory);
        } else {
            log.d("DataStorage", "storageFallBack: Can not fallback. The other storage is not available either.");
        }

        log.d("DataStorage", "*** storageFallBack end, publicFilesOnExternalSdCard: %b", publicFilesOnExternalSdCard);
    }

    /**
     * Generates File based on name and path
     *
     * @param name - predefined name of the file
     * @param contentName - folder type
     * @return - file with given path and name
     * @throws NoSpaceLeftException 
     */
    public final File generateFile(String folderName, String name, FolderType contentName, Boolean overwrite, String externalPublicDirectory) throws NoSpaceLeftException {
        log.v("DataStorage", "> generateFile(name=%s, content=%s)", name, contentName);

        File newFile = null;

        String path = generatePathFor(folderName, name, contentName, externalPublicDirectory);

        if (path == null) {
            log.v("DataStorage", "< generateFile(): null");
        } else {
            // A failed create switches storage once and rebuilds the path for the other side. A
            // second failure throws NoSpaceLeftException. Any exception inside createFileIfAbsent
            // counts as a failure.
            boolean succeed = createFileIfAbsent(path, overwrite);
            if (!succeed) {
                //fallback:
                storageFallBack("DataStorage:generateFile", HandsetStorageDetectionReason.READ_WRITE_ACCESS, externalPublicDirectory);
                path = generatePathFor(folderName, name, contentName, externalPublicDirectory);
                if (path == null) {
                    return null;
                }
                succeed = createFileIfAbsent(path, overwrite);
                if (!succeed) {
                    throw new NoSpaceLeftException();
                }
            }
            // The File uses the final path, which may now point to the other storage.
            newFile = fileFactory.create(path);
            log.v("DataStorage", "< generateFile(): path = %s", path);
        }
        return newFile;
    }

    /**
     * Creates a file with the given size (number of bytes).
     * @throws NoSpaceLeftException
     */
    public final File generateFileWithGivenSize(String folderName, String name, int expectedSizeInBytes, FolderType contentName,
            Boolean overwrite, boolean useLocalStorageIfSDcardNotAvailable, String externalPublicDirectory) throws NoSpaceLeftException {
        log.d("DataStorage", "generateFileWithGivenSize start");
        File newFile = null;
        String path = generatePathFor(folderName, name, contentName, externalPublicDirectory);
        if (path == null) {
            log.v("DataStorage", "generateFileWithGivenSize return null");
        } else {
            boolean succeed = createFileIfAbsent(path, overwrite);
            if (!succeed) {
                //fallback:
                storageFallBack("DataStorage:generateFileWithGivenSize:1", HandsetStorageDetectionReason.READ_WRITE_ACCESS, externalPublicDirectory);
                path = generatePathFor(folderName, name, contentName, externalPublicDirectory);
                if (path == null) {
                    return null;
                }
                succeed = createFileIfAbsent(path, overwrite);
                if (!succeed) {
                    throw new NoSpaceLeftException();
                }
            }
            log.v("DataStorage", "generateFileWithGivenSize proceed 1");
            newFile = fileFactory.create(path);
            FileOutputStream fos = null;
            FileChannel ch = null;
            try {
                log.v("DataStorage", "generateFileWithGivenSize proceed 2");
                fos = fileOutputStreamFactory.create(newFile);
                ch = fos.getChannel();
                // Writing a single byte at offset expectedSizeInBytes - 1 extends the file to
                // exactly that length. For example, 1024 puts one byte at offset 1023. A size of 0
                // gives position -1, which FileChannel rejects with IllegalArgumentException. The
                // generic catch below handles that without any fallback.
                ch.write(ByteBuffer.wrap(new byte[]{1}), expectedSizeInBytes - 1);
            } catch (IOException ex) {
                log.d("DataStorage", "generateFileWithGivenSize first exception");
                IOUtils.closeQuietly(fos);
                //fallback:
                storageFallBack("DataStorage:generateFileWithGivenSize:2", HandsetStorageDetectionReason.READ_WRITE_ACCESS, externalPublicDirectory);
                path = generatePathFor(folderName, name, contentName, externalPublicDirectory);
                newFile = fileFactory.create(path);
                try {
                    fos = fileOutputStreamFactory.create(newFile);
                    ch = fos.getChannel();
                    ch.write(ByteBuffer.wrap(new byte[]{1}), expectedSizeInBytes - 1);
                } catch(Exception ex2) {
                    log.d("DataStorage", "generateFileWithGivenSize second exception");
                    ex2.printStackTrace();
                    throw new NoSpaceLeftException();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                    if (ch != null) {
                        try {
                            ch.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    IOUtils.closeQuietly(fos);
            }
            log.d("DataStorage", "generateFileWithGivenSize before return");
        }
        return newFile;
    }

    /**
     * Check if file exists in the give file path
     *
     * @param name - predefined name of the file
     * @param contentName - folder type
     * @return - path to the file if it exist, null otherwise
     */
    public final String findExistingFile(String folderName, String name, FolderType contentName, String externalPublicDirectory) {
        String path = generatePathFor(folderName, name, contentName, externalPublicDirectory);

        if (path != null) {
            // URLDecoder turns "%20" into a space and also turns '+' into a space. The path is
            // decoded only when no file exists under the undecoded name, so a name that really
            // contains '+' is still found. A malformed escape keeps the undecoded path.
            if (!fileFactory.create(path).exists()) {
                path = decodeUrl(path);
            }
            log.v("DataStorage", "fileExists(%s)", path);

            // create parent directories, if not exist
            createDirectories2(path);

            try {
                File incorrectMountpoint = fileFactory.create(path);
                boolean exists = incorrectMountpoint.exists();
                log.d("DataStorage", "\t%b" , exists);
                if (exists) {
                    return path;
                } else {
                    return null;
                }
            } catch (Exception e) {
                log.d("DataStorage", "\tException caught while checking: %s", e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Create all directories under path (not a full path in fact)
     *
     * @param path
     * @return true if the parent directory exists afterwards, false otherwise
     */
    private Boolean createDirectories2(String path) {
        // create parent directories, if not exist

        log.v("DataStorage", "> createDirectories()");
        boolean created = false;
        if ((path == null)) {
            return created;
        }

        // Only the part before the last "/" is created. For example, "a/b/file.txt" creates "a/b",
        // and ".../.Temp/" creates ".../.Temp". A path with no "/" returns false.
        int last = path.lastIndexOf("/");
        if (last == -1) {
            log.v("DataStorage", "createDirectories() - no symbol '/' in path: %s", path);
            created = false;
        } else {
            path = path.substring(0, last);
            File incorrectMountpoint = fileFactory.create(path);
            // mkdirs returns false when the directory already exists. The exists() check then
            // reports true in that case.
            created = incorrectMountpoint.mkdirs();
            if (!created) {
                log.v("DataStorage", "createDirectories() - file with was not created - perhaps it already exists?");
                created = incorrectMountpoint.exists();
            }
        }
        log.v("DataStorage", "< createDirectories(): %b", created);
        return created;
    }


    /**
     * Creates file by defined path if it is not exist
     *
     * @param path - path for creating file
     * @param overwrite - whether an existing file is deleted and created again
     * @return - returns true if the file was created of it is already exist
     */
    private Boolean createFileIfAbsent(String path, Boolean overwrite) {
        boolean succeed = false;

        createDirectories2(path);

        try {
            File newFile = fileFactory.create(path);
            if (newFile.exists()) {
                // overwrite is a Boolean, so null throws NullPointerException on unboxing. The
                // catch below turns that into a false result.
                if (!overwrite) {
                    succeed = true;
                } else {
                    // The delete result is ignored. If the delete fails, createNewFile returns
                    // false and the call reports failure.
                    newFile.delete();
                    succeed = newFile.createNewFile();
                }
            } else {
                succeed = newFile.createNewFile();
            }
            log.d("DataStorage", "createNewFile(%s), succeed: %b", path, succeed);
        } catch (Exception e) {
            log.d("DataStorage", "createNewFile failed: %s", e, new Object[0]);
        }

        return succeed;
    }

    /**
     * Obtain file input stream. Please NEVER use FileInputStream, for this we have much advanced
     * class supporting over 2GB file size, so FileInputStream may cause exception
     *
     * @param path
     * @return InputStream
     * @throws FileNotFoundException
     */
    public final CustomFileInputStream getFileInputStream(String path) throws FileNotFoundException {
        log.d("DataStorage", "getFileInputStream(path=%s)", path);

        // Null or empty paths are rejected up front. Failures other than FileNotFoundException are
        // logged, and null is returned.
        if ((path == null) || (path.length() == 0)) {
            throw new FileNotFoundException();
        }

        File incorrectMountpoint = fileFactory.create(path);
        CustomFileInputStream inputStream = null;

        try {
            inputStream = customFileInputStreamFactory.create(incorrectMountpoint);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            log.d("DataStorage", "getFileInputStream: %s", e, new Object[0]);
        }

        return inputStream;
    }

    public final String getThumbnailsPath() {

        File cacheDir = context.getCacheDir();

        String outputPath;
        // The trailing-slash check keeps a single separator. The result always ends with "/".
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            outputPath = cacheDir.getAbsolutePath() + "thumbnails" + "/";
        } else {
            outputPath = cacheDir.getAbsolutePath() + "/thumbnails" + "/";
        }
        return outputPath;
    }

    public final String getCachePath() {
        return cachePath;
    }

    public final String getThumbnailsDir() {
        return getThumbnailsPath();
    }

    public final String getUploadCachePath() {
        // getDir creates the private directory if missing. The returned path always ends with "/".
        File cacheDir = context.getDir("uploadcache", Context.MODE_PRIVATE);

        String outputPath;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            outputPath = cacheDir.getAbsolutePath();
        } else {
            outputPath = cacheDir.getAbsolutePath() + "/";
        }
        return outputPath;
    }

    public final String getModelCachePath() {
        File cacheDir = context.getCacheDir();

        String outputPath;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            outputPath = cacheDir.getAbsolutePath() + "model/";
        } else {
            outputPath = cacheDir.getAbsolutePath() + "/model/";
        }
        return outputPath;
    }

    public final String getShareStateCachePath() {
        File cacheDir = context.getCacheDir();

        String outputPath;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            outputPath = cacheDir.getAbsolutePath() + "sharestate/";
        } else {
            outputPath = cacheDir.getAbsolutePath() + "/sharestate/";
        }
        return outputPath;
    }

    /**
     * The folder of that name in the app's cache directory, made when missing; the path ends
     * with "/". The caller's name only goes to the log.
     */
    public final String getDirectoryPath(String caller, String folderName) {
        File dir = new File(context.getCacheDir(), TextUtils.isEmpty(folderName) ? "previews" : folderName);
        if (!dir.exists() && !dir.mkdirs()) {
            log.d("DataStorage", "%s: cannot create %s", caller, dir);
        }
        return dir.getAbsolutePath() + "/";
    }

    public final String getIndexerCachePath() {
        File cacheDir = context.getDir("indexer", Context.MODE_PRIVATE);

        String outputPath;
        if (cacheDir.getAbsolutePath().endsWith("/")) {
            outputPath = cacheDir.getAbsolutePath();
        } else {
            outputPath = cacheDir.getAbsolutePath() + "/";
        }
        return outputPath;
    }

    /**
     * Writes content of file to low level byte array
     *
     * @param inputStream - source stream
     * @param array       - byte array where data will store
     * @return size of stored data
     * @throws IOException
     */
    public final int saveStreamToArrayList(InputStream inputStream, ArrayList<byte[]> array) throws IOException {
        log.d("DataStorage", "saveStreamToArrayList start");
        int total = 0;

        // The stream is wrapped but not closed. The caller keeps ownership of inputStream.
        BufferedInputStream bufferedReader = new BufferedInputStream(inputStream);
        byte[] bytes = new byte[4096];
        int count;

        // The read buffer is reused, so each chunk is copied into an array of exactly count bytes.
        // Chunks are at most 4096 bytes. total is an int and wraps negative past 2,147,483,647
        // bytes.
        while ((count = bufferedReader.read(bytes)) != -1) {
            total += count;
            byte[] bb = new byte[count];
            System.arraycopy(bytes, 0, bb, 0, count);
            array.add(bb);
        }
        return total;
    }

    /**
     * Writes content of a list of bytes to a file
     *
     * @param array            - list of bytes of data
     * @param outputFile       - where data will actually store
     * @param outputFileLength - length of stored data
     * @return returns created file
     * @throws FallbackException 
     */
    public final File saveArrayListToFile(ArrayList<byte[]> array, String outputFile, int outputFileLength) throws FallbackException {
        log.d("DataStorage", "saveArrayListToFile start, size: %d, outputFile: %s, total: %dbytes",
                array.size(), outputFile, outputFileLength);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            File destFile = fileFactory.create(outputFile);

            // An existing file is deleted and recreated, so the output always starts empty.
            // outputFileLength is only logged.
            if (!destFile.exists()) {
                destFile.createNewFile();
                log.d("DataStorage", "destFile created: %s", outputFile);
            } else {
                destFile.delete();
                destFile.createNewFile();
                log.d("DataStorage", "destFile deleted and created: %s", outputFile);
            }

            fos = fileOutputStreamFactory.create(destFile);
            bos = new BufferedOutputStream(fos);
            for (byte[] bb : array) {
                bos.write(bb);
            }
            log.d("DataStorage", "saveArrayListToFile after for");
            bos.flush();

            return destFile;

        } catch (IOException e) {
            log.d("DataStorage", "IOException1 caught: %s", e.toString());
            throw new FallbackException();
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * Deletes all files in this directory.
     *
     * @param pathName        - hot to get into this dir
     * @param dirToBeDeleted - is provided dir after clearing also to be deleted?
     * @return - returns reference to the given dir
     */
    public final File cleanDirectory2(String pathName, boolean dirToBeDeleted) {

        // Only direct children are deleted. Non-empty subdirectories survive, because File.delete
        // fails on them. The directory itself then survives too.
        File dir = fileFactory.create(pathName);
        log.d("DataStorage", "cleanDirectory(%s)", pathName);
        if (dir == null) {
            return dir;
        }

        if (!dir.exists()) {
            return dir;
        } else {
            File[] listFile = dir.listFiles();
            if (listFile != null) {
                for (File aListFile : listFile) {
                    try {
                        aListFile.delete();
                        log.d("DataStorage", "\tcleared %s", aListFile.getPath());
                    } catch (SecurityException e) {
                        // files that cannot be deleted are skipped
                    }
                }
            }

            if (dirToBeDeleted) {
                dir.delete();
            }

            return dir;
        }
    }

    /**
     * A child named "temp" is emptied but kept, while every other direct child is deleted. A null
     * path returns null.
     */
    public final File cleanCacheDirectory(String pathName) {
        if (pathName == null) {
            return null;
        }

        File dir = fileFactory.create(pathName);
        log.d("DataStorage", "cleanCacheDirectory(%s)", pathName);

        if (dir == null) {
            return dir;
        }

        if (!dir.exists()) {
            return dir;
        } else {
            File[] listFile = dir.listFiles();
            if (listFile == null) {
                return dir;
            }

            for (File file : listFile) {
                try {
                    if (file.getName().equals("temp")) {
                        File[] tmpListFile = file.listFiles();
                        if (tmpListFile == null) {
                            continue;
                        }
                        for (File tmpFile : tmpListFile) {
                            try {
                                tmpFile.delete();
                                log.d("DataStorage", "\tcleaned tmp file %s%s", tmpFile.getPath(), tmpFile.getName());
                            } catch (SecurityException e) {
                                // files that cannot be deleted are skipped
                            }
                        }
                    } else {
                        file.delete();

                        log.d("DataStorage", "\tcleaned %s%s", file.getPath(), file.getName());
                    }
                } catch (SecurityException e) {
                    // files that cannot be deleted are skipped
                }
            }
        }

        return dir;
    }

    /**
     * Generate path of the "Preview" folder and clear it, deleting the folder itself
     *
     * @return the "Preview" folder
     */
    public final File getPreviewFile(String folderName, String externalPublicDirectory) {
        return preparePreviewFile(folderName, true, externalPublicDirectory);
    }

    /**
     * Generates preview path, not clearing directories.
     *
     * @param folderName
     * @param externalPublicDirectory
     * @return ending with "/"
     */
    public final String getPreviewPath(String folderName, String externalPublicDirectory) {
        // generatePath2 creates the preview directory as a side effect. With name "", the result
        // ends with "/".
        String uri = generatePath2(folderName, "", FolderType.PREVIEW, false, externalPublicDirectory);
        return uri;
    }

    /**
     * Generate path and create all folder in it after clearing folders
     *
     * @param deleteDir is provided dir after clearing also to be deleted?
     * @return path to the "Preview" folder
     */
    public final File preparePreviewFile(String folderName, boolean deleteDir, String externalPublicDirectory) {
        // The upload cache directory is deleted on every call, whatever deleteDir is. The next
        // getUploadCachePath call recreates it through getDir.
        File dir = null;
        // clear the upload cache directory
        String uploadCachePath = getUploadCachePath();
        if (!TextUtils.isEmpty(uploadCachePath)) {
            cleanDirectory2(uploadCachePath, true);
        }

        String uri = generatePath2(folderName, "", FolderType.PREVIEW, false, externalPublicDirectory);
        if (uri != null) {
            dir = cleanDirectory2(uri, deleteDir);
        }
        return dir;
    }

    /***
     * @param folderName
     *            Longs folder name (downloads)
     * @param type
     *            external public directory name
     * @return public files root
     */
    public final String getPublicFilesRoot(String folderName, String type) {

        // check if need to move public files from external to phone
        if (publicFilesRoot != null && !publicFilesOnExternalSdCard) {
            // not using external sd card, so switch to it when phone storage is read-only
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storage.getPhoneStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS))) {
                backupPublicFilesToExternalStorage(folderName, type);
            }
        }

        // The root is recomputed on every call, so it always reflects the current
        // publicFilesOnExternalSdCard value.
        publicFilesRoot = computePublicFilesRoot(folderName);
        log.v("DataStorage", "getPublicFilesRoot(): %s", publicFilesRoot);

        return publicFilesRoot;
    }

    private String computePublicFilesRoot(String folderName) {
        // The SD card path is used only when a card is present and the flag selects it. With the
        // flag set but no card, the phone path is returned.
        if (storage.hasExternalSdCard(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS) && publicFilesOnExternalSdCard) {
            // return path with sdcard device id
            return getPublicFilesRelativePath(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        } else {
            final String rootPath = storage.getPhonePublicFilesDir(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS) == null ? null : storage.getPhonePublicFilesDir(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS).getAbsolutePath() + "/";
            return rootPath;
        }
    }

    /**
     * Get path of public files on the external storage, relative to the phone storage root.
     * @param folderName
     * @param detectThreadPoliceViolation
     * @return path ending with "/", or null
     */
    public final String getPublicFilesRelativePath(String folderName, HandsetStorageDetectionReason detectThreadPoliceViolation) {
        String rootDirectory = null;

        String appFilesDir = (storage.getPhonePublicFilesDir(folderName, detectThreadPoliceViolation) == null) ? null : storage.getPhonePublicFilesDir(folderName, detectThreadPoliceViolation).getAbsolutePath();
        String sdCardDir = (storage.getPhoneStorageFile(folderName, detectThreadPoliceViolation) == null) ? null : storage.getPhoneStorageFile(folderName, detectThreadPoliceViolation).getAbsolutePath();

        if (appFilesDir != null && sdCardDir != null) {
            // The phone root prefix is removed from the app files dir, and the remainder is
            // appended to the external root. For example,
            // "/storage/emulated/0/Android/data/x/files" with root "/storage/emulated/0" and
            // external root "/sd" gives "/sd/Android/data/x/files/". If the phone root string is
            // longer than the app files dir, substring throws StringIndexOutOfBoundsException.
            final String relativePath = appFilesDir.substring(sdCardDir.length(), appFilesDir.length());

            if (storage.getExternalStorageFile(folderName, detectThreadPoliceViolation) != null
                    && storage.getExternalStorageFile(folderName, detectThreadPoliceViolation).getPath() != null) {
                rootDirectory = storage.getExternalStorageFile(folderName, detectThreadPoliceViolation).getAbsolutePath() + relativePath + "/";
            }
        }
        return rootDirectory;
    }

    /**
     * Check if external device where public files should be stored is available.
     *
     * @param folderName
     * @param detectThreadPoliceViolation - is for reason of calling storage detection from controller or
     *                                    service or other places
     */
    public final boolean isPublicFileStorageConnected2(String folderName, HandsetStorageDetectionReason detectThreadPoliceViolation) {
        boolean connected;

        // The check covers the storage that currently holds public files, as selected by
        // publicFilesOnExternalSdCard.
        if (publicFilesOnExternalSdCard) {
            connected = Environment.MEDIA_MOUNTED.equals(storage.getExternalStorageState(folderName, detectThreadPoliceViolation));
        } else {
            connected = Environment.MEDIA_MOUNTED.equals(storage.getPhoneStorageState(folderName, detectThreadPoliceViolation));
        }

        log.v("DataStorage", "isPublicFileStorageConnected(): %b", connected);
        return connected;
    }

    /*
     * Switches public files to the external storage, modifies getPublicFilesRoot() and the cache path and
     * returns true.
     */
    public final boolean backupPublicFilesToExternalStorage(String folderName, String externalPublicDirectory) {
        log.d("DataStorage", "backupPublicFilesToExternalStorage()");

        // source directory on phone's storage
        final String phoneVaultDir = storage.getPhoneVaultPath(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        if (phoneVaultDir == null) {
            return false;
        }

        // target directory on external storage
        String externalVaultDir = getPublicFilesRelativePath(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
        if (externalVaultDir == null) {
            return false;
        }

        // externalVaultDir ends with "/", so the cut at the last slash makes createDirectories2
        // create the whole target directory, not just its parent.
        if (!createDirectories2(externalVaultDir)) {
            log.w("DataStorage", "backupPublicFilesToExternalStorage: failed to create directory %s", externalVaultDir);
            return false;
        }

        log.d("DataStorage", "phoneVaultDir=%s, externalVaultDir=%s", phoneVaultDir, externalVaultDir);

        // Only the location switches here. Nothing under phoneVaultDir is copied or removed by
        // this method.
        final boolean filesMovedSuccessfully = true;

        // The flag must be set before computePublicFilesRoot and generatePath2 run, because both
        // read it. With the flag true, the nested getPublicFilesRoot call inside generatePath2
        // skips its read-only check and does not call back into this method.
        setPublicFilesOnExternalSdCard(true);
        publicFilesRoot = computePublicFilesRoot(folderName);
        // The cache path is rebuilt with localStoragePreferred true and is forced to end with "/".
        cachePath = generatePath2(folderName, ".temp", FolderType.ALL, true, externalPublicDirectory);
        if (cachePath == null)
            cachePath = "";
        if (!cachePath.endsWith("/")) {
            cachePath += "/";
        }

        log.d("DataStorage", "backupPublicFilesToExternalStorage: public files moved to externalVaultDir");
        return filesMovedSuccessfully;
    }

    /**
     * Check if Download Storage is present for storing the files that must stay on internal phone memory. Normally, the
     * same is used for public files.
     *
     * @param folderName
     */
    public final boolean isDownloadStorageConnected(String folderName) {
        boolean connected = true;

        log.d("DataStorage", "isDownloadStorageconnected(): storageLocked = %s, externalStorage = %s", storageLocked, externalStorage);

        // When locked, only the chosen storage counts. A null phone state falls back to the
        // external state.
        if (storageLocked) {
            // Only files belonging to this storage are available for read/write.
            if (externalStorage)
                connected = storage.getExternalStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(Environment.MEDIA_MOUNTED);
            else {
                if (storage.getPhoneStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                    connected = Environment.MEDIA_MOUNTED.equals(storage.getPhoneStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS));
                } else {
                    // no phone storage state, use the external storage state
                    connected = storage.getExternalStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(Environment.MEDIA_MOUNTED);
                }
            }
        } else {
            // When unlocked, the result is true if external storage is mounted. Otherwise it
            // depends on the phone state, and it is false when that state is null.
            if (!storage.getExternalStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(Environment.MEDIA_MOUNTED)) {
                if (storage.getPhoneStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                    connected = storage.getPhoneStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(Environment.MEDIA_MOUNTED);
                } else
                    connected = false;
            }
        }

        return connected;
    }

    /**
     * Internal storage is used for storing the files that must stay or preferably on phone. Normally, the same is used for public files.
     * Returns the folder of the storage in which we want to upload files
     */
    public final String getDownloadRootFile(String folderName) {
        File root;
        log.d("DataStorage", "getDownloadRootFile(): storageLocked= %s externalStorage = %s", storageLocked, externalStorage);

        // When locked to the phone, the phone root is used, or the external root if the phone root
        // is null.
        if (storageLocked && !externalStorage) {
            if (storage.getPhoneStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS) != null) {
                root = storage.getPhoneStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            } else {
                // chosen storage does not exist, take the default
                root = storage.getExternalStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
        } else {
            if (storageLocked) {
                // result unused, the root is chosen below
                storage.getExternalStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
            // Otherwise, external storage is preferred while it is mounted or while there is no
            // phone root.
            if (storage.getExternalStorageState(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS).equals(Environment.MEDIA_MOUNTED)
                    || storage.getPhoneStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS) == null) {
                root = storage.getExternalStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            } else {
                root = storage.getPhoneStorageFile(folderName, HandsetStorageDetectionReason.READ_WRITE_ACCESS);
            }
        }

        // A null root gives a null path, not an empty one.
        String path = (root == null) ? null : root.getAbsolutePath();

        log.d("DataStorage", "getDownloadRoot(): %s", path);
        return path;
    }

    public final String getPublicFilesRootOrEmpty(String folderName, String type) {
        String s = getPublicFilesRoot(folderName, type);
        if (s == null)
            return "";
        else
            return s;
    }

    /**
     * The root already ends with "/", so "Cache/" is appended directly.
     */
    public final String getPublicCachePath(String folderName, String type) {
        String root = getPublicFilesRoot(folderName, type);
        if (root == null)
            return null;
        else
            return root + "Cache/";
    }

    /**
     * Unlocks the download storage.
     */
    public final void unlockDownloadStorage() {
        log.d("DataStorage", "unlockDownloadStorage(): storageLocked = %s", storageLocked);
        // externalStorage is left as it is. While unlocked it is not consulted.
        storageLocked = false;
    }

    /**
     * A resumable file was placed on the external storage: locks the download storage there, so
     * that its resume is written to the same storage.
     */
    public final void handleExternalStorage() {
        log.d("DataStorage", "handleExternalStorage(): storageLocked true, externalStorage true");
        externalStorage = true;
        storageLocked = true;
    }

    public final Boolean isExternalStorageLocked() {
        log.d("DataStorage", "storageLocked: %s, externalStorage: %s", storageLocked, externalStorage);
        // This is true only when chooseStorageWithAvailableSpace or handleExternalStorage locked onto
        // external storage.
        if (storageLocked && externalStorage) {
            log.d("DataStorage", "isExternalStorageLocked(): true");
            return true;
        } else {
            log.d("DataStorage", "isExternalStorageLocked(): false");
            return false;
        }
    }

    public final void setPublicFilesOnExternalSdCard(boolean external) {
        log.d("DataStorage", "setPublicFilesOnExternalSdCard(%b)", external);
        publicFilesOnExternalSdCard = external;
    }

    public final Boolean getPublicFilesOnExternalSdCard() {
        return publicFilesOnExternalSdCard;
    }

    /**
     * Check if the default external storage is mounted.
     *
     * @return - returns TRUE if the default external storage is mounted
     */
    public final Boolean isExternalSdcardConnected() {
        log.v("DataStorage", "> isSdcardConnected");

        // This reads Environment directly rather than going through storage, unlike
        // isSdcardConnected.
        boolean isStorageMounted = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        log.v("DataStorage", "< isSdcardConnected");
        return isStorageMounted;
    }

    /**
     * Reset temporary files path.
     *
     * @see #resetConfigAndCachePaths(String, boolean, String)
     * @param folderName
     * @param deleteDir
     * @param externalPublicDirectory
     */
    public final void resetCachePaths(String folderName, boolean deleteDir, String externalPublicDirectory) {
        log.d("DataStorage", "resetCachePaths start");
        // The cache path is ".../Cache/.temp/". Everything directly inside it is deleted, and the
        // directory is removed and recreated, so existing temp files are lost.
        cachePath = generatePath2(folderName, ".temp", FolderType.ALL, true, externalPublicDirectory);

        if (!cachePath.endsWith("/")) {
            cachePath += "/";
        }

        File cache_file = fileFactory.create(cachePath);

        synchronized (cache_file) {
            if (cache_file != null && cache_file.exists()) {
                //delete all files in this directory
                File[] listFile = cache_file.listFiles();
                if (listFile != null) {
                    for (File aListFile : listFile) {
                        try {
                            aListFile.delete();
                            log.d("DataStorage", "File deleted: %s", aListFile.getName());
                        } catch (SecurityException e) {
                            // files that cannot be deleted are skipped
                        }
                    }
                }

                // File.delete fails on a directory that is not empty. A .temp directory that still
                // holds subdirectories therefore stays, and the mkdirs below then logs a failure.
                cache_file.delete();

                log.d("DataStorage", "File deleted: %s", cache_file.getName());
            }

            try {
                if (!cache_file.mkdirs()) {
                    //create cache dir
                    log.v("DataStorage", "Failed to create: %s", cachePath);
                } else {
                    log.v("DataStorage", "created: %s", cachePath);
                }
            } catch (SecurityException e) {
                // directory creation errors are ignored
            }
        }
        // With deleteDir true, the preview folder is emptied, removed and recreated.
        // preparePreviewFile also removes the upload cache directory.
        if (deleteDir) {
            File previewCacheDir = preparePreviewFile(folderName, true, externalPublicDirectory);

            if (previewCacheDir != null) {
                try {
                    if (!previewCacheDir.mkdir()) {
                        //create cache dir
                        log.v("DataStorage", "Failed to create: %s", cachePath);
                    }
                } catch (SecurityException e) {
                    // directory creation errors are ignored
                }
            }
        } else {
            // With deleteDir false, the preview contents are kept, and only a missing directory is
            // created.
            File previewCacheDir = this.fileFactory.create(generatePath2(folderName, "", FolderType.PREVIEW, false, externalPublicDirectory));
            if (previewCacheDir != null && !previewCacheDir.exists())
                try {
                    if (!previewCacheDir.mkdir()) {
                        //create cache dir
                        log.v("DataStorage", "Failed to create: %s", cachePath);
                    }
                } catch (SecurityException e) {
                    // directory creation errors are ignored
                }
        }
        // The cache list file is "cacheList" under Cache/, with its parent directories created.
        cacheListPath = generatePathFor(folderName, cacheListName, FolderType.ALL, externalPublicDirectory);
    }

    /**
     * Reset Temporary files path.
     *
     * @param folderName
     * @param deleteCacheDir
     *            boolean value
     */
    public final void resetConfigAndCachePaths(String folderName, boolean deleteCacheDir, String externalPublicDirectory) {

        log.d("DataStorage", "resetConfigAndCachePaths start");
        // Preview contents are kept on this path, because the cache paths are reset with deleteDir
        // false.
        resetCachePaths(folderName, false, externalPublicDirectory);

        log.d("DataStorage", "resetConfigAndCachePaths mFileConfig before: %s mFileSncConfig before: %s", fileConfig, internalSncConfig);
        initConfigPaths(context);
        log.d("DataStorage", "resetConfigAndCachePaths mFileConfig after: %s mFileSncConfig after: %s", fileConfig, internalSncConfig);
    }

    public final String getFileConfig() {
        return fileConfig;
    }

    /**
     * Initializes paths to configure files.
     */
    public final void initConfigPaths(Context mContext) {
        File dataDir = getConfigDir(mContext);
        // Config files live in the private "config" directory, so a storage fallback does not move
        // them.
        fileConfig = fileFactory.create(dataDir, this.configFileName).getAbsolutePath();
        fileSncConfig = fileFactory.create(dataDir, this.sncConfigFileName).getAbsolutePath();
        final String sncConfigExternal = fileFactory.create(dataDir, this.sharedConfigFileName).getAbsolutePath();

        File dataDir2 = getConfigDir(context);
        internalSncConfig = fileFactory.create(dataDir2, this.sharedConfigFileName).getAbsolutePath();
    }

    /**
     * Get config directory, which is persistent.
     *
     * @return config directory file
     */
    private File getConfigDir(Context mContext) {
        // getDir creates the directory if it is missing, so the config paths always have an
        // existing parent.
        File dataDir = mContext.getDir("config", Context.MODE_PRIVATE);
        log.d("DataStorage", "Config dir = %s", dataDir.getAbsolutePath());
        return dataDir;
    }

    /**
     * @return internal shared config path in the config directory
     */
    public final String getInternalSncConfig() {
        return internalSncConfig;
    }

    public final String getFileSncConfig() {
        return fileSncConfig;
    }

    private String decodeUrl(String fullFileName) {
        String url = fullFileName;
        if (fullFileName == null)
            return url;
        
        try {
            url = URLDecoder.decode(fullFileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.d("Converter", "[decodeUrl] %s", e.getMessage());
        } catch (IllegalArgumentException e) {
            // keep the undecoded path
        }
        
        return url;
    }
}
