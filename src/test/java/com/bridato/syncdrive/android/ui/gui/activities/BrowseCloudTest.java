package com.bridato.syncdrive.android.ui.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.CloudStoreRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Browsing the cloud files from the side menu's entries, against the cloud store stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BrowseCloudTest {

    @Rule
    public CloudStoreRule cloud = new CloudStoreRule();

    private void seed(String path, int size) throws Exception {
        cloud.server.put(CloudStoreRule.USER, "default", path, new byte[size]);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static AbsListView list(View view) {
        if (view instanceof AbsListView && view.isShown()) {
            return (AbsListView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a screen as the side menu does and waits until its list holds at least count rows. */
    private <A extends android.app.Activity> A open(Class<A> screen, Bundle extras, int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return open(screen, intent, count);
    }

    private <A extends android.app.Activity> A open(Class<A> screen, Intent intent, int count) throws Exception {
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> list(root) != null && list(root).getAdapter() != null
                && list(root).getAdapter().getCount() >= count);
        return activity;
    }

    private static Bundle menuEntry(String adapterType) {
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", 1);
        bundle.putString("adapter_type", adapterType);
        return bundle;
    }

    private static int rowOf(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError(text + " not shown in " + texts(list));
    }

    private static Intent tap(android.app.Activity activity, String text) {
        AbsListView list = list(activity.getWindow().getDecorView());
        int row = rowOf(list, text);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theRepositoryOpensItsFoldersAndBack() throws Exception {
        seed("/top.txt", 3);
        seed("/trip/beach.jpg", 4);
        Bundle repository = menuEntry("REPOSITORY");
        ListActivity repositories = open(ListActivity.class, repository, 1);
        // The phone's own repository shows under the phone's name.
        ListActivity root = open(ListActivity.class, tap(repositories, android.os.Build.MODEL), 2);
        assertTrue(texts(root.getWindow().getDecorView()).containsAll(List.of("top.txt", "trip")));
        ListActivity trip = open(ListActivity.class, tap(root, "trip"), 1);
        assertTrue(texts(trip.getWindow().getDecorView()).contains("beach.jpg"));
        trip.onBackPressed();
        assertTrue(trip.isFinishing());
    }

    private static byte[] png(int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static android.widget.ImageView thumbnail(View row) {
        return (android.widget.ImageView) row.findViewById(com.bridato.syncdrive.android.ui.R.id.data_item_thumbnail);
    }

    /**
     * Whether the middle of the image that the view shows has the color, at any opacity (a card's
     * shadow lets it through at half); the placeholders have other colors.
     */
    static boolean shows(android.widget.ImageView view, int color) {
        android.graphics.drawable.Drawable image = view.getDrawable();
        if (image == null || image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
            return false;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(image.getIntrinsicWidth(),
                image.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Rect bounds = image.copyBounds();
        image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        image.draw(new android.graphics.Canvas(bitmap));
        image.setBounds(bounds);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return pixel >>> 24 != 0 && (pixel & 0xffffff) == (color & 0xffffff);
    }

    private long thumbnailRequests() {
        return cloud.server.getRequests().stream().filter(r -> r.contains("/thumbnails/")).count();
    }

    @Test
    public void theGalleryShowsThumbnailsAndScrollingLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 35; i++) {
            cloud.server.put(CloudStoreRule.USER, "default", String.format("/p%02d.png", i), png(0xff0000ff));
        }
        GridListViewPager gallery = open(GridListViewPager.class, menuEntry("GALLERY"), 35);
        AbsListView list = list(gallery.getWindow().getDecorView());
        assertEquals(35, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        await(() -> shows(thumbnail(first), 0xff0000ff));
        // Each shown picture's thumbnail came once from the store; a new gallery takes them from the cache.
        long fetched = thumbnailRequests();
        assertTrue(fetched > 0 && fetched <= list.getChildCount());
        GridListViewPager again = open(GridListViewPager.class, menuEntry("GALLERY"), 35);
        View row = list(again.getWindow().getDecorView()).getChildAt(0);
        await(() -> shows(thumbnail(row), 0xff0000ff));
        assertEquals(fetched, thumbnailRequests());
        long pages = cloud.server.getRequests().stream().filter(r -> r.endsWith("/items")).count();
        list.setSelection(34);
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().getView(34, null, list);
        await(() -> cloud.server.getRequests().stream().filter(r -> r.endsWith("/items")).count() > pages
                && list.getAdapter().getItem(34) != null);
    }

    @Test
    public void documentsSortByNameAndByDate() throws Exception {
        seed("/b.txt", 1);
        seed("/a.txt", 1);
        seed("/c.txt", 1);
        Bundle documents = menuEntry("DOCUMENT");
        documents.putString("field", "versionCreated");
        documents.putString("direction", "desc");
        GridListViewPager screen = open(GridListViewPager.class, documents, 3);
        AbsListView list = list(screen.getWindow().getDecorView());
        assertEquals(List.of("c.txt", "a.txt", "b.txt"), names(list));
        assertTrue(shadowOf(screen).clickMenuItem(com.bridato.syncdrive.android.ui.R.id.lu));
        android.app.Dialog sorting = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AbsListView choices = list(sorting.getWindow().getDecorView());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        await(() -> names(list(screen.getWindow().getDecorView())).equals(List.of("a.txt", "b.txt", "c.txt")));
    }

    private static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem) {
                names.add(((com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem) item).getFileName());
            }
        }
        return names;
    }

    @Test
    public void searchByNameFindsTheItem() throws Exception {
        seed("/beach notes.txt", 1);
        seed("/taxes.txt", 1);
        Bundle appData = menuEntry("DOCUMENT");
        appData.putString("search_query_type", "DOCUMENT");
        appData.putBoolean("first_search", true);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra("query", "Beach").putExtra("app_data", appData);
        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        Intent results = shadowOf(searching).getNextStartedActivity();
        ListActivity found = open(ListActivity.class, results, 1);
        assertEquals(List.of("beach notes.txt"), names(list(found.getWindow().getDecorView())));
    }

    /** A long press selects the row; then the action bar's button with the id is pressed. */
    private static void act(GridListViewPager screen, String name, int buttonId) {
        AbsListView list = list(screen.getWindow().getDecorView());
        int row = rowOf(list, name);
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
        com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment fragment =
                (com.bridato.syncdrive.android.ui.gui.fragments.DataViewFragment) screen.getSupportFragmentManager()
                        .findFragmentById(com.bridato.syncdrive.android.ui.R.id.eV);
        fragment.handleActionItem(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(screen, 0, buttonId, 0, 0,
                "action"), row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAfterConfirmingFavouriteAndDownload() throws Exception {
        seed("/a.txt", 1);
        seed("/b.txt", 2);
        Bundle documents = menuEntry("DOCUMENT");
        documents.putString("field", "name");
        GridListViewPager screen = open(GridListViewPager.class, documents, 2);

        act(screen, "a.txt", com.bridato.syncdrive.android.ui.R.id.mc);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> names(list(screen.getWindow().getDecorView())).equals(List.of("b.txt")));
        assertTrue(cloud.server.getRequests().stream().anyMatch(r -> r.startsWith("DELETE /users/u1/content/")));

        screen.finish();

        GridListViewPager again = open(GridListViewPager.class, documents, 1);
        act(again, "b.txt", com.bridato.syncdrive.android.ui.R.id.da);
        await(() -> cloud.server.getRequests().stream().anyMatch(r -> r.startsWith("PUT /users/u1/favorites/")));
        again.finish();
        GridListViewPager third = open(GridListViewPager.class, documents, 1);
        act(third, "b.txt", com.bridato.syncdrive.android.ui.R.id.cZ);
        java.io.File downloaded = new java.io.File(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "b.txt");
        await(() -> downloaded.length() == 2);
    }

    @Test
    public void eachSideMenuEntryOpensItsScreenWithItsItems() throws Exception {
        seed("/a.txt", 1);
        cloud.server.put(CloudStoreRule.USER, "default", "/b.png", png(0xff00ff00));
        seed("/c.mp3", 1);
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        android.widget.ListView menu = com.bridato.syncdrive.android.ui.StartApp.sideMenu(tools.getWindow().getDecorView());
        String[][] entries = { { "Gallery", "b.png" }, { "Music", "c.mp3" }, { "Documents", "a.txt" },
                { "Repository", android.os.Build.MODEL } };
        for (String[] entry : entries) {
            Intent next = null;
            for (int i = 0; next == null && i < menu.getAdapter().getCount(); i++) {
                View row = menu.getAdapter().getView(i, null, menu);
                if (texts(row).contains(entry[0])) {
                    menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                    next = shadowOf(tools).getNextStartedActivity();
                }
            }
            android.app.Activity screen = open(Class.forName(next.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), next, 1);
            assertTrue(entry[0], texts(screen.getWindow().getDecorView()).contains(entry[1]));
        }
    }

    /** The close button (Done) of the screen's selection. */
    private static View done(android.app.Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.content.res.Resources.getSystem()
                .getIdentifier("action_mode_close_button", "id", "android"));
    }

    /** In the picker that the screen started for its result, chooses the file and taps Done. */
    public static Intent pick(android.app.Activity caller, String name) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        android.app.Activity picker = Robolectric.buildActivity(Class.forName(started.intent.getComponent()
                .getClassName()).asSubclass(android.app.Activity.class), started.intent).setup().get();
        await(() -> list(picker.getWindow().getDecorView()) != null && list(picker.getWindow().getDecorView()).getCount() > 0);
        tap(picker, name);
        shadowOf(Looper.getMainLooper()).idle();
        done(picker).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(picker).getResultIntent();
    }

    /** The list's "new" row: names the album or playlist, then chooses its file in the picker. */
    private void newAlbum(String adapterType, String name, String file) throws Exception {
        Bundle albums = menuEntry(adapterType);
        albums.putInt("group_by", 0);
        GridListViewPager screen = open(GridListViewPager.class, albums, 0);
        AbsListView list = list(screen.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        android.app.AlertDialog naming = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        editText(naming.getWindow().getDecorView()).setText(name);
        naming.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(screen, file);
        await(() -> texts(screen.getWindow().getDecorView()).contains(name));
    }

    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether some image under the root shows the color in its middle. */
    private static boolean anyShows(View root, int color) {
        if (root instanceof android.widget.ImageView && root.isShown() && shows((android.widget.ImageView) root, color)) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (anyShows(((ViewGroup) root).getChildAt(i), color)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aShareCardShowsItsPicturesThumbnail() throws Exception {
        cloud.server.addUser("u1", "token-1");
        com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem picture =
                new com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem();
        picture.setTitle("beach.png");
        picture.setFileName("beach.png");
        picture.setMimeType("image/png");
        picture.setContentToken(cloud.server.put(CloudStoreRule.USER, "default", "/beach.png", png(0xff0000ff)));
        com.bridato.syncdrive.android.model.gui.sendview.ContactData member =
                new com.bridato.syncdrive.android.model.gui.sendview.ContactData();
        member.setEmail("b@example.com");
        try (com.bridato.stubs.ShareServer shares = com.bridato.syncdrive.android.ui.application.ShareFixture.start()) {
            CloudStoreRule.get(com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager.class)
                    .createShare2("Trip", new ArrayList<Object>(List.of(member)),
                            List.<com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem>of(picture));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridListViewPager.class)
                    .putExtra("adapter_type", "SHARE");
            GridListViewPager screen = Robolectric.buildActivity(GridListViewPager.class, intent).setup().get();
            await(() -> anyShows(screen.getWindow().getDecorView(), 0xff0000ff));
        }
    }

    /** Another client of the user puts the file into the album or playlist (POST). */
    private void addTo(String list, String name, String token) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(cloud.server.getBase()
                + "/users/u1/" + list + "/" + name + "?token=" + token).openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Authorization", "Bearer " + CloudStoreRule.TOKEN);
        assertTrue(post.getResponseCode() < 300);
        post.disconnect();
    }

    /** Chooses the row with the text in the options item's selection dialog. */
    private static void choose(android.app.Activity screen, int menuItem, String row) {
        assertTrue(shadowOf(screen).clickMenuItem(menuItem));
        android.app.Dialog choices = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AbsListView rows = list(choices.getWindow().getDecorView());
        int position = 0;
        while (!row.equals(rows.getAdapter().getItem(position))) {
            position++;
        }
        rows.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupedByAlbumTheGalleryListsAlbumsAndTheMusicItsPlaylists() throws Exception {
        addTo("albums", "Trip", cloud.server.put(CloudStoreRule.USER, "default", "/b.png", png(0xff00ff00)));
        addTo("playlists", "Road", cloud.server.put(CloudStoreRule.USER, "default", "/c.mp3", new byte[1]));
        GridListViewPager gallery = open(GridListViewPager.class, menuEntry("GALLERY"), 1);
        choose(gallery, com.bridato.syncdrive.android.ui.R.id.mb, "Album");
        await(() -> texts(gallery.getWindow().getDecorView()).contains("Trip"));
        SongsActivity music = open(SongsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SongsActivity.class), 1);
        assertTrue(texts(music.getWindow().getDecorView()).contains("c.mp3"));
        choose(music, com.bridato.syncdrive.android.ui.R.id.mb, "Album");
        await(() -> texts(music.getWindow().getDecorView()).contains("Road"));
        // The playlist opens its songs.
        ListActivity road = open(ListActivity.class, tap(music, "Road"), 1);
        assertTrue(texts(road.getWindow().getDecorView()).contains("c.mp3"));
    }

    @Test
    public void aTappedCloudFileOpensFromTheFileCacheTheSecondTimeWithoutTheServer() throws Exception {
        cloud.server.put(CloudStoreRule.USER, "default", "/a.txt", "notes".getBytes(StandardCharsets.UTF_8));
        GridListViewPager documents = open(GridListViewPager.class, menuEntry("DOCUMENT"), 1);
        for (int i = 0; i < 2; i++) {
            tap(documents, "a.txt");
            await(() -> shadowOf(documents).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(documents).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            java.io.File file = new java.io.File(viewer.getData().getPath());
            assertEquals("notes", new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertTrue(file.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
            cloud.server.close();
        }
    }

    @Test
    public void picturesGoToANewAlbumAndSongsToANewPlaylist() throws Exception {
        cloud.server.put(CloudStoreRule.USER, "default", "/b.png", png(0xff00ff00));
        seed("/c.mp3", 1);
        newAlbum("GALLERY", "Trip", "b.png");
        newAlbum("PLAYLISTS", "Road", "c.mp3");
        assertTrue(cloud.server.getRequests().containsAll(List.of("POST /users/u1/albums/Trip",
                "POST /users/u1/playlists/Road")));
    }

    @Test
    public void aPickerReturnsTheChosenItemToItsCaller() throws Exception {
        seed("/a.txt", 1);
        seed("/b.txt", 1);
        ToolsActivity caller = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        PickerDocumentsActivity.start(caller, null, true);
        Intent result = pick(caller, "b.txt");
        assertEquals(List.of("/b.txt"), List.of(result.getStringArrayExtra("repos_path")));
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndShowsWhatTheCacheHolds() throws Exception {
        seed("/a.txt", 1);
        open(GridListViewPager.class, menuEntry("DOCUMENT"), 1).finish();
        cloud.server.close();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        GridListViewPager offline = open(GridListViewPager.class, menuEntry("DOCUMENT"), 1);
        assertEquals(List.of("a.txt"), names(list(offline.getWindow().getDecorView())));
        assertTrue(texts(offline.getWindow().getDecorView()).contains(app.getString(
                com.bridato.syncdrive.android.ui.R.string.message_board_offline)));
    }
}
