package com.bridato.syncdrive.android.ui.adapters;

public abstract class AbstractDescriptionItemAdapter<T> {
}
