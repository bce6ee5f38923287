package com.bridato.syncdrive.android.ui.nab.model;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A kind of content the user can back up ("contacts.sync", "photos.sync", ...): its title and icon,
 * whether it is selected (the setting of the same name), and the size (MB) and item count that the
 * local content scan stored under "size_map" and "count_map" in the ch_prefs preferences.
 */
public class DataClass implements Parcelable {

    public String type;
    public int title;
    public int icon;
    public boolean selected;
    public boolean enabled = true;
    /** The instant photo upload setting of photos.sync; -1 for the other classes. */
    public int instantUpload = -1;
    /** The size counted toward the selection, in MB: maxSize while selected. */
    public int size;
    /** The local content of this class, in MB. */
    public int maxSize;
    public int count;
    /** Estimated minutes of a class that has no item count. */
    public int time;

    public DataClass(String type, int title, int icon, boolean selected) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.selected = selected;
    }

    /** The classes that this configuration offers, with their stored selection and scanned sizes. */
    @SuppressWarnings("unchecked")
    public static DataClass[] getDataClasses(Context context, ApiConfigManager apiConfigManager, NabUtil nabUtil,
            BaInstalledHelper baInstalledHelper, BaseActivityUtils baseActivityUtils,
            AuthenticationStorage authenticationStorage) {
        ContentResolver resolver = context.getContentResolver();
        List<DataClass> list = new ArrayList<DataClass>();
        if (apiConfigManager.isContactsEnabled()) {
            list.add(create(resolver, "contacts.sync", R.string.dc_contacts, R.drawable.dc_contacts, true));
            if (apiConfigManager.isGoogleEndpointEnabled() && !apiConfigManager.hideGoogleEndpoint()) {
                list.add(create(resolver, "google.contacts.sync", R.string.dc_google_contacts, R.drawable.dc_contacts,
                        nabUtil.isGoogleEndPointProvisioned()));
            }
        }
        if (apiConfigManager.isGalleryEnabled()) {
            DataClass photos = create(resolver, "photos.sync", R.string.dc_photos, R.drawable.dc_photos, true);
            Integer instant = SettingsTable.getIntSetting(resolver, "instant.photo.upload");
            photos.instantUpload = instant == null ? 0 : instant;
            list.add(photos);
            list.add(create(resolver, "videos.sync", R.string.dc_videos, R.drawable.dc_videos, true));
        }
        if (apiConfigManager.isMusicEnabled()) {
            list.add(create(resolver, "music.sync", R.string.dc_music, R.drawable.dc_music, false));
        }
        if (apiConfigManager.isDocumentsEnabled()) {
            list.add(create(resolver, "document.sync", R.string.dc_documents, R.drawable.dc_documents, false));
        }
        list.add(create(resolver, "messages.sync", R.string.dc_messages, R.drawable.dc_messages, false));
        if (apiConfigManager.isCallLogsSyncAllowed()) {
            list.add(create(resolver, "calllogs.sync", R.string.dc_calllogs, R.drawable.dc_calllogs, false));
        }

        ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(context.getApplicationContext(), "ch_prefs",
                Context.MODE_PRIVATE);
        HashMap<String, Double> sizeMap = prefs.getObject("size_map", HashMap.class);
        HashMap<String, Double> countMap = prefs.getObject("count_map", HashMap.class);
        for (DataClass dataClass : list) {
            if (sizeMap != null && sizeMap.get(dataClass.type) != null) {
                dataClass.maxSize = (int) Math.ceil(((Number) sizeMap.get(dataClass.type)).doubleValue());
            }
            if (countMap != null && countMap.get(dataClass.type) != null) {
                dataClass.count = ((Number) countMap.get(dataClass.type)).intValue();
            }
            dataClass.size = dataClass.selected ? dataClass.maxSize : 0;
        }
        return list.toArray(new DataClass[list.size()]);
    }

    private static DataClass create(ContentResolver resolver, String type, int title, int icon, boolean byDefault) {
        Integer setting = SettingsTable.getIntSetting(resolver, type);
        return new DataClass(type, title, icon, setting == null ? byDefault : setting.intValue() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(title);
        dest.writeInt(icon);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(instantUpload);
        dest.writeInt(size);
        dest.writeInt(maxSize);
        dest.writeInt(count);
        dest.writeInt(time);
    }

    public static final Parcelable.Creator<DataClass> CREATOR = new Parcelable.Creator<DataClass>() {
        @Override
        public DataClass createFromParcel(Parcel in) {
            DataClass dataClass = new DataClass(in.readString(), in.readInt(), in.readInt(), in.readInt() == 1);
            dataClass.enabled = in.readInt() == 1;
            dataClass.instantUpload = in.readInt();
            dataClass.size = in.readInt();
            dataClass.maxSize = in.readInt();
            dataClass.count = in.readInt();
            dataClass.time = in.readInt();
            return dataClass;
        }

        @Override
        public DataClass[] newArray(int size) {
            return new DataClass[size];
        }
    };
}
