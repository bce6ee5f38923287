/*
 * Counts local pictures, videos and songs, tracks how many of each are still pending upload, and
 * tells registered listeners when those counts or single items change. The constructor starts a
 * dedicated looper thread and waits for its handler. A START_WATCHING_FOLDERS message then queries
 * the media store through MediaStoreScanner, records the items not yet backed up as pending, and
 * registers file-deletion and media-table observers. Later insert, pre-insert, delete and upload
 * callbacks adjust the counters held in the static MediaStoreScanner and notify listeners.
 * Callbacks that arrive while initialScanFinished is false are dropped, and rescan clears that
 * flag and queues a stop-then-start message pair.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.ContentType;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto$QueryDensity;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.ZeroClickUploadService;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.ExcludePathsHelper;
import com.minonia.storage.configuration.ExcludePathsHelper$ContentType;
import com.minonia.storage.configuration.PathsConfig;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class LocalMediaScanner implements MediaFileObserver.OnMediaChangedListener,
		MediaTableObserver.OnMediaInsertListener, UploadQueue.OnMediaUploadListener,
		SyncConfigurationPrefHelper.SyncConfigurationListener, ApiConfigManager.ApiConfigManagerChangeListener {
	
	/**
	 * Message codes handled by LooperHandler. A STOP_WATCHING_FOLDERS or START_WATCHING_FOLDERS
	 * message may carry another code in arg1, and the handler sends that code as a new message
	 * once it has finished its own work.
	 */
	private static final int START_WATCHING_FOLDERS = 1;

    private static final int STOP_WATCHING_FOLDERS = 2;

    private static final int STOP_LOOPER_THREAD = 3;

    /**
     * Sent once the exclude paths are loaded. The handler drops scanned items that are now
     * excluded from the pending store, reloads documents and then starts watching.
     */
    private static final int RUN_EXCLUDE_PATHS = 4;

    // listener notification flags
    private static final int NEW_MEDIA_STORE_SCAN = 1;

    /**
     * The flag values are distinct bits (1, 2, 4), so they can be combined with |. For example,
     * NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT = 3 asks notifyAllListeners to report both the
     * counts at index 0 and the modified item at index 1.
     */
    private static final int NEW_MEDIA_INSERT = 2;

    /**
     * Tells notifyAllListeners to read the album list from index 2 of the payload.
     */
    private static final int INITIAL_ALBUM_LIST_UPDATED = 4;

    // FileObserver.DELETE | FileObserver.DELETE_SELF
    private static final int OBSERVED_EVENTS = 1536;
		
	/**
	 * Items reported by onMediaPreInsert whose size is checked again later by zeroRunnable. Every
	 * access synchronizes on the list itself. onMediaInsert removes a matching entry, so an item
	 * that is fully inserted before the delayed check is not handled a second time.
	 */
	static final List<ZeroSizeDescriptionItem> zeroSizeItems = new ArrayList<ZeroSizeDescriptionItem>();
	
	/**
	 * Holds every pending and total counter. It is replaced each time a LocalMediaScanner is
	 * constructed, so any counts from an earlier instance are lost.
	 */
	static MediaStoreScanner mediaStoreScanner;
	
	/**
	 * Parent folders of the media files found by a scan or insert, handed to MediaFileObserver.
	 * START_WATCHING_FOLDERS clears this list, queryItems and handleMediaInsert add to it, and a
	 * DELETE_SELF event removes a folder and its subfolders.
	 */
	static List<String> observedFolders = new ArrayList<String>();
	
	/**
	 * Created by startWatching after a scan, or lazily by handleMediaInsert when no observer
	 * exists yet. It is stopped on STOP_WATCHING_FOLDERS.
	 */
	static MediaFileObserver mediaFileObserver;
	
	/**
	 * Registered with the ContentResolver in startWatching and unregistered on
	 * STOP_WATCHING_FOLDERS, so each scan cycle registers a fresh set.
	 */
	static MediaTableObserver audioObserver, imageObserver, videoObserver;

    /**
     * Runs the looper that executes all scan and watch messages. The constructor blocks until its
     * looper field is set.
     */
    public static LooperThread looperThread;

    /**
     * release sets this to null after unregistering it, so a later release does not unregister the
     * receiver a second time.
     */
    private static MicroSDCardBroadcastReceiver microSdCardReceiver;

    /**
     * Set to true at the end of startWatching while holding the instance monitor, which wakes
     * awaitInitialScan. It is set back to false by rescan. While it is false, the media callbacks
     * return early.
     */
    static volatile boolean initialScanFinished = false;

	/**
	 * Read and written inside zeroClickLock, except for the debug log in
	 * startZeroClickServiceIfNeeded.
	 */
	private static boolean zeroClickServiceStarted = false;
	
	private static Object zeroClickLock = new Object();

    /**
     * The most recently constructed scanner. Static helpers and observers reach listeners and
     * locks through it. It is assigned before the first START_WATCHING_FOLDERS message is sent, so
     * startWatching sees a non-null value.
     */
    static LocalMediaScanner instance;

    /**
     * Serializes the counter and pending-store updates in handleMediaInsert and onMediaDeleted.
     */
    private static Object backupLock = new Object();
	
	final Context context;

	/**
	 * Pending store used with type codes 1 for pictures, 2 for videos and 3 for audio. Every
	 * addPending, addAllPending and getPendingCount call here uses those codes.
	 */
	final FilePathHashtableHandler filePathHashtableHandler;

	final Log log;

    final LocalDescriptionHelper localDescriptionHelper;

    final LocalDescriptionFactory localDescriptionFactory;

    final FileFactory fileFactory;
	
    private final LocalDocumentsHandler localDocumentsHandler;	
    
    private final ApiConfigManager apiConfigManager;
    
    private final SyncConfigurationPrefHelper syncConfigPrefHelper;

    private final Storage storage;

    final PathsConfig pathsConfig;
    /**
     * A Provider is used so the upload queue is looked up only when startWatching needs it, not
     * when the scanner is built.
     */
    private final Provider<UploadQueue> uploadQueueProvider;

    private final PreferenceManager preferenceManager;

	/**
	 * Starts ZeroClickUploadService only if it is not marked as started and all three photo upload
	 * settings are on. The check and the flag update happen inside zeroClickLock, so concurrent
	 * callers start the service at most once until it is stopped.
	 */
	final void startZeroClickServiceIfNeeded() {
		log.debug("LocalMediaScanner", "startZeroClickServiceIfNeeded.called, mZeroClickServiceStarted: %b",
				zeroClickServiceStarted);
		synchronized (zeroClickLock) {
			if (!zeroClickServiceStarted) {
				if (isPhotoInstantUploadEnabled()) {
					Intent intent = new Intent(context, ZeroClickUploadService.class);
					context.startService(intent);
					log.debug("LocalMediaScanner", "start ZeroClickService.called");

					zeroClickServiceStarted = true;
				}
			}
		}
	}

	/**
	 * Mirror of startZeroClickServiceIfNeeded: it stops the service only when it is marked as
	 * started and photo instant upload is no longer enabled, then clears the flag under the same
	 * lock.
	 */
	final void stopZeroClickServiceIfNeeded() {
		synchronized (zeroClickLock) {
			if (zeroClickServiceStarted) {
				if (!isPhotoInstantUploadEnabled()) {
					Intent intent = new Intent(context, ZeroClickUploadService.class);
					context.stopService(intent);
					zeroClickServiceStarted = false;
				}
			}
		}
	}

    /**
     * All three conditions must hold. For example, if zero-click upload is enabled by the API
     * config and "photos.sync" is on but "instant.photo.upload" is off, the result is false.
     */
    private boolean isPhotoInstantUploadEnabled() {
        boolean zeroClickUploadEnabled = apiConfigManager.isZeroClickUploadEnabled();
        boolean photoSyncEnabled = syncConfigPrefHelper.isSyncEnabled("photos.sync");
        boolean photoSyncZeroClickUploadEnabled = syncConfigPrefHelper.isSyncEnabled("instant.photo.upload");
        boolean result = zeroClickUploadEnabled && photoSyncEnabled && photoSyncZeroClickUploadEnabled;
        log.debug("LocalMediaScanner", "isPhotoInstantUploadEnabled: isZeroClickUploadEnabled=%b, " +
                "isPhotoSyncEnabled=%b, isPhotoSyncZeroClickUploadEnabled=%b, result=%b",
                zeroClickUploadEnabled, photoSyncEnabled, photoSyncZeroClickUploadEnabled, result);
        return result;
    }

	/**
	 * The order of steps matters. The listeners are registered, a new MediaStoreScanner replaces
	 * the static one, the looper thread is started, the media broadcast receiver is registered,
	 * and instance is published. The constructor then waits for the looper before the first
	 * message is posted.
	 */
	@Inject
	public LocalMediaScanner(final Context appContext, ApiConfigManager apiConfigManager,
			SyncConfigurationPrefHelper syncConfigPrefHelper, FilePathHashtableHandler filePathHashtableHandler,
							 ExcludePathsHelper excludePathsHelper, HashtableWrapper hashtableWrapper, Storage storage,
							 LocalDescriptionFactory localDescriptionFactory, LocalDescriptionHelper localDescriptionHelper,
							 Log log, TypeRecognizationUtils typeRecognizationUtils, PreferenceManager preferenceManager,
							 Provider<UploadQueue> uploadQueueProvider, LocalDocumentsHandler localDocumentsHandler,
							 PathsConfig pathsConfig, FileFactory fileFactory) {
		this.context = appContext;
		this.apiConfigManager = apiConfigManager;
		this.syncConfigPrefHelper = syncConfigPrefHelper;
		this.filePathHashtableHandler = filePathHashtableHandler;
		this.localDescriptionHelper = localDescriptionHelper;
		this.log = log;
		this.storage = storage;
		this.typeRecognizationUtils = typeRecognizationUtils;
		this.localDescriptionFactory = localDescriptionFactory;
		this.preferenceManager = preferenceManager;
		this.uploadQueueProvider = uploadQueueProvider;
		this.localDocumentsHandler = localDocumentsHandler;
		this.pathsConfig = pathsConfig;
        this.fileFactory = fileFactory;
		
		// Sync setting changes reach onSyncConfigurationChanged, which starts or stops the
		// zero-click service.
		syncConfigPrefHelper.registerSyncConfigurationListener(this);
		// API config changes reach onConfigChanged, which can finish a scan that is waiting for
		// the exclude paths.
		apiConfigManager.registerChangeListener(this);
		
		// Must exist before START_WATCHING_FOLDERS runs, because the handler scans through this
		// static field.
		mediaStoreScanner = new MediaStoreScanner(this, excludePathsHelper, hashtableWrapper);

		looperThread = new LooperThread(appContext, apiConfigManager, LocalMediaScanner.this, filePathHashtableHandler,
                localDescriptionFactory, excludePathsHelper, localDescriptionHelper, log, storage, preferenceManager,
				uploadQueueProvider, localDocumentsHandler, pathsConfig, fileFactory);
		// Thread.MAX_PRIORITY is 10, so this gives priority 2, below the default of 5, keeping the
		// scan work behind normal threads.
		looperThread.setPriority(Thread.MAX_PRIORITY / 5);
		looperThread.setName("LMS");
		looperThread.start();

		// The scanner-finished broadcast triggers a rescan. Mount and unmount broadcasts only
		// reset the receiver's one-rescan-per-cycle flag.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount and scanner broadcasts carry a file-scheme data URI, so the filter needs
        // this scheme to match them.
        intentFilter.addDataScheme("file");
        microSdCardReceiver = new MicroSDCardBroadcastReceiver(LocalMediaScanner.this, log);
        context.registerReceiver(microSdCardReceiver, intentFilter);
		instance = this;
		
		// LooperThread.run sets looper and calls notifyAll while holding the thread object's
		// monitor, and it creates looperHandler before that. Once looper is non-null, the static
		// handler is ready. An interrupt is swallowed and the loop keeps waiting.
		synchronized (looperThread) {
            while (looperThread.looper == null) {
                try {
                    looperThread.wait();
                } catch (InterruptedException e) {
                	// Ignoring InterruptedException
                }
            }
        }
        //do the intensive work in the looper thread, not the UI thread
		LooperThread.looperHandler.sendEmptyMessage(START_WATCHING_FOLDERS);
	}
	
	/**
	 * Blocks the caller until startWatching has set initialScanFinished. It waits on the instance
	 * monitor, the same one startWatching notifies. instance must already be constructed. An
	 * interrupt is logged and the wait continues.
	 */
	public static void awaitInitialScan() {
		synchronized (instance) {
			while (!initialScanFinished) {
                try {
                    instance.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	/*
	 * listeners
	 */
	private List<WeakReference<OnLocalMediaListener>> listeners = new ArrayList<WeakReference<OnLocalMediaListener>>();
	
	/**
	 * Adds the listener at most once, compared by identity. Only a weak reference is kept, so a
	 * listener that is no longer referenced elsewhere can be collected; notifyAllListeners skips
	 * such cleared entries, and release empties the list.
	 */
	public final void addListener(OnLocalMediaListener l) {
		synchronized (listeners) {
			for (WeakReference<OnLocalMediaListener> weakL : listeners) {
    			if (l == weakL.get()) {
    				log.debug("LocalMediaScanner", "listener: %s, already exists, return", l);
    				return;
    			}
    		}
			
			listeners.add(new WeakReference<OnLocalMediaListener>(l));
		}
	}
	
	/**
	 * Removes the first entry whose referent is the same object as l, and does nothing if there is
	 * no match.
	 */
	public final void removeListener(OnLocalMediaListener l) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				WeakReference<OnLocalMediaListener> weakL = listeners.get(i);
				if (l == weakL.get()) {
					listeners.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns {pending, total} for the given type, read from the shared counters without locking.
	 * An unsupported type leaves both at -1; for example, a type other than PICTURE, AUDIO or
	 * VIDEO yields {-1, -1}.
	 */
	public final int[] getPendingCounts(MediaType mediaType) {
		int[] counts = new int[2];
		counts[0] = -1;
		counts[1] = -1;
		
		if (mediaType == MediaType.PICTURE) {
			counts[0] = mediaStoreScanner.pendingPictures;
			counts[1] = mediaStoreScanner.totalPictures;
		} else if (mediaType == MediaType.AUDIO) {
			counts[0] = mediaStoreScanner.pendingSongs;
			counts[1] = mediaStoreScanner.totalSongs;
		} else if (mediaType == MediaType.VIDEO) {
			counts[0] = mediaStoreScanner.pendingMovies;
			counts[1] = mediaStoreScanner.totalMovies;
		} else {
            log.debug("LocalMediaScanner", "not supported mediaType: %s", mediaType);
        }
		
		return counts;
	}
	
	/**
	 * The payload layout is positional. Index 0 is Integer[2] {pending, total}, index 1 is
	 * Object[5] {item, picture size, movie size, song size, state}, and index 2 is Object[1]
	 * holding an album list. A section is read only when its flag bit is set and the entry exists
	 * with the expected length. Listener callbacks run on the calling thread while the listeners
	 * lock is held.
	 */
	private void notifyAllListeners(MediaType mediaType, ArrayList<Object[]> objs, int type) {
		log.debug("LocalMediaScanner", "notifyAllListeners.called, mOnLocalMediaListeners.size: %d", listeners.size());
		synchronized (listeners) {
			for (WeakReference<OnLocalMediaListener> weakL : listeners) {
				OnLocalMediaListener l = weakL.get();
				if (l != null) {
					if ((type & NEW_MEDIA_STORE_SCAN) == NEW_MEDIA_STORE_SCAN) {
                        // A payload with only the counts entry (as from onMediaUploaded) satisfies
                        // this check but not the size check at index 1.
                        if (objs.size() > 0 && objs.get(0).length == 2) {
                            int pendingCount = (Integer) objs.get(0)[0];
                            int totalCount = (Integer) objs.get(0)[1];
                            l.onMediaCountChanged(mediaType, pendingCount, totalCount);
                        }
                    }

					if ((type & NEW_MEDIA_INSERT) == NEW_MEDIA_INSERT) {
                        if (objs.size() > 1 && objs.get(1).length == 5) {
                            DescriptionItem dtoCopy = (DescriptionItem) objs.get(1)[0];
                            //process new media inserted
                            long pendingPictureSize = (Long) objs.get(1)[1];
                            long pendingMovieSize = (Long) objs.get(1)[2];
                            long pendingSongSize = (Long) objs.get(1)[3];

                            // The state tells the listener whether the item was inserted, was
                            // already uploaded, or was deleted.
                            MediaModifiedState state = (MediaModifiedState) objs.get(1)[4];
                            l.onMediaModified(mediaType, dtoCopy, state);
                        }
                    }

					
					if ((type & INITIAL_ALBUM_LIST_UPDATED) == INITIAL_ALBUM_LIST_UPDATED) {
						if (objs.size() > 2 && objs.get(2).length == 1) {
                            Object o = objs.get(2)[0];
                            // The instanceof check guards the unchecked cast: a non-list value at
                            // index 2 is ignored.
                            if (o instanceof  List) {
                                List<DescriptionItem> albumList = (List<DescriptionItem>) o;
                                l.onAlbumListUpdated(mediaType, albumList);
                            }
                        }
					}
				} else {
					log.debug("LocalMediaScanner", "listener is null");
				}
			}
		}
	}

    /**
     * Drops inserts until the initial scan is done, because that scan will count the same files.
     */
    @Override
    public final void onMediaInsert(MediaType mediaType, DescriptionItem dtoCopy, int totalCount) {
		log.debug("LocalMediaScanner", "onMediaInsert.called, path: %s", dtoCopy.getLocalFilePath());

        if (!initialScanFinished){
            log.debug("LocalMediaScanner", "onMediaInsert, still scanning, ignore!");
            return;
        }

        boolean removeSuccessful;
        //immediately removes any zero size from any queue
        synchronized (zeroSizeItems) {
            // Removal depends on ZeroSizeDescriptionItem equality. Once removed, the delayed
            // zeroRunnable will not insert the same item again.
            removeSuccessful = zeroSizeItems.remove(new ZeroSizeDescriptionItem(
                    LocalMediaScanner.this, mediaType, dtoCopy));
            log.debug("LocalMediaScanner", "remove zero item: %b, remaining: %d", removeSuccessful, zeroSizeItems.size());
        }

        handleMediaInsert(mediaType, dtoCopy, totalCount);
	}

    /**
     * Called by onMediaInsert with the observer's totalCount and by zeroRunnable with -1. Inside
     * backupLock it maps the type to an exclusion category and skips excluded paths. Otherwise it
     * watches the file's folder, bumps the total, adds the item to the pending store if it is not
     * backed up, and either triggers a rescan or notifies listeners.
     */
    final void handleMediaInsert(MediaType mediaType, DescriptionItem dtoCopy, int totalCount) {
        ArrayList<Object[]> list;
        boolean alreadyBackedUp;
        ExcludePathsHelper$ContentType type;
        synchronized (backupLock) {
            // Without the backup table there is no way to tell backed-up items apart, so the
            // insert is ignored.
            if (mediaStoreScanner.hashtableWrapper == null) {
                return;
            }

            // A backed-up item is still counted in the total but not as pending, and listeners
            // receive it as MEDIA_ALREADY_UPLOADED.
            alreadyBackedUp = mediaStoreScanner.hashtableWrapper.isBackedUp(dtoCopy);
            if (alreadyBackedUp) {
                log.debug("LocalMediaScanner", "file: %s already backed up, oops", dtoCopy.getLocalFilePath());
            }

            // Any type other than picture, audio or video is checked against the document
            // exclusion list.
            if (mediaType == MediaType.PICTURE) {
                type = ExcludePathsHelper$ContentType.PICTURES;
            } else if (mediaType == MediaType.AUDIO) {
                type = ExcludePathsHelper$ContentType.MUSIC;
            } else if (mediaType == MediaType.VIDEO) {
                type = ExcludePathsHelper$ContentType.VIDEOS;
            } else {
                type = ExcludePathsHelper$ContentType.DOCUMENTS;
            }

            boolean excludePath;
            // The item is marked not deleted before it is stored or reported.
            dtoCopy.setDeleted(false);

            String filePath = dtoCopy.getLocalFilePath();
            excludePath = mediaStoreScanner.excludePathsHelper.isExcluded(filePath, type, pathsConfig);
            if (!excludePath) {
                //watch the parent folder of the new file for deletions
                int index = filePath.lastIndexOf('/');
                if (index != -1) {
                    String folderPath = filePath.substring(0, index);
                    if (!observedFolders.contains(folderPath)) {
                        observedFolders.add(folderPath);
                        // The first insert after startup creates the observer with the whole list.
                        // Later inserts only add the new folder to the running observer.
                        if (mediaFileObserver == null) {
                            mediaFileObserver = new MediaFileObserver(log, observedFolders,
                                    OBSERVED_EVENTS,
                                    instance);
                            mediaFileObserver.startObserving();
                        } else {
                            mediaFileObserver.addFolder(folderPath,
                                    OBSERVED_EVENTS);
                        }
                    }
                }

                if (mediaType == MediaType.PICTURE) {
                    // The total grows even when the item is already backed up or addPending fails.
                    mediaStoreScanner.totalPictures++;

                    if (!alreadyBackedUp) {
                        // Pending count and size change only when addPending does not return -1.
                        // For example, a 2 MB photo raises pendingPictures by 1 and
                        // pendingPictureSize by 2 MB.
                        long ret = filePathHashtableHandler.addPending(dtoCopy, 1);
                        if (ret != -1) {
                            mediaStoreScanner.pendingPictures++;
                            mediaStoreScanner.pendingPictureSize += dtoCopy.getFileSize();
                        }
                    }

                    // A positive totalCount is the observer's count for the type. If pending
                    // exceeds it, for example 11 pending against a total of 10, the counters are
                    // rebuilt by rescan instead of notifying listeners. zeroRunnable passes -1,
                    // which skips this check.
                    if (totalCount > 0 && mediaStoreScanner.pendingPictures > totalCount) {
                        log.error("LocalMediaScanner", "data is out of sync, needs to trigger a rescan, " +
                                "mediaType: %s, totalCount: %d, pendingImageCount: %d",
                                mediaType, totalCount, mediaStoreScanner.pendingPictures);
                        rescan();
                    } else {
                        log.debug("LocalMediaScanner", "onMediaInsert.MediaType.PICTURE");

                        // Builds the two payload entries read by notifyAllListeners: counts at
                        // index 0 and the item with sizes and state at index 1.
                        list = new ArrayList<Object[]>();

                        Integer[] integers = new Integer[2];
                        integers[0] = mediaStoreScanner.pendingPictures;
                        integers[1] = mediaStoreScanner.totalPictures;

                        list.add(integers);

                        Object[] objs = new Object[5];
                        objs[0] = dtoCopy;
                        objs[1] = mediaStoreScanner.pendingPictureSize;
                        objs[2] = mediaStoreScanner.pendingMovieSize;
                        objs[3] = mediaStoreScanner.pendingSongSize;
                        objs[4] = alreadyBackedUp ?
                                MediaModifiedState.MEDIA_ALREADY_UPLOADED : MediaModifiedState.MEDIA_INSERTED;

                        list.add(objs);

                        instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT);
                    }
                } else if (mediaType == MediaType.AUDIO) {
                    mediaStoreScanner.totalSongs++;

                    if (!alreadyBackedUp) {
                        // Audio uses pending type code 3, matching getPendingCount(3) elsewhere.
                        long ret = filePathHashtableHandler.addPending(dtoCopy, 3);
                        if (ret != -1) {
                            mediaStoreScanner.pendingSongs++;
                            mediaStoreScanner.pendingSongSize += dtoCopy.getFileSize();
                        }
                    }

                    if (totalCount > 0 && mediaStoreScanner.pendingSongs > totalCount) {
                        log.error("LocalMediaScanner", "data is out of sync, needs to trigger a rescan, " +
                                "mediaType: %s, totalCount: %d, pendingAudioCount: %d",
                                mediaType, totalCount, mediaStoreScanner.pendingSongs);
                        rescan();
                    } else {

                        list = new ArrayList<Object[]>();

                        Integer[] integers = new Integer[2];
                        integers[0] = mediaStoreScanner.pendingSongs;
                        integers[1] = mediaStoreScanner.totalSongs;

                        list.add(integers);

                        Object[] objs = new Object[5];
                        objs[0] = dtoCopy;
                        objs[1] = mediaStoreScanner.pendingPictureSize;
                        objs[2] = mediaStoreScanner.pendingMovieSize;
                        objs[3] = mediaStoreScanner.pendingSongSize;
                        objs[4] = alreadyBackedUp ?
                                MediaModifiedState.MEDIA_ALREADY_UPLOADED : MediaModifiedState.MEDIA_INSERTED;

                        list.add(objs);

                        instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT);
                    }
                } else if (mediaType == MediaType.VIDEO) {
                    mediaStoreScanner.totalMovies++;

                    if (!alreadyBackedUp) {
                        // Video uses pending type code 2, matching getPendingCount(2) elsewhere.
                        long ret = filePathHashtableHandler.addPending(dtoCopy, 2);
                        if (ret != -1) {
                            mediaStoreScanner.pendingMovies++;
                            mediaStoreScanner.pendingMovieSize += dtoCopy.getFileSize();
                        }
                    }

                    if (totalCount > 0 && mediaStoreScanner.pendingMovies > totalCount) {
                        log.error("LocalMediaScanner", "data is out of sync, needs to trigger a rescan, " +
                                "mediaType: %s, totalCount: %d, pendingMovieCount: %d",
                                mediaType, totalCount, mediaStoreScanner.pendingMovies);
                        rescan();
                    } else {

                        list = new ArrayList<Object[]>();

                        Integer[] integers = new Integer[2];
                        integers[0] = mediaStoreScanner.pendingMovies;
                        integers[1] = mediaStoreScanner.totalMovies;

                        list.add(integers);

                        Object[] objs = new Object[5];
                        objs[0] = dtoCopy;
                        objs[1] = mediaStoreScanner.pendingPictureSize;
                        objs[2] = mediaStoreScanner.pendingMovieSize;
                        objs[3] = mediaStoreScanner.pendingSongSize;
                        objs[4] = alreadyBackedUp ?
                                MediaModifiedState.MEDIA_ALREADY_UPLOADED : MediaModifiedState.MEDIA_INSERTED;

                        list.add(objs);

                        instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT);
                    }
                } else {
                    log.debug("LocalMediaScanner", "not supported mediaType: %s", mediaType);
                }
            } else {
                log.debug("LocalMediaScanner", "item set to excluded folder: %s", dtoCopy.getLocalFilePath());
            }
        }
    }

    private final TypeRecognizationUtils typeRecognizationUtils;

    /**
     * Unregisters the config listeners, drops queued zero-size items, stops the receiver and
     * clears listeners. The looper is shut down through a message so that observer teardown runs
     * on the looper thread. The static counters and instance are left as they are.
     */
    public final void release() {
		syncConfigPrefHelper.unregisterSyncConfigurationListener(this);
		apiConfigManager.unregisterChangeListener(this);
		
		synchronized (zeroSizeItems) {
			zeroSizeItems.clear();
		}

		Message msg = new Message();
		msg.what = STOP_WATCHING_FOLDERS;
		// arg1 chains STOP_LOOPER_THREAD after STOP_WATCHING_FOLDERS, so the observers are
		// unregistered before the looper quits.
		msg.arg1 = STOP_LOOPER_THREAD;
		LooperThread.looperHandler.sendMessage(msg);
		// A logout wipe releases the scanner and the app's end releases it again.
		if (microSdCardReceiver != null) {
			context.unregisterReceiver(microSdCardReceiver);
			microSdCardReceiver = null;
		}
		synchronized (listeners) {
			listeners.clear();
		}
	}

    /**
     * The event is a bitmask, and both branches may run for one event. DELETE updates the counters
     * for a single file chosen by its extension. DELETE_SELF on a path ending in '/' stops
     * tracking that folder and its subfolders. Events are ignored until the initial scan has
     * finished.
     */
    @Override
    public final void onMediaDeleted(int event, String dtoPath) {

        if (!initialScanFinished){
    		log.debug("LocalMediaScanner", "onMediaDeleted, still scanning, ignore!");
    		return;
    	}

        log.debug("LocalMediaScanner", "onMediaDeleted.called, event: %d, filePath: %s", event, dtoPath);
        synchronized (backupLock) {
		boolean processed = false;
		if ((event & android.os.FileObserver.DELETE) == android.os.FileObserver.DELETE) {
    		// The media type comes from the file extension, because the deleted file can no longer
    		// be inspected.
    		MediaType mediaType = typeRecognizationUtils.getMediaTypeForExtension(Path.retrieveExtension(dtoPath));

    		// Only the path is set, so the pending store lookup and the listener payload identify
    		// the item by path.
    		DescriptionItem toDelete = new DescriptionItem();
    		toDelete.setLocalFilePath(dtoPath);
    		toDelete.setDeleted(true);
    		// The return value says whether the path was pending. Only then are the pending count
    		// and size reduced.
    		boolean foundInPending = filePathHashtableHandler.removePending(toDelete);
    		if (foundInPending) {
    			log.debug("LocalMediaScanner", "onMediaDeleted, file: %s is in pending db", toDelete.getLocalFilePath());
    		}

    		if (mediaType == MediaType.PICTURE) {
    			// The total drops for every deleted file of this type, whether or not it was
    			// pending.
    			mediaStoreScanner.totalPictures--;
    			//if it is not already in pending, do nothing
    			if (foundInPending) {
    				// If the pending count is already 0 although the file was pending, the count
    				// is reloaded from the pending store with code 1 instead of going negative.
    				if (mediaStoreScanner.pendingPictures > 0) {
    					mediaStoreScanner.pendingPictures--;
        			} else {
        				//pendingCount must > 0, otherwise, data is corrupted!!!
        				log.error("LocalMediaScanner", "pendingCount error, mediaType: %s", mediaType);
        				mediaStoreScanner.pendingPictures = filePathHashtableHandler.getPendingCount(1);
        			}
    				
    				mediaStoreScanner.pendingPictureSize -= toDelete.getFileSize();
    			}
    			
    			ArrayList<Object[]> list = new ArrayList<Object[]>();
				Integer[] integers = new Integer[2];
				integers[0] = mediaStoreScanner.pendingPictures;
				integers[1] = mediaStoreScanner.totalPictures;

				list.add(integers);

				Object[] objs = new Object[5];
				objs[0] = toDelete;
				objs[1] = mediaStoreScanner.pendingPictureSize;
				objs[2] = mediaStoreScanner.pendingMovieSize;
				objs[3] = mediaStoreScanner.pendingSongSize;
				objs[4] = MediaModifiedState.MEDIA_DELELTED;

				list.add(objs);
				
				// Uses the same payload layout as an insert, with MEDIA_DELELTED as the state, so
				// listeners handle both in one callback.
				instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT);
				
				processed = true;
			} else if (mediaType == MediaType.AUDIO) {
				mediaStoreScanner.totalSongs--;
				if (foundInPending) {
					if (mediaStoreScanner.pendingSongs > 0) {
						mediaStoreScanner.pendingSongs--;
					} else {
						//pendingCount must > 0, otherwise, data is corrupted!!!
						log.error("LocalMediaScanner", "pendingCount error, mediaType: %s", mediaType);
						mediaStoreScanner.pendingSongs = filePathHashtableHandler.getPendingCount(3);
					}
					mediaStoreScanner.pendingSongSize -= toDelete.getFileSize();
				}
				
				ArrayList<Object[]> list = new ArrayList<Object[]>();
				Integer[] integers = new Integer[2];
				integers[0] = mediaStoreScanner.pendingSongs;
				integers[1] = mediaStoreScanner.totalSongs;

				list.add(integers);

				Object[] objs = new Object[5];
				objs[0] = toDelete;
				objs[1] = mediaStoreScanner.pendingPictureSize;
				objs[2] = mediaStoreScanner.pendingMovieSize;
				objs[3] = mediaStoreScanner.pendingSongSize;
				objs[4] = MediaModifiedState.MEDIA_DELELTED;

				list.add(objs);

				instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT);
				
				processed = true;
			} else if (mediaType == MediaType.VIDEO) {
				mediaStoreScanner.totalMovies--;
				if (foundInPending) {
					if (mediaStoreScanner.pendingMovies > 0) {
						mediaStoreScanner.pendingMovies--;
					} else {
						//pendingCount must > 0, otherwise, data is corrupted!!!
						log.error("LocalMediaScanner", "pendingCount error, mediaType: %s", mediaType);
						mediaStoreScanner.pendingMovies = filePathHashtableHandler.getPendingCount(2);
					}
					mediaStoreScanner.pendingMovieSize -= toDelete.getFileSize();
				}
				
				ArrayList<Object[]> list = new ArrayList<Object[]>();
				
				Integer[] integers = new Integer[2];
				integers[0] = mediaStoreScanner.pendingMovies;
				integers[1] = mediaStoreScanner.totalMovies;

				list.add(integers);

				Object[] objs = new Object[5];
				objs[0] = toDelete;
				objs[1] = mediaStoreScanner.pendingPictureSize;
				objs[2] = mediaStoreScanner.pendingMovieSize;
				objs[3] = mediaStoreScanner.pendingSongSize;
				objs[4] = MediaModifiedState.MEDIA_DELELTED;

				list.add(objs);
				
				instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN | NEW_MEDIA_INSERT);
				
				processed = true;
			} else {
                // An unsupported type still counts as processed, so no "not supported event"
                // message is logged for it.
                log.debug("LocalMediaScanner", "not supported mediaType: %s", mediaType);
                processed = true;
            }
		}
    	
    	//if media folder is deleted, we need to update those internally tracked folders
    	if ((event & android.os.FileObserver.DELETE_SELF) == android.os.FileObserver.DELETE_SELF) {
    		// For example, "/sdcard/DCIM/" becomes "/sdcard/DCIM". That removes "/sdcard/DCIM" and
    		// "/sdcard/DCIM/2020" but keeps "/sdcard/DCIMX", because a prefix must be followed by
    		// '/'.
    		if (dtoPath.endsWith("/")) {
    			String path = dtoPath.substring(0, dtoPath.length() - 1);

    			String folder;
    			for (int i = 0; i < observedFolders.size(); i++) {
    				folder = observedFolders.get(i);
    				if (folder.equals(path) || folder.startsWith(path + "/")) {
    					// Removing shifts later entries down by one, so the index is stepped back
    					// to avoid skipping the next folder.
    					observedFolders.remove(i);
    					log.debug("LocalMediaScanner", "onMediaDeleted, remove, folder: %s", folder);
    					//step back, the remaining entries have shifted
    					i--;
    				}
    			}
    			processed = true;
    		} else {
                log.debug("LocalMediaScanner", "onMediaDeleted, not a folder, ignore!, path: %s", dtoPath);
            	processed = true;
            }
    	}
    	
    	// Reached only when neither the DELETE nor the DELETE_SELF bit was set.
    	if (!processed) {
    		log.debug("LocalMediaScanner", "onMediaDeleted.called, not supported event: %d", event);
    	}
        }
	}

    /**
     * After an upload completes, dec says whether the pending count and size should be reduced.
     * Listeners get only the counts entry, with the NEW_MEDIA_STORE_SCAN flag.
     */
    @Override
    public final void onMediaUploaded(DescriptionItem toUpload, boolean dec) {
		
		if (!initialScanFinished){
    		log.debug("LocalMediaScanner", "onMediaUploaded, still scanning, ignore!");
    		return;
    	}
		
		// The type is taken from the item itself, unlike onMediaDeleted, which uses the file
		// extension.
		MediaType mediaType = TypeRecognizationUtils.getMediaType(toUpload);
		if (mediaType == MediaType.PICTURE) {
			if (dec) {
				if (mediaStoreScanner.pendingPictures > 0) {
					mediaStoreScanner.pendingPictures--;
				} else {
					//pendingCount must > 0, otherwise, data is corrupted!!!
					log.error("LocalMediaScanner", "pendingCount error, mediaType: %s", mediaType);
					// If the pending count is already 0, it is reloaded from the pending store
					// instead of going negative.
					mediaStoreScanner.pendingPictures = filePathHashtableHandler.getPendingCount(1);
				}
				
				mediaStoreScanner.pendingPictureSize -= toUpload.getFileSize();
			}
			
			ArrayList<Object[]> list = new ArrayList<Object[]>();
			
			Integer[] integers = new Integer[2];
			integers[0] = mediaStoreScanner.pendingPictures;
			integers[1] = mediaStoreScanner.totalPictures;

			list.add(integers);

			instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN);
		} else if (mediaType == MediaType.AUDIO) {
			if (dec) {
				if (mediaStoreScanner.pendingSongs > 0) {
					mediaStoreScanner.pendingSongs--;
				} else {
					//pendingCount must > 0, otherwise, data is corrupted!!!
					log.error("LocalMediaScanner", "pendingCount error, mediaType: %s", mediaType);
					mediaStoreScanner.pendingSongs = filePathHashtableHandler.getPendingCount(3);
				}
				mediaStoreScanner.pendingSongSize -= toUpload.getFileSize();
			}
			
			ArrayList<Object[]> list = new ArrayList<Object[]>();
			Integer[] integers = new Integer[2];
			integers[0] = mediaStoreScanner.pendingSongs;
			integers[1] = mediaStoreScanner.totalSongs;

			list.add(integers);

			instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN);
		} else if (mediaType == MediaType.VIDEO) {
			if (dec) {
				if (mediaStoreScanner.pendingMovies > 0) {
					mediaStoreScanner.pendingMovies--;
				} else {
					//pendingCount must > 0, otherwise, data is corrupted!!!
					log.error("LocalMediaScanner", "pendingCount error, mediaType: %s", mediaType);
					mediaStoreScanner.pendingMovies = filePathHashtableHandler.getPendingCount(2);
				}
				mediaStoreScanner.pendingMovieSize -= toUpload.getFileSize();
			}
			
			ArrayList<Object[]> list = new ArrayList<Object[]>();
			Integer[] integers = new Integer[2];
			integers[0] = mediaStoreScanner.pendingMovies;
			integers[1] = mediaStoreScanner.totalMovies;

			list.add(integers);

			instance.notifyAllListeners(mediaType, list, NEW_MEDIA_STORE_SCAN);
		} else {
            log.debug("LocalMediaScanner", "onMediaUploaded, not supported mediaType: %s", mediaType);
        }
	}

    /**
     * Rebuilds all counters by stopping and then restarting the watch cycle. It is ignored while a
     * scan is still running and when the handler does not exist yet.
     */
    public final synchronized void rescan() {
		if (!initialScanFinished) {
            //if it is still in initial scanning, ignore
            log.error("LocalMediaScanner", "mInitialLocalScanningFinished is false, ignore!");
            return;
        }
		
		if (LooperThread.looperHandler != null) {
			Message msg = new Message();
	        msg.what = STOP_WATCHING_FOLDERS; 
	        msg.arg1 = START_WATCHING_FOLDERS;
			// Clearing excludePathPrepared makes the START step reload the exclude paths or wait
			// for a config change before watching.
			mediaStoreScanner.excludePathPrepared = false;
	        // Cleared before the messages run, so media callbacks are dropped until startWatching
	        // sets the flag again.
	        initialScanFinished = false;
	        // STOP_WATCHING_FOLDERS runs after 200 ms and its arg1 then sends
	        // START_WATCHING_FOLDERS.
	        LooperThread.looperHandler.sendMessageDelayed(msg, 200); //restart watching after 200 ms
		}
	}

	/**
	 * Toggles the zero-click service: a running service is stopped only if photo instant upload is
	 * now off, and a stopped one is started only if it is now on. The nested locks on
	 * zeroClickLock are reentrant. The return value is always false.
	 */
	@Override
	public final boolean onSyncConfigurationChanged(List<String> sync) {
		synchronized (zeroClickLock) {
			if (zeroClickServiceStarted) {
				stopZeroClickServiceIfNeeded();
			} else {
				startZeroClickServiceIfNeeded();
			}
		}
		return false;
	}

    /**
     * Queues a media item to be checked again after a delay, presumably because its file may still
     * be empty when the insert is first reported. Ignored until the initial scan is done.
     */
    @Override
    public final void onMediaPreInsert(MediaType mediaType, DescriptionItem dtoCopy) {
    	log.debug("LocalMediaScanner", "onMediaPreInsert.called");
    	if (!initialScanFinished) {
    		log.debug("LocalMediaScanner", "onMediaUploaded, still scanning, ignore!");
    		return;
    	}
    	
    	//queue the item and recheck its size after a delay
    	ZeroSizeDescriptionItem zsDI = new ZeroSizeDescriptionItem(this, mediaType, dtoCopy);
    	synchronized (zeroSizeItems) {
			// Duplicates by ZeroSizeDescriptionItem equality are not queued twice.
			if (!zeroSizeItems.contains(zsDI)) {
				zeroSizeItems.add(zsDI);
			}
		}
    	// Removing the pending callback before posting debounces the checks: a burst of
    	// pre-inserts leads to a single zeroRunnable run 4000 ms after the last one.
    	LooperThread.looperHandler.removeCallbacks(zeroRunnable);
    	LooperThread.looperHandler.postDelayed(zeroRunnable, 4 * 1000);
    }

    /**
     * Two null entries pad the payload so the album list lands at index 2. Only
     * INITIAL_ALBUM_LIST_UPDATED is set, so notifyAllListeners never reads the nulls.
     */
    @Override
    public final void onAlbumListLoaded(MediaType mediaType, List<DescriptionItem> images) {
    	ArrayList<Object[]> objs = new ArrayList<Object[]>();
    	objs.add(null);
    	objs.add(null);
    	
    	Object[] list = new  Object[1];
    	list[0] = images;
    	objs.add(list);
    	
    	instance.notifyAllListeners(mediaType, objs, INITIAL_ALBUM_LIST_UPDATED);
    }

    @Override
    public void onConfigChanged(ApiConfigUpdater.ConfigChangedType configChangedType) {
        log.debug("LocalMediaScanner", "onConfigChanged.called, configChangedType: %s", configChangedType);
        // Acts only while the exclude paths are not loaded and only for CLIENT or
        // CARRIER_AND_CLIENT changes. This completes a START step that was waiting for a config
        // reload.
        if (mediaStoreScanner != null && !mediaStoreScanner.excludePathPrepared
                && (configChangedType == ApiConfigUpdater.ConfigChangedType.CLIENT
                || configChangedType == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT)) {
            mediaStoreScanner.excludePathsHelper.loadExcludePaths(pathsConfig);
            mediaStoreScanner.excludePathPrepared = true;
            // Loading the paths and setting the flag before sending keeps a second config change
            // from posting RUN_EXCLUDE_PATHS again.
            LooperThread.looperHandler.sendEmptyMessage(RUN_EXCLUDE_PATHS);
        }
    }
	
    /**
     * Runs on the looper thread after the pre-insert delay. For each queued item it measures the
     * file on disk (-1 if missing), stores that size in a new content type, and inserts the item
     * only if its size is now positive. Then it drops the whole queue. It holds the zeroSizeItems
     * lock while handleMediaInsert takes backupLock.
     */
    private Runnable zeroRunnable = new Runnable() {
		
		@Override
		public void run() {
			synchronized (zeroSizeItems) {
				if (zeroSizeItems.size() > 0) {
					log.debug("LocalMediaScanner", "mZeroRunnable. zero items.size: %d", zeroSizeItems.size());
					for (ZeroSizeDescriptionItem zsDI : zeroSizeItems) {
                        String path = zsDI.descriptionItem.getLocalFilePath();
                        // -1 is kept when the file does not exist, so a missing file counts as not
                        // positive and is discarded.
                        long size = -1;
                        File file = LocalMediaScanner.this.fileFactory.createFile(path);
                        if (file.exists()) {
                            size = file.length();
                        }

                        ContentType newContentType =
                                new ContentType("?", size);
                        zsDI.descriptionItem.setContentType(newContentType);

                        // totalCount -1 turns off the out-of-sync check in handleMediaInsert,
                        // which has no observer total to compare against here.
                        if (zsDI.descriptionItem.getFileSize() > 0) {
							//we need to reset the current state on the media
							handleMediaInsert(zsDI.mediaType, zsDI.descriptionItem, -1);
						} else {
							log.debug("LocalMediaScanner", "file: %s still with zero size, discard silently", zsDI.descriptionItem.getLocalFilePath());
						}
					}
					// Items that were inserted and items that are still empty are both removed. An
					// empty file needs a new pre-insert to be checked again.
					zeroSizeItems.clear();
				} else {
					log.debug("LocalMediaScanner", "mZeroRunnable.nothing left");
				}
			}
		}
	};


    /**
     * Triggers one rescan per mount cycle. Mount and unmount reset scanTriggered, and the first
     * scanner-finished broadcast after that calls rescan. For example, mount, finished, finished
     * calls rescan once, and a later unmount or mount allows one more.
     */
    static class MicroSDCardBroadcastReceiver extends BroadcastReceiver {
        private final LocalMediaScanner scanner;
        private final Log log;

        MicroSDCardBroadcastReceiver(LocalMediaScanner scanner, Log log) {
            this.scanner = scanner;
            this.log = log;
        }

        private boolean scanTriggered = false;

        /**
         * The receiver is registered only for these three actions, so the final branch logs an
         * action that the filter should not deliver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug("LocalMediaScanner", "onReceived, action: %s, path: %s, read-only: %b",
                    action, intent.getDataString(), intent.getBooleanExtra("read-only", false));
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                scanTriggered = false;
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                scanTriggered = false;
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                if (!scanTriggered) {
                    log.debug("LocalMediaScanner", "to trigger scann");
                    scanner.rescan();
                    scanTriggered = true;
                } else {
                    log.debug("LocalMediaScanner", "already scanned, ignore");
                }
            } else {
                log.error("LocalMediaScanner", "not registered action");
            }
        }
    }

    /**
     * Hosts the looper for all scanning work. run prepares the looper, creates the static
     * looperHandler on this thread, and then publishes looper under its own monitor so the waiting
     * constructor wakes up.
     */
    static class LooperThread extends Thread {

        Looper looper;
		/**
		 * Static and shared by all callers. Each new thread replaces it when run starts.
		 */
		static LooperHandler looperHandler;
        private final Context context;
        private final ApiConfigManager apiConfigManager;
        private final LocalMediaScanner localMediaScanner;
        private final FilePathHashtableHandler filePathHashtableHandler;
        private final LocalDescriptionFactory localDescriptionFactory;
        private final ExcludePathsHelper excludePathsHelper;
        private final LocalDescriptionHelper localDescriptionHelper;
        private final Log log;
        private final Storage storage;
        private final PreferenceManager preferenceManager;
        private final Provider<UploadQueue> uploadQueueProvider;
        private final LocalDocumentsHandler localDocumentsHandler;
        private final PathsConfig pathsConfig;
        private final FileFactory fileFactory;

        public LooperThread(Context context, ApiConfigManager apiConfigManager,
							   LocalMediaScanner localMediaScanner, FilePathHashtableHandler filePathHashtableHandler,
                               LocalDescriptionFactory localDescriptionFactory, ExcludePathsHelper excludePathsHelper,
                               LocalDescriptionHelper localDescriptionHelper, Log log, Storage storage,
                               PreferenceManager preferenceManager,
							   Provider<UploadQueue> uploadQueueProvider, LocalDocumentsHandler localDocumentsHandler,
							   PathsConfig pathsConfig, FileFactory fileFactory) {

            super();
            this.context = context;
            this.apiConfigManager = apiConfigManager;
            this.localMediaScanner = localMediaScanner;
            this.filePathHashtableHandler = filePathHashtableHandler;
            this.localDescriptionFactory = localDescriptionFactory;
            this.excludePathsHelper = excludePathsHelper;
            this.localDescriptionHelper = localDescriptionHelper;
            this.log = log;
            this.storage = storage;
            this.preferenceManager = preferenceManager;
            this.uploadQueueProvider = uploadQueueProvider;
            this.localDocumentsHandler = localDocumentsHandler;
            this.pathsConfig = pathsConfig;
            this.fileFactory = fileFactory;
        }

        @Override
		public void run() {
			// Looper.prepare must run before the Handler is created, so that the handler binds to
			// this thread's looper.
			Looper.prepare();

            looperHandler = new LooperHandler(context, apiConfigManager, localMediaScanner, filePathHashtableHandler,
                    localDescriptionFactory, excludePathsHelper, localDescriptionHelper, log, storage, preferenceManager,
					uploadQueueProvider, localDocumentsHandler, pathsConfig, fileFactory);

            // The handler is assigned before looper, so a waiter that sees a non-null looper can
            // use looperHandler at once.
            synchronized (this) {
                looper = Looper.myLooper();
                notifyAll();
            }
			
			// Blocks processing messages until STOP_LOOPER_THREAD calls quit.
			Looper.loop();
		}
	}

    /**
     * Processes the scan, exclude, stop and quit messages one after another on the looper thread,
     * so those steps never overlap each other.
     */
    static class LooperHandler extends Handler {
        private final Context context;
        private final ApiConfigManager apiConfigManager;
        private final LocalMediaScanner localMediaScanner;
        private final FilePathHashtableHandler filePathHashtableHandler;
        private final LocalDescriptionFactory localDescriptionFactory;
        private final ExcludePathsHelper excludePathsHelper;
        private final LocalDescriptionHelper localDescriptionHelper;
        private final Log log;
        private final Storage storage;
        private final PreferenceManager preferenceManager;
        private final Provider<UploadQueue> uploadQueueProvider;
        private final LocalDocumentsHandler localDocumentsHandler;
        private final PathsConfig pathsConfig;
        private final FileFactory fileFactory;

        public LooperHandler(Context context, ApiConfigManager apiConfigManager,
                             LocalMediaScanner localMediaScanner, FilePathHashtableHandler filePathHashtableHandler,
                             LocalDescriptionFactory localDescriptionFactory, ExcludePathsHelper excludePathsHelper,
                             LocalDescriptionHelper localDescriptionHelper, Log log, Storage storage,
                             PreferenceManager preferenceManager,
                             Provider<UploadQueue> uploadQueueProvider,
                             LocalDocumentsHandler localDocumentsHandler,
							 PathsConfig pathsConfig, FileFactory fileFactory) {
			this.context = context;
            this.apiConfigManager = apiConfigManager;
            this.localMediaScanner = localMediaScanner;
            this.filePathHashtableHandler = filePathHashtableHandler;
			this.localDescriptionFactory = localDescriptionFactory;
			this.excludePathsHelper = excludePathsHelper;
			this.localDescriptionHelper = localDescriptionHelper;
			this.log = log;
			this.storage = storage;
			this.preferenceManager = preferenceManager;
			this.uploadQueueProvider = uploadQueueProvider;
			this.localDocumentsHandler = localDocumentsHandler;
			this.pathsConfig = pathsConfig;
            this.fileFactory = fileFactory;
		}

        /**
         * Starts file-deletion watching for the folders collected by the scan. It then builds and
         * registers one table observer per media type, marks the initial scan finished, and
         * reports the counts for video, picture and audio in that order. now is the start time
         * used in the timing logs.
         */
        private void startWatching(long now) {
			if (observedFolders != null && observedFolders.size() > 0) {
				log.debug("LocalMediaScanner", "mObservedFolders.size: %d, took %dms", observedFolders.size(), (System.currentTimeMillis() - now));
				// A new observer is created on each call. The one from the previous cycle was
				// stopped by STOP_WATCHING_FOLDERS.
				mediaFileObserver = new MediaFileObserver(log, observedFolders, OBSERVED_EVENTS, instance);
				mediaFileObserver.startObserving();
			} else {
				log.debug("LocalMediaScanner", "mObservedFolders is empty!");
			}

			// An IllegalStateException from the queue provider leaves this false, so the observers
			// are built as if no upload was aborted.
			boolean abortedFileInProgress = false;
			try {
				abortedFileInProgress = uploadQueueProvider.get().getAbortedFileInProgress() != null;
				if (abortedFileInProgress) {
                    log.debug("LocalMediaScanner", "abortedFileInProgress=true, skipping upload queue population");
                }
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			// The observers receive this thread's handler together with the abortedFileInProgress
			// flag.
			imageObserver = new MediaTableObserver(context, LocalMediaScanner.LooperThread.looperHandler, MediaType.PICTURE, localDescriptionFactory,
					excludePathsHelper, localDescriptionHelper, log, instance, abortedFileInProgress, pathsConfig, fileFactory);
			audioObserver = new MediaTableObserver(context, LocalMediaScanner.LooperThread.looperHandler, MediaType.AUDIO, localDescriptionFactory,
					excludePathsHelper, localDescriptionHelper, log, instance, abortedFileInProgress, pathsConfig, fileFactory);
			videoObserver = new MediaTableObserver(context, LocalMediaScanner.LooperThread.looperHandler, MediaType.VIDEO, localDescriptionFactory,
					excludePathsHelper, localDescriptionHelper, log, instance, abortedFileInProgress, pathsConfig, fileFactory);
			
			final ContentResolver cr = context.getContentResolver();
			
			cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
			cr.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, imageObserver);
			// The storage-specific URI is registered only when it is non-null and differs from
			// both standard URIs, so the same observer is not registered twice on one URI.
			Uri imagePhoneStorageUri = storage.getStorageUri(MediaStore.Images.Media.class);
			if (imagePhoneStorageUri != null 
					&& !(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).equals(imagePhoneStorageUri) 
					&& !(MediaStore.Images.Media.INTERNAL_CONTENT_URI).equals(imagePhoneStorageUri)) {
				cr.registerContentObserver(imagePhoneStorageUri, true, imageObserver);
			} else {
				log.debug("LocalMediaScanner", "not registered, imagePhoneStorageUri: %s", imagePhoneStorageUri);
			}
			
			cr.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
			cr.registerContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, audioObserver);
			Uri audioPhoneStorageUri = storage.getStorageUri(MediaStore.Audio.Media.class);
			if (audioPhoneStorageUri != null 
					&& !(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).equals(audioPhoneStorageUri) 
					&& !(MediaStore.Audio.Media.INTERNAL_CONTENT_URI).equals(audioPhoneStorageUri)) {
				cr.registerContentObserver(audioPhoneStorageUri, true, audioObserver);
			} else {
				log.debug("LocalMediaScanner", "not registered, audioPhoneStorageUri: %s", audioPhoneStorageUri);
			}
			
			cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
			cr.registerContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, true, videoObserver);
			Uri videoPhoneStorageUri = storage.getStorageUri(MediaStore.Video.Media.class);
			if (videoPhoneStorageUri != null
					&& !(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).equals(videoPhoneStorageUri) 
					&& !(MediaStore.Video.Media.INTERNAL_CONTENT_URI).equals(videoPhoneStorageUri)) {
				cr.registerContentObserver(videoPhoneStorageUri, true, videoObserver);
			} else {
				log.debug("LocalMediaScanner", "not registered, videoPhoneStorageUri: %s", videoPhoneStorageUri);
			}
			
			
			// Uses the instance monitor that awaitInitialScan waits on. Callbacks stop being
			// ignored from this point on.
			synchronized (instance) {
				initialScanFinished = true;
				instance.notifyAll();
			}

			log.debug("LocalMediaScanner", "START_WATCHING_FOLDERS, took %dms", (System.currentTimeMillis() - now));
			
			ArrayList<Object[]> objs = new ArrayList<Object[]>();
			Integer[] movieCounts = new Integer[2];
			movieCounts[0] = mediaStoreScanner.pendingMovies;
			movieCounts[1] = mediaStoreScanner.totalMovies;

			objs.add(movieCounts);

			instance.notifyAllListeners(MediaType.VIDEO, objs, NEW_MEDIA_STORE_SCAN);

			// Reusing the list is possible because notifyAllListeners reads the payload before
			// returning.
			objs.clear();
			Integer[] pictureCounts = new Integer[2];
			pictureCounts[0] = mediaStoreScanner.pendingPictures;
			pictureCounts[1] = mediaStoreScanner.totalPictures;

			objs.add(pictureCounts);

			instance.notifyAllListeners(MediaType.PICTURE, objs, NEW_MEDIA_STORE_SCAN);

			objs.clear();
			Integer[] songCounts = new Integer[2];
			songCounts[0] = mediaStoreScanner.pendingSongs;
			songCounts[1] = mediaStoreScanner.totalSongs;

			objs.add(songCounts);

			instance.notifyAllListeners(MediaType.AUDIO, objs, NEW_MEDIA_STORE_SCAN);
        }

        /**
         * Messages arrive in send order. Chaining through arg1 lets a STOP be followed by a START
         * or a quit without separate scheduling by the caller.
         */
        @Override
		public void handleMessage(final Message msg) {
            log.debug("LocalMediaScanner", "msg.what: %d, msg.arg1: %d", msg.what, msg.arg1);
			
			switch (msg.what) {
			case START_WATCHING_FOLDERS:
			{
				long now = System.currentTimeMillis();
    			log.debug("LocalMediaScanner", "START_WATCHING_FOLDERS. called");

				// The pending store and the folder list are emptied first, so the scan below
				// rebuilds both from the current media store.
				filePathHashtableHandler.clearPending();
				
				observedFolders.clear();
				// Runs before the scan, so the zero-click service state follows the current
				// settings on every cycle.
				localMediaScanner.startZeroClickServiceIfNeeded();
				mediaStoreScanner.scan();

		        // With the exclude paths already loaded, watching starts at once. Otherwise a
		        // logged-in user whose config needs no reload gets the paths loaded now through
		        // RUN_EXCLUDE_PATHS. When a reload is needed, onConfigChanged does it later. When
		        // no user is logged in, watching does not start here.
		        if (mediaStoreScanner.excludePathPrepared) {
					startWatching(now);
				} else {
					log.debug("LocalMediaScanner", "mMediaStoreScanner.mExcludePathPrepared is false, still wait, took: %dms",
							(System.currentTimeMillis() - now));
					
					if (preferenceManager.isLoggedIn()) {
						log.debug("LocalMediaScanner", "user is logged in");
						if(!apiConfigManager.isConfigReloadNeeded()){
							log.debug("LocalMediaScanner", "no need to reload, continue to RUN_EXCLUDE_PATHS");
			               mediaStoreScanner.excludePathsHelper.loadExcludePaths(pathsConfig);
			               mediaStoreScanner.excludePathPrepared = true;
			               LooperThread.looperHandler.sendEmptyMessage(RUN_EXCLUDE_PATHS);
						} else {
							log.debug("LocalMediaScanner", "waiting for reload");
						}
						
					} else {
						log.debug("LocalMediaScanner", "user is not logged in, ignore");
					}
				}
				
				
				// A START sent by the constructor has arg1 0, so nothing further is queued.
				if (msg.arg1 > 0) {
					LooperThread.looperHandler.sendEmptyMessage(msg.arg1);
				}
				break;
			}
			// Scans the not-backed-up lists kept by the last scan. Any item whose path is now
			// excluded is removed from the pending store, the counters are corrected, and each
			// list is cleared so a repeated message finds nothing to do. Documents are reloaded
			// and watching starts.
			case RUN_EXCLUDE_PATHS:
			{
				log.debug("LocalMediaScanner", "RUN_EXCLUDE_PATHS.called");
				
				if (mediaStoreScanner != null) {
					//images
					if (mediaStoreScanner.pictures != null && mediaStoreScanner.pictures.size() > 0) {
						List<DescriptionItem> toExcludedImages = new ArrayList<DescriptionItem>();
						long excludedSize = 0;
						for (DescriptionItem sdi : mediaStoreScanner.pictures) {
							boolean excludePath = mediaStoreScanner.excludePathsHelper.isExcluded(sdi.getLocalFilePath(),
									ExcludePathsHelper$ContentType.PICTURES, pathsConfig);
							if (excludePath) {
								toExcludedImages.add(sdi);
								excludedSize += sdi.getFileSize();
							}
						}
						
						if (toExcludedImages.size() > 0) {
							// removeAllPending reports how many entries it actually removed. The
							// counters use that number, not the size of the list.
							int totalDeletedCount = filePathHashtableHandler.removeAllPending(toExcludedImages);
							log.debug("LocalMediaScanner", "toExcludedImages.size: %d, totalDeletedCount: %d",
									toExcludedImages.size(), totalDeletedCount);
							
							// For example, pending 5, removed 2 and excluded size 300 give pending
							// 3, size lowered by 300, and total lowered by 2.
							if (mediaStoreScanner.pendingPictures > totalDeletedCount) {
								mediaStoreScanner.pendingPictures -= totalDeletedCount;
								mediaStoreScanner.pendingPictureSize -= excludedSize;
								mediaStoreScanner.totalPictures -= totalDeletedCount;
							} else {
								// When the removed count is at least the pending count, pending
								// and size are clamped to 0. The total drops by the removed count
								// if it is larger, otherwise it becomes 0. For example, total 4
								// with 5 removed gives 0.
								mediaStoreScanner.pendingPictures = 0;
								mediaStoreScanner.pendingPictureSize = 0;
								mediaStoreScanner.totalPictures = mediaStoreScanner.totalPictures > totalDeletedCount
										? (mediaStoreScanner.totalPictures -= totalDeletedCount) : 0;
							}
						}
						// Clearing the list means a repeated RUN_EXCLUDE_PATHS skips this type.
						mediaStoreScanner.pictures.clear();
					}
					
					if (mediaStoreScanner.songs != null && mediaStoreScanner.songs.size() > 0) {
						List<DescriptionItem> toExcludedAudios = new ArrayList<DescriptionItem>();
						long excludedSize = 0;
						
						for (DescriptionItem sdi : mediaStoreScanner.songs) {
							boolean excludePath = mediaStoreScanner.excludePathsHelper.isExcluded(sdi.getLocalFilePath(),
									ExcludePathsHelper$ContentType.MUSIC, pathsConfig);
							if (excludePath) {
								toExcludedAudios.add(sdi);
								excludedSize += sdi.getFileSize();
							}
						}
						
						if (toExcludedAudios.size() > 0) {
							int totalDeletedCount = filePathHashtableHandler.removeAllPending(toExcludedAudios);
							log.debug("LocalMediaScanner", "toExcludedAudios.size: %d, totalDeletedCount: %d",
									toExcludedAudios.size(), totalDeletedCount);
							
							if (mediaStoreScanner.pendingSongs > totalDeletedCount) {
								mediaStoreScanner.pendingSongs -= totalDeletedCount;
								mediaStoreScanner.pendingSongSize -= excludedSize;
								mediaStoreScanner.totalSongs -= totalDeletedCount;
							} else {
								mediaStoreScanner.pendingSongs = 0;
								mediaStoreScanner.pendingSongSize = 0;
								mediaStoreScanner.totalSongs = mediaStoreScanner.totalSongs > totalDeletedCount
										? (mediaStoreScanner.totalSongs -= totalDeletedCount) : 0;
							}
						}
						mediaStoreScanner.songs.clear();
					}
					
					if (mediaStoreScanner.movies != null && mediaStoreScanner.movies.size() > 0) {
						List<DescriptionItem> toExcludedMovies = new ArrayList<DescriptionItem>();
						long excludedSize = 0;
						for (DescriptionItem sdi : mediaStoreScanner.movies) {
							boolean excludePath = mediaStoreScanner.excludePathsHelper.isExcluded(sdi.getLocalFilePath(),
									ExcludePathsHelper$ContentType.VIDEOS, pathsConfig);
							if (excludePath) {
								toExcludedMovies.add(sdi);
								excludedSize += sdi.getFileSize();
							}
						}
						
						if (toExcludedMovies.size() > 0) {
							int totalDeletedCount = filePathHashtableHandler.removeAllPending(toExcludedMovies);
							log.debug("LocalMediaScanner", "toExcludedMovies.size: %d, totalDeletedCount: %d",
									toExcludedMovies.size(), totalDeletedCount);
							
							if (mediaStoreScanner.pendingMovies > totalDeletedCount) {
								mediaStoreScanner.pendingMovies -= totalDeletedCount;
								mediaStoreScanner.pendingMovieSize -= excludedSize;
								mediaStoreScanner.totalMovies -= totalDeletedCount;
							} else {
								mediaStoreScanner.pendingMovies = 0;
								mediaStoreScanner.pendingMovieSize = 0;
								mediaStoreScanner.totalMovies = mediaStoreScanner.totalMovies > totalDeletedCount
										? (mediaStoreScanner.totalMovies -= totalDeletedCount) : 0;
							}
						}
						mediaStoreScanner.movies.clear();
					}

					// Documents are reloaded after the media exclusions so that they follow the
					// same freshly loaded exclude paths.
					localDocumentsHandler.clearDocuments();
					localDocumentsHandler.loadDocuments(true);

					// A fresh timestamp makes the startWatching logs measure only the watching
					// step.
					startWatching(System.currentTimeMillis());
				}
				
				break;
			}
			//stop listening to directory changes
			case STOP_WATCHING_FOLDERS:
			{
    			log.debug("LocalMediaScanner", "STOP_WATCHING_FOLDERS. called");
    			// Queued zero-size checks are dropped so zeroRunnable does not insert items from a
    			// cycle that is being stopped.
    			synchronized (zeroSizeItems) {
    				zeroSizeItems.clear();
    			}
    			// A stop also stops the zero-click service, but only if photo instant upload is no
    			// longer enabled.
    			localMediaScanner.stopZeroClickServiceIfNeeded();
    			if (mediaFileObserver != null) {
    				mediaFileObserver.stopObserving();
    			}
    			
    			final ContentResolver cr = context.getContentResolver();

    			if (imageObserver != null) {
    				cr.unregisterContentObserver(imageObserver);
    			}
    			
    			if (audioObserver != null) {
    				cr.unregisterContentObserver(audioObserver);
    			}
    			
    			if (videoObserver != null) {
    				cr.unregisterContentObserver(videoObserver);
    			}
				
				// rescan chains START_WATCHING_FOLDERS here, and release chains
				// STOP_LOOPER_THREAD.
				if (msg.arg1 > 0) {
					LooperThread.looperHandler.sendEmptyMessage(msg.arg1);
				}
				break;
			}
			case STOP_LOOPER_THREAD:
			{
				// After quit, Looper.loop returns and the thread ends. Messages posted after this
				// are not handled.
				if (looperThread.looper != null) {
					looperThread.looper.quit();
				}
				break;
			}
			default: super.handleMessage(msg);
			}
		}
	}

    /**
     * Shared counter state for the three media types. The counters are volatile so that listener
     * code and other threads read current values, and the pictures, movies and songs lists hold
     * the not-backed-up items of the last scan until RUN_EXCLUDE_PATHS consumes them.
     */
    static class MediaStoreScanner {
        final LocalMediaScanner scanner;
        final ExcludePathsHelper excludePathsHelper;

        final HashtableWrapper hashtableWrapper;

        /**
         * True once the exclude paths are loaded. rescan resets it so that the next START step
         * waits for or reloads them.
         */
        boolean excludePathPrepared;
        volatile int totalPictures;
        volatile int pendingPictures;
        volatile long pendingPictureSize;
        volatile int totalMovies;
        volatile int pendingMovies ;
        volatile long pendingMovieSize;
        volatile int totalSongs;
        volatile int pendingSongs;
        volatile long pendingSongSize;
        List<DescriptionItem> pictures;
        List<DescriptionItem> movies;
        List<DescriptionItem> songs;

        public MediaStoreScanner(LocalMediaScanner scanner, ExcludePathsHelper excludePathsHelper,
                                 HashtableWrapper hashtableWrapper) {
            this.scanner = scanner;
            excludePathPrepared = false;
            totalPictures = 0;
            pendingPictures = 0;
            pendingPictureSize = 0;
            totalMovies = 0;
            pendingMovies = 0;
            pendingMovieSize = 0;
            totalSongs = 0;
            pendingSongs = 0;
            pendingSongSize = 0;
            this.excludePathsHelper = excludePathsHelper;
            this.hashtableWrapper = hashtableWrapper;
        }

        /**
         * Queries the media store for pictures, then movies, then songs. The total is the number
         * of distinct, non-excluded items. Pending is the part not yet backed up, with summed file
         * sizes, and that part is added to the pending store under codes 1, 2 and 3. The temporary
         * list is reused between types, so it is cleared after each one.
         */
        public final void scan() {
            ListQueryDto lDto = new ListQueryDto();
            // A slim query is used here.
            lDto.setQueryDensity(ListQueryDto$QueryDensity.SLIM_QUERY);

            lDto.setTypeOfItem("PICTURE");

            List<DescriptionItem> memoryItems = new ArrayList<DescriptionItem>();
            queryItems(memoryItems, lDto, ExcludePathsHelper$ContentType.PICTURES);

            // For example, 100 cursor rows with 10 excluded and 5 repeated paths give a total of
            // 85.
            totalPictures = memoryItems.size();

            // getNotBackedUp filters the scanned items against the backup table. The resulting
            // list is kept for RUN_EXCLUDE_PATHS.
            pictures = hashtableWrapper.getNotBackedUp(memoryItems);
            pendingPictureSize = 0;
            // Pending count, size and store entries are updated only when a list comes back.
            if (pictures != null) {
                pendingPictures = pictures.size();
                for (DescriptionItem di : pictures) {
                    pendingPictureSize += di.getFileSize();
                }
                scanner.filePathHashtableHandler.addAllPending(pictures, 1);
            }
            memoryItems.clear();
            lDto.setTypeOfItem("MOVIE");
            queryItems(memoryItems, lDto, ExcludePathsHelper$ContentType.VIDEOS);

            totalMovies = memoryItems.size();

            movies = hashtableWrapper.getNotBackedUp(memoryItems);
            pendingMovieSize = 0;
            if (movies != null) {
                pendingMovies = movies.size();
                for (DescriptionItem di : movies) {
                    pendingMovieSize += di.getFileSize();
                }
                scanner.filePathHashtableHandler.addAllPending(movies, 2);
            }
            memoryItems.clear();

            lDto.setTypeOfItem("SONG");
            queryItems(memoryItems, lDto, ExcludePathsHelper$ContentType.MUSIC);

            totalSongs = memoryItems.size();

            songs = hashtableWrapper.getNotBackedUp(memoryItems);
            pendingSongSize = 0;
            if (songs != null) {
                pendingSongs = songs.size();
                for (DescriptionItem di : songs) {
                    pendingSongSize += di.getFileSize();
                }

                scanner.filePathHashtableHandler.addAllPending(songs, 3);
            }

            memoryItems.clear();

            // Logs [pending, total] for each type after the scan.
            scanner.log.debug("LocalMediaScanner", "[p, t]: image{%d, %d}, movie {%d, %d}, audio {%d, %d}",
                    pendingPictures, totalPictures, pendingMovies, totalMovies, pendingSongs, totalSongs);
        }

        /**
         * Fills list with non-excluded items that have a path, one per path. It sets sizes read
         * from disk, adds the folders of existing files to observedFolders, and returns the sum of
         * the positive sizes. A failed query is logged and leaves list unchanged.
         */
        @SuppressWarnings("resource")
        private long queryItems(List<DescriptionItem> list, ListQueryDto lDto, ExcludePathsHelper$ContentType excludeContentType) {
            long totalSize = 0;

            Cursor cursor = null;
            try {
                // A ModelException leaves the cursor null, which the check below turns into an
                // empty result.
                cursor = scanner.localDescriptionFactory.query(scanner.context, lDto);
            } catch (ModelException e) {
                scanner.log.debug("LocalMediaScanner", "e: %s", e.getMessage());
            }

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    scanner.log.debug("LocalMediaScanner", "typeOfItem: %s, count: %d", lDto.getTypeOfItem(), cursor.getCount());
                    // Moves from before the first row onto the first row. The loop below then
                    // advances until it is past the last row.
                    cursor.moveToNext();
                    // Collects the paths already added during this query, so that repeated rows
                    // for the same file are added to the list only once.
                    Set<String> itemUids = new HashSet<String>();
                    while (!cursor.isAfterLast()) {
                        DescriptionItem dti = scanner.localDescriptionFactory.createDescriptionItem(cursor, lDto, scanner.context, false);
                        // Rows without an item or without a local path are skipped entirely.
                        if (dti != null && !TextUtils.isEmpty(dti.getLocalFilePath())) {
                        	boolean excludePath = excludePathsHelper.isExcluded(dti.getLocalFilePath(), excludeContentType, scanner.pathsConfig);
                            if (!excludePath) {
                            String path = dti.getLocalFilePath();
                            long itemSize = -1;

                            File file = scanner.fileFactory.createFile(path);
                            // Only files that exist contribute a size and a watched folder. A
                            // missing file keeps size -1 and is still listed.
                            if (file.exists()) {
                                itemSize = file.length();

                                int index = path.lastIndexOf('/');
                                if (index != -1) {
                                    String folderPath = path.substring(0, index);
                                    if (!observedFolders.contains(folderPath)) {
                                        observedFolders.add(folderPath);
                                    }
                                }
                            }

                            // A size of 0 or -1 leaves the item's original content-type size in
                            // place and adds nothing to totalSize.
                            if (itemSize > 0) {
                                dti.getContentType().setSize(itemSize);
                                totalSize += itemSize;
                            }

                            //to make sure no duplicates are queued
                            if (!itemUids.contains(dti.getLocalFilePath())) {
                                list.add(dti);
                                itemUids.add(dti.getLocalFilePath());
                            }
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                // The cursor is closed in the finally block, including when creating an item
                // throws.
                LocalDescriptionHelper.closeCursor(cursor);
            }

            return totalSize;
        }
    }
}
