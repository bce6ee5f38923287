package com.bridato.syncdrive.android.model.gui.widgets;

public class SlidesView extends android.widget.FrameLayout {
}
