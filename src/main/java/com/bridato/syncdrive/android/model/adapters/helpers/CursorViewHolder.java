package com.bridato.syncdrive.android.model.adapters.helpers;

/**
 * The holder of a row in a cursor-paged list (shares and their resources).
 */
public class CursorViewHolder extends ViewHolder {
}
