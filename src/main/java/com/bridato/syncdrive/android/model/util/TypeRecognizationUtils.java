package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

/**
 * Tells a media file's type from its extension (or, for an item, its mime type first).
 */
public class TypeRecognizationUtils {

    static final Set<String> PICTURES = new HashSet<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp",
            "heic"));
    static final Set<String> VIDEOS = new HashSet<String>(Arrays.asList("mp4", "3gp", "3g2", "mkv", "webm", "avi",
            "mov", "m4v", "wmv"));
    static final Set<String> AUDIO = new HashSet<String>(Arrays.asList("mp3", "m4a", "aac", "ogg", "wav", "flac",
            "amr", "wma", "mid"));

    @Inject
    public TypeRecognizationUtils() {
    }

    /** The type of the extension, or null when it is no picture, video or song. */
    public MediaType getMediaTypeForExtension(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension.toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        if (PICTURES.contains(ext)) {
            return MediaType.PICTURE;
        }
        if (VIDEOS.contains(ext)) {
            return MediaType.VIDEO;
        }
        if (AUDIO.contains(ext)) {
            return MediaType.AUDIO;
        }
        return null;
    }

    public static MediaType getMediaType(DescriptionItem item) {
        String mime = item.getMimeType();
        if (mime != null) {
            if (mime.startsWith("image/")) {
                return MediaType.PICTURE;
            }
            if (mime.startsWith("video/")) {
                return MediaType.VIDEO;
            }
            if (mime.startsWith("audio/")) {
                return MediaType.AUDIO;
            }
        }
        return new TypeRecognizationUtils().getMediaTypeForExtension(item.getExtension());
    }
}
