package com.torsavio.android.wsgModel.groups;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a contact.
 */
public class GroupOperation {
    private final List<Groups> groups = new ArrayList<Groups>();

    public List<Groups> getGroups() {
        return groups;
    }
}
