package com.minonia.mct.sdk.content.extraction.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.minonia.mct.sdk.content.extraction.Constants;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.storage.HandsetFileBrowser;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class MctMediaCollection implements Constants {
    private Log log;
	private boolean cancelled;
    private boolean paused;
    private boolean loading;
    private boolean partialLoad;
    private ContentResolver contentResolver;
    private final HandsetFileBrowser fileBrowser;
    private ItemCollection items;
    /**
     * Not reset by reset(), so item ids stay unique across runs on one instance. The first item
     * gets "1".
     */
    private int itemId = 0;
    private int filteredAudioCount;
    private int filteredVideoCount;
    private int scannedCount;
	 
    public MctMediaCollection(Log log, HandsetFileBrowser fileBrowser) {
        this.log = log;
        this.fileBrowser = fileBrowser;
        items = new ItemCollection();
    }

    public final ItemCollection getItems() {
        if (partialLoad) {
            // A target that is not Android takes contacts, photos and videos only.
            ItemCollection partial = new ItemCollection();
            for (com.minonia.p2p.containers.ItemCategory category : items.getCategories()) {
                String name = category.getName();
                if ("contacts.sync".equals(name) || "photos.sync".equals(name) || "videos.sync".equals(name)) {
                    List<com.minonia.p2p.containers.Item> sectionItems = items.getItems(name);
                    if (sectionItems.isEmpty()) {
                        partial.addSection(name, category.getTotalFiles());
                    }
                    for (com.minonia.p2p.containers.Item item : sectionItems) {
                        partial.add(item, name);
                    }
                }
            }
            java.util.Map<String, String> properties = items.getMetadata().getProperties();
            synchronized (properties) {
                partial.getMetadata().getProperties().putAll(properties);
            }
            return partial;
        }
        return items;
    }

    /** From now on getItems offers only contacts, photos and videos. */
    public final synchronized void setPartialLoad() {
        partialLoad = true;
    }

    /**
     * Clears only the cancel flag and items. Pause state and itemId are kept.
     */
    public final void reset() {
        cancelled = false;
        items = new ItemCollection();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    /** Set while an extraction fills the collection. */
    public final synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final synchronized boolean isLoading() {
        return loading;
    }

    public final void addSection(String sectionName, int sectionSize) {
    	items.addSection(sectionName, sectionSize);
    }

    /**
     * Scans images, videos, audio, then documents into sections. Counters are reset per call.
     */
    public final void collectMedia(Context context, String blackList, MctMediaCollection$IOProgress progress, String photos, String videos, String audio, String docs) {
        filteredVideoCount = 0;
        filteredAudioCount = 0;
        scannedCount = 0;
        contentResolver = context.getContentResolver();

        // Extensions are lowercased but not trimmed: "mp3, WAV" gives "mp3" and " wav", and the
        // second never matches. An empty list bans nothing, since empty extensions are never
        // checked.
        List<String> bannedExtensions = Arrays.asList(blackList.toLowerCase().split(","));

        // images
        queryMediaStore(photos,
				"_data",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"date_modified DESC",
				0,
				null,
				progress,
				videos,
				audio);

        // videos
        queryMediaStore(videos,
                "_data",
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "date_modified DESC",
                0,
                bannedExtensions,
                progress,
                videos,
                audio);

        // audio
		if (!cancelled) {
			queryMediaStore(audio,
					"_data",
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					"date_modified DESC",
					0,
					bannedExtensions,
					progress,
					videos,
					audio);
		}

		// documents
		if (!cancelled) {
			final MctMediaCollection$1 cancelHandler = new MctMediaCollection$1(this);

			try {
				fileBrowser.findFiles(true, cancelHandler);
				List<File> documents = fileBrowser.getFiles();
				// f counts only the documents actually added and is passed back in for each file.
				int f = 0;
				final int totalFiles = documents.size();

				for (File doc : documents) {
					if (cancelled) break;
					f = processFile(docs,
							progress,
							f,
							totalFiles,
							doc.getAbsolutePath().toString(),
							null,
							videos,
							audio);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				log.e(MctMediaCollection.class.getSimpleName(),
						"populateDocuments()",
						e);
			}
		}

    	final int filteredAudio = cancelled ? 0 : filteredAudioCount;

        // scannedCount covers every readable file in all sections, filtered or not.
        progress.onTallyUpdate(scannedCount,
				(filteredVideoCount + filteredAudio));
    }

	/**
	 * Readable means the file opens. A null path or any exception gives false.
	 */
	private static boolean isReadable(String filePath) {
		boolean readable = false;

		try {
			final FileInputStream fis = new FileInputStream(filePath);
			fis.close();
			readable = true;
		}
		catch (Exception e) { }

		return readable;
	}

	/**
	 * Returns filesScanned, raised only for files that are added. Unreadable or blacklisted files
	 * still count in totalFiles: with 10 rows and 2 blacklisted, the last progress is 8 of 10.
	 */
	private int processFile(String section, MctMediaCollection$IOProgress progress, int filesScanned,
                            int totalFiles, String path, List<String>blacklist, String videos, String audio) {
		if (isReadable(path)) {
			scannedCount++;

			if (!isBlacklisted(path, blacklist)) {
				filesScanned++;
				progress.onItemProgress(section, filesScanned, totalFiles);

				File f = new File(path);
				itemId++;

                final Item item = new Item(
						String.valueOf(itemId),
						path,
						MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)),
						"pending",
						f.length(),
						new Date(f.lastModified()));

				items.add(item, section);

			} else if (videos.equals(section)) {
				filteredVideoCount++;

			} else if (audio.equals(section)) {
				filteredAudioCount++;
			}
		}
		else {
			log.d(MctMediaCollection.class.getSimpleName(),
					(path == null) ? "path is null" : (path + " is not readable"));
		}

		return filesScanned;
	}

    private void queryMediaStore(String section, String colName, Uri store, String sortOrder, int type, List<String> bannedExtension, MctMediaCollection$IOProgress progress, String videos, String audio) {
        String[] projection = new String[]{colName};
        // A null cursor skips the section without any progress or error.
        Cursor cursor = contentResolver.query(store, projection, null, null, sortOrder);
        
        if (cursor != null) {
            final int totalFiles = cursor.getCount();
            int filesScanned = 0;
            
            while (cursor.moveToNext()) {
                // Only the audio scan stops mid-cursor on cancel.
                if (cancelled && audio.equals(section)) {
                    break;
                }

                String path = cursor.getString(cursor.getColumnIndex("_data"));

                filesScanned = processFile(section, progress, filesScanned, totalFiles, path, bannedExtension, videos, audio);
            } // while
            cursor.close();
        }
    } // queryMediaStore()

    /**
     * False for a null list or a path without an extension. The match is case-insensitive:
     * "a.tar.GZ" checks "gz".
     */
    private boolean isBlacklisted(String key, List<String> banned) {
        boolean result = false;

        String filename = null;
        String extension = null;

        try {
            if (banned != null) {
                filename = key.toLowerCase();
                extension = FilenameUtils.getExtension(filename);
                if (extension != null && extension.length() > 0) {
                    result = banned.contains(extension.toLowerCase());
                }
            }
            if (result) {
                log.d(MctMediaCollection.class.getSimpleName(), "file is in the blacklist and will be filtered: %s", key);
            }
        } catch (Exception e) {
            log.e(MctMediaCollection.class.getSimpleName(), "isInBlackList", e);
        }
        return result;
    }
}
