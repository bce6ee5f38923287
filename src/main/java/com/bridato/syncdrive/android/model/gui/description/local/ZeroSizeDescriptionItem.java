package com.bridato.syncdrive.android.model.gui.description.local;

public class ZeroSizeDescriptionItem extends com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem {
}
