/*
 * Empty operation typed to take a Folder, produce a List of DescriptionItem and yield a Folder.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.minonia.mct.sdk.transfer.Folder;

import java.util.List;

public class GetFolderCloudOperation extends CloudOperation<Folder, List<DescriptionItem>, Folder>{
}
