package com.bridato.syncdrive.android.ui.description.visitor;

public interface OnResourceClickListener {
}
