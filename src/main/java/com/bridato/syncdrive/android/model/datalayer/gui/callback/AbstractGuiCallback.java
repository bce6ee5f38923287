package com.bridato.syncdrive.android.model.datalayer.gui.callback;

public abstract class AbstractGuiCallback<T> {
}
