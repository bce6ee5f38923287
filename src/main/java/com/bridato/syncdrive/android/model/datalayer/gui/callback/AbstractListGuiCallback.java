package com.bridato.syncdrive.android.model.datalayer.gui.callback;

public abstract class AbstractListGuiCallback<T> extends AbstractGuiCallback<T> implements ListGuiCallback<T> {
}
