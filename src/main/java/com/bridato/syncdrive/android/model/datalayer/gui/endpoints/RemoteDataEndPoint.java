package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

public class RemoteDataEndPoint implements DataEndPoint {
}
