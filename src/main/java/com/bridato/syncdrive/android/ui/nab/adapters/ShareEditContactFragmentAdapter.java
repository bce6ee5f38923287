package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.model.share.ContactsDescriptionItem;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.UrlUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the contacts in contactToEdit, which may hold ContactsDescriptionItem or ContactData
 * entries, and tracks highlighted rows by position. Items live in contactToEdit, not in
 * ArrayAdapter's own list, so getCount and remove work on that list.
 */
public class ShareEditContactFragmentAdapter extends ArrayAdapter<DescriptionItem> {

    private List<Object> contactToEdit;
    private SparseBooleanArray mSelectedItemsIds;
    private LayoutInflater mInflater;
    private static Picasso sharedPicasso;
    private Picasso picasso;
    private String baseContactPictureUrl;

    private Converter mConverter;

    public ShareEditContactFragmentAdapter(final Context context,
                                           final int resource,
                                           final List<Object> contactToEdit,
                                           final Converter converter) {

        super(context, resource);
        this.contactToEdit = contactToEdit;
        this.mConverter = converter;
        this.mInflater = LayoutInflater.from(context);

        SharedPreferences prefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        String phoneNumber = prefs.getString("phoneNumber", null);

        synchronized (ShareEditContactFragmentAdapter.class) {
            if (sharedPicasso == null) {
                Context appContext = context.getApplicationContext();
                Picasso.Builder builder = new Picasso.Builder(appContext);
                builder.downloader(new WSGHttpImageDownloader(appContext));
                sharedPicasso = builder.build();
            }
            this.picasso = sharedPicasso;
        }

        String wsgUrl = SettingsTable.getStringSetting(context.getContentResolver(), "wsg.url");
        wsgUrl = UrlUtil.normalizeUrl(wsgUrl + "/");
        wsgUrl += "/wsg/public/nab/v1/";

        // Picture URLs are this base plus the contact's WSG id, "/picture/" and its picture URI.
        baseContactPictureUrl = wsgUrl + phoneNumber + "/ab/contacts/";

        /*
         SparseBooleanArray stores integer-boolean pairs. It is
         generally more memory-efficient than using a HashMap<Integer, Boolean>
         for the same purpose. The agreed-upon pairs are, in our case,
         positions and status (selected or not) of list items.
        */
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public View getView(final int position,
                        final View row,
                        final ViewGroup parent) {

        View rowView = row;

        if (row == null) {
            rowView = mInflater.inflate(R.layout.share_edit_contact_item, parent, false);
        }

        TextView contactName = (TextView) rowView.findViewById(R.id.contact_name);
        ImageView contactPic = (ImageView) rowView.findViewById(R.id.contact_picture);

        // Both item types fill the same views. Each branch sets the picture and favourite
        // visibility explicitly because rows are recycled.
        if (contactToEdit.get(position) instanceof ContactsDescriptionItem) {
            ImageView favorite = (ImageView) rowView.findViewById(R.id.favorite_icon);
            ContactsDescriptionItem dItem = (ContactsDescriptionItem) contactToEdit.get(position);
            contactName.setText(dItem.getName());
            // A null or empty picture URI shows the default picture without a network load.
            if (dItem.getPictureUri() != null && dItem.getPictureUri().length() > 0) {

                picasso.load(baseContactPictureUrl + dItem.getWsgId() + "/picture/" + dItem.getPictureUri())
                    .placeholder(R.drawable.default_contact_picture)
                    .fit()
                    .into(contactPic);
            } else {
                contactPic.setImageResource(R.drawable.default_contact_picture);
            }
            favorite.setImageResource(R.drawable.favorite_star);
            // Any non-zero getIsFavorite value counts as a favourite. INVISIBLE keeps the icon's
            // space in the layout.
            if (dItem.getIsFavorite() != 0) {
                favorite.setVisibility(View.VISIBLE);
            } else {
                favorite.setVisibility(View.INVISIBLE);
            }

        } else if (contactToEdit.get(position) instanceof ContactData) {
            TextView mFavoriteIndicator = (TextView) rowView.findViewById(R.id.favorite_indicator);
            ContactData dataContact = (ContactData) contactToEdit.get(position);
            contactName.setText(dataContact.getName());
            if (dataContact.getPictureUri() != null && dataContact.getPictureUri().length() > 0) {
                picasso.load(baseContactPictureUrl + dataContact.getWsgId() + "/picture/" + dataContact.getPictureUri())
                    .placeholder(R.drawable.default_contact_picture)
                    .fit()
                    .into(contactPic);
            } else {
                contactPic.setImageResource(R.drawable.default_contact_picture);
            }
            if (dataContact.isFavorite()) {
                mFavoriteIndicator.setVisibility(View.VISIBLE);
            } else {
                mFavoriteIndicator.setVisibility(View.INVISIBLE);
            }
        }

        /*
         * set the background colour of the row according to its selection state
         */
        int bgColor = rowView.getDrawingCacheBackgroundColor();
        // Unselected rows fall back to the view's drawing-cache background colour, so a recycled
        // row loses any earlier highlight.
        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(rowView.getContext().getResources().getColor(R.color.selected_item_background));
        } else {
            rowView.setBackgroundColor(bgColor);
        }

        return rowView;
    }

    @Override
    public int getCount() {

        return contactToEdit.size();
    }

    /**
     * Remove the selection from list item*
     */
    public void removeSelection() {
        // Replaces the array rather than clearing it. A SparseBooleanArray previously returned by
        // getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void remove(final int position) {
        if (contactToEdit != null) {
            // Selection keys are not shifted here. Selections after the removed position stay on
            // their old indices.
            contactToEdit.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the selection of the item. For example, a call to this function toggles the item in the listView by making it highlighted.
     * A subsequent call of this function will again make the item unhighlighted. This selection will be saved to mSelectedItemIds.
     *
     * @param position The position of the item that needs to be highlighted.
     */
    public void toggleSelection(final int position) {
        // A position that is not stored reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Helper method. Needed to
     * - Select an item that needs to be selected but as well track it in mSelectedItemIds. Passing false as a param unselects it
     * and stops tracking it.
     *
     * @param position The position of the item to selected/ unselected.
     * @param value    its value as selected: true or false.
     */
    public void selectView(final int position, final boolean value) {

        // Unselected positions are deleted instead of stored as false, so getSelectedCount can use
        // size().
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selection of the items in the listView as a mapping of pairs (int, boolean) which is an object of
     * SparseBooleanArray type and it has private fields mKeys (array for integers) & mValues (array for boolean values each being in a respective order
     * to its corresponding pair of integer of the same index)
     *
     * @return SparseBooleanArray
     */
    public SparseBooleanArray getSelectedIds() {

        // Returns the live array, not a copy. Later selectView calls change it until
        // removeSelection replaces it.
        return mSelectedItemsIds;
    }

    /*
     *Returns the amount of selected items.
     */
    public int getSelectedCount() {

        return mSelectedItemsIds.size();
    }
}
