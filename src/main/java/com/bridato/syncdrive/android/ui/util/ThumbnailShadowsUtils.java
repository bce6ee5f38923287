/*
 * Loads once the four shadow bitmaps and four matching pixel sizes that every ShadowDrawable
 * needs, then builds ShadowDrawables from them around any content drawable. initShadows must run
 * before createShadowDrawable, which reads both arrays without a null check.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.widget.ShadowDrawable;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the bitmaps and sizes required for rendering thumbnail ShadowDrawable objects.
 */
@Singleton
public class ThumbnailShadowsUtils {

    private final Log log;
	private Bitmap[] shadowBitmaps = null;
	private int[] shadowSizes = null;
	private Context context;
	private ResourcesHelper resourcesHelper;
	
	/**
	 * @param context used to load the bitmaps from resources if not already loaded
	 */
	@Inject
	public ThumbnailShadowsUtils(Log log, Context context, ResourcesHelper resourcesHelper) {
		this.log = log;
        this.context = context;
        this.resourcesHelper = resourcesHelper;
	}
	
	/**
	 * Load the resources and bitmaps if not already loaded.
	 */
	public final void initShadows() {
        // Each array is filled only while it is null, so later calls reuse the cached values.
        // Index i of the bitmaps pairs with index i of the sizes.
        if (shadowBitmaps == null) {
            shadowBitmaps = new Bitmap[4];
            shadowBitmaps[0] = decodeBitmap(R.drawable.cn);
            shadowBitmaps[1] = decodeBitmap(R.drawable.cU);
            shadowBitmaps[2] = decodeBitmap(R.drawable.dm);
            shadowBitmaps[3] = decodeBitmap(R.drawable.k);
        }
        if (shadowSizes == null) {
            shadowSizes = new int[4];
            shadowSizes[0] = resourcesHelper
                    .getDimensionPixelSize(R.dimen.D);
            shadowSizes[1] = resourcesHelper
                    .getDimensionPixelSize(R.dimen.E);
            shadowSizes[2] = resourcesHelper
                    .getDimensionPixelSize(R.dimen.F);
            shadowSizes[3] = resourcesHelper
                    .getDimensionPixelSize(R.dimen.C);
        }
	}
	
	/**
	 * Return a Bitmap of a resource, or null if it cannot be loaded.
	 */
	private Bitmap decodeBitmap(int resId) {
		// A failed decode leaves null in that slot instead of throwing, so ShadowDrawable may
		// receive a null bitmap.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}catch (Exception e) {
			log.error("ThumbnailShadowsUtils", "ERROR loading bitmap from resources: %d", resId);
		}
		
		return bitmap;
	}
	
	public final ShadowDrawable createShadowDrawable(Drawable drawable, boolean isSelected) {
        // Passes the four bitmaps and then the four sizes, each in index order 0 to 3, and
        // forwards the selection flag unchanged.
        return new ShadowDrawable(drawable, shadowBitmaps[0],
                        shadowBitmaps[1], shadowBitmaps[2],
                        shadowBitmaps[3], shadowSizes[0],
                        shadowSizes[1], shadowSizes[2],
                        shadowSizes[3], isSelected);
    }
}
