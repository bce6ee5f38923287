package com.bridato.lcc;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the objects that the LCC client sends to and reads from the service. They travel as
 * JSON made from their fields.
 */
public abstract class LCCObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Gson GSON = new Gson();

    public String toJson() {
        return GSON.toJson(this);
    }

    public static <T extends LCCObject> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJson();
    }
}
