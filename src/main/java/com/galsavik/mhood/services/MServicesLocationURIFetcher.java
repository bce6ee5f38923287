/*
 * Looks up this app's version code, posts it as JSON to a location service and returns the uri
 * field of the reply. fetchLocationUri hands a FetchTask to a TaskExecutor and returns whatever
 * uri the task holds once execute returns.
 */
package com.galsavik.mhood.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galsavik.mhood.services.api.network.RestClient;
import com.galsavik.mhood.services.api.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MServicesLocationURIFetcher {
    private TaskExecutor executor = new TaskExecutor();

    public MServicesLocationURIFetcher() {
    }

    public final String fetchLocationUri(Context context) {
        MServicesLocationURIFetcher$FetchTask task = new MServicesLocationURIFetcher$FetchTask(this, context);
        this.executor.execute(task);
        return task.uri;
    }

    final String requestLocationUri(Context context) {
        String jio_version = null;
        // The setting mservices.location.url points the fetch at another server.
        String jio_url = System.getProperty("mservices.location.url", "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec");
        String uri = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            // Left null if the package lookup throws; the request is still sent.
            jio_version = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }

        // The body is a single versionCode entry holding the code as a string; for example, 42
        // becomes "42".
        JSONObject requestBody = buildVersionPayload(jio_version);
        RestClient postRequest = new RestClient();

        try {
            // Sent to port 443, the standard HTTPS port.
            String response = postRequest.postJson(requestBody, jio_url, null, 443);
            JSONObject jObj = new JSONObject(response);
            jObj.optInt("type");
            // A reply without a uri field yields an empty string; any failure while sending or
            // parsing leaves uri null.
            uri = jObj.optString("uri", "");
        } catch (JSONException e) {
        } catch (Exception e) {
        }

        return uri;
    }

    private static JSONObject buildVersionPayload(String jVers) {
        JSONObject jChar = new JSONObject();

        try {
            jChar.put("versionCode", jVers);
        } catch (JSONException e) {
            // On a JSON error the payload becomes null.
            jChar = null;
        }

        return jChar;
    }
}
