package com.minonia.p2p.callbacks;

import com.minonia.p2p.containers.Call;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.events.DeviceInfo;
import com.minonia.p2p.handlers.server.ChunkedResponse;

import java.io.InputStream;
import java.util.Map;

/**
 * What the source application supplies to its Server. params are the request's query parameters,
 * including the client's os, name and id. A null stream means the source has no such content.
 */
public interface IServerCallback {
    ItemCollection getItemCollection(Map<String, String> params);

    Item getItem(String itemId);

    /** Returns the PIN that the source shows to its user. */
    String getPin(int numberOfDigits);

    void onStatus(Status status);

    Contact[] getContacts();

    GetContactsInfo getContactsInfo(Map<String, String> params);

    Call[] getCalls();

    DeviceInfo getDeviceInfo();

    InputStream getCallLogsStream();

    InputStream getMessagesStream(String messageType);

    InputStream getAttachmentsStream();

    RawContentResult getRawContent();

    InputStream getContactsStream(Map<String, String> parameters);

    void onSessionEnd();

    DataCollection getDataCollection();

    boolean isContentReady();

    ChunkedResponse getChunkedResponse();

    Content getContent();

    InputStream getAggregatedContactsStream();
}
