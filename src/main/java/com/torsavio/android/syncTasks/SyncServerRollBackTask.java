/*
 * Builds a contact rollback request sent to /rollback. The body has the credentials in an
 * authorization block, then the rollback-days value from the rollbackday parameter and the current
 * time in seconds.
 */
package com.torsavio.android.syncTasks;

import com.torsavio.android.sync.glue.sync.SyncServerManager;
import com.torsavio.android.sync.glue.sync.SyncService;
import com.torsavio.android.sync.glue.sync.Syncparams;

import java.util.Hashtable;

public class SyncServerRollBackTask extends SyncServerAbstractTask implements
        Syncparams
{
    public SyncServerRollBackTask(SyncService syncService,
            SyncServerManager serverManager,
            Hashtable<String, Object> parameters)
    {
        super(syncService, serverManager, parameters);
    }

    @Override
    public final void configureConnection()
    {
        configureUrl("/rollback");
    }

    @Override
    public final void buildRequestXml()
    {
        // The parameter is cast to String. A missing entry gives null, which is written as the
        // text null; a value of another type throws ClassCastException, which executeActions
        // reports as UNKNOWN_ERROR.
        final String rollbackDays = escapeXml((String) getParameter("rollbackday"));
        final String accName = escapeXml(accountName);
        final String token = escapeXml(nabToken);
        // Integer division turns milliseconds into whole seconds; for example, 1700000000999
        // becomes 1700000000.
        final String localTimestamp = String
                .valueOf(System.currentTimeMillis() / 1000);
        requestXml.append("<rollback-request>");
        // Append the Authorisation tags
        requestXml.append("<authorization>");
        requestXml.append("<auth-type>").append("SNCR_TOKEN")
                .append("</auth-type>");
        requestXml.append("<auth-username>").append(accName).append("</auth-username>");
        requestXml.append("<auth-password>").append(token).append("</auth-password>");
        requestXml.append("</authorization>");
        // end of authorisation tags
        // append the contact rollback tag
        requestXml.append("<contact-rollback>");
        // append the rollback days tag and value and after that append the
        // timestamp and end tag
        requestXml.append("<rollback-days>").append(rollbackDays)
                .append("</rollback-days>");
        requestXml.append("<current-timestamp-utc>").append(localTimestamp)
                .append("</current-timestamp-utc>");
        requestXml.append("</contact-rollback>");
        // append the last tag
        requestXml.append("</rollback-request>");

    }

}
