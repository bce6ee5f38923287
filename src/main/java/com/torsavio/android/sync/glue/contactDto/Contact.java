package com.torsavio.android.sync.glue.contactDto;

import com.torsavio.syncml.sdk.database.DatabaseField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A contact as the sync engine keeps it: per data kind id (1 the name, ...) the field vectors of its
 * entries.
 */
public class Contact {

    private Map<Integer, List<Vector<DatabaseField>>> idMap = new HashMap<Integer, List<Vector<DatabaseField>>>();

    public Map<Integer, List<Vector<DatabaseField>>> getIdMap() {
        return idMap;
    }

    public void setIdMap(Map<Integer, List<Vector<DatabaseField>>> idMap) {
        this.idMap = idMap;
    }
}
