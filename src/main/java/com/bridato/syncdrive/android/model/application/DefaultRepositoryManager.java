package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.ModelException;

/**
 * Creates the user's default repository in the cloud store once.
 */
public interface DefaultRepositoryManager {

    void createDefaultRepository() throws ModelException;
}
