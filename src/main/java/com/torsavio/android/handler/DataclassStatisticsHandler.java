/*
 * Keeps per-dataclass sync statistics. After a sync event it records status and time for each
 * dataclass in the account's preferences. On success it also stores the synced record count from
 * that dataclass's database in the common preferences. For an items-count request it instead
 * copies total and modified record counts into the event's attributes. Both paths pick dataclasses
 * with getDataClasses and apply the same rule to choose which database account to open.
 */
package com.torsavio.android.handler;

import com.torsavio.android.Scheduler.SchedulerUtils;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.configurator.ConfigurationException;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseFactory;

public class DataclassStatisticsHandler extends AbstractHandler implements Params {

    public DataclassStatisticsHandler() {
        super("sp/action/updateDataclassStatistics/complete");
    }
    
    @Override
    protected void handleEventInternal(Event ev, ServiceReference ref) throws SyncplatformServiceException, DatabaseException {
        final String topic = ev.getTopic();
    
        // The sync event's response status is read for each dataclass, so the event must already
        // carry a response.
        if ("sp/action/sync".equals(topic)) {
            // Taken once so every dataclass in this event gets the same timestamp for lastSyncTime
            // and lastSuccessfulSyncTime.
            final Long now = System.currentTimeMillis();
            final String[] dataClassesSet = getDataClasses(ev, fPreferences);
            
            for (String datalcass: dataClassesSet) {
                final String accountName = (String) ev.getAttribute("accountName");
                final String googleAccountName = (String) ev.getAttribute("googleAccountName");
                
                // Status and time are written for every dataclass whether or not the sync
                // succeeded; only status 0 also updates lastSuccessfulSyncTime and the synced
                // count.
                writeIntoAccountsPrefs("lastSyncStatus_" + datalcass, ev.getResponse().getStatus(), 3, accountName);
                writeIntoAccountsPrefs("lastSyncTime_" + datalcass, now, 4, accountName);
                
                if(ev.getResponse().getStatus() == 0) {
                    writeIntoAccountsPrefs("lastSuccessfulSyncTime_" + datalcass, now, 4, accountName);
                    
                    final String responseName =  chooseAccountName(accountName, googleAccountName);
                    String account;
                    if (responseName.contains("@gmail") || fPreferences.getBoolean("device_tablet_type",false)) {
                        account = responseName;
                    } else {// non-gmail accounts on phones use the shared Backup Assistant database
                        account = "Backup Assistant";
                    }

                    final Database db = openDatabase(datalcass, account);
                    if (db != null) {
                        try {
                            // Written to the common preferences under a per-dataclass key, not per
                            // account, so the last account synced for a dataclass sets the value.
                            fPreferences.put("syncedItems_" + datalcass, db.getSyncedRecordsCount(), 3);
                        } finally {
                            db.close();
                        }
                    }
 
                }
            }
        } else if ("sp/action/updateItemsCountDataclassStatistics".equals(topic)) {
            final String[] dataClassesSet = getDataClasses(ev, fPreferences);
            
            for (String dataclass : dataClassesSet) {
                final String accountName = (String) ev.getAttribute("accountName");
                final String googleAccountName = (String) ev.getAttribute("googleAccountName");
                final String account = chooseAccountName(accountName, googleAccountName);
                String newAccount;
                if (account.contains("@gmail") || fPreferences.getBoolean("device_tablet_type",false)) {
                    newAccount = account;
                } else {
                    // non-gmail accounts on phones use the shared Backup Assistant database
                    newAccount = "Backup Assistant";
                }
                
                final Database db = openDatabase(dataclass, newAccount);
                if (db != null) {
                    try {
                        // Counts are returned by adding them to the event's own attributes under
                        // totalItems_ and pendingItems_ keys, each suffixed with the dataclass.
                        ev.getAttributes().put("totalItems_" + dataclass, db.getRecordsCount());
                        ev.getAttributes().put("pendingItems_" + dataclass,db.getModifiedRecordsCount());
                    } finally {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * Prefers googleAccountName whenever it is non-null, otherwise falls back to accountName.
     */
    private static String chooseAccountName(final String accountName, final String googleAccountName) {
        return googleAccountName == null?accountName:googleAccountName;
    }

    /**
     * If SYNC_DATACLASSES is given, its mask must pass SchedulerUtils.areDataClassesSupported
     * against the smSupportedDataClasses mask (default 0), or UNSUPPORTED_DATACLASS_ERROR is
     * thrown. Without it, the classes are derived from the supported mask.
     */
    private static String[] getDataClasses(final Event ev, final Preferences commonPreferences) throws SyncplatformServiceException {
        final int supportedClasses = commonPreferences.getInt("smSupportedDataClasses", 0);
        
        String[] dataClassesSet = (String[]) ev.getAttribute("SYNC_DATACLASSES");
        
        if(dataClassesSet != null) {
            final int incomingClasses = SchedulerUtils.toDataClassMask(dataClassesSet);
            if (!SchedulerUtils.areDataClassesSupported(incomingClasses, supportedClasses)) {
                throw new SyncplatformServiceException(ErrorCodes.UNSUPPORTED_DATACLASS_ERROR);
            } 
        } else {
            dataClassesSet = SchedulerUtils.toDataClasses(supportedClasses);
        }
        return dataClassesSet;
    }

    /**
     * Returns null when the factory throws ConfigurationException, after printing the stack trace.
     * Callers skip a null database, so that statistic is simply not updated.
     */
    private Database openDatabase(final String datalcass, String account) throws DatabaseException {
        final DatabaseFactory databaseFactory = (DatabaseFactory) fContext.getService(DatabaseFactory.class.getName());
        Database db = null;
        try {
            db = databaseFactory.getDatabase(datalcass, account);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        return db;
    }

}
