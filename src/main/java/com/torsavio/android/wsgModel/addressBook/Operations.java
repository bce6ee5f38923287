package com.torsavio.android.wsgModel.addressBook;

/**
 * The kinds of change of an address book page: contacts added, modified or deleted.
 */
public enum Operations {
    ADDS, MODS, DELS
}
