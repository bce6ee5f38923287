/*
 * Singleton remote storage manager that coordinates cloud transfers with waiting threads through
 * three monitors: actionLock for file actions, downloadLock for downloads and authLock for
 * authentication. Helper classes write directly into its package-private fields: the file action
 * listener records success and result, and the upload runnable marks uploads as started. cancel()
 * sets the cancelled flag and cancels the user endpoint. It stops upload or download queues only
 * when their started flag is set, wakes their waiters, and finally releases authentication waiters
 * with false. Authentication outcomes arrive through onAuthenticated, pauseTransfers and
 * notifyAfterAuth.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.auth.AuthenticationListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.UserEndPoint;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.model.transport.DirectUploadHelper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.minonia.mct.sdk.Mct;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager$TransferCallback;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class CloudRemoteStorageManager implements AuthenticationListener, RemoteStorageManager {

    /**
     * Package-private so the listener helper can log through it.
     */
    final Log log;

    private final PreferencesEndPoint preferencesEndPoint;

    private final PreferenceManager preferenceManager;

    private final UserEndPoint userEndPoint;

    private final ApiConfigManager apiConfigManager;

    /**
     * The upload runnable casts this to SyncListener to get its worker, so the injected context
     * must implement that interface.
     */
    final Context context;

    private final FileController fileController;

    /**
     * Set to true by cancel() and never reset in this class.
     */
    private volatile boolean cancelled = false;

    /**
     * Authentication outcome, written only under authLock by notifyAfterAuth.
     */
    private volatile boolean afterAuth = false;

    /**
     * Set by pauseTransfers and never cleared in this class.
     */
    private volatile boolean authFailed = false;

    private Object authLock = new Object();

    /**
     * Monitor for file-action completion, notified both by the listener and by cancel().
     */
    Object actionLock = new Object();

    volatile boolean actionSucceeded = false;

    volatile boolean uploadStarted = false;

    /**
     * Written under actionLock on success; an error leaves the previous value in place.
     */
    Object actionResult = null;

    private final UsageManager usageManager;

    private final DirectUploadHelper directUploadHelper;

    /**
     * cancel() notifies this monitor when a download has been marked started.
     */
    private Object downloadLock = new Object();

    private volatile boolean transferActive = false;

    /**
     * cancel() checks this before it stops downloads or notifies downloadLock.
     */
    private volatile boolean downloadStarted = false;

    /**
     * Built during field initialisation with this instance, so it shares every lock and flag
     * above.
     */
    final FileActionListener fileActionListener = new CloudRemoteStorageManager$2(this);

    /**
     * Weak so the manager does not keep the callback alive; while it is null, progress is not
     * forwarded.
     */
    WeakReference<RemoteStorageManager$TransferCallback> transferCallback = null;

    /**
     * One instance reused for all progress updates and overwritten before each onProgress call.
     */
    ProgressInfo progressInfo = new ProgressInfo();

    private final Handler handler;

    private final Provider<UploadQueue> uploadQueueProvider;

    private final Provider<DownloadQueue> downloadQueueProvider;

    private final RemoteDescriptionFactory remoteDescriptionFactory;

    @Inject
    public CloudRemoteStorageManager(Log log, PreferencesEndPoint preferencesEndPoint,
            PreferenceManager preferenceManager, UserEndPoint userEndPoint,
            ApiConfigManager apiConfigManager, Context context,
            FileController fileController, UsageManager usageManager,
            DirectUploadHelper directUploadHelper, Provider<UploadQueue> uploadQueueProvider,
            Provider<DownloadQueue> downloadQueueProvider, RemoteDescriptionFactory remoteDescriptionFactory) {
        this.log = log;
        this.preferencesEndPoint = preferencesEndPoint;
        this.preferenceManager = preferenceManager;
        this.userEndPoint = userEndPoint;
        this.apiConfigManager = apiConfigManager;
        this.context = context;
        this.fileController = fileController;
        this.usageManager = usageManager;
        this.directUploadHelper = directUploadHelper;
        // Bound to the main looper, so work posted through this handler runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        // Queues are obtained from their providers on demand, inside cancel().
        this.uploadQueueProvider = uploadQueueProvider;
        this.downloadQueueProvider = downloadQueueProvider;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
    }

    /**
     * Returns the SDK's cloud storage key constant.
     */
    public static String getTag() {
        return Mct.cloudStorageKey;
    }

    public final void cancel() {

        log.verbose("CloudRemoteStorageManager", "cancel()");

        // The flag is raised first, before any endpoint or queue is touched.
        cancelled = true;

        userEndPoint.cancel();

        // The queue is fetched even when no upload has started, but it is used only if
        // uploadStarted is true.
        UploadQueue uploadQueue = uploadQueueProvider.get();
        if (uploadStarted) {
            if (uploadQueue.isActive()) {
                uploadQueue.cancelAllUploads();
            }
            // Waiters wake without actionSucceeded being changed, so they see whatever value it
            // last had.
            synchronized (actionLock) {
                actionLock.notifyAll();
            }
        }

        DownloadQueue downloadQueue = downloadQueueProvider.get();
        if (downloadStarted) {
            if (downloadQueue.isActive()) {
                downloadQueue.cancelAllDownloads();
            }
            synchronized (downloadLock) {
                downloadLock.notifyAll();
            }
        }

        // Authentication waiters are released last, with a false outcome.
        notifyAfterAuth(false);
    }

    /**
     * Only records the auth failure; the retry argument is ignored.
     */
    @Override
    public final void pauseTransfers(boolean retry) {
        this.log.verbose("CloudRemoteStorageManager", "onAuthFailure()");
        this.authFailed = true;
    }

    @Override
    public final void onAuthenticated() {
        this.log.verbose("CloudRemoteStorageManager", "onAuthSuccess()");
        notifyAfterAuth(true);
    }

    /**
     * Publishes the outcome and wakes every thread waiting on authLock, so each can re-read
     * afterAuth.
     */
    final void notifyAfterAuth(boolean afterAuth) {
        // The flag is boxed into an Object array for the log's format arguments.
        this.log.verbose("CloudRemoteStorageManager", "notifyAfterAuth(%b)", new Object[]{afterAuth});
        synchronized (this.authLock) {
            this.afterAuth = afterAuth;
            this.authLock.notifyAll();
        }
    }

}
