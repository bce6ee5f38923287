/*
 * Feeds the recipient autocomplete from the cloud contacts provider. Filter text becomes a
 * provider query, and each row shows a display name and photo. Converting a row to text records
 * its guid in the fragment's mRecipientGuids. That list is cleared at the start of each query and
 * grows as rows are converted, so a guid's index follows conversion order; the item-click listener
 * reads guids by position.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.ui.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareMetaDataFragment$ContactListAdapter extends CursorAdapter implements Filterable {
    final /* synthetic */ ShareMetaDataFragment fragment;
    private ContentResolver contentResolver;
    LayoutInflater inflater;

    public ShareMetaDataFragment$ContactListAdapter(ShareMetaDataFragment shareMetaDataFragment, Context context, Cursor cursor) {
        // The false argument turns off auto-requery, so the adapter doesn't requery when the
        // cursor's content changes.
        super(context, cursor, false);
        this.fragment = shareMetaDataFragment;
        // Creating an adapter replaces the fragment's guid list with a new empty one, discarding
        // guids gathered by an earlier adapter.
        shareMetaDataFragment.mRecipientGuids = new ArrayList();
        this.contentResolver = context.getContentResolver();
        this.inflater = LayoutInflater.from(context);
    }

    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return this.inflater.inflate(R.layout.share_contact_list_item, viewGroup, false);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.contact_name);
            ImageView imageView = (ImageView) view.findViewById(R.id.contact_photo);
            textView.setText(cursor.getString(cursor.getColumnIndex("display_name")));
            String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
            // Example URL: base "B", wsgid "w1", photo_uri "p.jpg" gives "Bw1/picture/p.jpg". The
            // default avatar shows as a placeholder until the image loads, and fit() scales it to
            // the view. A null photo_uri sets the avatar directly without loading anything.
            if (photoUri != null) {
                this.fragment.mImageLoader.load(this.fragment.mPhotoBaseUrl + cursor.getString(cursor.getColumnIndex("wsgid")) + "/picture/" + cursor.getString(cursor.getColumnIndex("photo_uri"))).placeholder(R.drawable.default_contact_avatar).fit().into(imageView);
            } else {
                imageView.setImageDrawable(this.fragment.getResources().getDrawable(R.drawable.default_contact_avatar));
            }
        }
    }

    public CharSequence convertToString(Cursor cursor) {
        // The contains check keeps each guid once, even when the same row is converted again.
        if (!this.fragment.mRecipientGuids.contains(cursor.getString(cursor.getColumnIndex("guid")))) {
            this.fragment.mRecipientGuids.add(cursor.getString(cursor.getColumnIndex("guid")));
        }
        return cursor.getString(cursor.getColumnIndex("display_name"));
    }

    public Cursor runQueryOnBackgroundThread(CharSequence charSequence) {
        // A null constraint becomes "", so clearing the field still runs a query.
        if (charSequence == null) {
            charSequence = "";
        }
        // Cleared before either query path, including one run by a FilterQueryProvider, so stale
        // guids never line up with new rows.
        this.fragment.mRecipientGuids.clear();
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(charSequence);
        }
        Uri filterUri;
        try {
            // The text is URL-encoded as one path segment; for example, "a b" becomes "a+b".
            filterUri = Uri.withAppendedPath(ContactsCloud.Contacts.CONTENT_FILTER_URI, URLEncoder.encode(charSequence.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
            filterUri = null;
        }
        // No selection or sort order is given, so rows come back in the provider's order with the
        // fragment's PROJECTION columns.
        return this.contentResolver.query(filterUri.buildUpon().appendQueryParameter("SEARCH_REQ_FROM_SHARE", "true").build(), ShareMetaDataFragment.PROJECTION, null, null, null);
    }
}
