/*
 * Binds share data to Android row views: share list rows, resource summary groups, share
 * description rows and single resource items. Every thumbnail goes through the provider's
 * thumbnail cache manager as a cloud load request. Before each load, the target ImageView's tag is
 * set to the request key. The shared response listener later applies a loaded image on the UI
 * thread, but only if that view's tag still holds the same key. When no image is available, a
 * category placeholder icon is shown, decoded once and kept in the cache manager's placeholder
 * store. setPagingActivity must run before any bind that loads thumbnails, because the load code
 * reads the disk-cache flag from that activity and the listener posts to its activity.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.model.adapters.helpers.ResourceViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.cs.dto.CsDtoBuilder;
import com.bridato.syncdrive.android.model.cs.dto.Link;
import com.bridato.syncdrive.android.model.cs.dto.ResourceGroup;
import com.bridato.syncdrive.android.model.cs.dto.ResourceSummaryGroup;
import com.bridato.syncdrive.android.model.cs.dto.User;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.thumbnails.RecyclingBitmapDrawable;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$LoadRequest;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$OnLoadResponseListener;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManager$SharePlaylistRequestTag;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManagerImpl$CloudLoadRequest;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCacheManagerImpl;
import com.bridato.syncdrive.android.model.thumbnails.ThumbnailCachingConfig;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.ShareSlidesViewAdapter;
import com.bridato.syncdrive.android.ui.adapters.ShareSlidesViewAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ShareStringsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.squareup.picasso.Picasso;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements ShareVisitor. The bind methods each fill one kind of view holder, and the slides
 * adapter built in bindShareItem receives this same instance to bind the groups of multi-group
 * shares.
 */
public class ShareVisitorImpl implements ShareVisitor {

