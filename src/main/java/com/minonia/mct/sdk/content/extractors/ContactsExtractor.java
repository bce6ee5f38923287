package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.minonia.mct.sdk.interfaces.ExtractionProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;

/**
 * Counts the phone's contacts, which travel as one category.
 */
public class ContactsExtractor {
    private final Context context;
    private int count;

    public ContactsExtractor(Context context) {
        this.context = context;
    }

    public final void extract(ExtractionProgress progress) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID }, null, null, null);
        count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        progress.onProgress(new ProgressInfo(count, count));
        progress.onComplete();
    }

    public final int getCount() {
        return count;
    }
}
