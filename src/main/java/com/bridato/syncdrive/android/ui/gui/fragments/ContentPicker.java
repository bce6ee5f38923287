package com.bridato.syncdrive.android.ui.gui.fragments;

public interface ContentPicker {
}
