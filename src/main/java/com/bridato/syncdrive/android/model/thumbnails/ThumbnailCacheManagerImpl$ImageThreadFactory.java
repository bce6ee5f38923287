package com.bridato.syncdrive.android.model.thumbnails;

public class ThumbnailCacheManagerImpl$ImageThreadFactory implements java.util.concurrent.ThreadFactory {
}
