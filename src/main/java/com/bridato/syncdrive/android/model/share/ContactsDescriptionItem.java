package com.bridato.syncdrive.android.model.share;

public class ContactsDescriptionItem extends com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem {
}
