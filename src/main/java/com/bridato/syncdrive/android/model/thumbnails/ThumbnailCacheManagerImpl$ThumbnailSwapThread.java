package com.bridato.syncdrive.android.model.thumbnails;

public class ThumbnailCacheManagerImpl$ThumbnailSwapThread extends Thread {
}
