package com.bridato.syncdrive.android.model.adapters.helpers;

/**
 * The holder of a shared file's row or grid cell.
 */
public class ResourceViewHolder extends CursorViewHolder {
}
