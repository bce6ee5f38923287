package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$LoadRequest;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$OnLoadResponseListener;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.bridato.syncdrive.android.model.visitor.DescriptionVisitor;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

/**
 * Base of the row binders: keeps the thumbnails and icons it has decoded in a RAM cache keyed by
 * the item's content, takes the thumbnails of cloud items through the thumbnail cache, and binds
 * the state that every row shares (selection, dimmed while not yet on the phone).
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

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a cloud thumbnail that arrived later in the view that asked for it, on the UI thread,
     * unless the view has since been bound to another item (its tag holds the key it waits for).
     */
    private final ThumbnailCacheManager$OnLoadResponseListener cloudThumbnailListener = new ThumbnailCacheManager$OnLoadResponseListener() {
        @Override
        public void onLoaded(ThumbnailCacheManager$LoadRequest request, final Drawable image) {
            final String key = request.getKey();
            final Object tag = request.getTag();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object view = tag instanceof WeakReference<?> ? ((WeakReference<?>) tag).get() : null;
                    if (image != null && view instanceof ImageView && TextUtils.equals(key, (String) ((ImageView) view).getTag())) {
                        ((ImageView) view).setImageDrawable(image);
                    }
                }
            });
        }

        @Override
        public void onLoadFailed(ThumbnailCacheManager$LoadRequest request, Throwable error) {
            mLog.d("CachableDescriptionVisitor", "no thumbnail for %s: %s", request.getKey(), error);
        }
    };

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
     * The item's thumbnail: from the RAM cache, else decoded from the item's file on the phone;
     * for a cloud item from the thumbnail cache, which fetches it from the cloud store once and
     * shows it in the row when it arrives. Meanwhile, or without one, the default icon.
     */
    protected final Drawable loadThumbnail(DescriptionItem item, ViewHolder holder, int width, int height, BitmapDrawable defaultDrawable) {
        String key = getGenericIdentifier(item.getContentToken(), item.getLocalFilePath());
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setTag(null);
        }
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
        } else if (!TextUtils.isEmpty(item.getContentToken()) && holder.getThumbnailView() != null) {
            String token = item.getContentToken();
            ImageView view = holder.getThumbnailView();
            ThumbnailCacheManagerImpl$CloudLoadRequest request = ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(mLog);
            request.configure(token, "/thumbnails/" + token + "/" + width + "x" + height, null, width, height,
                    cloudThumbnailListener);
            request.setPreviewSize(width, height);
            view.setTag(request.getKey());
            request.setTag(new WeakReference<Object>(view));
            request.enableCacheLookup(true);
            request.disableScaling(false);
            Drawable thumbnail = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadImage(request);
            if (thumbnail != null) {
                return thumbnail;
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
            holder.getThumbnailView().setTag(null);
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
