/*
 * Builds a contact-dedupe request: the connection path ends in /dedupe, and the body carries the
 * account name and token as SNCR_TOKEN credentials, both escaped for XML.
 */
package com.torsavio.android.syncTasks;

import com.torsavio.android.sync.glue.sync.SyncServerManager;
import com.torsavio.android.sync.glue.sync.SyncService;
import com.torsavio.android.sync.glue.sync.Syncparams;

import java.util.Hashtable;

public class SyncServerDedupeTask extends SyncServerAbstractTask implements
        Syncparams
{
    public SyncServerDedupeTask(SyncService syncService,
            SyncServerManager serverManager,
            Hashtable<String, Object> parameters)
    {
        super(syncService, serverManager, parameters);
    }

    @Override
    public final void configureConnection()
    {
        configureUrl("/dedupe");

    }

    @Override
    public final void buildRequestXml()
    {
        // Both values are escaped before they are appended because they come from parameters and
        // preferences and may contain characters such as & or <.
        final String accName = escapeXml(accountName);
        final String token = escapeXml(nabToken);
        // Append the first-tag , after that append the requests
        requestXml.append("<contact-dedupe-request>");
        // Append the Authorisation tags
        requestXml.append("<auth-type>").append("SNCR_TOKEN")
                .append("</auth-type>");
        requestXml.append("<auth-username>").append(accName).append("</auth-username>");
        requestXml.append("<auth-password>").append(token).append("</auth-password>");
        // end of authorisation
        requestXml.append("</contact-dedupe-request>");
    }

}
