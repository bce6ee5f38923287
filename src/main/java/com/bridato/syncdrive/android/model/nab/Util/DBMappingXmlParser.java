package com.bridato.syncdrive.android.model.nab.Util;

import javax.inject.Inject;

/**
 * Reads the contacts database column mapping for a transfer.
 */
public class DBMappingXmlParser {
    @Inject
    public DBMappingXmlParser() {
    }
}
