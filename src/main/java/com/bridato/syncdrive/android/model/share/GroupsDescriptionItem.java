package com.bridato.syncdrive.android.model.share;

public class GroupsDescriptionItem extends com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem {
}
