package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

public interface ShareDataEndPoint {
}
