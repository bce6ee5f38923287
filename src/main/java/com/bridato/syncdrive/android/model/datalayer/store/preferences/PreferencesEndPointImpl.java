package com.bridato.syncdrive.android.model.datalayer.store.preferences;

public class PreferencesEndPointImpl extends PreferencesEndPoint {
}
