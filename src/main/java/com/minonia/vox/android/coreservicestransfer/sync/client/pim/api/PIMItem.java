package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

/**
 * An item in a PIM list.
 *
 */
public interface PIMItem {

    /**
     * Returns the PIMList the item belongs to.
     *
     * @return A PIMList.
     */
    PIMList getList();


    /**
     * Gets the field count of the item.
     *
     * @return The field count.
     */
    int getFieldCount();


    /**
     * Determines whether a field has been set.
     *
     * @param a_Field The field to check for.
     * @return <code>true</code> if the field has been set.
     */
    boolean hasField(int a_Field);

    /**
     * Unlike getIntFieldAt and getStringField, this getter takes no index, so it reads only one
     * value per field.
     */
    long getLongField(int a_Field);

    /**
     * Writes a long at a_Index within the field. The getter above has no index, so values at other
     * indexes cannot be read back through it.
     */
    void setLongField(int a_Field, int a_Index, long a_Value);

    /**
     * Reads the string at a_Index within the field. setStringField writes with the same field and
     * index pair.
     */
    String getStringField(int a_Field, int a_Index);

    /**
     * Returns a whole string array stored at a_Index of the field, rather than a single string.
     */
    String[] getStringArrayField(int a_Field, int a_Index);

    /**
     * Stores a whole string array at a_Index. getStringArrayField reads it back with the same
     * field and index pair.
     */
    void setStringArrayField(int a_Field, int a_Index, String[] a_Value);
    /**
     * Gets the binary value for the given field.
     *
     * @param a_Field The field to get the binary value for.
     * @return The byte array value for this field.
     */
    byte[] getBinaryField(int a_Field);

    /**
     * Sets a byte array value for the given field.
     *
     * @param a_Field The field to set the byte array value for.
     * @param a_Value The value to set.
     */
    void setBinaryField(int a_Field, byte a_Value[]);

    /**
     * Gets the integer value for the given field.
     *
     * @param a_Field The field to get the integer value for.
     * @return The integer value for this field.
     */
    int getIntField(int a_Field);

    /**
     * Gets the integer value for an index within the given field.
     *
     * @param a_Field The field to get the integer value for.
     * @param a_Index The index within this field.
     * @return The integer value for this field.
     */
    int getIntFieldAt(int a_Field, int a_Index);


    /**
     * Sets an integer value for the given field.
     *
     * @param a_Field The field to set the integer value for.
     * @param a_Index The index of the value within the specified field.
     * @param a_Value The value to set.
     */
    void setIntField(int a_Field, int a_Index, int a_Value);

    /**
     * Sets a string value for the given field.
     *
     * @param a_Field The field to set the string value for.
     * @param a_Index The index of the value within the specified field.
     * @param a_Value The value to set.
     */
    void setStringField(int a_Field, int a_Index, String a_Value);

    /**
     * Sets the boolean attribute for the field.
     *
     * @param a_Field The field the set the boolean value for.
     * @param a_Value The boolean value itself.
     */
    void setBooleanAttribute(int a_Field, boolean a_Value);

    /**
     * Sets a boolean value for the given field.
     *
     * @param a_Field The field to set the boolean value for.
     * @param a_Index The index of the value within the specified field.
     * @param a_Value The value to set.
     */
    void setBooleanField(int a_Field, int a_Index,  boolean a_Value);


    /**
     * Gets the field ids of the item.
     *
     * @return The field ids.
     */
    int[] getFieldIds();

    /**
     * Apply the fields to the item.
     *
     * @param aFields set of fields with data
     * @param mergeExisting to merge items or not
     */
    void applyFields(IFields aFields, boolean mergeExisting) throws PIMException;

    /**
     * remove field
     * @param field field id
     */
    void removeField(int field);
    /**
     * set field value
     * @param field field id
     * @param defaultIndex value index
     * @param utcCal value
     */
    void setStringFieldValue(int field, int defaultIndex, String utcCal);

    /**
     * @return the id of the item
     */
    String getId();
}
