package com.torsavio.android.sync.provider.contacts;

import java.util.HashSet;
import java.util.Set;

/**
 * What a transaction of the cloud contacts provider touched: the contacts whose data rows changed.
 */
public class TransactionContext {
    private final Set<Long> changedContacts = new HashSet<Long>();

    public void contactChanged(long contactId) {
        changedContacts.add(contactId);
    }

    public Set<Long> getChangedContacts() {
        return changedContacts;
    }
}