    /**
     * The contact lookup in bindContactDetails reads only these two columns, and it finds them
     * again by the same column names.
     */
    private static final String[] contactProjection = new String[] { ContactsContract.CommonDataKinds
            .Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

    protected final Log log;
    protected final ResourcesHelper resourcesHelper;
    protected final CsDtoBuilder dtoBuilder;
    protected final ApiConfigManager apiConfigManager;
    private final Context context;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    /**
     * Set once in the constructor and used as the requested size for the large share thumbnails
     * and as the width limit for decoded placeholder icons.
     */
    private int screenWidth;
    /**
     * Derived as screen width divided by the thumbnail aspect ratio, truncated to int; with a
     * width of 1080 and a ratio of 1.5 this gives 720.
     */
    private int screenHeight;
    /**
     * Used as both preview size and target size for every small row icon request.
     */
    private int iconSize;
    private Converter converter;
    /**
     * Content token passed into playlist request tags by bindResourceItem; it stays null until
     * setShareKey is called.
     */
    private String shareKey;
    private ShareSlidesViewAdapterFactory slidesViewAdapterFactory;
    private Picasso picasso;

    protected final ShareStringsHelper shareStringsHelper;
    protected final ShareIconsHelper shareIconsHelper;

    /**
     * Null until setPagingActivity; the listener checks it for null, but the load code calls
     * isDiskCacheEnabled on it directly.
     */
    PagingActivity pagingActivity;

    final ThumbnailShadowsUtils thumbnailShadowsUtils;

    protected ShareVisitor.OnResourceClickListener onResourceClickListener;

    /**
     * One listener instance is shared by every request this visitor issues, so all matching of
     * results to views relies on each request's tag and key.
     */
    private ThumbnailCacheManager$OnLoadResponseListener loadResponseListener = new ThumbnailCacheManager$OnLoadResponseListener() {
        @Override
        public void onLoaded(final ThumbnailCacheManager$LoadRequest request, final Drawable image) {

            // A null image or a missing activity means nothing is posted; view changes are made
            // inside runOnUiThread because responses can arrive off the UI thread.
            if (image != null && pagingActivity != null && pagingActivity.getActivity() != null) {
                pagingActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        // The load code stores a WeakReference to the target ImageView here, so
                        // the view can be collected while a request is pending and get() may then
                        // return null.
                        Object tag = request.getTag();
                        if (tag != null) {
                            if (tag instanceof WeakReference<?>
                                    && ((WeakReference<?>) tag).get() instanceof ImageView) {
                                ImageView thumbnailImageView = (ImageView) ((WeakReference<?>) tag)
                                        .get();

                                // The view's own tag was set to the request key when the request
                                // was issued; if the row was rebound since then, the tag holds a
                                // newer key and this stale image is dropped.
                                String requestKey = request.getKey();
                                String svKey = thumbnailImageView != null ? (String) thumbnailImageView
                                        .getTag() : null;

                                // only apply the image if the view still waits for this request
                                if (thumbnailImageView != null
                                        && requestKey != null
                                        && svKey != null
                                        && (requestKey == svKey || TextUtils.equals(requestKey,
                                                svKey))) {
                                    // A recycled bitmap drawable can no longer be drawn, so it is
                                    // logged and skipped rather than set on the view.
                                    if (image instanceof RecyclingBitmapDrawable) {
                                        if (((RecyclingBitmapDrawable) image).isRecycled()) {
                                            log.d("ShareVisitorImpl", "already recycled, ignore.");
                                        } else {
                                            thumbnailImageView.setImageDrawable(image);
                                            success = true;
                                        }
                                    } else {
                                        thumbnailImageView.setImageDrawable(image);
                                        success = true;
                                    }
                                }
                            }
                        } else {
                            // Reached only when the request carries no tag at all; a tag that is
                            // not a live ImageView reference falls through silently.
                            log.w("ShareVisitorImpl", "icon is null ");
                        }

                        // Any drawable of this type that did not end up in the view gets its
                        // displayed flag cleared, so it is not counted as shown.
                        if (!success && image instanceof RecyclingBitmapDrawable) {
                            ((RecyclingBitmapDrawable) image).setIsDisplayed(false);
                        }
                    }
                });
            }

        }

        // Failure only logs the request key and message; the view keeps the fallback icon that the
        // load code already set.
        @Override
        public void onLoadFailed(ThumbnailCacheManager$LoadRequest request, Throwable e) {
            if (e != null) {
                log.w("ShareVisitorImpl", "can't load thumbnail for this: %s, e: %s", request.getKey(), e.getMessage());
            } else {
                log.w("ShareVisitorImpl", "can't load thumbnail for this: %s", request.getKey());
            }
        }

        // Runs on each loaded icon before delivery. The "create_shadow" extra, set by every load
        // path, decides whether a shadow is drawn. "no_stretch", set only for the large share
        // thumbnails, is passed through as the second argument of createShadowDrawable.
        @Override
        public Drawable prepareDrawable(Drawable icon, ThumbnailCacheManager$LoadRequest loadRequest) {
            Drawable result;
            // getExtra returns an object, so the null check must come before the boolean cast to
            // avoid unboxing a missing extra.
            if (loadRequest.getExtra("create_shadow") != null &&
                    (boolean)loadRequest.getExtra("create_shadow")) {
                boolean wasInternal = false;
                if (loadRequest.getExtra("no_stretch") != null) {
                    wasInternal = (boolean)loadRequest.getExtra("no_stretch");
                }
                result = thumbnailShadowsUtils.createShadowDrawable(icon, wasInternal);
            } else {
                result = icon;
            }
            return result;
        }
    };

    /**
     * Injected constructor. It copies dependencies into fields, derives icon and screen sizes,
     * prepares the shadow helper and builds a private Picasso instance.
     */
    @Inject
    public ShareVisitorImpl(Context context, Log log, ApiConfigManager apiConfigManager,
            Converter converter, CsDtoBuilder dtoBuilder,
            ThumbnailCachingConfig thumbnailCachingConfig,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            ShareSlidesViewAdapterFactory slidesViewAdapterFactory,
            ResourcesHelper resourcesHelper,
            ShareStringsHelper shareStringsHelper,
            ShareIconsHelper shareIconsHelper,
            ThumbnailShadowsUtils thumbnailShadowsUtils) {

        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        // Icon size is resolved from the R.dimen.n resource through the caching config, once for
        // this visitor's lifetime.
        iconSize = thumbnailCachingConfig.getIconSize(context, R.dimen.n);

        screenWidth = thumbnailCachingConfig.getScreenWidth();
        screenHeight = (int) (screenWidth / ApiConfigManager.getThumbnailAspectRatio());
        this.slidesViewAdapterFactory = slidesViewAdapterFactory;
        this.converter = converter;

        this.dtoBuilder = dtoBuilder;
        this.resourcesHelper = resourcesHelper;
        this.shareStringsHelper = shareStringsHelper;
        this.shareIconsHelper = shareIconsHelper;
        this.thumbnailShadowsUtils = thumbnailShadowsUtils;
        // Shadows are initialised here, before any bind method calls createShadowDrawable.
        this.thumbnailShadowsUtils.initShadows();

        // This Picasso instance uses its own downloader and is used only to load sharer contact
        // photos in bindContactDetails.
        Picasso.Builder builder = new Picasso.Builder(this.context);
        builder.downloader(new WSGHttpImageDownloader(this.context));
        this.picasso = builder.build();

        this.log.d("ShareVisitorImpl", "sw: %d, sh: %d", screenWidth, screenHeight);

    }

    /**
     * Besides storing the activity, it sets the shared cache manager's capacity to 12 on every
     * call, which also affects other users of the same manager.
     */
    public final void setPagingActivity(PagingActivity pagingActivity) {
        this.pagingActivity = pagingActivity;
        thumbnailCacheManagerProvider.getThumbnailCacheManager().setCapacity(12);
    }

    /**
     * Supplies the token that bindResourceItem puts into playlist request tags; call it before
     * binding playlist items.
     */
    public final void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    @Override
    public final void setOnResourceClickListener(OnResourceClickListener listener) {
        onResourceClickListener = listener;
    }

    // ----------------------------------------------
    private static void setBackgroundColor2(final ViewHolder row, int color) {
        if (row.getRowView() != null) {
            row.getRowView().setBackgroundColor(0xff000000);
        }
    }

    /**
     * Each helper below skips silently when the holder lacks that view, since different holder
     * layouts expose different subsets of views.
     */
    private static void setIconDrawable(ViewHolder row, Drawable icon) {
        if (row.getIconView() != null) {
            row.getIconView().setImageDrawable(icon);
        }
    }

    private static void setIconResource(ViewHolder row, int icon) {
        if (row.getIconView() != null) {
            row.getIconView().setImageResource(icon);
        }
    }

    private static void setPrimaryText(ViewHolder row, String text) {
        if (row.getPrimaryTextView() != null) {
            row.getPrimaryTextView().setText(text);
        }
    }

    /**
     * A null text becomes an empty string, so a recycled row never keeps the previous item's
     * secondary text.
     */
    private static void setSecondaryText(ViewHolder row, String text) {
        if (row.getSecondaryTextView() != null) {
            if (text != null) {
                row.getSecondaryTextView().setText(text);
            } else {
                row.getSecondaryTextView().setText("");
            }
        }
    }

    /**
     * A size of -1 blanks the field; any other value, including 0, shows the preformatted size
     * string.
     */
    private static void setSizeText(ViewHolder row, long size, String formattedSize) {
        if (row.getSizeTextView() != null) {
            if (size != -1) {
                row.getSizeTextView().setText(formattedSize);
            } else {
                row.getSizeTextView().setText("");
            }
        }
    }

    private static void setTertiaryText(ViewHolder row, String text) {
        if (row.getTertiaryTextView() != null) {
            row.getTertiaryTextView().setText(text);
        }
    }

    private static void setQuaternaryText(ViewHolder row, String text) {
        if (row.getQuaternaryTextView() != null) {
            row.getQuaternaryTextView().setText(text);
        }
    }

    private static void setCheckboxVisible(ViewHolder row, boolean visible) {
        if (row.getCheckboxView() != null) {
            row.getCheckboxView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setSelectionVisible(ViewHolder row, boolean visible) {
        if (row.getSelectionView() != null) {
            row.getSelectionView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds one summary group. With one item the row shows the sample's name; with more it shows
     * the group description. Picture and video playlists use the playlist loader, and other
     * categories use a thumbnail link builder. A count of 0 only logs and leaves the row
     * unchanged.
     */
    @Override
    public final void bindResourceSummaryGroup(ResourceSummaryGroup group, ViewHolder holder,
            String shareContentToken) {
        setBackgroundColor2(holder, 0xff000000);
        int count = group.getCount();
        if (count > 0) {
            if (count == 1) {
                ShareResourceDescriptionItem sample = group.getSample();
                if (holder.getPrimaryTextView() != null) {
                    holder.getPrimaryTextView().setText(sample.getName());
                }
            } else if (count > 1 && holder.getPrimaryTextView() != null) {
                holder.getPrimaryTextView().setText(shareStringsHelper.getGroupDescription(group));
            }

            // The sample's content token becomes the second argument of the link builder; the
            // first is the sample's thumbnail link href.
            String contentToken = group.getSample().getContentToken();
            Drawable icon;
            if (dtoBuilder.isPicturePlaylist(group) || dtoBuilder.isVideoPlaylist(group)) {
                // The sample uid is passed as the request's content token, so it also acts as the
                // cache identity for this small icon.
                icon = loadPlaylistThumbnail(group.getSample().getUid(),
                        createPlaylistRequestTag(shareContentToken, group.getSample()),
                        holder,
                        iconSize,
                        iconSize,
                        iconSize,
                        iconSize,
                        getGroupIcon(group, false),
                        true);
            } else {
                // The link builder asks for a 300x300 thumbnail while the request's preview and
                // target sizes stay at iconSize.
                icon = loadThumbnail(group.getSample().getUid(),
                        createThumbnailLinkBuilder(findThumbnailHref(group), contentToken, 300, 300),
                        holder,
                        iconSize,
                        iconSize,
                        iconSize,
                        iconSize,
                        getGroupIcon(group, false),
                        true);
            }
            // The returned drawable is either the cached thumbnail or the shadowed fallback; a
            // later listener callback may still replace it.
            setIconDrawable(holder, icon);
            setSelectionVisible(holder, false);
            // The checkbox view is shown only for video and video playlist groups and hidden for
            // all others.
            setCheckboxVisible(holder, dtoBuilder.isVideo(group) || dtoBuilder.isVideoPlaylist(group));
        } else {
            log.d("ShareVisitorImpl", "empty share!");
        }
    }

    /**
     * Wraps one resource in a group of its own category so the group-based category checks can be
     * reused for single items.
     */
    private BitmapDrawable getGroupIcon(ShareResourceDescriptionItem resource, boolean bigIcon) {
        ResourceGroup group = new ResourceGroup(resource.getCategory());
        group.add(resource);
        return getGroupIcon(group, bigIcon);
    }

    /**
     * Picks a placeholder resource by category, checked in this fixed order with the first match
     * winning. bigIcon selects the second variant of each pair. A null group yields null, and a
     * group matching no category keeps R.drawable.aE.
     */
    private BitmapDrawable getGroupIcon(ResourceGroup srg, boolean bigIcon) {
        if (srg != null) {
            int iconRes = R.drawable.aE;

            if (dtoBuilder.isVCard(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.v;
                } else {
                    iconRes = R.drawable.u;
                }
            } else if (dtoBuilder.isCalendar(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.t;
                } else {
                    iconRes = R.drawable.s;
                }
            } else if (dtoBuilder.isPhoto(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.cK;
                } else {
                    iconRes = R.drawable.cJ;
                }
            } else if (dtoBuilder.isVideo(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.dt;
                } else {
                    iconRes = R.drawable.ds;
                }
            } else if (dtoBuilder.isMusic(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.cz;
                } else {
                    iconRes = R.drawable.cy;
                }
            } else if (dtoBuilder.isGenericFile(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.bO;
                } else {
                    iconRes = R.drawable.aE;
                }

                // a single file gets the icon of its extension
                if (srg.getCount() == 1) {
                    ShareResourceDescriptionItem sample = srg.getSample();
                    // For a one-item generic file, the extension helper may replace the category
                    // icon, with the current choice passed in as its default.
                    iconRes = shareIconsHelper.getIconForExtension(sample.getExtension(), iconRes, bigIcon);
                }

            } else if (dtoBuilder.isDocument(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.bO;
                } else {
                    iconRes = R.drawable.bN;
                }
            } else if (dtoBuilder.isPicturePlaylist(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.cP;
                } else {
                    iconRes = R.drawable.cO;
                }
            } else if (dtoBuilder.isVideoPlaylist(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.dx;
                } else {
                    iconRes = R.drawable.dw;
                }
            } else if (dtoBuilder.isMusicPlaylist(srg)) {
                if (bigIcon) {
                    iconRes = R.drawable.cD;
                } else {
                    iconRes = R.drawable.cC;
                }
            }

            // Only the extension lookup can produce a value outside the fixed set above, so the -1
            // check guards that result before decoding.
            if (iconRes != -1) {
                return loadIconDrawable(iconRes);
            }
        }

        return null;
    }

    /**
     * Returns the placeholder bitmap from the cache manager, or decodes the resource and stores it
     * there. A later call for the same id then skips decoding.
     */
    private BitmapDrawable loadIconDrawable(int iconId) {
        Bitmap result = thumbnailCacheManagerProvider.getThumbnailCacheManager().getPlaceholder(iconId);
        if (result == null) {
            try {
                result = BitmapFactory
                        .decodeResource(context.getResources(), iconId);

                // Keeps the aspect ratio when shrinking: a 2160x1000 bitmap with a screen width of
                // 1080 becomes 1080x500, while bitmaps no wider than the screen are kept as
                // decoded.
                if (result.getWidth() > screenWidth) {
                    int newHeight = screenWidth * result.getHeight()
                            / result.getWidth();
                    result = Bitmap.createScaledBitmap(result, screenWidth,
                            newHeight, true);
                }

                // Reached only when decoding and scaling succeed; on an exception nothing is
                // cached, and the returned drawable wraps whatever bitmap was obtained, possibly
                // null.
                thumbnailCacheManagerProvider.getThumbnailCacheManager().putPlaceholder(iconId, result);
            } catch (Exception e) {
                log.e("ShareVisitorImpl", "ERROR loading bitmap from resources: %d",
                        iconId);
            }
        }

        return new BitmapDrawable(context.getResources(), result);
    }

    /**
     * Callers pass the thumbnail link href as the first argument and the content token as the
     * second; the fifth builder argument is always null here.
     */
    private static ThumbnailLinkBuilder createThumbnailLinkBuilder(String contentToken,
            String thumbnailToken, int width, int height) {
        return new ShareThumbnailLinkBuilder(contentToken, thumbnailToken, width, height, null);
    }

    /**
     * Null-safe at every step, so a group without a sample or links simply yields null.
     */
    private String findThumbnailHref(ResourceSummaryGroup group) {
        return group != null && group.getSample() != null && group.getSample().getLinks() != null
                ? findThumbnailHref(group.getSample().getLinks()) : null;
    }

    /**
     * Returns the href of the first link whose rel is "thumbnail", or null when there is none;
     * comparing against the constant tolerates links with a null rel.
     */
    private static String findThumbnailHref(List<Link> links) {
        if (links != null) {
            String relType = "thumbnail";
            for (Link l : links) {
                if (relType.equals(l.getRel())) {
                    return l.getHref();
                }
            }
        }
        return null;
    }

    /**
     * Small-icon loader. An empty token shows the fallback at once. Otherwise it configures a
     * cloud request tied to the holder's icon view and asks the cache manager for the image. A
     * null result shows the fallback, which a later onLoaded call can replace while the view's tag
     * still matches.
     */
    private Drawable loadThumbnail(String contentToken,
                                        ThumbnailLinkBuilder thumbnailLinkBuilder,
                                        ViewHolder holder,
                                        int previewWidth,
                                        int previewHeight,
                                        int w,
                                        int h,
                                        BitmapDrawable fallbackIcon,
                                        boolean useShadow) {

        Drawable result = null;

        // The fallback gets its shadow here directly, because it never passes through
        // prepareDrawable.
        if (TextUtils.isEmpty(contentToken)) {
            log.d("ShareVisitorImpl", "contentToken is empty!");
            // The fallback gets its shadow here; loaded images get theirs in prepareDrawable through
            // the "create_shadow" extra.
            result = (useShadow ? thumbnailShadowsUtils.createShadowDrawable(fallbackIcon,
                    false) : fallbackIcon);
        } else {

            // This path always configures the request with a null rendition and relies on the link
            // builder to locate the image.
            String internalRendition = null;

            ThumbnailCacheManagerImpl$CloudLoadRequest request = null;
            if (thumbnailCacheManagerProvider != null) {
                request = ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(log);
                request.configure(contentToken, internalRendition, thumbnailLinkBuilder, w, h,
                        loadResponseListener);
                request.setPreviewSize(previewWidth, previewHeight);
                // The view tag must hold this request's key before the request is handed to the
                // cache manager, or the listener would reject the response as stale.
                holder.iconImageView.setTag(request.getKey());
                request.setSkipIfPending(holder.skipIfPending);
                // Only a weak reference is kept, so a pending request does not hold the view in
                // memory.
                request.setTag(new WeakReference<Object>(holder.iconImageView));
                request.putExtra("create_shadow", useShadow);
                request.enableCacheLookup(true);
                // Requires setPagingActivity to have been called; the disk-cache choice comes from
                // that activity.
                request.setUseDiskCache(pagingActivity.isDiskCacheEnabled());
                request.setScale(holder.scaleType);
                // Bounds adjustment is turned off on the icon view before loading, so the row's
                // image box does not resize to the loaded bitmap.
                holder.iconImageView.setAdjustViewBounds(false);
                request.disableScaling(false);
                Drawable d = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadImage(request);
                result = d;
            }

            if (result == null) {
                // fall back to the placeholder icon
                result = (useShadow ? thumbnailShadowsUtils.createShadowDrawable(fallbackIcon,
                        false) : fallbackIcon);
            }
        }
        return result;
    }

    /**
     * Same flow as loadThumbnail, but without a link builder. The request carries the playlist tag
     * in the "share_playlist_key" extra and uses the literal rendition value "fake".
     */
    private Drawable loadPlaylistThumbnail(String contentToken,
                                        ThumbnailCacheManager$SharePlaylistRequestTag playlistRequestTag,
                                        ViewHolder holder,
                                        int previewWidth,
                                        int previewHeight,
                                        int w,
                                        int h,
                                        BitmapDrawable fallbackIcon,
                                        boolean useShadow) {

        Drawable result = null;

        if (TextUtils.isEmpty(contentToken)) {
            log.d("ShareVisitorImpl", "contentToken is empty!");
            result = (useShadow ? thumbnailShadowsUtils.createShadowDrawable(fallbackIcon,
                    false) : fallbackIcon);
        } else {
            Drawable d;

            ThumbnailCacheManagerImpl$CloudLoadRequest request = null;
            if (thumbnailCacheManagerProvider != null) {
                request = ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(log);
                request.configure(contentToken, "fake", null, w, h,
                        loadResponseListener);
                request.setPreviewSize(previewWidth, previewHeight);
                holder.iconImageView.setTag(request.getKey());
                request.setSkipIfPending(holder.skipIfPending);
                request.setTag(new WeakReference<Object>(holder.iconImageView));
                request.putExtra("create_shadow", useShadow);
                // The cache manager receives the playlist information through this extra, since
                // the request itself has no link builder.
                request.putExtra("share_playlist_key", playlistRequestTag);
                request.enableCacheLookup(true);
                request.setUseDiskCache(pagingActivity.isDiskCacheEnabled());
                request.setScale(holder.scaleType);
                holder.iconImageView.setAdjustViewBounds(false);
                request.disableScaling(false);
                d = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadImage(request);
                result = d;
            }

            if (result == null) {
                // fall back to the placeholder icon
                result = (useShadow ? thumbnailShadowsUtils.createShadowDrawable(fallbackIcon,
                        false) : fallbackIcon);
            }
        }
        return result;
    }

    /**
     * Builds the playlist tag from the given content token, the href of the sample's first link
     * with rel "dvx" (null if none) and the sample's location.
     */
    private static ThumbnailCacheManager$SharePlaylistRequestTag createPlaylistRequestTag(String contentToken, ShareResourceDescriptionItem sample) {
        String dvx =  null;
        // Unlike findThumbnailHref, this loop does not check the link list for null, so the sample
        // must carry a link list.
        for (Link link : sample.getLinks()) {
            if ("dvx".equals(link.getRel())) {
                dvx = link.getHref();
                break;
            }
        }
        return new ThumbnailCacheManager$SharePlaylistRequestTag(contentToken,
                dvx, sample.getLocation());

    }

    /**
     * Binds a share row. It sets the creation date and sharer name, then tries the device contact
     * for name and photo. Next it shows a slides view for several groups or a single large
     * thumbnail for one group, and finally marks the row background by the viewed state.
     */
    @Override
    public final void bindShareItem(final ShareDescriptionItem share, ShareViewHolder holder) {
        final int summariesCount = share.getResourceSummaryGroupCount();

        holder.creationDateView.setText(share.getDisplayedCreationDate(converter));
        if (share.getSharer() != null) {
            // The sharer's displayed name is set first from two string resources;
            // bindContactDetails may overwrite it with the contact's name.
            holder.sharerNameView.setText(share.getSharer().getDisplayedName(context.getString(R.string.dg),
                    context.getString(R.string.da)));
        }


        // When the contact lookup fails, the default photo is set explicitly so a recycled row
        // does not keep a previous sharer's photo.
        if (!bindContactDetails(share, holder)) {
            if (share.getSharer() != null) {
                holder.sharerNameView.setText(share.getSharer().getDisplayedName(context.getString(R.string.dg),
                        context.getString(R.string.da)));
            }
            holder.sharerPhotoView.setImageResource(R.drawable.x);
        }


        if (summariesCount > 0) {
            if (summariesCount > 1) {

                // The slides adapter receives every summary group, this visitor and the share's
                // content token, so each slide is bound through bindResourceSummaryGroup.
                ShareSlidesViewAdapter slidesViewAdapter = slidesViewAdapterFactory.create(pagingActivity,
                        share.getResourceSummaryGroups().toArray(new ResourceSummaryGroup[0]),
                        this, share.getContentToken());
                holder.slidesView.setAdapter(slidesViewAdapter);
                // The observer does not claim the initial page and otherwise only logs page
                // selection.
                holder.slidesView.setDataSetObserver(
                        new HorizontalScrollExDataSetObserver() {
                            @Override
                            public boolean onInitialPage(int servicesCount) {
                                return false;
                            }

                            @Override
                            public void onLayoutCompleted() {
                            }

                            @Override
                            public void onPageSelected(int position, int count) {
                                log.d("ShareVisitorImpl", "page %d of %d selected: %s", position, count,
                                        share.getContentToken());
                            }
                        });

                // Exactly one of the two group containers is visible after binding, so recycled
                // rows switch cleanly between layouts.
                holder.singleGroupView.setVisibility(View.GONE);
                holder.multipleGroupsView.setVisibility(View.VISIBLE);
            } else {
                holder.singleGroupView.setVisibility(View.VISIBLE);
                holder.multipleGroupsView.setVisibility(View.GONE);

                // single group - show name of group (if there is more than 1 item)
                // or - show more info (if only one item)

                if (summariesCount == 1) {
                    ResourceSummaryGroup srg = share.getResourceSummaryGroups().get(0);
                            // A group of several items shows its group description. A single item
                            // shows its name only for the categories listed below, so photos,
                            // videos and unnamed items hide the info area.
                            if (srg.getCount() > 1) {
                                holder.groupInfoView.setVisibility(View.VISIBLE);
                                if (holder.groupNameView != null) {
                                    holder.groupNameView.setText("");
                                }
                                if (holder.groupDescriptionView != null) {
                                    holder.groupDescriptionView.setText(shareStringsHelper
                                            .getGroupDescription(share
                                                    .getResourceSummaryGroups().get(0)));
                                }
                            } else {
                                ShareResourceDescriptionItem sample = srg.getSample();
                                //hide name and size for photos
                                if (!TextUtils.isEmpty(sample.getName())
                                        && (dtoBuilder.isPicturePlaylist(sample) || dtoBuilder.isVideoPlaylist(sample)
                                        || dtoBuilder.isMusicPlaylist(sample) || dtoBuilder.isMusic(sample)
                                        || dtoBuilder.isDocument(sample) || dtoBuilder.isGenericFile(sample)
                                        || dtoBuilder.isVCard(sample) || dtoBuilder.isCalendar(sample))) {

                                    holder.groupInfoView.setVisibility(View.VISIBLE);
                                    if (holder.groupNameView != null) {
                                        holder.groupNameView.setText("");
                                    }
                                    if (holder.groupDescriptionView != null) {
                                        holder.groupDescriptionView.setText(sample.getName());
                                    }
                                } else {
                                    holder.groupInfoView.setVisibility(View.GONE);
                                }


                            }



                } else {
                    holder.groupInfoView.setVisibility(View.GONE);
                }

                // no stacked images - show group thumbnail
                ShareResourceDescriptionItem sample = share.getResourceSummaryGroups().get(0).getSample();

                // The play icon is visible only when the sample is a video or video playlist.
                holder.playIconView.setVisibility(dtoBuilder.isVideo(sample)
                        || dtoBuilder.isVideoPlaylist(sample) ? View.VISIBLE : View.GONE);

                String contentToken = sample.getContentToken();
                Drawable thumbnail = null;

                // The large thumbnail uses the key "share_large_" plus the sample uid. This keeps
                // it separate in the cache from the small row icon, which is keyed by the bare
                // uid.
                if (dtoBuilder.isPicturePlaylist(sample) || dtoBuilder.isVideoPlaylist(sample)) {
                    String cacheKey = "share_large_" + sample.getUid();
                    ThumbnailCacheManager$SharePlaylistRequestTag playlistRequestTag =
                            createPlaylistRequestTag(share.getContentToken(), sample);
                    BitmapDrawable fallbackIcon = getGroupIcon(share.getResourceSummaryGroups().get(0), true);
                    if (TextUtils.isEmpty(cacheKey)) {
                        log.d("ShareVisitorImpl", "contentToken is empty!");
                        thumbnail = thumbnailShadowsUtils.createShadowDrawable(fallbackIcon, false);
                    } else {
                        if (thumbnailCacheManagerProvider != null) {
                            ThumbnailCacheManagerImpl$CloudLoadRequest request =
                                    ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(log);
                            request.configure(cacheKey, "fake", null, screenWidth, screenHeight,
                                    loadResponseListener);
                            request.setPreviewSize(screenWidth, screenHeight);
                            holder.thumbnailView.setTag(request.getKey());
                            // Pending-request skipping is turned off for the large thumbnail,
                            // whatever the holder's setting, so every bind issues its request.
                            request.setSkipIfPending(false);
                            request.setTag(new WeakReference<Object>(holder.thumbnailView));
                            request.putExtra("create_shadow", true);
                            // This flag reaches prepareDrawable and becomes the second argument of
                            // createShadowDrawable for the loaded large image.
                            request.putExtra("no_stretch", true);
                            request.putExtra("share_playlist_key", playlistRequestTag);
                            request.enableCacheLookup(true);
                            request.setUseDiskCache(pagingActivity.isDiskCacheEnabled());
                            request.setScale(holder.scaleType);
                            request.disableScaling(false);
                            // Unlike the small-icon loaders, this path does not change
                            // adjustViewBounds on the thumbnail view.
                            thumbnail = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadImage(request);
                        }
                        if (thumbnail == null) {
                            thumbnail = thumbnailShadowsUtils.createShadowDrawable(fallbackIcon, false);
                        }
                    }
                } else {
                    String cacheKey = "share_large_" + sample.getUid();
                    // The large non-playlist request asks the link builder for a screen-width by
                    // screen-height image.
                    ThumbnailLinkBuilder thumbnailLinkBuilder = createThumbnailLinkBuilder(
                            findThumbnailHref(share.getResourceSummaryGroups().get(0)),
                            contentToken, screenWidth, screenHeight);
                    BitmapDrawable fallbackIcon = getGroupIcon(share.getResourceSummaryGroups().get(0), true);
                    if (TextUtils.isEmpty(cacheKey)) {
                        log.d("ShareVisitorImpl", "contentToken is empty!");
                        thumbnail = thumbnailShadowsUtils.createShadowDrawable(fallbackIcon, false);
                    } else {
                        if (thumbnailCacheManagerProvider != null) {
                            ThumbnailCacheManagerImpl$CloudLoadRequest request =
                                    ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(log);
                            request.configure(cacheKey, null, thumbnailLinkBuilder, screenWidth, screenHeight,
                                    loadResponseListener);
                            request.setPreviewSize(screenWidth, screenHeight);
                            holder.thumbnailView.setTag(request.getKey());
                            request.setSkipIfPending(false);
                            request.setTag(new WeakReference<Object>(holder.thumbnailView));
                            request.putExtra("create_shadow", true);
                            request.putExtra("no_stretch", true);
                            request.enableCacheLookup(true);
                            request.setUseDiskCache(pagingActivity.isDiskCacheEnabled());
                            request.setScale(holder.scaleType);
                            request.disableScaling(false);
                            thumbnail = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadImage(request);
                        }
                        if (thumbnail == null) {
                            thumbnail = thumbnailShadowsUtils.createShadowDrawable(fallbackIcon, false);
                        }
                    }
                }

                // Whichever drawable was obtained, loaded or shadowed fallback, is set here; a
                // later listener call may still replace it.
                if (holder.thumbnailView != null) {
                    holder.thumbnailView.setImageDrawable(thumbnail);
                }
            }
        }

        // A share viewed since its last change gets no background (resource 0 clears it); an
        // unviewed one gets R.drawable.cZ.
        if (holder.rowView != null) {
            if (share.isViewedSinceShareLastModified()) {
                holder.rowView.setBackgroundResource(0);
            } else {
                holder.rowView.setBackgroundResource(R.drawable.cZ);
            }
        }
    }


    /**
     * bind contact photo and name (if exists)
     * @param share
     * @param holder
     * @return true if compleated successfuly, false if there was any problem (not found or exception)
     */
    private boolean bindContactDetails(ShareDescriptionItem share, ShareViewHolder holder) {
        // Looks up the sharer's phone number in the device contacts. It returns false when there
        // is no sharer, no phone number or no match, or when any exception occurs; it returns true
        // only after setting the name and photo.
        boolean result = false;

        try {
            User sharer = share.getSharer();
            if (sharer == null) {
                return result;
            }

            String phoneNumber = sharer.getPhoneNumber();
            if (phoneNumber != null) {
                // The number is URL-encoded with UTF-8 before being appended as a path segment;
                // "+1 555" becomes "%2B1+555".
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        URLEncoder.encode(phoneNumber, "UTF-8"));

                Cursor cursor = context.getContentResolver()
                        .query(
                                lookupUri,
                                contactProjection, null, null, null);

                try {
                if (cursor != null && cursor.getCount() > 0) {
                    log.v("ShareVisitorImpl", "setContactDetails(%s): true", phoneNumber);
                    // Only the first matching contact row is used, even when several contacts
                    // share the number.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String name = cursor.getString(columnIndex);
                    // A contact named exactly "Unknown" is not shown; the sharer's own displayed
                    // name is used instead.
                    if (name.equals("Unknown")) {
                        holder.sharerNameView.setText(share.getSharer().getDisplayedName(
                                context.getString(R.string.dg),
                                context.getString(R.string.da)));
                    } else {
                        holder.sharerNameView.setText(name);
                    }

                    int indexPhotoThumbnailUri = cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                    String photoThumbnailUri = cursor.getString(indexPhotoThumbnailUri);
                    if (photoThumbnailUri != null) {
                        // Picasso shows the default photo while loading and fits the image to the
                        // photo view's size.
                        picasso.load(photoThumbnailUri)
                                .placeholder(R.drawable.x)
                                .fit()
                                .into(holder.sharerPhotoView);
                    } else {
                        holder.sharerPhotoView.setImageResource(R.drawable.x);
                    }
                    result = true;
                }
                } finally {
                    // The cursor is closed in finally so it is released whether or not a contact
                    // matched.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including a missing column or a failed encoding, is reported as false,
            // and the caller then applies the default name and photo.
            result = false;
        }
        return result;
    }

    /**
     * Binds a description row from the first summary group. Labels show only when the share has
     * more than one resource; the icon comes from that group's sample. A share with no groups
     * leaves the holder untouched.
     */
    @Override
    public final void bindShareDescription(ShareDescriptionItem data, ViewHolder holder) {
        boolean hasLabels = false;

        int summariesCount = data.getResourceSummaryGroupCount();
        if (summariesCount > 0) {
            ResourceSummaryGroup srg = data.getResourceSummaryGroups().get(0);
            ShareResourceDescriptionItem sample = srg.getSample();

            if (data.getTotalResourceCount() > 1) {
                String mainTextStr = null;
                String secondaryTextStr = null;
                // With one group the main label is that group's description; with several groups
                // it is the description of the whole share.
                if (summariesCount == 1) {
                    mainTextStr = shareStringsHelper.getGroupDescription(srg);
                    shareStringsHelper.getEmptyString();
                } else {
                    mainTextStr = shareStringsHelper.getItemDescription(data);
                    shareStringsHelper.getBlankString();
                }

                if (TextUtils.isEmpty(mainTextStr) && TextUtils.isEmpty(secondaryTextStr)) {
                    // nothing to show in the labels area
                } else {
                    // hasLabels turns true when the main label text is not empty, which then makes
                    // the labels area visible below.
                    hasLabels = true;
                    holder.getMainTextView().setText(mainTextStr);
                    holder.getPrimaryTextView().setText(secondaryTextStr);
                }
                setCheckboxVisible(holder, false);
            } else if (data.getTotalResourceCount() == 1) {
                // A single-resource share shows no labels, and the checkbox view is shown only
                // when that resource is a video.
                hasLabels = false;
                setCheckboxVisible(holder, dtoBuilder.isVideo(sample));
            } else {
                setCheckboxVisible(holder, false);
            }

            // hide the labels area if we don't have labels...
            holder.getLabelsView().setVisibility(hasLabels ? View.VISIBLE : View.GONE);

            if (sample != null) {
                String uid = sample.getUid();
                String token = sample.getContentToken();

                Drawable loadedIcon;
                // Picture and video playlists go through the playlist loader with the share's
                // content token; every other category uses the thumbnail link at icon size.
                if (dtoBuilder.isPicturePlaylist(sample) || dtoBuilder.isVideoPlaylist(sample)) {
                    loadedIcon = loadPlaylistThumbnail(uid,
                            createPlaylistRequestTag(data.getContentToken(), sample),
                            holder,
                            iconSize,
                            iconSize,
                            iconSize,
                            iconSize,
                            getGroupIcon(srg, false),
                            true
                    );
                } else {
                    loadedIcon = loadThumbnail(
                            uid,
                            createThumbnailLinkBuilder(
                                    findThumbnailHref(srg), token, iconSize,
                                    iconSize),
                            holder,
                            iconSize,
                            iconSize,
                            iconSize,
                            iconSize,
                            getGroupIcon(srg, false),
                            true);
                }

                setIconDrawable(holder, loadedIcon);

                // for share - set selected state to the share result item
                setSelectionVisible(holder, data.isSelected());
            } else {
                // Without a sample, the default icon R.drawable.aE is shown with a shadow, loaded
                // through the placeholder cache.
                Drawable loadedIcon = thumbnailShadowsUtils.createShadowDrawable(loadIconDrawable(R.drawable.aE), false);
                setIconDrawable(holder, loadedIcon);

                // for share - set selected state to the share result item
                setSelectionVisible(holder, data.isSelected());
            }
        }
    }

    /**
     * Shows the default R.drawable.aE placeholder with a shadow, decoded once and then served from
     * the placeholder cache.
     */
    @Override
    public final void bindEmptyIcon(ViewHolder holder) {
        Drawable loadedIcon = thumbnailShadowsUtils.createShadowDrawable(loadIconDrawable(R.drawable.aE), false);
        setIconDrawable(holder, loadedIcon);
    }

    /**
     * Binds one resource item by category, checked in order: photo or video, picture or video
     * playlist, music or music playlist, generic file, document, calendar, vCard. The first true
     * check decides the layout, and the selection view is updated for every item.
     */
    @Override
    public final void bindResourceItem(ShareResourceDescriptionItem data, ResourceViewHolder holder) {
        boolean isPhoto = dtoBuilder.isPhoto(data);
        boolean isVideo = dtoBuilder.isVideo(data);
        boolean isMusic = dtoBuilder.isMusic(data);
        boolean isTextType = dtoBuilder.isGenericFile(data);
        boolean isDocument = dtoBuilder.isDocument(data);
        boolean isPicturePlaylist = dtoBuilder.isPicturePlaylist(data);
        boolean isVideoPlaylist = dtoBuilder.isVideoPlaylist(data);
        boolean isMusicPlaylist = dtoBuilder.isMusicPlaylist(data);
        boolean isVCard = dtoBuilder.isVCard(data);
        boolean isCalendar = dtoBuilder.isCalendar(data);

        // Photos and videos load a real thumbnail without a shadow, because useShadow is false
        // here.
        if (isPhoto || isVideo) {

            String href = null;
            if (data != null && data.getLinks() != null) {
                href = findThumbnailHref(data.getLinks());
            }

            setIconDrawable(holder, loadThumbnail(
                    data.getUid(),
                    createThumbnailLinkBuilder(href, data.getContentToken(), iconSize,
                            iconSize),
                    holder,
                    iconSize,
                    iconSize,
                    iconSize,
                    iconSize,
                    getGroupIcon(data, false),
                    false
            ));
            setCheckboxVisible(holder, isVideo);

        } else if (isPicturePlaylist || isVideoPlaylist) {
            // Playlists show the name, the item count in the fourth text view and a playlist
            // thumbnail built with shareKey as the content token.
            setBackgroundColor2(holder, 0xff000000);
            setPrimaryText(holder, data.getName());
            setQuaternaryText(holder, String.valueOf(data.getCount()));
            setIconDrawable(holder, loadPlaylistThumbnail(
                    data.getUid(),
                    createPlaylistRequestTag(shareKey, data),
                    holder,
                    iconSize,
                    iconSize,
                    iconSize,
                    iconSize,
                    getGroupIcon(data, false),
                    false
            ));
            setCheckboxVisible(holder, false);

        } else if (isMusic || isMusicPlaylist) {
            // Music rows clear every text except the name and remove the icon drawable. A music
            // playlist also shows its item count through the R.string.mV format.
            setPrimaryText(holder, data.getName());
            setSecondaryText(holder, "");
            if (holder.getSizeTextView() != null) {
                holder.getSizeTextView().setText("");
            }
            if (isMusicPlaylist) {
                setTertiaryText(holder, String.format(context.getString(R.string.mV), data.getCount()));
            } else {
                setTertiaryText(holder, "");
            }

            setQuaternaryText(holder, "");
            if (holder.getIconView() != null) {
                holder.getIconView().setImageDrawable(null);
            }

            // Zero width with no weight makes the icon take no horizontal space in the
            // LinearLayout, while the height and left margin come from dimension resources.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams
                            (0,
                                    resourcesHelper.getDimensionPixelSize(
                                            R.dimen.s));
            params.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.t), 0, 0, 0);

            holder.getIconView().setLayoutParams(params);

        } else if (isTextType) {
            setPrimaryText(holder, data.getName());
            setTertiaryText(holder, "");
            setSecondaryText(holder, data.getFormattedLastModifiedDate(converter));
            setSizeText(holder, data.getSize(), data.getFormattedSize(converter));
            setQuaternaryText(holder, "");

            // R.drawable.S is the default that SyncDrive.getExtensionIcon receives when picking an
            // icon by the file's extension.
            int iconRes = R.drawable.S;
            if (holder.getIconView() != null && data != null) {
                setIconResource(holder, SyncDrive.getExtensionIcon(data.getExtension(), iconRes));
            }
        } else if (isDocument) {
            setPrimaryText(holder, data.getName());
            setTertiaryText(holder, "");
            setSecondaryText(holder, data.getFormattedLastModifiedDate(converter));
            setSizeText(holder, data.getSize(), data.getFormattedSize(converter));
            setQuaternaryText(holder, "");
            setIconResource(holder, R.drawable.W);
        } else if (isCalendar) {
            setPrimaryText(holder, data.getName());
            setQuaternaryText(holder, "");
            // Calendar rows hide the icon, size and secondary text views instead of clearing them.
            holder.getIconView().setVisibility(View.GONE);
            holder.getSizeTextView().setVisibility(View.GONE);
            holder.getSecondaryTextView().setVisibility(View.GONE);
        } else if (isVCard) {
            setPrimaryText(holder, data.getName());
            // vCard rows hide size and secondary text and show the fixed R.drawable.D icon.
            holder.getSizeTextView().setVisibility(View.GONE);
            holder.getSecondaryTextView().setVisibility(View.GONE);
            setIconResource(holder, R.drawable.D);
        } else {
            // Unsupported items are only logged with type and subtype; their views keep whatever
            // they showed before.
            log.d("ShareVisitorImpl", "not supported item: %s, %s", data.getType(), data.getSubType());
        }

        // for share - set selected state to the item
        setSelectionVisible(holder, data.isSelected());
    }

    /**
     * No cache is cleared here; the thumbnail cache belongs to the provider's cache manager.
     */
    @Override
    public final void clearCache() {

    }

    /**
     * Has no effect in this implementation.
     */
    @Override
    public final void release() {

    }

}
