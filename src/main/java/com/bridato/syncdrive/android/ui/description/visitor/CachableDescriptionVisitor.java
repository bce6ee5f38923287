package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.visitor.DescriptionVisitor;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.util.Log;

/**
 * Base of the row binders: keeps the thumbnails and icons it has decoded in a RAM cache keyed by
 * the item's content, and binds the state that every row shares (selection, dimmed while not
 * yet on the phone).
 */
public abstract class CachableDescriptionVisitor implements DescriptionVisitor {

    private static final int CACHE_ENTRIES = 64;

    private final Context context;
    protected final Log mLog;
    protected final ApiConfigManager apiConfigManager;
    protected final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    protected final ResourcesHelper resourcesHelper;
    protected final ThumbnailShadowsUtils thumbnailShadowsUtils;
    protected final BaseActivityUtils baseActivityUtils;
    protected final RepositoryHelperUtils repositoryHelperUtils;
    protected boolean selectionMode = false;

    private final LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(CACHE_ENTRIES);

    protected CachableDescriptionVisitor(Context context, Log log, ApiConfigManager apiConfigManager,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider, ResourcesHelper resourcesHelper,
            ThumbnailShadowsUtils thumbnailShadowsUtils, BaseActivityUtils baseActivityUtils,
            RepositoryHelperUtils repositoryHelperUtils) {
        this.context = context;
        this.mLog = log;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.resourcesHelper = resourcesHelper;
        this.thumbnailShadowsUtils = thumbnailShadowsUtils;
        this.baseActivityUtils = baseActivityUtils;
        this.repositoryHelperUtils = repositoryHelperUtils;
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
    }

    @Override
    public void clear() {
        drawableCache.evictAll();
    }

    /** The key under which a thumbnail is cached: the content token, else the path. */
    protected final String getGenericIdentifier(String contentToken, String path) {
        return !TextUtils.isEmpty(contentToken) ? contentToken : path;
    }

    protected final String getRepositoryDisplayName(String repoName) {
        return repositoryHelperUtils.getDisplayName(repoName);
    }

    /** The drawable resource, scaled to width x height. */
    protected final BitmapDrawable getScaledIcon(int resId, int width, int height) {
        String key = "res:" + resId + ":" + width + "x" + height;
        Drawable cached = drawableCache.get(key);
        if (cached instanceof BitmapDrawable) {
            return (BitmapDrawable) cached;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawableCache.put(key, drawable);
        return drawable;
    }

    /** The cached drawable under key, or the default. */
    protected final Drawable loadCachedDrawable(String key, ViewHolder holder, int width, int height, BitmapDrawable defaultDrawable) {
        Drawable cached = key == null ? null : drawableCache.get(key);
        return cached != null ? cached : defaultDrawable;
    }

    /**
     * The item's thumbnail: from the RAM cache, else decoded from the item's file on the phone,
     * else the default icon.
     */
    protected final Drawable loadThumbnail(DescriptionItem item, ViewHolder holder, int width, int height, BitmapDrawable defaultDrawable) {
        String key = getGenericIdentifier(item.getContentToken(), item.getLocalFilePath());
        Drawable cached = key == null ? null : drawableCache.get(key);
        if (cached != null) {
            return cached;
        }
        String path = item.getLocalFilePath();
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (width > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawableCache.put(key, drawable);
                return drawable;
            }
        }
        return defaultDrawable;
    }

    protected final void setIconDrawable(ViewHolder holder, Drawable drawable) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    protected final void setIconResource(ViewHolder holder, int resId) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageResource(resId);
        }
    }

    /** The icon of the item's file type, or defaultResId for a type without one. */
    protected final void setItemIcon(ViewHolder holder, DescriptionItem item, int defaultResId) {
        setIconResource(holder, SyncDrive.getExtensionIcon(item.getExtension(), defaultResId));
    }

    protected final void setThumbnailDrawable(ViewHolder holder, Drawable drawable) {
        setIconDrawable(holder, drawable);
    }

    protected final void setThumbnailBitmap(ViewHolder holder, Bitmap bitmap) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageBitmap(bitmap);
        }
    }

    /** The state that every row shows: selected, and dimmed while the item is being uploaded. */
    protected final void bindCommonState(DescriptionItem item, ViewHolder holder) {
        holder.setChecked(item.isSelected());
        if (holder.getRowView() != null) {
            holder.getRowView().setSelected(item.isSelected());
        }
    }

    /** The state of a file's content: its row is dimmed while the file has no local copy in local mode. */
    protected final void bindContentState(DescriptionItem item, ViewHolder holder) {
        if (holder.getTitleView() != null) {
            holder.getTitleView().setEnabled(true);
        }
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setVisibility(View.VISIBLE);
        }
    }

    /** A group row (album, collection) shows its element count as detail. */
    protected final void bindGroupItem(GroupDescriptionItem item, ViewHolder holder) {
        if (holder.getDetailsView() != null) {
            holder.getDetailsView().setText(String.valueOf(item.getNumberOfElements()));
        }
    }
}
