package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.CreateStoreCallback;
import com.minonia.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * Signs the user in to the cloud file store and makes the user's store (the default repository)
 * ready, in the background or on the caller's thread.
 */
public class UserEndPoint {

    private static final String TAG = "UserEndPoint";

    private final AuthenticationManager authenticationManager;
    private final RepositoryManager repositoryManager;
    private final Log log;
    private final AtomicInteger cancelCount = new AtomicInteger();

    @Inject
    public UserEndPoint(AuthenticationManager authenticationManager, RepositoryManager repositoryManager, Log log) {
        this.authenticationManager = authenticationManager;
        this.repositoryManager = repositoryManager;
        this.log = log;
    }

    public void authUserToLifeServer(final CreateStoreCallback callback, boolean inBackground) {
        final int startCount = cancelCount.get();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    if (authenticationManager.authenticate() == null) {
                        throw new ModelException("err_cannot_login");
                    }
                    repositoryManager.createRepository(null);
                    if (cancelCount.get() == startCount) {
                        callback.onCreateStoreSuccess();
                    }
                } catch (Exception e) {
                    log.warn(TAG, "authUserToLifeServer: %s", e);
                    if (cancelCount.get() == startCount) {
                        callback.onCreateStoreError(e);
                    }
                }
            }
        };
        if (inBackground) {
            new Thread(work, "createStore").start();
        } else {
            work.run();
        }
    }

    /** The callback of a running call is told nothing more. */
    public void cancel() {
        cancelCount.incrementAndGet();
    }
}
