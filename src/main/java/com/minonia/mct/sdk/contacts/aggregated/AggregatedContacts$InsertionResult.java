package com.minonia.mct.sdk.contacts.aggregated;

/**
 * The result code is always 0 and the int argument is not stored. Only the error marks failure.
 */
public class AggregatedContacts$InsertionResult extends Result {
    final AggregatedContacts     contacts;

    protected AggregatedContacts$InsertionResult(AggregatedContacts contacts, int i) {
        super(0);
        this.contacts = contacts;
    }

    protected AggregatedContacts$InsertionResult(AggregatedContacts contacts, Exception exception) {
        super(0, exception);
        this.contacts = contacts;
    }
}
