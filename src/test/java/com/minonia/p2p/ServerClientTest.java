package com.minonia.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IGeneratePinCallback;
import com.minonia.p2p.callbacks.IGetAggregatedContactsCallback;
import com.minonia.p2p.callbacks.IGetContactsCardsCallback;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.callbacks.IGetMessageAttachmentsCallback;
import com.minonia.p2p.callbacks.IGetMessagesCallback;
import com.minonia.p2p.callbacks.IItemCollectionCallback;
import com.minonia.p2p.callbacks.IMessageCallback;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.callbacks.RawContentResult;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Call;
import com.minonia.p2p.containers.Contact;
import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.IInstanceIdentity;
import com.minonia.p2p.containers.InstanceIdentity;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.Os;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.events.DeviceInfo;
import com.minonia.p2p.handlers.server.ChunkedResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Both ends of the link on 127.0.0.1: the source's Server and the target's Client. */
public class ServerClientTest {
    private static final byte[] CARDS = "BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD\n".getBytes();
    private static final byte[] AGGREGATED = "<item-list count=1><item id=1><![CDATA[x]]></item></item-list>".getBytes();
    private static final byte[] SMS = "[{\"body\":\"hi\"}]".getBytes();
    private static final byte[] ATTACHMENTS = {'P', 'K', 3, 4, 9};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ItemCollection collection = new ItemCollection();
    private final List<String> heard = new ArrayList<String>();
    private byte[] photo;
    private Server server;
    private Client client;

