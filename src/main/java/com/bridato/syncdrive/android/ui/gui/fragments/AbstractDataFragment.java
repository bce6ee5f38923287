package com.bridato.syncdrive.android.ui.gui.fragments;

public abstract class AbstractDataFragment<T> {
}
