package com.torsavio.android.sync.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.dsp.service.prefs.AndroidPreferencesService;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.ISyncManager;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Email;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.dsp.framework.impl.Framework;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.stubs.WsgServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cloud address book through ISyncManager against the WSG stand-in: the account's address
 * book paged into the cloud contacts provider, and a local edit sent back; the profile, the buddy
 * preference and the buddies; the groups; contacts shared with the user, fetched into the provider
 * and from there added to the phone's address book.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudContactsTest {

    private static final String USER = "5551230001";
    private static final String BOOK = "Phone";

    private final List<ServiceController<? extends Service>> started = new ArrayList<ServiceController<? extends Service>>();
    private WsgServer server;
    private ISyncManager manager;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = new WsgServer();
        server.addUser(USER, "secret");
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        Framework framework = new Framework();
        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("systembundle.activators", new Vector<Object>());
        framework.init(config);
        framework.registerServiceObject(Context.class.getName(), context);
        framework.registerService(PreferencesService.class.getName(), AndroidPreferencesService.class.getName());
        framework.start();
        Preferences session = ((PreferencesService) framework.getService(PreferencesService.class.getName())).getPreferences("session");
        session.putString("wsg_connection_url", server.getUrl());
        session.flush();
        manager = SyncPlatformServiceTest.bind(started);
        assertEquals(0, run(manager.doGetTokens(params("loginUsername", USER, "loginPassword", "secret"))).getCode());
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
        server.close();
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        return SyncPlatformServiceTest.params(USER, keysAndValues);
    }

    private static OperationResult run(IOperation operation) throws Exception {
        return SyncPlatformServiceTest.run(operation);
    }

    private List<String> values(String mimetype) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = resolver.query(ContactsCloud.Data.CONTENT_URI, new String[] {"data1"}, "mimetype=?", new String[] {mimetype}, "data1");
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void theAddressBookIsPagedIntoTheProviderAndALocalEditReachesTheServer() throws Exception {
        String ann = server.addContact(USER, BOOK, "<f1:firstname>Ann</f1:firstname><f1:lastname>Lane</f1:lastname>"
                + "<f1:tel type=\"MOBILE\" index=\"1\">5550001</f1:tel><f1:email type=\"home\">ann@example.org</f1:email>");
        for (int i = 0; i < 204; i++) {
            server.addContact(USER, BOOK, "<f1:firstname>Member</f1:firstname><f1:lastname>" + i + "</f1:lastname>");
        }

        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());

        Cursor contacts = resolver.query(ContactsCloud.Contacts.CONTENT_URI, new String[] {"wsgid", "account_name"}, "deleted=0", null, null);
        assertEquals(205, contacts.getCount());
        contacts.close();
        assertEquals(Arrays.asList("ann@example.org"), values("vnd.vcast.cursor.item/email_v2"));
        assertEquals(Arrays.asList("5550001"), values("vnd.vcast.cursor.item/phone_v2"));
        assertTrue(values("vnd.vcast.cursor.item/name").contains("Member 203"));

        Contact edit = Contact.create(LogImpl.getInstance());
        edit.setId(Long.parseLong(ann));
        edit.setWsgId(ann);
        edit.setVersion(1);
        edit.setFirstName("Anna");
        edit.setLastName("Lane");
        Email email = new Email();
        email.setType("work");
        email.setAddress("anna@example.org");
        edit.getEmails().add(email);
        List<Contact> edits = new ArrayList<Contact>();
        edits.add(edit);
        OperationResult update = run(manager.doUpdateCloudContacts(params("param_contacts_list", edits,
                "param_addressbook_account_name", BOOK)));

        assertEquals(0, update.getCode());
        assertEquals(Boolean.TRUE, update.getExtras().get("alloperationresult"));
        WsgServer.StoredContact stored = server.account(USER).addressBooks.get(BOOK).contacts.get(ann);
        assertEquals(2, stored.version);
        assertTrue(stored.fields, stored.fields.contains("<f1:firstname>Anna</f1:firstname>") && stored.fields.contains("anna@example.org"));
        assertEquals(Arrays.asList("anna@example.org"), values("vnd.vcast.cursor.item/email_v2"));
        assertTrue(values("vnd.vcast.cursor.item/name").contains("Anna Lane"));
    }

    @Test
    public void eachContactOfAnUpdateKeepsItsOwnNewVersion() throws Exception {
        String ann = server.addContact(USER, BOOK, "<f1:firstname>Ann</f1:firstname>");
        String bob = server.addContact(USER, BOOK, "<f1:firstname>Bob</f1:firstname>");
        server.account(USER).addressBooks.get(BOOK).contacts.get(bob).version = 5;
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());

        List<Contact> edits = new ArrayList<Contact>();
        for (String id : new String[] {ann, bob}) {
            Contact edit = Contact.create(LogImpl.getInstance());
            edit.setId(Long.parseLong(id));
            edit.setWsgId(id);
            edit.setVersion(Integer.parseInt(column("version", "wsgid=?", id)));
            edit.setFirstName(id.equals(ann) ? "Anna" : "Robert");
            edits.add(edit);
        }
        assertEquals(0, run(manager.doUpdateCloudContacts(params("param_contacts_list", edits,
                "param_addressbook_account_name", BOOK))).getCode());

        assertEquals("2", column("version", "wsgid=?", ann));
        assertEquals("6", column("version", "wsgid=?", bob));
    }

    @Test
    public void anAddressBookRemovedOnTheServerTakesOnlyItsOwnContactData() throws Exception {
        server.addContact(USER, "Work-Phone", "<f1:firstname>Ann</f1:firstname><f1:lastname>Lane</f1:lastname>");
        server.addContact(USER, "Work_Phone", "<f1:firstname>Bob</f1:firstname><f1:lastname>Roe</f1:lastname>");
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());
        assertEquals(Arrays.asList("Ann Lane", "Bob Roe"), values("vnd.vcast.cursor.item/name"));

        server.account(USER).addressBooks.remove("Work_Phone");
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());
        assertEquals(Arrays.asList("Ann Lane"), values("vnd.vcast.cursor.item/name"));
    }

    private String column(String column, String selection, String... args) {
        Cursor cursor = resolver.query(ContactsCloud.Contacts.CONTENT_URI, new String[] {column}, selection, args, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void theProfileBuddyPreferenceAndBuddiesAreReadAndChanged() throws Exception {
        assertEquals(0, run(manager.doModifyBuddyPreference(params("buddystatus", "on"))).getCode());
        assertTrue(server.account(USER).buddySync);
        assertEquals("on", run(manager.doGetBuddyPreference(params())).getExtras().get("buddystatus"));
        assertEquals(0, run(manager.doModifyBuddyPreference(params("buddystatus", "off"))).getCode());
        assertEquals("off", run(manager.doGetBuddyPreference(params())).getExtras().get("buddystatus"));

        Contact profile = Contact.create(LogImpl.getInstance());
        profile.setProfile(true);
        profile.setFirstName("Pat");
        profile.setLastName("Doe");
        Telephone mobile = new Telephone();
        mobile.setType("mobile");
        mobile.setNumber("5550100");
        profile.getTelephones().add(mobile);
        assertEquals(0, run(manager.doModifyProfile(params("profilecontact", profile))).getCode());
        assertTrue(server.account(USER).profile, server.account(USER).profile.contains("5550100"));
        assertEquals("Pat Doe", column("display_name", "profile=1"));

        server.account(USER).profile = server.account(USER).profile.replace("Pat", "Patricia");
        assertEquals(0, run(manager.doGetProfile(params())).getCode());
        Cursor profiles = resolver.query(ContactsCloud.Contacts.CONTENT_URI, null, "profile=1 AND deleted=0", null, null);
        assertEquals(1, profiles.getCount());
        profiles.close();
        assertEquals("Patricia Doe", column("display_name", "profile=1 AND deleted=0"));
        assertTrue(values("vnd.vcast.cursor.item/phone_v2").contains("5550100"));

        Contact view = Contact.create(LogImpl.getInstance());
        view.setProfileView("work");
        view.setFirstName("Pat");
        view.setLastName("Work");
        assertEquals(0, run(manager.doModifyProfileView(params("profilecontactview", view))).getCode());
        assertTrue(server.account(USER).profileViews.get("work").contains("Work"));
        assertEquals("Pat Work", column("display_name", "profile_view=?", "work"));
        // the server's view names the fields it shows, which take the profile's values
        assertEquals(0, run(manager.doGetProfileView(params())).getCode());
        assertEquals("Patricia Doe", column("display_name", "profile_view=? AND deleted=0", "work"));

        String friend = server.addContact(USER, BOOK, "<f1:firstname>Sam</f1:firstname><f1:lastname>Roe</f1:lastname>");
        server.account(USER).buddies.put("b1", new String[] {friend, "buddy"});
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());
        assertEquals(0, run(manager.doGetBuddies(params())).getCode());
        assertEquals("buddy", column("buddy_user_status", "wsgid=?", friend));
        assertEquals("b1", column("buddy_user_id", "wsgid=?", friend));

        assertEquals(0, run(manager.doModifyBuddies(params("buddiesstatustype", "blocked",
                "buddiesguid", new ArrayList<String>(Arrays.asList(friend))))).getCode());
        assertEquals("blocked", server.account(USER).buddies.get("b1")[1]);
        assertEquals("blocked", column("buddy_user_status", "wsgid=?", friend));
        assertFalse(server.account(USER).buddySync);
    }

    @Test
    public void aNameSuffixIsSentAsTheSuffixOfTheProfileAndItsView() throws Exception {
        Contact profile = Contact.create(LogImpl.getInstance());
        profile.setProfile(true);
        profile.setFirstName("Pat");
        profile.setLastName("Doe");
        profile.setNameSuffix("Jr.");
        assertEquals(0, run(manager.doModifyProfile(params("profilecontact", profile))).getCode());
        Contact view = Contact.create(LogImpl.getInstance());
        view.setProfileView("work");
        view.setFirstName("Pat");
        view.setLastName("Doe");
        view.setNameSuffix("Jr.");
        assertEquals(0, run(manager.doModifyProfileView(params("profilecontactview", view))).getCode());
        for (String fields : Arrays.asList(server.account(USER).profile, server.account(USER).profileViews.get("work"))) {
            assertTrue(fields, fields.contains("<f1:lastname>Doe</f1:lastname>") && fields.contains("<f1:namesuffix>Jr.</f1:namesuffix>"));
        }
    }

    @Test
    public void blockingSeveralBuddiesAtOnceMarksEachOfThem() throws Exception {
        String sam = server.addContact(USER, BOOK, "<f1:firstname>Sam</f1:firstname>");
        String kim = server.addContact(USER, BOOK, "<f1:firstname>Kim</f1:firstname>");
        server.account(USER).buddies.put("b1", new String[] {sam, "buddy"});
        server.account(USER).buddies.put("b2", new String[] {kim, "buddy"});
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());
        assertEquals(0, run(manager.doGetBuddies(params())).getCode());

        assertEquals(0, run(manager.doModifyBuddies(params("buddiesstatustype", "blocked",
                "buddiesguid", new ArrayList<String>(Arrays.asList(sam, kim))))).getCode());
        assertEquals("blocked", column("buddy_user_status", "wsgid=?", sam));
        assertEquals("blocked", column("buddy_user_status", "wsgid=?", kim));
    }

    private List<String> members(String group) {
        List<String> persons = new ArrayList<String>();
        Cursor cursor = resolver.query(ContactsCloud.GroupsMembership.CONTENT_URI, new String[] {"person"}, "group_id=?", new String[] {group}, "person");
        while (cursor.moveToNext()) {
            persons.add(cursor.getString(0));
        }
        cursor.close();
        return persons;
    }

    private static HashMap<String, List<String>> association(String group, String... contacts) {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        map.put(group, new ArrayList<String>(Arrays.asList(contacts)));
        return map;
    }

    @Test
    public void groupsAreAddedFilledEmptiedListedAndDeletedAndAContactModified() throws Exception {
        String ann = server.addContact(USER, BOOK, "<f1:firstname>Ann</f1:firstname>");
        String bob = server.addContact(USER, BOOK, "<f1:firstname>Bob</f1:firstname>");
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());

        assertEquals(0, run(manager.doGroupsAdd(params("param_group_contact_association", association("Friends", ann),
                "param_addressbook_account_name", BOOK))).getCode());
        String group = server.account(USER).groups.keySet().iterator().next();
        Cursor groups = resolver.query(ContactsCloud.Groups.CONTENT_URI, new String[] {"title", "account_name"}, "wsgid=?", new String[] {group}, null);
        assertTrue(groups.moveToFirst());
        assertEquals("Friends", groups.getString(0));
        assertEquals(BOOK, groups.getString(1));
        groups.close();
        assertEquals(Arrays.asList(ann), members(group));

        assertEquals(0, run(manager.doGroupsAddContact(params("param_group_contact_association", association(group, bob)))).getCode());
        assertEquals(0, run(manager.doGroupsDeleteContact(params("param_group_contact_association", association(group, ann)))).getCode());
        assertEquals(Arrays.asList(bob), server.account(USER).groups.get(group).contacts);
        assertEquals(Arrays.asList(bob), members(group));

        server.account(USER).groups.get(group).contacts.add(ann);
        assertEquals(0, run(manager.doGetGroups(params())).getCode());
        assertEquals(Arrays.asList(ann, bob), members(group));

        assertEquals(0, run(manager.doGroupsDelete(params("param_group_contact_association", association(group)))).getCode());
        assertTrue(server.account(USER).groups.isEmpty());
        assertTrue(members(group).isEmpty());
        assertEquals(3, run(manager.doGroupsDelete(params("param_group_contact_association", association(group)))).getCode());

        Contact edit = Contact.create(LogImpl.getInstance());
        edit.setId(Long.parseLong(bob));
        edit.setWsgId(bob);
        edit.setVersion(1);
        edit.setFirstName("Robert");
        List<Contact> edits = new ArrayList<Contact>();
        edits.add(edit);
        assertEquals(0, run(manager.doModifyCloudContact(params("param_contacts_list", edits, "param_addressbook_account_name", BOOK))).getCode());
        assertTrue(server.account(USER).addressBooks.get(BOOK).contacts.get(bob).fields.contains("Robert"));
    }

    @Test
    public void aGroupDeletedOnTheServerLeavesTheProviderWithTheNextList() throws Exception {
        String ann = server.addContact(USER, BOOK, "<f1:firstname>Ann</f1:firstname>");
        assertEquals(0, run(manager.doGetCloudContacts(params())).getCode());
        assertEquals(0, run(manager.doGroupsAdd(params("param_group_contact_association", association("Friends", ann),
                "param_addressbook_account_name", BOOK))).getCode());
        String group = server.account(USER).groups.keySet().iterator().next();
        assertEquals(Arrays.asList(ann), members(group));

        server.account(USER).groups.remove(group);
        assertEquals(0, run(manager.doGetGroups(params())).getCode());
        assertTrue(strings(ContactsCloud.Groups.CONTENT_URI, "wsgid", "wsgid=?", group).isEmpty());
        assertTrue(members(group).isEmpty());
    }

    private List<String> strings(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = resolver.query(uri, new String[] {column}, selection, args, column);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void sharedContactsAreFetchedIntoTheProviderAndDownloadedToThePhone() throws Exception {
        String card = server.shareContact(USER, "<f1:firstname>Sue</f1:firstname><f1:lastname>Park</f1:lastname>"
                + "<f1:tel type=\"MOBILE\" index=\"1\">5550123</f1:tel>");
        String team = server.shareGroup(USER, "Team", "<f1:firstname>Tom</f1:firstname><f1:lastname>Ray</f1:lastname>",
                "<f1:firstname>Tia</f1:firstname><f1:lastname>Ray</f1:lastname><f1:email type=\"work\">tia@example.org</f1:email>");

        assertEquals(0, run(manager.doGetSharedContact(params("param_shared_guid", card))).getCode());
        assertEquals(0, run(manager.doGetSharedContact(params("param_shared_guid", team))).getCode());
        assertEquals(0, run(manager.doGetSharedContact(params("param_shared_guid", team))).getCode());
        assertEquals("Sue Park", column("display_name", "guid=?", card));
        assertEquals(Arrays.asList("Team"), strings(ContactsCloud.Groups.CONTENT_URI, "title", "guid=?", team));
        List<String> members = strings(ContactsCloud.GroupsMembership.CONTENT_URI, "contact_guid", "group_guid=?", team);
        assertEquals(2, members.size());
        assertEquals(Arrays.asList("Tia Ray", "Tom Ray"), strings(ContactsCloud.Contacts.CONTENT_URI, "display_name",
                "guid IN (?, ?)", members.get(0), members.get(1)));

        assertEquals(0, run(manager.doDownloadShareContacts(params("param_contact_guids", new ArrayList<String>(Arrays.asList(card)),
                "param_group_guid", team, "param_group_name", "Team"))).getCode());
        assertEquals(Arrays.asList("Sue", "Tia", "Tom"), strings(ContactsContract.Data.CONTENT_URI, "data2", "mimetype=?",
                "vnd.android.cursor.item/name"));
        assertEquals(Arrays.asList("5550123"), strings(ContactsContract.Data.CONTENT_URI, "data1", "mimetype=?",
                "vnd.android.cursor.item/phone_v2"));
        assertEquals(Arrays.asList("tia@example.org"), strings(ContactsContract.Data.CONTENT_URI, "data1", "mimetype=?",
                "vnd.android.cursor.item/email_v2"));
    }
}