    @Before
    public void setUp() throws Exception {
        photo = new byte[300000];
        new Random(7).nextBytes(photo);
        File file = folder.newFile("photo.jpg");
        FileOutputStream output = new FileOutputStream(file);
        output.write(photo);
        output.close();
        collection.add(new Item("1", file.getAbsolutePath(), "image/jpeg", "pending", photo.length, new Date()), "photos.sync");
        collection.addSection("contacts.sync", 5);
        server = new Server(configuration(), logging());
        server.start(0, new SourceContent());
        client = new Client(configuration(), logging());
        client.setServer("127.0.0.1", server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void itemsComeAcrossOnlyWithThePin() throws Exception {
        Item photoItem = collection.getItem("1");
        client.generatePin(5000, "target", new Recorder("pin"));
        client.verifyPin(5000, "9999", new Recorder("wrong pin"));
        client.getItem(photoItem, 5000, new Recorder("item before pin"));
        assertEquals("[pin success, wrong pin unauthorized, item before pin unauthorized]", heard.toString());

        // As the app does: both ends take the PIN padded to 16 characters as their key.
        client.setEncryptionKey("4711000000000000");
        server.setEncryptionKey("4711000000000000");
        client.verifyPin(5000, "4711", new Recorder("pin"));
        final ItemCollection[] offered = new ItemCollection[1];
        client.getItemCollection(5000, 0, false, new Recorder("collection") {
            @Override
            public void onSuccess(ItemCollection itemCollection) {
                offered[0] = itemCollection;
            }
        });
        assertEquals(1, offered[0].getItems("photos.sync").size());
        assertEquals(photo.length, offered[0].getItems("photos.sync").get(0).getSize());
        assertEquals("contacts.sync", offered[0].getCategories()[1].getName());
        assertEquals(5, offered[0].getCategories()[1].getTotalFiles());

        Recorder items = new Recorder("item");
        client.getItem(offered[0].getItems("photos.sync").get(0), 5000, items);
        assertArrayEquals(photo, items.bytes);
    }

    @Test
    public void contactsMessagesAndAttachmentsComeAcross() throws Exception {
        client.generatePin(5000, "target", new Recorder("pin"));
        client.verifyPin(5000, "4711", new Recorder("pin"));
        Recorder cards = new Recorder("cards");
        client.getContactsCards(5000, cards);
        assertArrayEquals(CARDS, cards.bytes);
        Recorder aggregated = new Recorder("aggregated");
        client.getAggregatedContacts(5000, aggregated);
        assertArrayEquals(AGGREGATED, aggregated.bytes);
        Recorder sms = new Recorder("sms");
        client.getMessages(5000, "sms", sms);
        assertArrayEquals(SMS, sms.bytes);
        Recorder attachments = new Recorder("attachments");
        client.getMessageAttachments(5000, attachments);
        assertArrayEquals(ATTACHMENTS, attachments.bytes);

        heard.clear();
        client.getMessages(5000, "mms", new Recorder("mms"));
        assertEquals("[mms rangeNotAccessible]", heard.toString());
    }

    private static IConfiguration configuration() {
        return new IConfiguration() {
            @Override
            public IInstanceIdentity getIdentity() {
                return new InstanceIdentity(Os.android, "P2PAndroid", "1");
            }

            @Override
            public String getVersion() {
                return "1.0";
            }

            @Override
            public HashMap<String, String> getExtraParams() {
                return null;
            }

            @Override
            public boolean useAuthentication() {
                return true;
            }

            @Override
            public boolean usePinMd5() {
                return true;
            }

            @Override
            public boolean encryptMedia() {
                return true;
            }

            @Override
            public int getBufferSize() {
                return 128 * 1024;
            }
        };
    }

    private static ILogging logging() {
        return new ILogging() {
            @Override
            public void debug(String message) {
            }

            @Override
            public void info(String message) {
            }

            @Override
            public void warn(String message) {
            }

            @Override
            public void error(Exception e) {
            }

            @Override
            public void error(String message, Exception e) {
            }
        };
    }

    /** What the source application offers. */
    private class SourceContent implements IServerCallback {
        @Override
        public ItemCollection getItemCollection(Map<String, String> params) {
            return "android".equals(params.get("os")) ? collection : null;
        }

        @Override
        public Item getItem(String itemId) {
            return collection.getItem(itemId);
        }

        @Override
        public String getPin(int numberOfDigits) {
            return "4711";
        }

        @Override
        public void onStatus(Status status) {
        }

        @Override
        public Contact[] getContacts() {
            return new Contact[0];
        }

        @Override
        public GetContactsInfo getContactsInfo(Map<String, String> params) {
            return null;
        }

        @Override
        public Call[] getCalls() {
            return new Call[0];
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return null;
        }

        @Override
        public InputStream getCallLogsStream() {
            return null;
        }

        @Override
        public InputStream getMessagesStream(String messageType) {
            return "sms".equals(messageType) ? new ByteArrayInputStream(SMS) : null;
        }

        @Override
        public InputStream getAttachmentsStream() {
            return new ByteArrayInputStream(ATTACHMENTS);
        }

        @Override
        public RawContentResult getRawContent() {
            return null;
        }

        @Override
        public InputStream getContactsStream(Map<String, String> parameters) {
            return new ByteArrayInputStream(CARDS);
        }

        @Override
        public void onSessionEnd() {
        }

        @Override
        public DataCollection getDataCollection() {
            return null;
        }

        @Override
        public boolean isContentReady() {
            return true;
        }

        @Override
        public ChunkedResponse getChunkedResponse() {
            return null;
        }

        @Override
        public Content getContent() {
            return null;
        }

        @Override
        public InputStream getAggregatedContactsStream() {
            return new ByteArrayInputStream(AGGREGATED);
        }
    }

    /** Notes which callback was called, and keeps the bytes of a stream it gets. */
    private class Recorder implements IMessageCallback, IGeneratePinCallback, IItemCollectionCallback, IGetItemCallback,
            IGetContactsCardsCallback, IGetAggregatedContactsCallback, IGetMessagesCallback, IGetMessageAttachmentsCallback {
        private final String name;
        byte[] bytes;

        Recorder(String name) {
            this.name = name;
        }

        private void hear(String what) {
            heard.add(name + " " + what);
        }

        @Override
        public void onSuccess() {
            hear("success");
        }

        @Override
        public void onSuccess(ItemCollection itemCollection) {
            hear("success");
        }

        @Override
        public void onNotReady() {
            hear("notReady");
        }

        @Override
        public void onError(P2PException exception) {
            hear("error");
        }

        @Override
        public void onUnauthorized() {
            hear("unauthorized");
        }

        @Override
        public void success(InputStream stream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            try {
                while ((read = stream.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            bytes = output.toByteArray();
            hear("success");
        }

        @Override
        public void error(P2PException exception) {
            hear("error");
        }

        @Override
        public void unAuthorized() {
            hear("unauthorized");
        }

        @Override
        public void noContent() {
            hear("noContent");
        }

        @Override
        public void rangeNotAccessible() {
            hear("rangeNotAccessible");
        }
    }
}
