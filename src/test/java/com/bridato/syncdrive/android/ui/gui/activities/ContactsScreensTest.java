package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.model.nab.SyncServiceSeam.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.nab.SyncServiceSeam;
import com.bridato.syncdrive.android.model.util.sync.SyncService;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.nab.model.AccountMdn;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.stubs.PhoneContactsProvider;
import com.torsavio.stubs.WsgServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts and profile screens: against the sync service seen at its ISyncManager, and as the
 * running app drives its own sync service against the WSG stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /** the WSG user of the start's account, as its sign-up leaves it */
    private static final String USER = "1" + StartApp.NUMBER;
    /** the address book of the phone's own account, as the groups screen names it */
    private static final String BOOK = "default";

    /**
     * the contacts that a test adds (Ann Lane, Bob Roe) among the three of the start's account and
     * the user's own (Ann Lee), which the sign-up's profile step stores
     */
    private static final List<String> ALL = Arrays.asList("Ann Lane", "Ann Lee", "Bob Hill", "Bob Roe", "Carol Ng", "Dan Ross");

    private final Application app = RuntimeEnvironment.getApplication();
    private StartApp start;
    private WsgServer wsg;

    @After
    public void stop() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (start != null) {
            close(start);
        }
    }

    /** Stops the start's stand-ins (once the screens' last NAB calls have ended against them). */
    public static void close(StartApp start) {
        start.stop();
    }

    private void signUp() throws Exception {
        start = signUp(app);
        wsg = start.wsg;
    }

    /**
     * The start's stand-ins with a contacts-only account (its WSG user {@link #USER}), to which the
     * user signs up as on the phone, with the phone's contacts; the app's own sync service then
     * runs against the WSG stand-in.
     */
    public static StartApp signUp(Application app) throws Exception {
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StartApp start = new StartApp();
        start.host(false);
        start.wsg.account(USER).created = true;
        StartApp.signUp(app, StartApp.NUMBER, StartApp.PASSWORD);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens of the sign-up
        }
        return start;
    }

    private static String contact(String first, String last) {
        return "<f1:firstname>" + first + "</f1:firstname><f1:lastname>" + last + "</f1:lastname>";
    }

    /** The names that a page's list shows. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndex(list.getAdapter() instanceof android.support.v4.widget.SimpleCursorAdapter ? "display_name" : "title")));
        }
        return names;
    }

    /**
     * Waits for the lists. A change that came while a list was reading its rows is announced
     * again each second, as the provider's next change would.
     */
    private void awaitLists(java.util.function.BooleanSupplier condition) {
        long[] next = {System.currentTimeMillis() + 1000};
        try {
            awaitChanges(condition, next);
        } catch (AssertionError timedOut) {
            throw new AssertionError("timed out; the provider's groups: " + android.database.DatabaseUtils.dumpCursorToString(
                    app.getContentResolver().query(ContactsCloud.Groups.CONTENT_URI, null, null, null, null)) + " contacts: "
                    + android.database.DatabaseUtils.dumpCursorToString(app.getContentResolver().query(
                    ContactsCloud.Contacts.CONTENT_URI, new String[] {"wsgid", "display_name", "buddy_user_status"}, null, null, null)), timedOut);
        }
    }

    private void awaitChanges(java.util.function.BooleanSupplier condition, long[] next) {
        SyncServiceSeam.awaitTrue(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > next[0]) {
                next[0] += 1000;
                app.getContentResolver().notifyChange(ContactsCloud.AUTHORITY_URI, null);
            }
            return false;
        });
    }

    /** Shows the pager's page and returns its list. */
    private static ListView page(ContactsViewPager screen, int position) {
        ((ViewPager) screen.findViewById(R.id.ie)).setCurrentItem(position);
        SyncServiceSeam.awaitTrue(() -> screen.fragmentAdapter.getPrimaryFragment() != null
                && screen.fragmentAdapter.getPrimaryFragment().getView() != null
                && screen.fragmentAdapter.getPrimaryFragment().getView().findViewById(android.R.id.list) != null
                && ((ViewPager) screen.findViewById(R.id.ie)).getCurrentItem() == position);
        return (ListView) screen.fragmentAdapter.getPrimaryFragment().getView().findViewById(android.R.id.list);
    }

    @Test
    public void contactsScreenListsCloudContactsBuddiesFavouritesAndGroupsAndSyncsNow() throws Exception {
        signUp();
        String ann = wsg.addContact(USER, BOOK, contact("Ann", "Lane"));
        String bob = wsg.addContact(USER, BOOK, contact("Bob", "Roe"));
        wsg.account(USER).buddies.put("b1", new String[] {bob, "buddy"});
        WsgServer.Group family = new WsgServer.Group();
        family.name = "Family";
        family.addressBook = BOOK;
        family.contacts.add(ann);
        wsg.account(USER).groups.put("g1", family);

        ContactsViewPager screen = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        ListView contacts = page(screen, 0);
        awaitLists(() -> names(contacts).containsAll(List.of("Ann Lane", "Bob Roe")));
        assertEquals(ALL, names(contacts));
        ListView buddies = page(screen, 1);
        awaitLists(() -> names(buddies).size() == 1);
        assertEquals(Arrays.asList("Bob Roe"), names(buddies));
        ContentValues star = new ContentValues();
        star.put("starred", 1);
        app.getContentResolver().update(ContactsCloud.Contacts.CONTENT_URI, star, "wsgid=?", new String[] {ann});
        ListView favourites = page(screen, 2);
        awaitLists(() -> names(favourites).size() == 1);
        assertEquals(Arrays.asList("Ann Lane"), names(favourites));
        ListView groups = page(screen, 3);
        awaitLists(() -> names(groups).size() == 1);
        assertEquals(Arrays.asList("Family"), names(groups));

        // sync now: the manual backup of the contacts and the media runs in the sync service
        assertTrue(shadowOf(screen).clickMenuItem(R.id.al));
        SyncServiceSeam.awaitTrue(() -> {
            Intent started = shadowOf(app).peekNextStartedService();
            if (started != null && (started.getComponent() == null
                    || !started.getComponent().getClassName().equals(SyncService.class.getName()))) {
                shadowOf(app).getNextStartedService();
                return false;
            }
            return started != null;
        });
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("flags", 0));

        // a contacts-only user has no cloud account to sign in to: once the screen's login (if
        // any) has ended, it has opened no sign-in (WifiLogin)
        SyncServiceSeam.awaitTrue(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("login")));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
            assertNotEquals(app.getPackageName() + ".wifilogin", started.getAction());
        }
    }

    /** The SIM card's contacts (content://icc/adn), which Robolectric lacks: one entry. */
    public static class SimCard extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor entries = new android.database.MatrixCursor(new String[] {"name", "number"});
            entries.addRow(new Object[] {"Cy Dale", "5550003"});
            return entries;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void simContactsAreImportedSyncedAndCounted() {
        SyncServiceSeam seam = new SyncServiceSeam();
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SimCard.class, "icc");
        ContactsViewPager screen = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.cP));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the import, a full sync, the clean-up (no duplicates), then the count of the contacts
        SyncServiceSeam.awaitTrue(() -> dialogText().equals(app.getString(R.string.jw, 1)));
        assertTrue(seam.calls.toString(), seam.calls.containsAll(List.of("doSynchronize", "doDedupe")));
        Cursor contacts = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        assertEquals(1, contacts.getCount());
    }

    @Test
    public void historyWhoseSnapshotNeedsALoginOpensWifiLoginForTheSnapshotAndRepeatsIt() {
        SyncServiceSeam seam = new SyncServiceSeam().answer("doPrepareRollback", failure(37));
        ContactsViewPager screen = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.cK));
        // the full sync succeeds; the snapshot that follows it needs a login (37)
        SyncServiceSeam.awaitTrue(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(com.bridato.syncdrive.android.ui.nab.WifiLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("SNAPSHOT", login.getStringExtra("service_call"));
        // signed in, the screen asks for the snapshot again
        shadowOf(screen).receiveResult(login, android.app.Activity.RESULT_OK, login);
        SyncServiceSeam.awaitTrue(() -> seam.calls.stream().filter("doPrepareRollback"::equals).count() == 2);
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The activity that the screen started last, built and shown. */
    private <T extends android.app.Activity> T next(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent.getComponent() == null) {
            // the sign-in screen that the facade opens by its action when it finds no token of its own
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(GroupsContactsListActivity picker) {
        SyncServiceSeam.awaitTrue(() -> picker.contactFragment != null && picker.contactFragment.getView() != null);
        return (ListView) picker.contactFragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void groupIsCreatedWithContactsLosesOneAndIsDeleted() throws Exception {
        signUp();
        String ann = wsg.addContact(USER, BOOK, contact("Ann", "Lane"));
        String bob = wsg.addContact(USER, BOOK, contact("Bob", "Roe"));
        ContactsViewPager screen = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        ListView contacts = page(screen, 0);
        awaitLists(() -> names(contacts).containsAll(List.of("Ann Lane", "Bob Roe")));
        ListView groups = page(screen, 3);

        // create: the group's name, then its contacts in the picker
        screen.fragmentAdapter.getPrimaryFragment().getView().findViewById(R.id.j).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Friends");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GroupsContactsListActivity picker = next(GroupsContactsListActivity.class);
        ListView all = list(picker);
        awaitLists(() -> names(all).containsAll(List.of("Ann Lane", "Bob Roe")));
        all.setItemChecked(names(all).indexOf("Ann Lane"), true);
        all.setItemChecked(names(all).indexOf("Bob Roe"), true);
        assertTrue(shadowOf(picker).clickMenuItem(R.id.contacts_done));
        SyncServiceSeam.awaitTrue(picker::isFinishing);
        WsgServer.Group friends = wsg.account(USER).groups.values().iterator().next();
        assertEquals("Friends", friends.name);
        assertEquals(Arrays.asList(ann, bob), friends.contacts);
        awaitLists(() -> names(groups).size() == 1);

        // the group's screen: remove one of its contacts
        groups.performItemClick(null, 0, 0);
        GroupsContactsListActivity members = next(GroupsContactsListActivity.class);
        ListView memberList = list(members);
        awaitLists(() -> names(memberList).size() == 2);
        memberList.setItemChecked(0, true);
        assertTrue(shadowOf(members).clickMenuItem(R.id.contacts_remove));
        awaitLists(() -> names(memberList).size() == 1);
        assertEquals(Arrays.asList("Bob Roe"), names(memberList));
        assertEquals(Arrays.asList(bob), friends.contacts);

        // delete the group: select it, delete, confirm
        assertTrue(groups.getOnItemLongClickListener().onItemLongClick(groups, null, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        screen.getWindow().getDecorView().findViewById(R.id.dG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SyncServiceSeam.awaitTrue(() -> wsg.account(USER).groups.isEmpty() && names(groups).isEmpty());
    }

    @Test
    public void pickerReturnsThePickedContactsAndGroups() throws Exception {
        signUp();
        wsg.addContact(USER, BOOK, contact("Ann", "Lane"));
        String bob = wsg.addContact(USER, BOOK, contact("Bob", "Roe"));
        WsgServer.Group family = new WsgServer.Group();
        family.name = "Family";
        family.addressBook = BOOK;
        wsg.account(USER).groups.put("g1", family);
        Intent pick = new Intent(app, GroupsContactsListActivity.class).putExtra("select_recipients", true)
                .putExtra("contacts_refresh", true);

        // contacts: check one, done
        org.robolectric.android.controller.ActivityController<GroupsContactsListActivity> contacts =
                Robolectric.buildActivity(GroupsContactsListActivity.class, pick).setup();
        ListView list = list(contacts.get());
        awaitLists(() -> names(list).containsAll(List.of("Ann Lane", "Bob Roe")));
        list.setItemChecked(names(list).indexOf("Bob Roe"), true);
        assertTrue(shadowOf(contacts.get()).clickMenuItem(R.id.contacts_done));
        assertTrue(contacts.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(contacts.get()).getResultCode());
        assertEquals(Arrays.asList(bob), Arrays.asList(shadowOf(contacts.get()).getResultIntent()
                .getStringArrayExtra("share_contact_recipient_ids")));

        // groups: tap one, end the selection
        GroupsContactsListActivity groups = Robolectric.buildActivity(GroupsContactsListActivity.class, pick).setup().get();
        ((ViewPager) groups.findViewById(R.id.ie)).setCurrentItem(1);
        SyncServiceSeam.awaitTrue(() -> groups.groupFragment != null && groups.groupFragment.getView() != null);
        ListView groupList = (ListView) groups.groupFragment.getView().findViewById(android.R.id.list);
        awaitLists(() -> names(groupList).size() == 1);
        groupList.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        groups.getWindow().getDecorView().findViewById(android.content.res.Resources.getSystem()
                .getIdentifier("action_mode_close_button", "id", "android")).performClick();
        SyncServiceSeam.awaitTrue(groups::isFinishing);
        assertEquals(Arrays.asList("g1"), Arrays.asList(shadowOf(groups).getResultIntent()
                .getStringArrayExtra("share_group_recipient_ids")));
    }

    @Test
    public void buddyIsBlockedOnTheBuddiesPageAndUnblockedInTheProfileSettings() throws Exception {
        signUp();
        wsg.addContact(USER, BOOK, contact("Ann", "Lane"));
        String bob = wsg.addContact(USER, BOOK, contact("Bob", "Roe"));
        wsg.account(USER).buddies.put("b1", new String[] {bob, "buddy"});
        ContactsViewPager screen = Robolectric.buildActivity(ContactsViewPager.class).setup().get();
        ListView buddies = page(screen, 1);
        awaitLists(() -> names(buddies).size() == 1);

        buddies.setItemChecked(0, true);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.contacts_block));
        awaitLists(() -> names(buddies).isEmpty());
        SyncServiceSeam.awaitTrue(() -> "blocked".equals(wsg.account(USER).buddies.get("b1")[1]));

        ProfileSettings settings = Robolectric.buildActivity(ProfileSettings.class, new Intent(app, ProfileSettings.class)
                .putExtra("intent.from.setting", "intent.from.setting.value")).setup().get();
        ListView blocked = (ListView) settings.findViewById(R.id.block_buddylist_rows);
        SyncServiceSeam.awaitTrue(() -> blocked.getAdapter() != null && blocked.getAdapter().getCount() == 1);
        View row = blocked.getAdapter().getView(0, null, blocked);
        assertEquals("Bob Roe", ((android.widget.TextView) row.findViewById(R.id.contact_name)).getText().toString());
        row.findViewById(R.id.contact_delete_icon).performClick();
        SyncServiceSeam.awaitTrue(() -> blocked.getAdapter().getCount() == 0);
        assertEquals("unblocked", wsg.account(USER).buddies.get("b1")[1]);
    }

    @Test
    public void profileIsFilledFromThePhonesOwnContactShownToBuddiesAndSaved() throws Exception {
        signUp();
        wsg.account(USER).mdns.put(USER, true);
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Pat");
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Doe");
        app.getContentResolver().insert(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"), name);

        // a spinner tells its listener of a selection as on a device: once laid out with items
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ProfileInformation profile = Robolectric.buildActivity(ProfileInformation.class).setup().get();
        android.widget.Spinner numbers = (android.widget.Spinner) profile.findViewById(R.id.mdn_spinner);
        SyncServiceSeam.awaitTrue(() -> numbers.getAdapter().getCount() == 2
                && "Doe".equals(((EditText) profile.findViewById(R.id.last_name_edit)).getText().toString()));
        assertEquals("Pat", ((EditText) profile.findViewById(R.id.first_name_edit)).getText().toString());
        numbers.setSelection(0);
        profile.findViewById(R.id.send_profile_button).performClick();
        SyncServiceSeam.awaitTrue(profile::isFinishing);

        // the profile and the view of it that buddies get
        String saved = wsg.account(USER).profile;
        assertTrue(saved, saved.contains("Pat") && saved.contains("Doe") && saved.contains(USER));
        assertTrue(wsg.account(USER).profileViews.toString(), wsg.account(USER).profileViews.get("public").contains("Pat"));
        next(ProfileSetup.class);

        // buddies may match the profile: the buddy sync switch of the profile settings
        ProfileSettings settings = Robolectric.buildActivity(ProfileSettings.class).setup().get();
        android.widget.CompoundButton sync = (android.widget.CompoundButton) settings.findViewById(R.id.buddy_sync_switch);
        sync.setChecked(!sync.isChecked());
        SyncServiceSeam.awaitTrue(() -> wsg.account(USER).buddySync == sync.isChecked());
    }

    @Test
    public void profileWithNoNumberOnTheServerTakesANewNumberAndIsSaved() throws Exception {
        signUp();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ProfileInformation profile = Robolectric.buildActivity(ProfileInformation.class).setup().get();
        android.widget.Spinner numbers = (android.widget.Spinner) profile.findViewById(R.id.mdn_spinner);
        SyncServiceSeam.awaitTrue(() -> numbers.getAdapter().getCount() == 1);
        assertEquals("New Phone Number", ((AccountMdn) numbers.getItemAtPosition(0)).getMdn());

        // the only entry, "New Phone Number", asks for the number
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(EnterTelephoneNumber.class.getName(), asked.intent.getComponent().getClassName());
        EnterTelephoneNumber enter = Robolectric.buildActivity(EnterTelephoneNumber.class, asked.intent).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) enter.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(USER);
        form.getChildAt(1).performClick();
        shadowOf(profile).receiveResult(asked.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());

        ((EditText) profile.findViewById(R.id.first_name_edit)).setText("Pat");
        ((EditText) profile.findViewById(R.id.last_name_edit)).setText("Doe");
        profile.findViewById(R.id.send_profile_button).performClick();
        SyncServiceSeam.awaitTrue(profile::isFinishing);
        String saved = wsg.account(USER).profile;
        assertTrue(saved, saved.contains("Pat") && saved.contains(USER));
    }

    @Test
    public void anotherNumberIsValidatedWithItsAccessCode() {
        SyncServiceSeam seam = new SyncServiceSeam();
        AccessCodeActivity screen = Robolectric.buildActivity(AccessCodeActivity.class).setup().get();
        screen.findViewById(R.id.fN).performClick();
        assertEquals("Please enter access code.", ShadowToast.getTextOfLatestToast());
        assertTrue(seam.calls.isEmpty());

        ((EditText) screen.findViewById(R.id.e)).setText("1234");
        seam.answer("doValidateProfileMDN", failure(47));
        screen.findViewById(R.id.fN).performClick();
        SyncServiceSeam.awaitTrue(() -> dialogText().contains("47)"));
        assertEquals("1234", seam.maps.get(0).get("param_access_code"));

        ((EditText) screen.findViewById(R.id.e)).setText("4321");
        screen.findViewById(R.id.fN).performClick();
        SyncServiceSeam.awaitTrue(screen::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileSettings.class.getName(), next.getComponent().getClassName());
    }
}
