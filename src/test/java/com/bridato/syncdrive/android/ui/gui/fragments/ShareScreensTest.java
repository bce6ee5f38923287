package com.bridato.syncdrive.android.ui.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;

import java.util.ArrayList;
import java.util.List;
import android.os.Looper;

import com.bridato.stubs.ShareServer;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ShareFixture;
import com.bridato.syncdrive.android.ui.gui.activities.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screens in the running app against the share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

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

    @Test
    public void sharesScreenListsSharesAndOpensOne() throws Exception {
        ShareManager shareManager = shareManager();
        assertTrue(shareManager.createShare2("Sent", members("b@example.com"), files("a.jpg")));
        ShareFixture.signIn("u2");
        assertTrue(shareManager.createShare2("Mine", members("c@example.com"), files("m.jpg")));
        ShareFixture.signIn("u1");
        assertTrue(shareManager.createShare2("Received", members("b@example.com"), files("r1.jpg", "r2.jpg")));
        ShareFixture.signIn("u2");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("adapter_type", "SHRE_WITH_ME");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        // the cards show the sharer and the files: "Received" has two, "Sent" one
        View received = await(activity, () -> findText(root, "2 files"));
        assertTrue(texts(root).toString(), received != null);
        assertTrue(findText(root, "a.jpg") != null);
        assertTrue(findText(root, "m.jpg") == null);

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
