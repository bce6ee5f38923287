package com.bridato.syncdrive.android.model.thumbnails;

public class BitmapRecyclar {
}
