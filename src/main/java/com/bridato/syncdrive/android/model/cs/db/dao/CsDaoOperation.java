package com.bridato.syncdrive.android.model.cs.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.cs.model.Member;
import com.bridato.lcc.cs.model.Share;
import com.bridato.syncdrive.android.model.cs.dto.CsDtoBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The local cache of shares, per direction (inbound, outbound). Shares are kept as the service
 * sent them; markAllDirty flags a direction before a reload, insertShare clears the flag of each
 * share that came back, and queries skip dirty shares. Lists are newest first.
 */
@Singleton
public class CsDaoOperation {

    private static final String TAG = "CsDaoOperation";
    private static final String TABLE = "shares";

    private final Log log;
    private final CsDtoBuilder dtoBuilder;
    private final SQLiteOpenHelper helper;

    @Inject
    public CsDaoOperation(Context context, Log log, CsDtoBuilder dtoBuilder) {
        this.log = log;
        this.dtoBuilder = dtoBuilder;
        this.helper = new SQLiteOpenHelper(context, "cs_shares.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT NOT NULL, direction TEXT NOT NULL, "
                        + "last_modified INTEGER, viewed INTEGER, dirty INTEGER, body TEXT, "
                        + "PRIMARY KEY (uid, direction))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    public synchronized void insertShare(String direction, Share share) {
        ContentValues values = new ContentValues();
        values.put("uid", share.getId());
        values.put("direction", storedDirection(direction));
        values.put("last_modified", share.getLastModified());
        values.put("viewed", share.isViewed() ? 1 : 0);
        values.put("dirty", 0);
        values.put("body", share.toJson());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void markAllDirty(String direction) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        helper.getWritableDatabase().update(TABLE, values, "direction = ?", new String[]{storedDirection(direction)});
    }

    public synchronized void deleteShare(String shareId, String direction) {
        helper.getWritableDatabase().delete(TABLE, "uid = ? AND direction = ?", new String[]{shareId, storedDirection(direction)});
    }

    /** Takes the members with these e-mail addresses out of the cached share. */
    public synchronized void deleteMembers(String shareId, String[] emails) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"direction", "body"}, "uid = ?", new String[]{shareId},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                Share share = LCCObject.fromJson(cursor.getString(1), Share.class);
                for (Iterator<Member> it = share.getMembers().iterator(); it.hasNext(); ) {
                    Member member = it.next();
                    for (String email : emails) {
                        if (email != null && email.equalsIgnoreCase(member.getEmail())) {
                            it.remove();
                            break;
                        }
                    }
                }
                ContentValues values = new ContentValues();
                values.put("body", share.toJson());
                db.update(TABLE, values, "uid = ? AND direction = ?", new String[]{shareId, cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The clean shares of the direction modified between since and until. Moving towards the
     * top, the shares just newer than since are taken; else those just older than until. A
     * prevUid skips the shares up to and including that one; a filterUid keeps only that share.
     * Either way the list comes back newest first.
     */
    public synchronized List<ShareDescriptionItem> queryShares(String direction, Date until, Date since,
            Integer maxCount, boolean movingTowardsTop, String prevUid, String filterUid) {
        StringBuilder selection = new StringBuilder("direction = ? AND dirty = 0 AND last_modified >= ? AND last_modified <= ?");
        List<String> args = new ArrayList<String>();
        args.add(storedDirection(direction));
        args.add(String.valueOf(since.getTime()));
        args.add(String.valueOf(until.getTime()));
        if ("unviewed".equals(direction)) {
            selection.append(" AND viewed = 0");
        }
        if (filterUid != null) {
            selection.append(" AND uid = ?");
            args.add(filterUid);
        }
        String order = movingTowardsTop ? "last_modified ASC, uid DESC" : "last_modified DESC, uid ASC";
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"uid", "body"}, selection.toString(),
                args.toArray(new String[args.size()]), null, null, order);
        List<ShareDescriptionItem> result = new ArrayList<ShareDescriptionItem>();
        try {
            boolean skipping = prevUid != null && containsUid(cursor, prevUid);
            cursor.moveToPosition(-1);
            while (cursor.moveToNext() && (maxCount == null || result.size() < maxCount)) {
                if (skipping) {
                    skipping = !prevUid.equals(cursor.getString(0));
                    continue;
                }
                ShareDescriptionItem item = dtoBuilder.buildShareDescriptionItem(
                        LCCObject.fromJson(cursor.getString(1), Share.class));
                item.setDirection(storedDirection(direction));
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        if (movingTowardsTop) {
            Collections.reverse(result);
        }
        log.debug(TAG, "queryShares(%s) -> %d", direction, result.size());
        return result;
    }

    private static boolean containsUid(Cursor cursor, String uid) {
        while (cursor.moveToNext()) {
            if (uid.equals(cursor.getString(0))) {
                return true;
            }
        }
        return false;
    }

    /** Unviewed shares are inbound shares. */
    private static String storedDirection(String direction) {
        return "unviewed".equals(direction) ? "inbound" : direction;
    }
}
