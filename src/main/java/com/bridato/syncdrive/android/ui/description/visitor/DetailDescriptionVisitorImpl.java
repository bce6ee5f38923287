/*
 * Collects label/value rows that describe one item for a detail screen. Each bind method records
 * the item's label as itemId, adds rows keyed by a localized label string, and ends with the
 * shared user and modified-date rows. Rows live in a LinkedHashMap, so getItems returns them in
 * first-insertion order. A label added again keeps its position but takes the newer value.
 * setDisplayMode, setCurrentUser and setModifiedDate only affect rows added after they are called.
 * Nothing here removes rows, so one instance collects the rows of every bind made on it.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.app.Activity;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.cs.dto.User;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.CollectionDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.DocumentDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.FolderDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.MovieDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.NotSupportedDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.PictureDetailDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.detail.SongDetailDescriptionItem;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DetailDescriptionVisitorImpl implements DetailDescriptionVisitor {

    /**
     * Only the value 1 adds the original-date row in addDateRows.
     */
    private int displayMode;

    /**
     * Keyed by the localized label text rather than the resource id. Two ids whose strings match
     * would therefore share one row.
     */
    HashMap<String, IconItem> items = new LinkedHashMap<String, IconItem>();

    /**
     * Set only by the song and movie binds.
     */
    private boolean copyrighted;

    /**
     * When null, addCommonRows adds nothing at all, including no date row.
     */
    private User user;

    /**
     * Shown only when a user is also set.
     */
    private Date modifiedDate;

    private Activity activity;

    /**
     * Label of the most recently bound item, returned by getItemId.
     */
    private String itemId;

    public DetailDescriptionVisitorImpl(Activity activity) {
        this.activity = activity;
    }

    public final void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public final void setCurrentUser(User u) {
        this.user = u;
    }

    public final void setModifiedDate(Date date) {
        this.modifiedDate = date;
    }

    @Override
    public final void visitDefault() {
        // An item of no particular kind adds no rows.
    }

    /**
     * Leaves the collected rows in place.
     */
    @Override
    public final void clear() {
    }

    @Override
    public final void bindSongDetail(ApiConfigManager config, SongDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        this.copyrighted = item.isCopyrighted();
        addItem(R.string.fp, item.getComposer(), -1);
        addItem(R.string.fc, item.getGenre(), -1);
        addItem(R.string.fb, item.getTitle(), -1);
        addItem(R.string.fh, item.getArtist(), -1);
        addItem(R.string.fq, item.getLyricist(), -1);
        addItem(R.string.fi, convertString(config, item.getAlbum()), -1);
        addItem(R.string.fm, formatSize(config, item.getDescriptionItem().getContentType()
                .getSize()), -1);

        addItem(R.string.fg, item.getDescriptionItem().getExtension(), -1);
        addCommonRows(config);
    }

    /**
     * The original-date row appears only in display mode 1, and the expiry row only when isGallery
     * is true. A date that config.isEmptyDate reports as empty shows "-" instead of formatted
     * text.
     */
    private void addDateRows(ApiConfigManager config, Date expiryDate, Date originalDate,
            boolean isGallery) {
        if (this.displayMode == 1) {
            if (!config.isEmptyDate(originalDate)) {
                addItem(R.string.fo, formatDateTime(config, originalDate), -1);
            } else {
                addItem(R.string.fo, "-", -1);
            }
        }
        if (isGallery) {
            if (!config.isEmptyDate(expiryDate)) {
                addItem(R.string.fn, formatDateTime(config, expiryDate), -1);
            } else {
                addItem(R.string.fn, "-", -1);
            }
        }
    }

    @Override
    public final void bindMovieDetail(ApiConfigManager config, MovieDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        this.copyrighted = item.isCopyrighted();
        // The gallery flag comes from a boolean resource, so whether the expiry row appears
        // depends on the resource configuration.
        addDateRows(config, item.getExpiryDate(), item.getDate(),
                activity.getResources().getBoolean(R.bool.au));
        addItem(R.string.fj, item.getDirector(), -1);
        addItem(R.string.ff, convertString(config, item.getSubtitle()), -1);
        addItem(R.string.fm, formatSize(config, item.getDescriptionItem().getContentType().getSize()),
                -1);

        addItem(R.string.fg, item.getDescriptionItem().getExtension(), -1);
        addCommonRows(config);
    }

    @Override
    public final void bindDocumentDetail(ApiConfigManager config, DocumentDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        addItem(R.string.fo, formatDate(config, item.getDate()), -1);
        addItem(R.string.fm,
                formatSize(config, item
                        .getDescriptionItem()
                        .getContentType()
                        .getSize()), -1);

        addItem(R.string.fg, item.getDescriptionItem().getExtension(), -1);
        addCommonRows(config);
    }

    @Override
    public final void bindNotSupportedDetail(ApiConfigManager config,
            NotSupportedDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        addItem(R.string.fo, formatDate(config, item.getDate()), -1);
        addItem(R.string.fm,
                formatSize(config, item.getDescriptionItem().getContentType().getSize()), -1);
        addCommonRows(config);
    }

    @Override
    public final void bindFolderDetail(ApiConfigManager config, FolderDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        addItem(R.string.fe, formatDate(config, item.getDate()), -1);
        addItem(R.string.fd, Integer.toString(item.getCount()), -1);
        addCommonRows(config);
    }

    @Override
    public final void bindPictureDetail(ApiConfigManager config, PictureDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        // Pictures always pass isGallery as true, with getDate used for the expiry row and the
        // taken date for the original-date row.
        addDateRows(config, item.getDate(), item.getTakenDate(), true);
        addItem(R.string.fm,
                formatSize(config, item
                        .getDescriptionItem()
                        .getContentType()
                        .getSize()), -1);
        addItem(R.string.fj, item.getCaption(), -1);
        addItem(R.string.fg, item.getDescriptionItem().getExtension(), -1);

        addCommonRows(config);
    }

    @Override
    public final void bindCollectionDetail(ApiConfigManager config, CollectionDetailDescriptionItem item) {
        this.itemId = item.getLabel();
        // An empty date shows "-" here, whereas the folder bind formats whatever date it gets.
        if (config.isEmptyDate(item.getDate())) {
            addItem(R.string.fe, "-", -1);
        } else {
            addItem(R.string.fe, formatDate(config, item.getDate()), -1);
        }

        addItem(R.string.fd, Integer.toString(item.getCount()), -1);
        addCommonRows(config);
    }

    /**
     * Null or empty values become " - ". For example, a null getComposer() still adds a row
     * showing " - ". Reusing a label replaces the earlier row's value.
     */
    private void addItem(int labelResId, String value, int iconResId) {
        String key = activity.getString(labelResId);
        if (value == null || "".equals(value)) {
            value = " - ";
        }

        IconItem iconItem = new IconItem(key, value, iconResId);
        items.put(key, iconItem);
    }

    /**
     * Builds a new list on every call, in insertion order. Changing the list does not change the
     * map.
     */
    public final ArrayList<IconItem> getItems() {
        ArrayList<IconItem> values = new ArrayList<IconItem>(items.values());
        return values;
    }

    public final String getItemId() {
        return itemId;
    }

    /**
     * Returns the value unchanged when config or its converter is null.
     */
    private static String convertString(ApiConfigManager config, String value) {
        String convertedValue = value;

        if (config != null) {
            Converter converter = config.getConverter();
            if (converter != null) {
                convertedValue = converter.formatDuration(value);
            }
        }

        return convertedValue;
    }

    /**
     * When a converter is present, the text comes from the static Converter.toFileSize, and the
     * instance converter only chooses the branch. Without one, the raw number is shown, for
     * example 2048 becomes "2048".
     */
    private static String formatSize(ApiConfigManager config, long size) {
        String descr = null;
        if (config != null && config.getConverter() != null) {
            descr = Converter.toFileSize(size).toString();
        } else {
            descr = String.valueOf(size);
        }
        return descr;
    }

    /**
     * Returns an empty string when there is no converter, and addItem then shows it as " - ".
     */
    private static String formatDate(ApiConfigManager config, Date date) {
        String descr = "";
        if (config != null && config.getConverter() != null) {
            descr = config.getConverter().formatDate(date);
        }
        return descr;
    }

    /**
     * Returns an empty string when there is no converter, and addItem then shows it as " - ".
     */
    private static String formatDateTime(ApiConfigManager config, Date date) {
        String descr = "";
        if (config != null && config.getConverter() != null) {
            descr = config.getConverter().formatDateTime(date);
        }
        return descr;
    }

    /**
     * Adds the user row, the only row with an icon, and then the modified-date row. When the
     * converter is missing, the date text is empty, which addItem turns into " - ".
     */
    private void addCommonRows(ApiConfigManager config) {
        if (this.user != null) {

            addItem(R.string.fl, this.user.getDisplayedName(activity.getString(R.string.dg),
                    activity.getString(R.string.da)), R.drawable.x);
            if (this.modifiedDate != null) {
                addItem(R.string.fk, config != null && config.getConverter() != null
                        ? Converter.formatShortDate(this.modifiedDate) : "", -1);
            }
        }
    }
}
