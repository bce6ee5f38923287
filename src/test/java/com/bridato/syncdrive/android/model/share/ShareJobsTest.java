package com.bridato.syncdrive.android.model.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bridato.stubs.ShareServer;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;
import com.bridato.syncdrive.android.model.gui.sendview.ContactData;
import com.bridato.syncdrive.android.ui.application.ShareFixture;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The share jobs through ShareManager and ShareStateManager as the app's object graph joins them,
 * against the share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private ShareServer server;
    private ShareManager shareManager;
    private ShareStateManager shareStateManager;

    @Before
    public void setUp() throws Exception {
        server = ShareFixture.start();
        ShareStateManager$ShareStateUpdateService service =
                Robolectric.buildService(ShareStateManager$ShareStateUpdateService.class).create().get();
        shareManager = service.mShareManager;
        shareStateManager = service.mShareStateManager;
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static List<DescriptionItem> files(String... paths) {
        List<DescriptionItem> items = new ArrayList<>();
        for (String path : paths) {
            items.add(ShareRequestTask.toItem(path));
        }
        return items;
    }

    private static List<Object> contacts(String... emails) {
        List<Object> contacts = new ArrayList<>();
        for (String email : emails) {
            ContactData contact = new ContactData();
            contact.setName(email);
            contact.setEmail(email);
            contacts.add(contact);
        }
        return contacts;
    }

    private List<ShareDescriptionItem> load(String direction) throws ModelException {
        ShareDefinitionParameters parameters = new ShareDefinitionParameters();
        parameters.setDirection(direction);
        parameters.setSince(new Date(System.currentTimeMillis() + 60000));
        parameters.setUntil(new Date(0));
        parameters.setCount(10);
        parameters.setLoadingType(ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY);
        return shareManager.loadShares(parameters);
    }

    private String createShare(String name, String... emails) throws ModelException {
        assertNotNull(shareManager.createShare2(name, contacts(emails),
                files("repo:/Pictures/a.jpg", "repo:/Pictures/b.jpg", "repo:/Docs/c.txt")));
        List<ShareDescriptionItem> outbound = load("outbound");
        return outbound.get(0).getContentToken();
    }

    private List<String> names(List<ShareResourceDescriptionItem> items) {
        List<String> names = new ArrayList<>();
        for (ShareResourceDescriptionItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void createListOpenAndPage() throws Exception {
        createShare("Holiday", "b@example.com");
        ShareDescriptionItem publicShare = shareManager.createPublicShare2(files("repo:/Music/d.mp3"));
        assertEquals("public", publicShare.getShareType());

        List<ShareDescriptionItem> outbound = load("outbound");
        assertEquals(2, outbound.size());
        assertEquals("Holiday", outbound.get(1).getName());

        ShareFixture.signIn("u2");
        assertTrue(load("outbound") == null || load("outbound").isEmpty());
        List<ShareDescriptionItem> inbound = load("inbound");
        assertEquals(1, inbound.size());
        ShareDescriptionItem share = inbound.get(0);
        assertEquals("Holiday", share.getName());
        assertEquals("Ann", share.getSharer().getName());
        assertEquals("Holiday", shareManager.getShare2(share.getContentToken()).getName());

        List<ShareResourceDescriptionItem> page = new ArrayList<>();
        String[] cursors = shareManager.getResourcesOfShare2(share.getContentToken(), null, null, null, 2, page, false);
        assertEquals(List.of("a.jpg", "b.jpg"), names(page));
        assertNotNull(cursors[0]);
        assertNull(cursors[1]);
        page.clear();
        cursors = shareManager.getResourcesOfShare2(share.getContentToken(), null, null, cursors[0], 2, page, false);
        assertEquals(List.of("c.txt"), names(page));
        assertNull(cursors[0]);
        assertNotNull(cursors[1]);
    }

    @Test
    public void membersAndResourcesChangeAndSharesEnd() throws Exception {
        String id = createShare("Work", "b@example.com");
        assertTrue(shareManager.addMembersToShare2(id, contacts("c@example.com")));
        assertTrue(shareManager.addResourcesToShare2(id, files("repo:/Docs/e.txt")));
        List<ShareResourceDescriptionItem> items = new ArrayList<>();
        shareManager.getResourcesOfShare2(id, null, null, null, 10, items, true);
        assertEquals(List.of("a.jpg", "b.jpg", "c.txt", "e.txt"), names(items));
        assertTrue(shareManager.removeResourcesFromShare2(id, List.of(items.get(0).getUid(), items.get(2).getUid())));
        assertTrue(shareManager.removeMembersFromShare2(id, new String[]{"b@example.com"}));
        items.clear();
        shareManager.getResourcesOfShare2(id, null, null, null, 10, items, true);
        assertEquals(List.of("b.jpg", "e.txt"), names(items));

        ShareFixture.signIn("u2");
        assertTrue(load("inbound") == null || load("inbound").isEmpty());
        ShareFixture.signIn("u3");
        assertEquals(1, load("inbound").size());
        assertTrue(shareManager.leaveShare2(id));
        assertTrue(load("inbound") == null || load("inbound").isEmpty());

        ShareFixture.signIn("u1");
        String other = createShare("Other", "c@example.com");
        assertTrue(shareManager.deleteShare2(id));
        List<ShareDescriptionItem> outbound = load("outbound");
        assertEquals(1, outbound.size());
        assertEquals(other, outbound.get(0).getContentToken());
        // a share that is gone is an error, not an empty answer
        try {
            shareManager.getShare2(id);
            throw new AssertionError("deleted share still answers");
        } catch (ModelException expected) {
            assertEquals("err_io", expected.getCode());
        }
    }

    @Test
    public void shareTokenIsCachedRefreshedAndRetriedOnce() throws Exception {
        String closed = createShare("Closed", "c@example.com");
        String id = createShare("Tokens", "b@example.com");
        ShareFixture.signIn("u2");
        String token = shareStateManager.getToken2(id, false);
        assertNotNull(token);
        assertEquals(token, shareStateManager.getToken2(id, false));
        String renewed = shareStateManager.getToken2(id, true);
        assertNotEquals(token, renewed);

        server.expireShareTokens();
        // the cached token gets 401; the call is made again once with a new token
        assertTrue(shareManager.setShareViewed2(id, true));
        assertNotEquals(renewed, shareStateManager.getToken2(id, false));

        // a user who is not a member gets no token at all
        try {
            shareStateManager.getToken2(closed, false);
            throw new AssertionError("token for a stranger");
        } catch (ModelException expected) {
            assertNotNull(expected.getCode());
        }
    }

    private Intent runUpdateService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        shareStateManager.startUpdateService();
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<ShareStateManager$ShareStateUpdateService> controller =
                Robolectric.buildService(ShareStateManager$ShareStateUpdateService.class, started).create();
        controller.startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void updateServiceBroadcastsTheUnviewedCount() throws Exception {
        String first = createShare("One", "b@example.com");
        createShare("Two", "b@example.com");
        ShareFixture.signIn("u2");

        Intent broadcast = runUpdateService();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".SHARE_INFO_UPDATED",
                broadcast.getAction());
        assertEquals(2, broadcast.getIntExtra("new_shares_count", -1));
        assertEquals(2, shareStateManager.getShareInfoBundle().getInt("new_shares_count"));

        assertTrue(shareManager.setShareViewed2(first, true));
        assertEquals(1, runUpdateService().getIntExtra("new_shares_count", -1));
        assertEquals(1, shareStateManager.getShareInfoBundle().getInt("new_shares_count"));
        assertTrue(shareManager.setShareViewed2(first, false));
        assertEquals(2, shareManager.getShareCount2("unviewed"));
    }
}
