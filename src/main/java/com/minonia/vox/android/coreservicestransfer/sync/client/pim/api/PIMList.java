package com.minonia.vox.android.coreservicestransfer.sync.client.pim.api;

import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.IBatchModeCollector;
import com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient.TSyncId;

import java.util.Enumeration;

/**
 * A list of PIM items.
 *
 */
public interface PIMList {

    /**
     * Gets a PIMItem for the specified sync id.
     *
     * @param a_Id The id of the item.
     * @param a_Force Whether to create the item if it cannot be found.
     * @param a_Fields The fields to return.
     *
     * @return A PIMItem for the item id.
     */
    PIMItem getItem(TSyncId a_Id, boolean a_Force, IFields a_Fields);

    /**
     * Determines whether the specified field is supported or not.
     *
     * @param a_Field The field to check for.
     * @return <code>true</code> If the field is supported.
     */
    boolean isFieldSupported(int a_Field);

    /**
     * Gets the state of the specified field.
     *
     * @param a_Field The field.
     * @return The field state.
     */
    int getFieldState(int a_Field);

    /**
     * Determines whether the specified field is writable or not.
     *
     * @param a_Field The field to check for.
     * @return <code>true</code> if the field is writable.
     */
    boolean isWritable(int a_Field);

    /**
     * Determines whether the PIMList supports read.
     *
     * @return true if read is supported, otherwise false.
     */
    boolean isReadable();

    /**
     * Gets the field limit for the specified field.
     *
     * @param a_Field The field to get the size for.
     * @return The field limit.
     */
    int getFieldLimit(int a_Field);

    /**
     * Gets the field ids for the given data type.
     *
     * @return The field ids.
     */
    int[] getFieldIdsFor(int aDataTypeId);

    /**
     * Retrieves the sync ids of the items.
     *
     * @param a_Field The field to search for.
     * @return The sync ids.
     * @throws PIMException if ids could not be retrieved.
     */
    Enumeration<TSyncId> getItemIds(int a_Field, IFields a_Fields) throws PIMException;

    /**
     * Gets the item count of the list.
     *
     * @return The item count.
     * @throws PIMException
     */
    int getItemCount() throws PIMException;

    /**
     * Gets the count of items for a given field.
     *
     * @param a_Field The field to get the item count from.
     * @return The field item count.
     */
    int getItemCountFor(int a_Field, IFields a_Fields);

    /**
     * Enables or disables the list.
     *
     * @param a_Enable True to enable, false otherwise.
     */
    void setEnabled(boolean a_Enable);

    /**
     * Determines whether the list has any elements or not.
     *
     * @return <code>true</code> if this list does not contain any elements.
     */
    boolean isEmpty();

    /**
     * Opens the list.
     */
    void open();

    /**
     * Closes the list.
     */
    void close();

    /**
     * Count items.
     *
     * @param a_Field Specifies the field to count.
     * @param a_Index Specifies the index within the field to count.
     * @return The total count of items.
     */
    int countItems(int a_Field, int a_Index, IFields a_Fields);

    /**
     * Retrieves the name of the list.
     *
     * @return The name of the list.
     */
    String getName();

    /**
     * Returns the native list object of the implementation.
     *
     * @return Object with specific class depending on implementation
     **/
    Object getNativeList();

    /**
     * Checks if the list is opened.
     *
     * @return <code>true</code> if the list is opened; <code>false</code> otherwise.
     */
    boolean isOpen();

    /**
     * Checks if the list is searchable or not.
     * @return Returns <code>true </code> if the list can be searched.
     */
    boolean isSearchable();

    /**
     * Return the result of batch operations
     * @return the batch mode result
     */

    IBatchModeCollector.BatchModeResult getBatchModeResult();

}
