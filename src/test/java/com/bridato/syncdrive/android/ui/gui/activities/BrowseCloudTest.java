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
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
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

    @Test
    public void theGalleryShowsThumbnailsAndScrollingLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 35; i++) {
            cloud.server.put(CloudStoreRule.USER, "default", String.format("/p%02d.png", i), png(0xff0000ff));
        }
        GridListViewPager gallery = open(GridListViewPager.class, menuEntry("GALLERY"), 35);
        AbsListView list = list(gallery.getWindow().getDecorView());
        assertEquals(35, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        await(() -> thumbnail(first).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem) {
                names.add(((com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem) item).getFileName());
            }
        }
        return names;
    }
}
