package com.bridato.lcc.cs.model;

import java.util.Vector;

import com.bridato.lcc.LCCObject;

/**
 * A share: its type (private or public), name, members and resources.
 */
public class Share extends LCCObject {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String name;
    private int status;
    private Member sharer;
    private long created;
    private long lastModified;
    private boolean viewed;
    private int resourceCount;
    private Vector<Member> members = new Vector<Member>();
    private Vector<Resource> resources = new Vector<Resource>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Member getSharer() {
        return sharer;
    }

    public void setSharer(Member sharer) {
        this.sharer = sharer;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public Vector<Member> getMembers() {
        return members;
    }

    public Vector<Resource> getResources() {
        return resources;
    }
}
