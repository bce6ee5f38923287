package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

public class UserEndPoint {
}
