package com.bridato.syncdrive.android.model.nab.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.AccountSummaryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * What the sign-up flow and the settings know of the account: its lcid, whether it must be
 * provisioned again, its storage plans and the current plan, the email, the selected size and which
 * data the phone holds. Kept in "ch_prefs" (ComplexPreferences) and handed between screens.
 */
public class SignUpObject implements Parcelable {

    public String lcid;
    public boolean needProvision;
    public String featureCode;
    public List<Feature> features = new ArrayList<Feature>();
    public String email;
    public long sizeSelected;
    public boolean hasContacts;
    public boolean hasCalls;

    public SignUpObject() {
    }

    public SignUpObject(String lcid, boolean needProvision, String featureCode, List<Feature> features) {
        this.lcid = lcid;
        this.needProvision = needProvision;
        this.featureCode = featureCode;
        if (features != null) {
            this.features = features;
        }
    }

    /** Builds the object from the extras of a getAccountSummary result. */
    public static SignUpObject parseSignUpGetAccountSummaryResponse(Context context, Map<String, Object> summary) {
        List<Feature> features = new ArrayList<Feature>();
        Object available = summary.get("available_feature_codes");
        if (available instanceof Hashtable) {
            AccountSummaryUtils.addFeatures(features, (Hashtable) available);
        }
        String lcid = summary.get("lcid") instanceof String ? (String) summary.get("lcid")
                : context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).getString("lcid", null);
        Object needProvision = summary.get("needProvision");
        SignUpObject signUpObject = new SignUpObject(lcid,
                needProvision != null && Boolean.parseBoolean(String.valueOf(needProvision)),
                AccountSummaryUtils.getCurrentFeatureCode(summary), features);
        if (summary.get("email") instanceof String && !TextUtils.isEmpty((String) summary.get("email"))) {
            signUpObject.email = (String) summary.get("email");
        }
        return signUpObject;
    }

    /** The plan of the current feature code, or null. */
    public Feature getExistingFeature() {
        if (featureCode == null || features == null) {
            return null;
        }
        for (Feature feature : features) {
            if (featureCode.equals(feature.featureCode)) {
                return feature;
            }
        }
        return null;
    }

    /** The plans by growing quota. */
    public List<Feature> getSortedFeatures() {
        List<Feature> sorted = new ArrayList<Feature>(features == null ? new ArrayList<Feature>() : features);
        Collections.sort(sorted, new Comparator<Feature>() {
            @Override
            public int compare(Feature a, Feature b) {
                return a.quota < b.quota ? -1 : (a.quota == b.quota ? 0 : 1);
            }
        });
        return sorted;
    }

    /** The smallest plan whose quota (MB) holds the given size (MB), or null when none does. */
    public Feature getNextAvailableFeature(int sizeMb) {
        for (Feature feature : getSortedFeatures()) {
            if (feature.quota >= sizeMb) {
                return feature;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(lcid);
        out.writeInt(needProvision ? 1 : 0);
        out.writeString(featureCode);
        out.writeSerializable(new ArrayList<Feature>(features == null ? new ArrayList<Feature>() : features));
        out.writeString(email);
        out.writeLong(sizeSelected);
        out.writeInt(hasContacts ? 1 : 0);
        out.writeInt(hasCalls ? 1 : 0);
    }

    public static final Parcelable.Creator<SignUpObject> CREATOR = new Parcelable.Creator<SignUpObject>() {
        @SuppressWarnings("unchecked")
        @Override
        public SignUpObject createFromParcel(Parcel in) {
            SignUpObject object = new SignUpObject();
            object.lcid = in.readString();
            object.needProvision = in.readInt() != 0;
            object.featureCode = in.readString();
            object.features = (List<Feature>) in.readSerializable();
            object.email = in.readString();
            object.sizeSelected = in.readLong();
            object.hasContacts = in.readInt() != 0;
            object.hasCalls = in.readInt() != 0;
            return object;
        }

        @Override
        public SignUpObject[] newArray(int size) {
            return new SignUpObject[size];
        }
    };
}
