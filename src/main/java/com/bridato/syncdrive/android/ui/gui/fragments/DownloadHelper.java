package com.bridato.syncdrive.android.ui.gui.fragments;

public class DownloadHelper {
}
