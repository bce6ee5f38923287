package com.minonia.p2p.containers.datacollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data collections of both sides of one transfer, uploaded together. merge gives the target
 * every content category that the source offered; prepare stamps every record of each side with
 * the transfer id and the side's role, so the rows of one transfer join across tables.
 */
public class MergedCollection implements Serializable, IDataCollectionConstants {
    private static final long serialVersionUID = 1L;
    private final DataCollection source;
    private final DataCollection target;

    public MergedCollection(DataCollection source, DataCollection target) {
        this.source = source;
        this.target = target;
    }

    public final DataCollection getSource() {
        return source;
    }

    public final DataCollection getTarget() {
        return target;
    }

    /** Adds to the target, with the source's counts, each content category it lacks. */
    public final void merge() {
        for (Content offered : source.getContents().getContentList()) {
            if (target.getContents().find(offered.getName()) == null) {
                Content copy = new Content();
                copy.set("name", offered.getName());
                copy.set("total_files", offered.get("total_files"));
                copy.setSuccessCount(0);
                copy.setFailureCount(0);
                copy.setSuccessBytes(0L);
                copy.setFailureBytes(0L);
                target.getContents().getContentList().add(copy);
            }
        }
    }

    public final void prepare() {
        stamp(source, SOURCE);
        stamp(target, TARGET);
    }

    private static void stamp(DataCollection collection, final String role) {
        final Object transferId = collection.get(TRANSFER_ID);
        collection.forEachRecord(new DataCollection.RecordVisitor() {
            @Override
            public void visit(Base record) {
                record.set(TRANSFER_ID, transferId);
                record.set(ROLE, role);
            }
        });
    }

    /**
     * The target's records as analytics events: one mct_transfer event with the application's
     * properties and the device, one mct_content event per content category, one mct_error event
     * per error code.
     */
    public final Map<String, List<Map<String, String>>> getEvents() {
        Map<String, List<Map<String, String>>> events = new LinkedHashMap<String, List<Map<String, String>>>();
        Map<String, String> transfer = new LinkedHashMap<String, String>(target.getApplication().getProperties());
        putAll(transfer, target.getDevice(), Device.COLUMNS);
        putAll(transfer, target, DataCollection.COLUMNS);
        events.put("mct_transfer", single(transfer));
        List<Map<String, String>> contents = new ArrayList<Map<String, String>>();
        for (Content content : target.getContents().getContentList()) {
            Map<String, String> segmentation = new LinkedHashMap<String, String>();
            putAll(segmentation, content, Content.COLUMNS);
            contents.add(segmentation);
        }
        events.put("mct_content", contents);
        List<Map<String, String>> errors = new ArrayList<Map<String, String>>();
        for (Base error : target.getErrors().getErrorList()) {
            Map<String, String> segmentation = new LinkedHashMap<String, String>();
            putAll(segmentation, error, Error.COLUMNS);
            errors.add(segmentation);
        }
        events.put("mct_error", errors);
        return events;
    }

    private static List<Map<String, String>> single(Map<String, String> map) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(map);
        return list;
    }

    private static void putAll(Map<String, String> map, Base record, DcColumnInfo[] columns) {
        for (DcColumnInfo column : columns) {
            Object value = record.get(column.getName());
            if (value != null) {
                map.put(column.getName(), String.valueOf(value));
            }
        }
    }

    /** Drops everything both sides recorded. */
    public final void release() {
        source.clear();
        target.clear();
    }
}
