/*
 * Declares a codec that converts between encoded bytes and vectors of database fields, can cap
 * encoded output at a maximum size, and turns database field descriptions into supported-field
 * descriptions.
 */
package com.torsavio.syncml.sdk.datacodecs;

import com.torsavio.syncml.sdk.database.DatabaseField;

import java.util.Vector;

public interface ContentCodec {
    Vector parseStrings(String first, String second) throws ContentCodecException;

    Vector<DatabaseField> decode(byte[] data) throws ContentCodecException;

    void setVersion(int version) throws ContentCodecException;

    byte[] encode(Vector dataList) throws ContentCodecException;

    byte[] encodeLimited(Vector dataList, int maxSize);

    Vector toSupportedFields(Vector fields) throws ContentCodecException;
}
