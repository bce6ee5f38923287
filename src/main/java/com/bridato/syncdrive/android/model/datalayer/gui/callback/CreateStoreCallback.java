package com.bridato.syncdrive.android.model.datalayer.gui.callback;

public interface CreateStoreCallback {
}
