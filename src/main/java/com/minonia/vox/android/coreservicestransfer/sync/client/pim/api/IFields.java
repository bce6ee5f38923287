package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

/**
 * Read-only view of field support with no setters. Field ids are plain ints, and a_Index addresses
 * one value within a multi-valued field.
 */
public interface IFields {
    /**
     * Determines whether the specified field is currently supported or not.
     *
     * @param a_Field The field to check for.
     * @param a_Index The index within the field.
     * @return <code>true</code> If the field is currently supported.
     */
    boolean isSupported(int a_Field, int a_Index);

    /**
     * Gets a list of supported components which can be associated with the
     * specified field.
     *
     * @param a_Field The field id.
     * @return An array of supported components for the specified field.
     */
    boolean[] getSupportedComponents(int a_Field);

    /**
     * Determines whether the field takes attributes or not.
     *
     * @param a_Field The field.
     * @return <code>true</code> if the field supports attributes.
     */
    boolean hasAttributes(int a_Field);
}
