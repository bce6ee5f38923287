package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The documents on the phone, as MediaStore lists them, loaded once and kept until cleared.
 */
@Singleton
public class LocalDocumentsHandler {

    private static final String TAG = "LocalDocumentsHandler";

    private final Context context;
    private final LocalDescriptionFactory factory;
    private final Log log;
    private final List<DescriptionItem> documents = new ArrayList<DescriptionItem>();
    private boolean loaded;

    @Inject
    public LocalDocumentsHandler(Context context, LocalDescriptionFactory factory, Log log) {
        this.context = context;
        this.factory = factory;
        this.log = log;
    }

    /** Loads the documents unless they are loaded already; reload loads them again. */
    public synchronized List<DescriptionItem> loadDocuments(boolean reload) {
        if (loaded && !reload) {
            return new ArrayList<DescriptionItem>(documents);
        }
        documents.clear();
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem("DOCUMENT");
        Cursor cursor = null;
        try {
            cursor = factory.query(context, query);
            while (cursor != null && cursor.moveToNext()) {
                DescriptionItem item = factory.createDescriptionItem(cursor, query, context, false);
                if (item != null) {
                    documents.add(item);
                }
            }
            loaded = true;
        } catch (ModelException e) {
            log.warn(TAG, "loadDocuments: %s", e.getMessage());
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
        return new ArrayList<DescriptionItem>(documents);
    }

    public synchronized void clearDocuments() {
        documents.clear();
        loaded = false;
    }
}
