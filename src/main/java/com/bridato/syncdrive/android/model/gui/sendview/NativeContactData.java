package com.bridato.syncdrive.android.model.gui.sendview;

public class NativeContactData extends ContactData {
}
