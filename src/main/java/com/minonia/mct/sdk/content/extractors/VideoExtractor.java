package com.minonia.mct.sdk.content.extractors;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minonia.mct.sdk.interfaces.ExtractionProgress;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's video files from the media store, newest first.
 */
public class VideoExtractor {
    private final Context context;

    public VideoExtractor(Context context) {
        this.context = context;
    }

    public final List<File> extract(ExtractionProgress progress) {
        List<File> files = new ArrayList<File>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_data" }, null, null, "date_modified DESC");
        if (cursor != null) {
            try {
                int total = cursor.getCount();
                while (cursor.moveToNext()) {
                    files.add(new File(cursor.getString(0)));
                    progress.onProgress(new ProgressInfo(files.size(), total));
                }
            } finally {
                cursor.close();
            }
        }
        progress.onComplete();
        return files;
    }
}
