package com.bridato.syncdrive.android.ui.adapters;

public interface OnShareClickListener<T> {
}
