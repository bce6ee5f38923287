package com.bridato.syncdrive.android.ui.gui.fragments;

class ScrollToRunnable {
}
