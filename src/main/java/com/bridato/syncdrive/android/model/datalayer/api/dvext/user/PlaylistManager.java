package com.bridato.syncdrive.android.model.datalayer.api.dvext.user;

import android.net.Uri;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Albums and playlists of the cloud file store as the thumbnails name them:
 * "playlist://picture/NAME" (a picture album), "playlist://video/NAME" (a video collection),
 * "gallery://picture/NAME" (a gallery album).
 */
public class PlaylistManager {

    private final DvClient client;

    @Inject
    public PlaylistManager(DvClient client) {
        this.client = client;
    }

    /** The content token of the first item of the album or playlist that the uri names; null when it is empty. */
    public String getFirstItemToken(String uri) throws ModelException {
        Uri parsed = Uri.parse(uri);
        String kind = parsed.getHost();
        String view;
        if ("gallery".equals(parsed.getScheme())) {
            view = "galleryOfAlbum";
        } else if ("video".equals(kind)) {
            view = "moviesOfCollection";
        } else {
            view = "picturesOfAlbum";
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("view", view);
        params.put("collection", parsed.getLastPathSegment());
        params.put("start", "1");
        params.put("end", "1");
        JSONArray items = client.getJson("items", params).optJSONArray("items");
        JSONObject first = items == null ? null : items.optJSONObject(0);
        return first == null ? null : first.optString("contentToken", null);
    }
}
