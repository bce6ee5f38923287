package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

public class ShareDataEndPointImpl implements com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint {
}
