package com.torsavio.android.wsgModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A device (endpoint) of the account, as the WSG endpoints call lists it: its id and type, the
 * device's name, the user name and its attributes (e.g. the contacts count).
 */
public class Endpoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String endpointId;
    private String endpointType;
    private String name;
    private String username;
    private final HashMap<String, String> attributes = new HashMap<String, String>();

    public String getEndpointId() {
        return endpointId;
    }

    public void setEndpointId(String endpointId) {
        this.endpointId = endpointId;
    }

    public String getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(String endpointType) {
        this.endpointType = endpointType;
    }

    /** The device's name. */
    public String getDeviceName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void addAttribute(String attributeName, String value) {
        attributes.put(attributeName, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
