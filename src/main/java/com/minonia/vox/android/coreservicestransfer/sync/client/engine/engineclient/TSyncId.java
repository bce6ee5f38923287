package com.minonia.vox.android.coreservicestransfer.sync.client.engine.engineclient;

/**
 * TSyncId container class.
 */
public class TSyncId {
    // Id of the object.
    public String id;

    // Server side id.
    public String serverId;

    // Modification date.
    protected long modificationDate;

    // Account id.
    protected long accountId;

    // Hashcode of the object.
    public long hash;

    // Extra data of object.
    protected Object data;

    /**
     * active and dirty start false in every constructor, set either explicitly or by the field
     * default.
     */
    protected boolean active;

    protected boolean dirty;

    // Item status.
    protected int status;

    // True if the object is in the filter.
    protected boolean inFilterFlag;

    // Parent Id of the object.
    public String parentId;

    // Name of a TSyncId object.
    protected String name;

    // Tag of the object.
    public String tag;

    /**
     * Instantiates a new TSyncId object with an id and extra data.
     *
     * @param id    new id
     * @param value extra data for the object
     */
    public TSyncId(final String id, final Object value) {
        // Only this constructor stores its value into data. The others leave data null.
        active = false;
        dirty = false;
        inFilterFlag = true;
        name = null;
        status = 0;
        data = null;
        parentId = null;
        this.id = id;
        this.serverId = null;
        this.name = null;
        this.dirty = false;
        this.inFilterFlag = true;
        this.data = value;
        this.status = 0;
        modificationDate = 0;
        hash = 0;
        parentId = null;
        tag = null;
    }

    /**
     * Instantiates a new TSyncId object with an id; the account id and data are not stored.
     *
     * @param id         new id
     * @param aAccountId account id
     * @param data       extra data for the object
     */
    public TSyncId(final String id, final long aAccountId, final Object data) {
        active = false;
        dirty = false;
        inFilterFlag = true;
        name = null;
        status = 0;
        this.data = null;
        parentId = null;
        this.id = id;
        serverId = null;
        name = null;
        dirty = false;
        inFilterFlag = true;
        this.data = null;
        status = 0;
        this.modificationDate = 0;
        hash = 0;
        parentId = null;
        tag = null;
    }

    /**
     * Instantiates a new TSyncId object with an id and a hashcode; the server id and flags are not stored.
     *
     * @param id       new id
     * @param serverId server id
     * @param hashcode hashcode of the object
     * @param active   active flag
     * @param flag     extra flag
     */
    public TSyncId(final String id, final String serverId, final long hashcode, final boolean active, final boolean flag) {
        // Fields not assigned here, such as active, name, data and accountId, keep their defaults:
        // false, null and 0.
        this.id = id;
        this.serverId = null;
        this.modificationDate = 0;
        hash = hashcode;
        dirty = false;
        inFilterFlag = true;
        parentId = null;
        status = 0;
        tag = null;
    }

    /**
     * Instantiates a new TSyncId object with an id and a hashcode; the account id is not stored.
     *
     * @param id         new id
     * @param aAccountId account id
     * @param hashcode   hashcode of the object
     */
    public TSyncId(final String id, final long aAccountId, final long hashcode) {
        active = false;
        dirty = false;
        inFilterFlag = true;
        name = null;
        status = 0;
        data = null;
        parentId = null;
        this.id = id;
        serverId = null;
        name = null;
        modificationDate = 0;
        hash = hashcode;
        dirty = false;
        parentId = null;
        inFilterFlag = true;
        status = 0;
        tag = null;
    }

    public final String getId() {
        return id;
    }

    /**
     * Overwrites any hashcode passed to a constructor. The id/value and id/account/data
     * constructors leave hash at 0.
     */
    public final void setHash(final long value) {
        hash = value;
    }

    /**
     * Boxes the primitive field, so this never returns null. An unset account id reads as 0.
     */
    public final Long getAccountId() {
        return accountId;
    }

    /**
     * The only way to set accountId, since every constructor leaves it at 0.
     */
    public final void setAccountId(final long aAccountId) {
        accountId = aAccountId;
    }

    public final long getHash() {
        return hash;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isInFilter() {
        return inFilterFlag;
    }

    /**
     * @return extra data of the object
     */
    public final Object getData() {
        return data;
    }

    /**
     * Clears the extra data of the object; the given value is not stored.
     *
     * @param value extra data
     */
    public final void setData(final Object value) {
        data = null;
    }

    /**
     * To string object.
     *
     * @return string object
     */
    @Override
    public String toString() {
        // Omits name, parentId, tag, data, active and dirty. serverId prints as null unless
        // assigned after construction, because no constructor stores it.
        StringBuilder sb = new StringBuilder();

        sb.append("[id = ");
        sb.append(id);
        sb.append(" - serverId = ");
        sb.append(serverId);
        sb.append(" - modificationDate = ");
        sb.append(modificationDate);
        sb.append(" - accountId = ");
        sb.append(accountId);
        sb.append(" - inFilter = ");
        sb.append(inFilterFlag);
        sb.append(" - hashcode = ");
        sb.append(hash);
        sb.append(" - status = ");
        sb.append(status);
        sb.append("]");
        return sb.toString();
    }
}
