/*
 * Singleton factory that gives each new ThumbnailHelper the shared log, cache provider and caching
 * config, so callers supply only the Activity and the ImageView.
 */
package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThumbnailHelperFactoryImpl implements ThumbnailHelperFactory {

	private final Log log;
	private final ThumbnailCacheManagerProvider cacheProvider;
	private final ThumbnailCachingConfig cachingConfig;

	@Inject
	public ThumbnailHelperFactoryImpl(Log log, ThumbnailCacheManagerProvider cacheProvider, ThumbnailCachingConfig cachingConfig) {
		this.log = log;
		this.cacheProvider = cacheProvider;
		this.cachingConfig = cachingConfig;
	}

	@Override
	public final ThumbnailHelper createHelper(Activity activity, ImageView view) {
		return new ThumbnailHelper(log, cacheProvider, cachingConfig, activity, view);
	}
}
