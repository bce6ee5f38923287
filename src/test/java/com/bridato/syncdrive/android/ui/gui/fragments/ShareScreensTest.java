package com.bridato.syncdrive.android.ui.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;

import java.util.ArrayList;
import java.util.List;
import android.os.Looper;

import com.bridato.stubs.ShareServer;
import com.google.gson.JsonParser;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ShareFixture;
import com.bridato.syncdrive.android.model.share.ShareStateManager$ShareStateUpdateService;
import com.bridato.syncdrive.android.ui.StartApp;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.minonia.util.LogImpl;
import com.torsavio.android.sync.provider.ContactsCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screens in the running app against the share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    @org.junit.Rule
    public com.bridato.syncdrive.android.CloudStoreRule cloud = new com.bridato.syncdrive.android.CloudStoreRule();

    private ShareServer server;

    @Before
    public void setUp() throws Exception {
        server = ShareFixture.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private ShareManager shareManager() {
        ShareMetaDataFragment holder = new ShareMetaDataFragment();
        ((InjectedApplication) RuntimeEnvironment.getApplication()).inject(holder);
        return holder.mShareManager;
    }

    private static List<DescriptionItem> files(String... names) {
        List<DescriptionItem> items = new ArrayList<>();
        for (String name : names) {
            DescriptionItem item = new DescriptionItem();
            item.setTitle(name);
            item.setFileName(name);
            item.setParentPath("/Pictures");
            item.setUri("repo:/Pictures/" + name);
            items.add(item);
        }
        return items;
    }

    private static List<Object> members(String... emails) {
        List<Object> members = new ArrayList<>();
        for (String email : emails) {
            ContactData contact = new ContactData();
            contact.setEmail(email);
            members.add(contact);
        }
        return members;
    }

    /** Runs the main looper until the view shows up or 10 s pass. */
    private static View await(Activity activity, java.util.function.Supplier<View> find) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        View view;
        while ((view = find.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view;
    }

    private static void texts(View root, List<String> out) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out);
        return out;
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the side menu's entry. */
    private static List<String> sideMenuEntry(Activity activity, int title) {
        ListView menu = StartApp.sideMenu(activity.getWindow().getDecorView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            List<String> row = texts(menu.getAdapter().getView(i, null, menu));
            if (row.contains(activity.getString(title))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void sharesScreenListsSharesAndOpensOne() throws Exception {
        ShareManager shareManager = shareManager();
        assertNotNull(shareManager.createShare2("Sent", members("b@example.com"), files("a.jpg")));
        ShareFixture.signIn("u2");
        assertNotNull(shareManager.createShare2("Mine", members("c@example.com"), files("m.jpg")));
        ShareFixture.signIn("u1");
        assertNotNull(shareManager.createShare2("Received", members("b@example.com"), files("r1.jpg", "r2.jpg")));
        ShareFixture.signIn("u2");

        // the side menu's shares screen
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GridListViewPager.class).putExtra("adapter_type", "SHARE");
        GridListViewPager activity = Robolectric.buildActivity(GridListViewPager.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // the cards show the sharer and the files: received "Received" has two, "Sent" one; sent "Mine" one
        View received = await(activity, () -> findText(root, "2 files"));
        assertTrue(texts(root).toString(), received != null);
        assertTrue(findText(root, "a.jpg") != null);
        assertTrue(findText(root, "m.jpg") != null);

        // the screen in front starts the share info update, and the side menu shows the two unviewed
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.iA)), sideMenuEntry(activity, R.string.iA));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(ShareStateManager$ShareStateUpdateService.class.getName(), update.getComponent().getClassName());
        ServiceController<ShareStateManager$ShareStateUpdateService> service =
                Robolectric.buildService(ShareStateManager$ShareStateUpdateService.class, update).create();
        service.startCommand(0, 1);
        await(activity, () -> shadowOf(service.get()).isStoppedBySelf() ? root : null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.iA), "2"), sideMenuEntry(activity, R.string.iA));

        View card = received;
        while (card.getId() != R.id.kP) {
            card = (View) card.getParent();
        }
        card.performClick();
        ShareActivity files = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View filesRoot = files.findViewById(android.R.id.content);
        View file = await(files, () -> findText(filesRoot, "r2.jpg"));
        assertTrue(texts(filesRoot).toString(), file != null);
        assertTrue(findText(filesRoot, "r1.jpg") != null);
    }

    /** A cloud contact of the user's own address book, with its name and e-mail rows. */
    private static void cloudContact(String wsgId, String guid, String name, String email) throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Contacts.CONTENT_URI).withValue("wsgid", wsgId)
                .withValue("guid", guid).withValue("display_name", name).withValue("account_name", "").build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", "vnd.vcast.cursor.item/name").withValue("data1", name).build());
        batch.add(ContentProviderOperation.newInsert(ContactsCloud.Data.CONTENT_URI).withValueBackReference("contact_id", 0)
                .withValue("mimetype", ShareMetaDataFragment.EMAIL_MIME_TYPE).withValue("data1", email).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsCloud.CONTENT_AUTHORITY, batch);
    }

    @Test
    public void chosenFilesAreSharedWithContactsAndGroupsAndTheMessage() throws Exception {
        cloudContact("w2", "guid-cid", "Cid", "c@example.com");
        cloudContact("w4", "guid-dan", "Dan", "d@example.com");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues group = new android.content.ContentValues();
        group.put("wsgid", "g1");
        group.put("title", "Family");
        group.put("guid", "guid-family");
        group.put("account_name", "default");
        resolver.insert(ContactsCloud.Groups.CONTENT_URI, group);
        android.content.ContentValues membership = new android.content.ContentValues();
        membership.put("group_id", "g1");
        membership.put("person", "w4");
        resolver.insert(ContactsCloud.GroupsMembership.CONTENT_URI, membership);
        // the data view hands the chosen files to the share screen
        Activity dataView = Robolectric.buildActivity(Activity.class).setup().get();
        ShareOptionsHelper helper = new ShareOptionsHelper(dataView, new LogImpl());
        helper.shareItems(dataView, files("a.jpg", "b.jpg"));
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(dataView).getNextStartedActivity()).setup().get();
        ShareMetaDataFragment fragment = (ShareMetaDataFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.eV);

        AutoCompleteTextView input = fragment.mRecipientInput;
        input.setText("b@example.com");
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        input.setText("ci");
        await(activity, () -> input.getAdapter().getCount() > 0 ? input : null);
        input.showDropDown();
        // the user taps the one suggestion
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        android.widget.ListPopupWindow list = (android.widget.ListPopupWindow) popup.get(input);
        shadowOf(Looper.getMainLooper()).idle();
        list.getListView().setSelection(0);
        list.performItemClick(0);
        View root = activity.findViewById(android.R.id.content);
        assertTrue(texts(root).toString(), await(activity, () -> findText(root, "Cid")) != null);
        assertTrue(findText(root, "b@example.com") != null);

        // in the recipients picker the user long-presses the group and is done
        activity.findViewById(R.id.share_add_recipients).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        GroupsContactsListActivity groups = Robolectric.buildActivity(GroupsContactsListActivity.class, picker)
                .setup().get();
        ListView groupList = null;
        for (android.support.v4.app.Fragment page : groups.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor) {
                groupList = (ListView) page.getView().findViewById(android.R.id.list);
            }
        }
        ListView rows = groupList;
        await(groups, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 ? rows : null);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        groups.findViewById(groups.getResources().getIdentifier("action_mode_close_button", "id", "android"))
                .performClick();
        shadowOf(activity).receiveResult(picker, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertTrue(texts(root).toString(), await(activity, () -> findText(root, "Family")) != null);

        fragment.mMessageInput.setText("Our pictures");
        activity.findViewById(R.id.share_send).performClick();
        await(activity, () -> server.getShares().isEmpty() ? null : root);
        String share = server.getShares().get(0);
        assertTrue(share, share.contains("\"email\":\"b@example.com\"") && share.contains("\"email\":\"c@example.com\"")
                && share.contains("\"memberName\":\"Dan\",\"email\":\"d@example.com\",\"groupId\":\"guid-family\""));
        assertTrue(share, share.contains("\"name\":\"a.jpg\"") && share.contains("\"name\":\"b.jpg\""));
        await(activity, () -> activity.getString(R.string.share_done).equals(ShadowToast.getTextOfLatestToast()) ? root : null);
        assertEquals(activity.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
        // the message went to every recipient
        String notification = server.getNotifications().get(0);
        assertTrue(notification, notification.contains("\"message\":\"Our pictures\"")
                && notification.contains("\"recipients\":[\"b@example.com\",\"c@example.com\",\"d@example.com\"]"));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String shareOnServer() {
        return server.getShares().get(0);
    }

    @Test
    public void editRecipientsAndFilesOfAShare() throws Exception {
        ShareManager shareManager = shareManager();
        assertNotNull(shareManager.createShare2("Team", members("b@example.com"), files("a.jpg")));
        String id = JsonParser.parseString(shareOnServer()).getAsJsonObject().get("id").getAsString();

        // the data view adds a chosen file to the share
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_uid", id).putExtra("repos_path", new String[]{"/Pictures/n.jpg"});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShareMetaDataFragment fragment = (ShareMetaDataFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.eV);
        View root = activity.findViewById(android.R.id.content);
        View member = await(activity, () -> findText(root, "b@example.com"));
        assertTrue(texts(root).toString(), member != null);

        fragment.mRecipientInput.setText("c@example.com");
        fragment.mRecipientInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        activity.findViewById(R.id.share_send).performClick();
        await(activity, () -> shareOnServer().contains("n.jpg") ? root : null);
        assertTrue(shareOnServer(), shareOnServer().contains("\"email\":\"c@example.com\"")
                && shareOnServer().contains("\"name\":\"a.jpg\"") && shareOnServer().contains("\"name\":\"n.jpg\""));

        // a member taken off the share
        member.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = find(options.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.share_unshare), list.getAdapter().getItem(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity, () -> shareOnServer().contains("b@example.com") ? null : root);
        assertTrue(shareOnServer(), !shareOnServer().contains("b@example.com")
                && shareOnServer().contains("c@example.com"));
    }

    @Test
    public void eachFileSourceOpensItsPickerAndTheChosenDocumentIsShared() throws Exception {
        cloud.server.addUser("u1", "token-1");
        cloud.server.put("u1", "default", "/notes.txt", new byte[1]);
        Activity dataView = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareOptionsHelper(dataView, new LogImpl()).shareItems(dataView, files("a.jpg"));
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(dataView).getNextStartedActivity()).setup().get();
        ShareMetaDataFragment fragment = (ShareMetaDataFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.eV);
        fragment.mRecipientInput.setText("b@example.com");
        fragment.mRecipientInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // the rows: the phone's gallery and files, the cloud's pictures, videos, songs and documents
        String[] opened = { "image/*", "*/*", "PICTURE", "MOVIE", "PickerSongsActivity", "PickerDocumentsActivity" };
        for (int row = 0; row < opened.length; row++) {
            activity.findViewById(R.id.share_add_files).performClick();
            ListView rows = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            rows.performItemClick(null, row, row);
            if (row == opened.length - 1) {
                break;
            }
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            String what = row < 2 ? picker.getType() : row < 4 ? picker.getStringExtra("adapter_type")
                    : picker.getComponent().getShortClassName();
            assertTrue(row + ": " + picker, what.endsWith(opened[row]));
        }
        com.bridato.syncdrive.android.ui.gui.activities.BrowseCloudTest.pick(activity, "notes.txt");
        activity.findViewById(R.id.share_send).performClick();
        View root = activity.findViewById(android.R.id.content);
        await(activity, () -> server.getShares().isEmpty() ? null : root);
        assertTrue(shareOnServer(), shareOnServer().contains("\"name\":\"notes.txt\"")
                && shareOnServer().contains("\"name\":\"a.jpg\""));
    }

    @Test
    public void emptyRecipientListIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("repos_path", new String[]{"repo:/Pictures/a.jpg"});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        activity.findViewById(R.id.share_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_no_recipients), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getShares().isEmpty());
    }
}
