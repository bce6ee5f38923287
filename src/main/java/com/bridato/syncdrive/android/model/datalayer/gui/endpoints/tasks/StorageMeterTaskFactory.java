package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

public class StorageMeterTaskFactory {
}
