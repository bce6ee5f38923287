package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.nab.model.Feature;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the storage plans of a getAccountSummary result. "available_feature_codes" maps each feature
 * code to a vector of [isDefault, name, quota MB, charge, charge frequency]; "existing_feature_code"
 * names the current plan.
 */
public final class AccountSummaryUtils {

    private AccountSummaryUtils() {
    }

    public static void addFeatures(List<Feature> features, Hashtable codes) {
        if (codes == null) {
            return;
        }
        for (Object entryObject : codes.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            Vector values = (Vector) entry.getValue();
            features.add(new Feature((String) values.get(1), (String) entry.getKey(),
                    Integer.parseInt(String.valueOf(values.get(2)).trim()), (String) values.get(3),
                    (String) values.get(4), Boolean.parseBoolean(String.valueOf(values.get(0)))));
        }
    }

    public static void addAvailableFeatures(List<Feature> features, Hashtable<String, Object> codes) {
        addFeatures(features, codes);
    }

    public static String getExistingFeatureCode(Map summary) {
        Object code = summary.get("existing_feature_code");
        return code == null ? null : String.valueOf(code);
    }

    /** The code of the default plan, or null. */
    public static String getDefaultFeatureCode(List<Feature> features) {
        for (Feature feature : features) {
            if (feature.isDefault) {
                return feature.featureCode;
            }
        }
        return null;
    }

    /** The code if a plan has it, else the code of the smallest plan (null when there is none). */
    public static String findFeatureCode(List<Feature> features, String code) {
        Feature smallest = null;
        for (Feature feature : features) {
            if (code != null && code.equals(feature.featureCode)) {
                return code;
            }
            if (smallest == null || feature.quota < smallest.quota) {
                smallest = feature;
            }
        }
        return smallest == null ? null : smallest.featureCode;
    }

    /** The current plan: the existing one, else the default, else the smallest. */
    public static String getCurrentFeatureCode(Map<String, Object> summary) {
        if (summary.containsKey("existing_feature_code")) {
            return getExistingFeatureCode(summary);
        }
        List<Feature> features = new java.util.ArrayList<Feature>();
        Object available = summary.get("available_feature_codes");
        if (available instanceof Hashtable) {
            addFeatures(features, (Hashtable) available);
        }
        String code = getDefaultFeatureCode(features);
        return code != null ? code : findFeatureCode(features, null);
    }
}
