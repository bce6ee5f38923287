package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

public class ShareResourceDataEndPointImpl implements com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareResourceDataEndPoint {
}
