package com.torsavio.syncml.sdk.core;

import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.am.InterruptRequestor;
import com.torsavio.syncml.sdk.database.ContentType;
import com.torsavio.syncml.sdk.database.Database;
import com.torsavio.syncml.sdk.database.DatabaseEnumeration;
import com.torsavio.syncml.sdk.database.DatabaseException;
import com.torsavio.syncml.sdk.database.DatabaseField;
import com.torsavio.syncml.sdk.database.DatabaseItem;
import com.torsavio.syncml.sdk.database.DatabaseItemList;
import com.torsavio.syncml.sdk.database.DatabaseSupportedField;
import com.torsavio.syncml.sdk.database.ItemNotFoundException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A phone's address book in memory, kept as the platform's database keeps it: vCards by local id,
 * a snapshot of each as last synced (an item missing from it is new, one that differs is changed,
 * a snapshot entry without an item is deleted) and an anchor.
 */
class MemoryDatabase implements Database, DatabaseItemList, DatabaseEnumeration {
    final Map<String, String> contacts = new LinkedHashMap<String, String>();
    private final Map<String, String> snapshot = new HashMap<String, String>();
    private final Map<String, Item> listed = new HashMap<String, Item>();
    private Iterator<Item> iterator;
    private boolean all;
    private int anchor;
    private int nextId;
    private InterruptRequestor interruptRequestor;

    /** A contact that the user adds on the phone. */
    String add(String vcard) {
        String id = String.valueOf(++nextId);
        contacts.put(id, vcard);
        return id;
    }

    @Override
    public DatabaseEnumeration items(String account) {
        listed.clear();
        for (Map.Entry<String, String> contact : contacts.entrySet()) {
            String synced = snapshot.get(contact.getKey());
            if (all || !contact.getValue().equals(synced)) {
                listed.put(contact.getKey(), new Item(contact.getKey(), contact.getValue(), all || synced == null ? 1 : 2));
            }
        }
        for (String id : all ? new Vector<String>() : snapshot.keySet()) {
            if (!contacts.containsKey(id)) {
                listed.put(id, new Item(id, null, 4));
            }
        }
        iterator = new Vector<Item>(listed.values()).iterator();
        return this;
    }

    @Override
    public boolean hasMoreElements() throws OperationCancelledException {
        if (interruptRequestor != null && interruptRequestor.isCancelled()) {
            throw new OperationCancelledException();
        }
        return iterator.hasNext();
    }

    @Override
    public DatabaseItem nextElement() {
        return iterator.next();
    }

    @Override
    public void deleteTempCache() {
    }

    @Override
    public DatabaseItem get(String id) throws DatabaseException {
        if (!listed.containsKey(id)) {
            throw new ItemNotFoundException();
        }
        return listed.get(id);
    }

    @Override
    public DatabaseItem create(String target, byte[] content, String contentType, String signature) {
        return new Item(target, content == null ? null : new String(content, StandardCharsets.UTF_8), 0);
    }

    @Override
    public DatabaseItem create(byte[] content, String contentType, String recordFilter) {
        return create(null, content, contentType, null);
    }

    @Override
    public void add(Vector<DatabaseItem> items) {
        for (DatabaseItem item : items) {
            ((Item) item).id = add(((Item) item).vcard);
            snapshot.put(item.getId(), ((Item) item).vcard);
        }
    }

    @Override
    public void replace(Vector<DatabaseItem> items) {
        for (DatabaseItem item : items) {
            contacts.put(item.getTarget(), ((Item) item).vcard);
            snapshot.put(item.getTarget(), ((Item) item).vcard);
        }
    }

    @Override
    public void delete(Vector<DatabaseItem> items) {
        for (DatabaseItem item : items) {
            contacts.remove(item.getTarget());
            snapshot.remove(item.getTarget());
        }
    }

    @Override
    public DatabaseItem add(DatabaseItem item) {
        Vector<DatabaseItem> items = new Vector<DatabaseItem>();
        items.add(item);
        add(items);
        return item;
    }

    @Override
    public DatabaseItem add(byte[] content, String contentType, String profile) {
        return add(create(content, contentType, profile));
    }

    @Override
    public DatabaseItem replace(String id, byte[] content, boolean isAddressBookView) {
        contacts.put(id, new String(content, StandardCharsets.UTF_8));
        return create(id, content, null, null);
    }

    @Override
    public void delete(String id) {
        contacts.remove(id);
    }

    @Override
    public void open(String source, String account) {
    }

    @Override
    public void close() {
    }

    @Override
    public void clear() {
        contacts.clear();
        reset();
    }

    @Override
    public void reset() {
        snapshot.clear();
        anchor = 0;
    }

    @Override
    public void commitClientRecords() {
    }

    @Override
    public String getAnchor() {
        return String.valueOf(anchor);
    }

    @Override
    public String getNextAnchor() {
        return String.valueOf(anchor + 1);
    }

    @Override
    public void setAnchor(String anchor) {
        this.anchor = Integer.parseInt(anchor);
    }

    @Override
    public Vector<ContentType> getContentTypes() {
        Vector<ContentType> types = new Vector<ContentType>();
        types.add(new ContentType("text/x-vcard", "2.1", true));
        return types;
    }

    @Override
    public Vector<DatabaseSupportedField> getSupportedFields(ContentType contentType) {
        return new Vector<DatabaseSupportedField>();
    }

    @Override
    public int getMaxItemSize() {
        return 0;
    }

    @Override
    public DatabaseItemList getRecords() {
        all = true;
        return this;
    }

    @Override
    public DatabaseItemList getModifiedRecords() {
        all = false;
        return this;
    }

    @Override
    public void setInterruptRequster(InterruptRequestor interruptRequestor) {
        this.interruptRequestor = interruptRequestor;
    }

    @Override
    public void setOperationsTimeout(int timeout) {
    }

    @Override
    public void setProfile(String profile) {
    }

    @Override
    public boolean supportsFieldLevel() {
        return false;
    }

    @Override
    public boolean supportsPhotoState() {
        return false;
    }

    @Override
    public boolean supportsHierarchy() {
        return false;
    }

    @Override
    public int getRecordsCount() {
        return contacts.size();
    }

    @Override
    public int getModifiedRecordsCount() {
        return contacts.size();
    }

    @Override
    public int getSyncedRecordsCount() {
        return snapshot.size();
    }

    /** An item as listed for a sync or created from the server's data. */
    private final class Item implements DatabaseItem {
        String id;
        final String target;
        final String vcard;
        final int modification;

        Item(String id, String vcard, int modification) {
            this.id = id;
            this.target = id;
            this.vcard = vcard;
            this.modification = modification;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getTarget() {
            return target;
        }

        @Override
        public String getContentType() {
            return "text/x-vcard";
        }

        @Override
        public byte[] getBinaryValue() {
            return vcard.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int modification() {
            return modification;
        }

        /** The server took the item: the snapshot holds it as sent, or loses it when deleted. */
        @Override
        public void mark(boolean local) {
            if (modification == 4) {
                snapshot.remove(id);
            } else {
                snapshot.put(id, vcard);
            }
        }

        @Override
        public String getParentId() {
            return null;
        }

        @Override
        public Vector<DatabaseField> getFields() {
            return null;
        }

        @Override
        public boolean isFieldLevel() {
            return false;
        }

        @Override
        public DatabaseField getPhotoField() {
            return null;
        }

        @Override
        public String getPhotoId() {
            return null;
        }

        @Override
        public String getAccountName() {
            return null;
        }

        @Override
        public String getGoogleAccountId() {
            return null;
        }
    }
}
