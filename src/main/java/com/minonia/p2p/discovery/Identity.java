package com.minonia.p2p.discovery;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A device as pairing sees it: its name, device id (the IMEI), a checksum of part of that id, and
 * the address and port of its server. A device that is looked for may be known by id only.
 */
public class Identity implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String deviceId;
    private final String checksum;
    private final String ip;
    private final int port;

    public Identity(String name, String deviceId, String checksum, String ip, int port) {
        this.name = name;
        this.deviceId = deviceId;
        this.checksum = checksum;
        this.ip = ip;
        this.port = port;
    }

    public Identity(String deviceId, String checksum, String ip) {
        this("", deviceId, checksum, ip, 0);
    }

    public final String getName() {
        return name;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getIp() {
        return ip;
    }

    public final int getPort() {
        return port;
    }

    final String toJson() throws JSONException {
        return new JSONObject().put("name", name).put("id", deviceId).put("checksum", checksum)
                .put("ip", ip).put("port", port).toString();
    }

    static Identity fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new Identity(json.optString("name"), json.getString("id"), json.optString("checksum"),
                json.optString("ip"), json.optInt("port"));
    }

    @Override
    public String toString() {
        return name + " " + deviceId + " " + ip + ":" + port;
    }
}
