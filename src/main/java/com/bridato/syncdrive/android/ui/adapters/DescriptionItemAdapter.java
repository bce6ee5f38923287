package com.bridato.syncdrive.android.ui.adapters;

public class DescriptionItemAdapter {
}
