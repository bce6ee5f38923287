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

    @Test
    public void documentsShowAPageAtATime() throws Exception {
        for (int i = 0; i < 3; i++) {
            seed("/doc" + i + ".txt", 10 + i);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", 1);
        bundle.putString("adapter_type", "DOCUMENT");
        bundle.putString("field", "versionCreated");
        bundle.putString("direction", "desc");
        bundle.putString("name", "Documents");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridListViewPager.class).putExtras(bundle);
        ActivityController<GridListViewPager> controller = Robolectric.buildActivity(GridListViewPager.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        try {
            await(() -> list(root) != null && list(root).getAdapter() != null && list(root).getAdapter().getCount() >= 3);
        } finally {
            System.out.println("TEXTS " + texts(root) + " LIST " + list(root) + " REQ " + cloud.server.getRequests());
        }
    }
}
