/*
 * Writes every exported contact into one XML file and returns an input stream opened on it. open
 * must run first to create and start the exporter that exportToFile reads. exportToFile writes a
 * header carrying the exporter's count and one item element per contact with a positive id and
 * non-null data, with the bytes inside CDATA. It then writes the closing tag and reports progress
 * to an optional listener. When the loop stops, the exporter is finished once, and any exception
 * makes the method return null.
 */
package com.minonia.vox.android.coreservicestransfer.transfer.client;

import android.content.Context;
import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.transfer.server.handler.pim.ITransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamProcessor {
    private static final boolean DEBUG = CoreConfig.enabledByDefault && false;

    private Context context;
    private ContactExportVcard exporter;
    /**
     * Counts items actually written to the file; reset by open and at the start of each export.
     */
    private int writtenCount = 0;
    /**
     * Kept as a field, so the outer catch can close whatever stream is current.
     */
    private FileOutputStream output;

    public StreamProcessor(Context context) {
        this.context = context;
    }

    /**
     * Creates the contact exporter and starts it.
     */
    public final void open() throws IOException {
        this.exporter = new ContactExportVcardImpl(this.context);
        this.exporter.start();
        writtenCount = 0;
    }

    public final int getCount() {
        if (exporter != null) {
            // Before open there is no exporter, so the count is 0; after open it may be -1 when
            // the connector count fails.
            return exporter.getCount();
        }
        return 0;
    }

    public final int getWrittenCount() {
        return writtenCount;
    }

    public final InputStream exportToFile(ITransferListener listener, String filePath) {
        FileInputStream is = null;
        boolean finished = false;
        try {
            if (listener != null) {
                listener.onStart();
            }
            writtenCount = 0;
            File outputFile = new File(filePath);
            // Removes an earlier export so the new file starts empty rather than appended.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            // True while the closing list tag still has to be written by the finally block. Only a
            // last item that wrote the tag itself clears it, and a skipped item sets it back.
            // Example: items A and B both written, B last: the tag is written after B, close is
            // false, and finally writes nothing more.
            boolean close = true;
            outputFile.getParentFile().mkdirs();
            output = new FileOutputStream(outputFile.getAbsolutePath());
            output.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".getBytes("UTF-8"));
            output.write("<item-list count=\"".getBytes("UTF-8"));
            // The attribute is the exporter's count, not the number written; skipped items are not
            // subtracted and a failed count writes -1.
            output.write(String.valueOf(exporter.getCount()).getBytes("UTF-8"));
            output.write("\">".getBytes("UTF-8"));
            try {
                int count = exporter.getCount();
                // hasNext is checked before moveNext, so the loop ends once the connector reports
                // no more ids.
                while (exporter.hasNext()) {
                    exporter.moveNext();
                    long id = exporter.getSyncId();
                    // Items with a zero or negative id are skipped and not counted.
                    if (id > 0) {
                        byte[] data = exporter.getData();
                        if (data != null) {
                            output.write("<item id=\"".getBytes("UTF-8"));
                            output.write(String.valueOf(id).getBytes("UTF-8"));
                            output.write("\"><![CDATA[".getBytes("UTF-8"));
                            // The contact bytes are written as they come, without re-encoding.
                            output.write(data);
                            output.write("]]></item>".getBytes("UTF-8"));
                            // Asking hasNext right after a write lets the last item close the list
                            // in the same flush.
                            if (!exporter.hasNext()) {
                                output.write("</item-list>".getBytes("UTF-8"));
                                close = false;
                            }
                            output.flush();
                            int reported = writtenCount++;
                            if (listener != null) {
                                // The post-increment makes the first report 0, so the third item
                                // reports 2.
                                listener.onProgress(reported, count);
                            }
                        } else {
                            if (DEBUG) Log.d(CoreConfig.logTag, "StreamProcessor - process no data");
                            close = true;
                        }
                    } else {
                        if (DEBUG) Log.d(CoreConfig.logTag, "StreamProcessor - process syncid is null");
                        close = true;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrown after the finally block runs, so the outer catch discards the stream
                // and the method returns null.
                throw e;
            } finally {
                // Runs on normal exit and on error, so the file ends with the closing tag whenever
                // the loop stopped after a skipped item or never ran.
                if (close) {
                    if (DEBUG) Log.d(CoreConfig.logTag, "StreamProcessor - fillBuffer next id return false, we close the xml list");
                    output.write("</item-list>".getBytes("UTF-8"));
                    output.flush();
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
                // Always runs, even after a write error; the outer catch then discards the stream.
                exporter.finish();
                // Marks the exporter as finished so the outer catch does not finish it a second
                // time.
                finished = true;
                is = new FileInputStream(outputFile.getAbsolutePath());
            }
            // onEnd is reached only when writing and reopening succeeded; a failure skips it.
            if (listener != null) {
                listener.onEnd();
            }
        } catch (Exception e) {
            // Any exception, including one from the listener's onStart, lands here; both streams
            // are closed and null is returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
            // Finishes the exporter only when the failure happened before the finally block had
            // done so.
            if (!finished && exporter != null) {
                try {
                    exporter.finish();
                } catch (Exception ignored) {
                    // ignore
                }
            }
            is = null;
        }
        return is;
    }
}
