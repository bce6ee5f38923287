package com.bridato.syncdrive.android.ui.util;

import com.minonia.util.Log;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts each crash report, as JSON, to ACRA's configured form address; none is set, none is sent. */
public class ACRAHttpSender implements ReportSender {

    private static final String LOG_TAG = "ACRAHttpSender";
    private final Log log;

    public ACRAHttpSender(Log log) {
        this.log = log;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        String uri = ACRA.getConfig().formUri();
        if (uri == null || uri.length() == 0) {
            log.d(LOG_TAG, "no report address, report dropped");
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            int code;
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(report.toJSON().toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                code = connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
            if (code >= 400) {
                throw new ReportSenderException("report refused: " + code);
            }
        } catch (ReportSenderException e) {
            throw e;
        } catch (Exception e) {
            throw new ReportSenderException("report not sent", e);
        }
    }
}
