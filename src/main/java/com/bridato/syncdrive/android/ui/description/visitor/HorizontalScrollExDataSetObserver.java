package com.bridato.syncdrive.android.ui.description.visitor;

class HorizontalScrollExDataSetObserver {
}
