/*
 * Defines the calls an extension answers for ListIAdditionalPIM: lifecycle, load and save steps,
 * field queries, typed value access and batch start and end. getFieldId is the key the list
 * compares with requested field numbers. No method takes arguments.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

public interface IAdditionalPIM {

    void initialize();

    void release();

    int getFieldId();

    int getSupportedFieldsCount();

    boolean isSupported();

    void initFields();

    int getFieldPosition();

    int getValuesCount();

    void load();

    void loadContactData();

    void saveContactData();

    void save();

    int getFieldDataType();

    int getAttributes();

    int getFieldAttributes();

    boolean hasAttributes();

    long getDate();

    void setDate();

    String[] getStringArray();

    void setStringArray();

    String getString();

    void setString();

    void setItem();

    void batchModeStart();

    void batchModeEnd();
}
