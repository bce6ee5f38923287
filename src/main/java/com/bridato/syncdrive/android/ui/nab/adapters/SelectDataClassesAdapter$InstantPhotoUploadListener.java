package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.CompoundButton;

import com.bridato.syncdrive.android.ui.nab.model.DataClass;

/** The instant upload switch of the photos row: keeps its state on the photos data class. */
class SelectDataClassesAdapter$InstantPhotoUploadListener implements CompoundButton.OnCheckedChangeListener {

    private final SelectDataClassesAdapter adapter;

    SelectDataClassesAdapter$InstantPhotoUploadListener(SelectDataClassesAdapter adapter, byte unused) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (DataClass dataClass : adapter.data) {
            if ("photos.sync".equals(dataClass.type)) {
                dataClass.instantUpload = isChecked ? 1 : 0;
            }
        }
    }
}
