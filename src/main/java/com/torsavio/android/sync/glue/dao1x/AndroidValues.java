package com.torsavio.android.sync.glue.dao1x;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one contact in the API 1.x contacts database, gathered before they are written: the
 * people row, the organization row, and the phone, contact method and group rows.
 */
public class AndroidValues {

    private final ContentValues peopleValues = new ContentValues();
    private final ContentValues organizationsValues = new ContentValues();
    private final List<ContentValues> phonesValuesList = new ArrayList<ContentValues>();
    private final List<ContentValues> methodsValuesList = new ArrayList<ContentValues>();
    private final List<ContentValues> groupsValuesList = new ArrayList<ContentValues>();

    public ContentValues getPeopleValues() {
        return peopleValues;
    }

    public ContentValues getOrganizationsValues() {
        return organizationsValues;
    }

    public List<ContentValues> getPhonesValuesList() {
        return phonesValuesList;
    }

    public List<ContentValues> getMethodsValuesList() {
        return methodsValuesList;
    }

    public List<ContentValues> getGroupsValuesList() {
        return groupsValuesList;
    }
}
