package com.bridato.syncdrive.android.model.thumbnails;

public class RecyclingBitmapDrawable extends android.graphics.drawable.BitmapDrawable {
}
