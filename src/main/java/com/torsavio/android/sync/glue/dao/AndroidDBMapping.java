package com.torsavio.android.sync.glue.dao;

import com.torsavio.android.sync.glue.dao2x.AndroidDBMappingItem2;

import java.util.List;

/**
 * The mapping between the sync fields (vCard field ids) and the phone's contacts database, with
 * the accounts that contacts are read from and written to.
 */
public interface AndroidDBMapping {

    String PROPERTIES_PID = AndroidDBMapping.class.getName() + "/properties";

    AccountToSync[] getReadAccounts();

    AccountToSync[] getWriteAccounts();

    List<AndroidDBMappingItem2> getItems();
}
