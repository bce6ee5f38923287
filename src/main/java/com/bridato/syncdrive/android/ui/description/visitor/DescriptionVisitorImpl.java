/*
 * Fills the views of one list row (title, date, size or detail text, artist, extra text, icon or
 * thumbnail, and check mark) from a description item, with one bind method for each kind of item.
 * The constructor fixes the layout-dependent values once: the tablet flag, the icon size worked
 * out from display metrics, and the item-count format. After construction only showTrackNumbers
 * can change. The small text helpers each check that the holder actually has the target view
 * before writing, so one visitor can serve row layouts that lack some views. Most bind methods set
 * their text and images first and then call bindCommonState. Items with content (songs, movies,
 * documents, pictures) also call bindContentState afterwards.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.device.DeviceDetails;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DocumentDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.FolderDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GalleryAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.NotSupportedDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureAlbumsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.RepositoryDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongGroupsDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.TimeLineDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.VideoCollectionsDescriptionItem;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

public class DescriptionVisitorImpl extends CachableDescriptionVisitor {

    /**
     * Used as both width and height when loading cached album art in bindSongGroups. It is static,
     * so each construction overwrites the value for every instance.
     */
    private static int albumArtSize;

    /**
     * Set through setShowTrackNumbers and read only by bindSong.
     */
    private boolean showTrackNumbers;

    private final Converter converter;

    /**
     * Never null after construction, because a null device name is replaced with an empty string.
     */
    private String deviceName;

    /**
     * Read once from BaseActivityUtils and not changed afterwards. It decides which view gets the
     * size and which gets the date for documents and songs, and whether a bold title is kept.
     */
    private boolean tabletLayout = false;

    /**
     * Edge length in pixels of the square icons and thumbnails that this visitor scales or loads.
     */
    private final int iconSize;

    /**
     * Format string from resources, filled with a group's element count in bindSongGroups.
     */
    private final String itemCountFormat;

    @Inject
    public DescriptionVisitorImpl(Context context, Log log, ApiConfigManager manager,
            ThumbnailCacheManagerProvider ctx, Converter converter, DeviceDetails deviceDetails,
            ResourcesHelper mImageShadowHelper, BaseActivityUtils baseActivityUtils,
            ThumbnailShadowsUtils thumbnailShadowsUtils, RepositoryHelperUtils repositoryHelperUtils) {
        super(context, log, manager, ctx, mImageShadowHelper,thumbnailShadowsUtils,baseActivityUtils,repositoryHelperUtils);
        this.converter = converter;
        this.tabletLayout = baseActivityUtils.isTabletLayout();
        this.deviceName = deviceDetails.getDeviceName();
        if (this.deviceName == null) {
            this.deviceName = "";
        }
        this.itemCountFormat = getContext().getString(R.string.mV);
        albumArtSize = apiConfigManager.getAlbumArtSize();

        Display display = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Multiplies the dimension resource by scaledDensity, and the int cast truncates the
        // result. For example, 40.0 × 2.0 gives 80, and 40.0 × 1.5 gives 60.
        this.iconSize = (int) (getContext().getResources().getDimension(R.dimen.n) * metrics.scaledDensity);
    }

    public final void setShowTrackNumbers(boolean showTrackNumbers) {
        this.showTrackNumbers = showTrackNumbers;
    }

    /**
     * Returns null when the row has no thumbnail view or the item is null. Otherwise it picks the
     * icon for the item's extension and the given file type and scales it to iconSize × iconSize.
     * The result is passed to loadThumbnail as its default image.
     */
    private BitmapDrawable getIconDrawable(ViewHolder holder, DescriptionItem item, int fileType) {
        if (holder.getThumbnailView() == null || item == null) {
            return null;
        } else {
            String extension = item.getExtension();
            return getScaledIcon(SyncDrive.getExtensionIcon(extension, fileType), iconSize, iconSize);
        }
    }


    /**
     * Collapses the thumbnail view: it removes the icon and sets zero width, a height from a
     * dimension resource, and a left margin from another. Callers check that the thumbnail view
     * exists before calling, because this method dereferences it without checking.
     */
    private void resetThumbnail(ViewHolder holder) {
        setIconDrawable(holder, (Drawable) null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, resourcesHelper.getDimensionPixelSize(R.dimen.s));
        params.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.t), 0, 0, 0);
        holder.getThumbnailView().setLayoutParams(params);
    }

    /**
     * On tablets a bold typeface already on the view is kept, and any other or missing typeface
     * becomes the default. On phones the typeface is always reset to the default, which clears any
     * bold set earlier on the same view.
     */
    private void setTitle(ViewHolder holder, String title, boolean isAOStitem) {
        if (holder.getTitleView() != null) {
            holder.getTitleView().setText(title);
            if (tabletLayout) {
                if ((holder.getTitleView().getTypeface()==null) || (holder.getTitleView().getTypeface().getStyle() != Typeface.BOLD)) {
                    holder.getTitleView().setTypeface(Typeface.DEFAULT);
                }
            } else {
                holder.getTitleView().setTypeface(Typeface.DEFAULT);
            }
        }
    }


    /**
     * A size of -1 means unknown and blanks the view. Any other value, including the 0 that
     * bindSong passes, shows the given text.
     */
    private static void setSizeText(ViewHolder holder, long size, String text) {
        if (holder.getSizeView() != null) {
            if (size != -1) {
                holder.getSizeView().setText(text);
            } else {
                holder.getSizeView().setText("");
            }
        }
    }

    /**
     * Writes into the same size view as setSizeText, but without the -1 check, for text that is
     * not a plain size.
     */
    private static void setDetailText(ViewHolder holder, String text) {
        if (holder.getSizeView() != null) {
            holder.getSizeView().setText(text);
        }
    }

    /**
     * A null date shows as an empty string, so stale text from an earlier bind does not remain.
     */
    private static void setDateText(ViewHolder holder, String date) {
        if (holder.getDateView() != null) {
            if(date != null)
                holder.getDateView().setText(date);
            else
                holder.getDateView().setText("");
        }
    }

    private static void setArtistText(ViewHolder holder, String text) {
        if (holder.getArtistView() != null) {
            holder.getArtistView().setText(text);
        }
    }

    private static void setExtraText(ViewHolder holder, String text) {
        if (holder.getExtraView() != null) {
            holder.getExtraView().setText(text);
        }
    }

    /**
     * Generic item: shows title, creation date and size, blanks the artist and extra views, and
     * sets an icon chosen from the item with R.drawable.S as the fallback resource.
     */
    @Override
    public final void bindDescription(DescriptionItem item, ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = "";
        setArtistText(holder, creator);

        String extra = "";
        setExtraText(holder, extra);
        setItemIcon(holder, item, R.drawable.S);
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);
    }

    /**
     * A selected item shows the check view. Any other item hides it with GONE, so it takes no
     * space in the row.
     */
    private void setCheckVisibility(ViewHolder holder, boolean isSelected) {
        if (holder.getCheckView() != null) {
            holder.getCheckView().setVisibility(View.VISIBLE);
            if (isSelected) {
                holder.getCheckView().setVisibility(View.VISIBLE);
            } else {
                holder.getCheckView().setVisibility(View.GONE);
            }
        } else if (holder.getCheckView() != null) {
            if (tabletLayout) {
                holder.getCheckView().setVisibility(View.INVISIBLE);
            } else {
                holder.getCheckView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void bindSong(SongDescriptionItem item, ViewHolder holder, boolean useAOS) {
        String displayedTitle = item.getDisplayedTitle();
        // Example: with the flag on and track "7", the title "Song" becomes "7. Song". A null
        // track leaves the title unchanged.
        if (showTrackNumbers && (item.getTrack() != null)) {
            displayedTitle = item.getTrack()+ ". "+item.getDisplayedTitle();
        }
        setTitle(holder, displayedTitle, false);
        setDateText(holder, item.getAuthor());
        // With a known size, phones show "<size>, <duration>". The size is shown alone when the
        // duration is empty or on any tablet.
        if (item.getSize() != -1) {
            if (TextUtils.isEmpty(item.getLenghtTime()) || tabletLayout) {
                setDetailText(holder, String.format(item.getFormattedSize(converter)));
            } else {
                setDetailText(
                        holder,
                        String.format("%s, %s", item.getFormattedSize(converter),
                                converter.formatDuration(item.getLenghtTime())));
            }
        } else if (!TextUtils.isEmpty(item.getLenghtTime()) && !tabletLayout) {
            // Passes 0 rather than -1 so that setSizeText shows the duration instead of blanking
            // the view.
            setSizeText(holder, 0, converter.formatDuration(item.getLenghtTime()));
        } else {
            setSizeText(holder, 0, "");
        }
        setExtraText(holder, converter.formatDuration(item.getLenghtTime()));
        // On a tablet with a date view, the author is already in the date view, so the artist view
        // is blanked. Otherwise the artist view shows the author, written as "collection - author"
        // when a collection name exists.
        if (tabletLayout && (holder.getDateView() != null)) {
            setArtistText(holder, "");
        } else {
            if (TextUtils.isEmpty(item.getCollectionName())) {
                setArtistText(holder, item.getAuthor());
            } else {
                setArtistText(
                        holder,
                        String.format("%s - %s", item.getCollectionName(),
                                item.getAuthor()));
            }
        }
        // With useAOS the item gets its icon with R.drawable.ap as the fallback resource. Without
        // it, the thumbnail is collapsed.
        if (holder.getThumbnailView() != null) {
            if (useAOS) {
                setItemIcon(holder, item, R.drawable.ap);
            } else {
                resetThumbnail(holder);
            }
        }
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);
        bindContentState(item, holder);
    }

    @Override
    public final void bindMovie(MovieDescriptionItem item, ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = item.getAuthor();
        setArtistText(holder, creator);
        String extra = "";
        setExtraText(holder, extra);

        BitmapDrawable defaultIcon =  getIconDrawable(holder,item,R.drawable.du);
        Drawable thumbnailImage = loadThumbnail(item, holder, iconSize, iconSize, defaultIcon);
        setThumbnailDrawable(holder, thumbnailImage);
        setCheckVisibility(holder, item.isSelected());
        bindCommonState(item, holder);
        bindContentState(item, holder);
    }

    @Override
    public final void bindDocument(DocumentDescriptionItem item, ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String extra = "";
        setArtistText(holder, extra);
        // Tablet rows put the size in the date view (blank when the size is -1), clear the detail
        // text, and move the creation date to the extra view. Phone rows keep the date and size in
        // their own views.
        if (tabletLayout) {
            if (item.getSize() != -1) {
                setDateText(holder, item.getFormattedSize(converter));
            } else {
                setDateText(holder, "");
            }
            setDetailText(holder, "");
            setExtraText(holder, item.getFormattedCreationDate(converter));
        } else {
            setDateText(holder, item.getFormattedCreationDate(converter));
            setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
            setExtraText(holder, "");
        }
        setItemIcon(holder, item, R.drawable.S);
        setCheckVisibility(holder, item.isSelected());
        bindCommonState(item, holder);
        bindContentState(item, holder);
    }

    @Override
    public final void bindPicture(PictureDescriptionItem item, ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        // The detail text combines the size with the pixel dimensions, for example "<size>,
        // 640x480". It is just "640x480" when the size is -1.
        if (item.getSize() != -1) {
            setDetailText(
                    holder,
                    String.format("%s, %dx%d", item.getFormattedSize(converter),
                            item.getWidth(), item.getHeight()));
        } else {
            setDetailText(holder, String.format("%dx%d", item.getWidth(),
                    item.getHeight()));
        }
        String creator = "";
        setArtistText(holder, creator);

        String extra = "";
        setExtraText(holder, extra);
        BitmapDrawable defaultIcon =  getIconDrawable(holder,item,R.drawable.cR);
        Drawable thumbnailImage = loadThumbnail(item, holder, iconSize, iconSize, defaultIcon);
        setThumbnailDrawable(holder, thumbnailImage);
        setCheckVisibility(holder, item.isSelected());
        bindCommonState(item, holder);
        bindContentState(item, holder);
    }

    @Override
    public final void bindSongGroups(SongGroupsDescriptionItem item,
            ViewHolder holder, boolean widthAOS) {
        Bitmap albumArt = null;
        boolean aosResult = false;
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        setDateText(holder, "");
        // Passing -1 makes setSizeText blank the size view.
        setSizeText(holder, -1, "");
        setArtistText(holder, String.format(itemCountFormat, item.getNumberOfElements()));
        setExtraText(holder, "");
        // With widthAOS and a thumbnail view, the album art path decides the image source. An http
        // or https path is looked up in the drawable cache under its generic identifier at
        // albumArtSize. Any other non-empty path is decoded from a local file.
        if (widthAOS) {
            if (holder.getThumbnailView() != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                String albumArtPath = item.getAlbumArtPath(apiConfigManager, false);
                if (!TextUtils.isEmpty(albumArtPath)) {
                    boolean isHttpContent = (albumArtPath.startsWith("http:") || albumArtPath
                            .startsWith("https:"));
                    if (isHttpContent) {
                        String genericIdentifier = getGenericIdentifier(
                                albumArtPath, albumArtPath);
                        Drawable cachedDrawable = loadCachedDrawable(
                                genericIdentifier, holder, albumArtSize, albumArtSize, null);
                        setThumbnailDrawable(holder, cachedDrawable);
                        // A cache miss leaves aosResult false, so the fallback icons below are
                        // still applied.
                        aosResult = (cachedDrawable != null);
                    } else {
                        // BitmapFactory.decodeFile returns null when the file cannot be decoded,
                        // and that null also leads to the fallback icons.
                        albumArt = BitmapFactory.decodeFile(
                                item.getAlbumArtPath(apiConfigManager, false), options);
                    }
                }
                if (!aosResult) {
                    if (albumArt != null) {
                        setThumbnailBitmap(holder, albumArt);
                    } else if ("ALBUMS".equals(item.getTypeOfItem())) {
                        setIconResource(holder, R.drawable.bY);
                    } else {
                        setIconResource(holder, R.drawable.cc);
                    }
                }
            }
        } else if (holder.getThumbnailView() != null) {
            resetThumbnail(holder);
        }
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);
    }

    @Override
    public final void bindVideoCollections(VideoCollectionsDescriptionItem item,
            ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = "";
        setArtistText(holder, creator);
        String extra = "";
        setExtraText(holder, extra);
        setIconResource(holder, R.drawable.W);
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);

        bindGroupItem((GroupDescriptionItem) item, holder);
    }

    @Override
    public final void bindPictureAlbums(PictureAlbumsDescriptionItem item,
            ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = "";
        setArtistText(holder, creator);
        String extra = "";
        setExtraText(holder, extra);
        setIconResource(holder, R.drawable.W);
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);

        bindGroupItem((GroupDescriptionItem) item, holder);
    }

    @Override
    public final void bindGalleryAlbums(GalleryAlbumsDescriptionItem item,
            ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = "";
        setArtistText(holder, creator);
        String extra = "";
        setExtraText(holder, extra);
        setIconResource(holder, R.drawable.W);
        setCheckVisibility(holder, item.isSelected());
        bindCommonState(item, holder);
        bindGroupItem((GroupDescriptionItem) item, holder);
    }

    /**
     * This class accumulates no state between binds, so there is nothing to clear.
     */
    @Override
    public final void clear() {
    }

    /**
     * Time-line items leave the row's views as they are.
     */
    @Override
    public final void bindTimeLine(TimeLineDescriptionItem item,
            ViewHolder holder) {
    }

    @Override
    public final void bindFolder(FolderDescriptionItem item, ViewHolder holder) {
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = "";
        setArtistText(holder, creator);
        String extra = "";
        setExtraText(holder, extra);
        // Mode 1 uses the W icon and always the default typeface, even on tablets where setTitle
        // would keep bold. Other modes use R.drawable.do_ and go through setTitle.
        if (item.getMode() == 1) {
            setIconResource(holder, R.drawable.W);
            String displayedTitle = item.getDisplayedTitle();
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(displayedTitle);
                holder.getTitleView().setTypeface(Typeface.DEFAULT);
            }
        } else {
            setIconResource(holder, R.drawable.do_);
            String displayedTitle = item.getDisplayedTitle();
            setTitle(holder, displayedTitle, false);
        }
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);
    }

    @Override
    public final void bindNotSupported(NotSupportedDescriptionItem item,
            ViewHolder holder) {
        String displayedTitle = item.getDisplayedTitle();
        setTitle(holder, displayedTitle, false);
        String date = item.getFormattedCreationDate(converter);
        setDateText(holder, date);
        setSizeText(holder, item.getSize(), item.getFormattedSize(converter));
        String creator = "";
        setArtistText(holder, creator);
        String extra = "";
        setExtraText(holder, extra);
        setItemIcon(holder, item, R.drawable.S);
        setCheckVisibility(holder, item.isSelected());

        bindCommonState(item, holder);
    }

    @Override
    public final void setSelectionMode(boolean isSelectionMode) {
    }

    @Override
    public final void bindRepository(RepositoryDescriptionItem item,
                                     ViewHolder holder) {
        setDateText(holder, "");
        setArtistText(holder, "");
        setExtraText(holder, "");
        String extension = "";
        setDetailText(holder, extension);
        setIconResource(holder, R.drawable.W);
        setTitle(holder, getRepositoryDisplayName(item.getRepoName()), false);
        bindCommonState(item, holder);
    }
}
