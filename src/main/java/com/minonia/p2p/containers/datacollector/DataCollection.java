package com.minonia.p2p.containers.datacollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * What one side of a transfer records for the statistics upload: its own row (transfer id,
 * source id, role, clock offset) and its parts. The target fetches the source's collection over
 * the link as JSON (toJson, fromJson).
 */
public class DataCollection extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("source_id", "text", "clock_offset", "long");
    /** Whether the MCTUserFeedback table is uploaded. */
    public static boolean feedbackEnabled;
    private Account account = new Account();
    private Application application = new Application();
    private Device device = new Device();
    private Networking networking = new Networking();
    private Feedback feedback = new Feedback();
    private NPValues additional = new NPValues();
    private Contents contents = new Contents();
    private Errors errors = new Errors();
    private Pages pages = new Pages();

    public final Account getAccount() {
        return account;
    }

    public final Application getApplication() {
        return application;
    }

    public final Device getDevice() {
        return device;
    }

    public final Networking getNetworking() {
        return networking;
    }

    public final Feedback getFeedback() {
        return feedback;
    }

    public final NPValues getAdditional() {
        return additional;
    }

    public final Contents getContents() {
        return contents;
    }

    public final Errors getErrors() {
        return errors;
    }

    public final Pages getPages() {
        return pages;
    }

    public final Timings getTimings() {
        return new Timings(application);
    }

    public final MediaSettings getMediaSettings() {
        return new MediaSettings(application);
    }

    public final void setRole(String role) {
        set(ROLE, role);
    }

    public final void setSourceId(String sourceId) {
        set("source_id", sourceId);
    }

    public final void setTransferId(String transferId) {
        set(TRANSFER_ID, transferId);
    }

    public final long getClockOffset() {
        return getLong("clock_offset");
    }

    public final void setClockOffset(long clockOffset) {
        set("clock_offset", clockOffset);
    }

    /** Forgets everything recorded, once it has been handed on. */
    public final synchronized void clear() {
        clearValues();
        account = new Account();
        application = new Application();
        device = new Device();
        networking = new Networking();
        feedback = new Feedback();
        additional = new NPValues();
        contents = new Contents();
        errors = new Errors();
        pages = new Pages();
    }

    /** Every record of this side, for stamping them all at once. */
    final void forEachRecord(RecordVisitor visitor) {
        visitor.visit(this);
        visitor.visit(account);
        visitor.visit(application);
        visitor.visit(device);
        visitor.visit(networking);
        visitor.visit(feedback);
        for (NPValue value : additional.getValues()) {
            visitor.visit(value);
        }
        for (Content content : contents.getContentList()) {
            visitor.visit(content);
        }
        for (Page page : pages.getPageMap().values()) {
            visitor.visit(page);
            for (PageInteraction interaction : page.getInteractions()) {
                visitor.visit(interaction);
            }
        }
    }

    interface RecordVisitor {
        void visit(Base record);
    }

    @Override
    public final synchronized JSONObject toJson() throws JSONException {
        JSONArray contentArray = new JSONArray();
        for (Content content : contents.getContentList()) {
            contentArray.put(content.toJson());
        }
        JSONArray valueArray = new JSONArray();
        for (NPValue value : additional.getValues()) {
            valueArray.put(value.toJson());
        }
        JSONObject errorCounts = new JSONObject();
        for (Map.Entry<Integer, Integer> entry : errors.getErrorCounts().entrySet()) {
            errorCounts.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        JSONObject pageObject = new JSONObject();
        for (Map.Entry<String, Page> entry : pages.getPageMap().entrySet()) {
            JSONArray interactions = new JSONArray();
            for (PageInteraction interaction : entry.getValue().getInteractions()) {
                interactions.put(interaction.toJson());
            }
            pageObject.put(entry.getKey(), new JSONObject().put("page", entry.getValue().toJson()).put("interactions", interactions));
        }
        return new JSONObject().put("values", super.toJson()).put("account", account.toJson())
                .put("application", application.toJson()).put("device", device.toJson())
                .put("networking", networking.toJson()).put("feedback", feedback.toJson())
                .put("additional", valueArray).put("contents", contentArray).put("errors", errorCounts)
                .put("pages", pageObject);
    }

    public static DataCollection fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        DataCollection collection = new DataCollection();
        collection.readJson(json.getJSONObject("values"));
        collection.account.readJson(json.getJSONObject("account"));
        collection.application.readJson(json.getJSONObject("application"));
        collection.device.readJson(json.getJSONObject("device"));
        collection.networking.readJson(json.getJSONObject("networking"));
        collection.feedback.readJson(json.getJSONObject("feedback"));
        JSONArray values = json.getJSONArray("additional");
        for (int i = 0; i < values.length(); i++) {
            NPValue value = new NPValue();
            value.readJson(values.getJSONObject(i));
            collection.additional.getValues().add(value);
        }
        JSONArray contentArray = json.getJSONArray("contents");
        for (int i = 0; i < contentArray.length(); i++) {
            Content content = new Content();
            content.readJson(contentArray.getJSONObject(i));
            collection.contents.getContentList().add(content);
        }
        JSONObject errorCounts = json.getJSONObject("errors");
        for (Iterator<String> keys = errorCounts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            collection.errors.getErrorCounts().put(Integer.valueOf(key), errorCounts.getInt(key));
        }
        JSONObject pageObject = json.getJSONObject("pages");
        for (Iterator<String> keys = pageObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Page page = new Page();
            page.readJson(pageObject.getJSONObject(key).getJSONObject("page"));
            JSONArray interactions = pageObject.getJSONObject(key).getJSONArray("interactions");
            for (int i = 0; i < interactions.length(); i++) {
                PageInteraction interaction = new PageInteraction();
                interaction.readJson(interactions.getJSONObject(i));
                page.getInteractions().add(interaction);
            }
            collection.pages.getPageMap().put(key, page);
        }
        return collection;
    }

    @Override
    public synchronized String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
