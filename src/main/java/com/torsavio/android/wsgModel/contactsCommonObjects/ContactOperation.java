package com.torsavio.android.wsgModel.contactsCommonObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcomes of a contacts operation, one per contact.
 */
public class ContactOperation {
    private final List<ContactOperationResult> results = new ArrayList<ContactOperationResult>();

    public List<ContactOperationResult> getResults() {
        return results;
    }
}
