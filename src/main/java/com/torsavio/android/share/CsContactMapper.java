package com.torsavio.android.share;

/**
 * Maps the rows of a shared contact (cloud contacts data rows) to sync fields; used with
 * DataMappingUtils while the rows of one contact are read.
 */
public class CsContactMapper {
}
