/*
 * Builds a contact snapshot request whose response is saved to a file. configureConnection turns
 * on saveResponseToFile and sets the /snapshot URL. buildRequestXml writes the credentials, both
 * device models, a fixed 30-day window, the current time and the vcard format. executeActions then
 * reads the reply through its snapshot branch.
 */
package com.torsavio.android.syncTasks;

import com.torsavio.android.sync.glue.sync.SyncServerManager;
import com.torsavio.android.sync.glue.sync.SyncService;
import com.torsavio.android.sync.glue.sync.Syncparams;
import com.torsavio.syncml.sdk.transport.SyncConnectionInfo;

import java.util.Hashtable;

public class SyncServerGetSnapShotsTask extends SyncServerAbstractTask
        implements Syncparams
{
    public SyncServerGetSnapShotsTask(SyncService syncService,
            SyncServerManager serverManager,
            Hashtable<String, Object> parameters)
    {
        super(syncService, serverManager, parameters);
    }

    @Override
    public final void configureConnection()
    {
        SyncConnectionInfo syncConnectionInfo = serverManager
                .getSyncConnectionInfo();
        // Set before configureUrl and before the send, so the snapshot branch of executeActions
        // can get the reply through getFilePath.
        syncConnectionInfo.saveResponseToFile = true;
        configureUrl("/snapshot");
    }

    @Override
    public final void buildRequestXml()
    {
        final String accName = escapeXml(accountName);
        final String token = escapeXml(nabToken);
        // Device models that the constructor left null stay null here and are written into the
        // request as the text null.
        final String devicemodel = escapeXml(deviceModel);
        final String basemodel = escapeXml(deviceBaseModel);
        // Integer division gives whole seconds since the epoch; for example, 1700000000123 ms
        // becomes 1700000000.
        final String localTimestamp = String
                .valueOf(System.currentTimeMillis() / 1000);
        requestXml.append("<snapshot-request>");
        // Append the Authorisation tags
        requestXml.append("<authorization>");
        requestXml.append("<auth-type>").append("SNCR_TOKEN")
                .append("</auth-type>");
        requestXml.append("<auth-username>").append(accName).append("</auth-username>");
        requestXml.append("<auth-password>").append(token).append("</auth-password>");
        requestXml.append("</authorization>");
        requestXml.append("<contact-snapshot>");
        // Set the number of days
        requestXml.append("<snapshot-days>").append("30")
                .append("</snapshot-days>");
        // Append the device model part
        requestXml.append("<device_model>").append(devicemodel).append("</device_model>");
        requestXml.append("<base_model>").append(basemodel).append("</base_model>");
        // Append the timestamp
        requestXml.append("<current-timestamp-utc>").append(localTimestamp)
                .append("</current-timestamp-utc>");
        // append the format
        requestXml.append("<format>").append("vcard").append("</format>");
        requestXml.append("</contact-snapshot>");
        requestXml.append("</snapshot-request>");
    }

}
