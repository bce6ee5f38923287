package com.bridato.syncdrive.android.ui.adapters;

/**
 * A list that holds pages: says how many it holds and frees the ones it can spare, so the lists
 * of the app together stay within the page limit.
 */
interface OnDescriptionContainerListener {

    int freeExcessContainers();

    int getContainerCount();
}
