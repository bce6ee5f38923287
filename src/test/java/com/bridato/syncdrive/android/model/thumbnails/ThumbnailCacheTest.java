package com.bridato.syncdrive.android.model.thumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.CloudStoreRule;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.util.Log;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** Thumbnails of local and cloud pictures through the app's thumbnail cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailCacheTest {

    @Rule
    public CloudStoreRule cloud = new CloudStoreRule();
    private ThumbnailCacheManager cache;
    private Log log;

    @Before
    public void objects() {
        cache = CloudStoreRule.get(ThumbnailCacheManagerProvider.class).getThumbnailCacheManager();
        log = CloudStoreRule.get(Log.class);
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Loads as a list's view does and waits for the listener; returns the drawable or the error. */
    private Object load(ThumbnailCacheManagerImpl$LoadRequest request, AtomicReference<Object> answer)
            throws InterruptedException {
        Drawable now = cache.loadImage(request);
        if (now != null) {
            return now;
        }
        for (int i = 0; i < 3000 && answer.get() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    private static ThumbnailCacheManager$OnLoadResponseListener listener(AtomicReference<Object> answer) {
        return new ThumbnailCacheManager$OnLoadResponseListener() {
            @Override
            public void onLoadFailed(ThumbnailCacheManager$LoadRequest request, Throwable error) {
                answer.set(error);
            }

            @Override
            public void onLoaded(ThumbnailCacheManager$LoadRequest request, Drawable image) {
                answer.set(image);
            }
        };
    }

    private static int colorOf(Object drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aLocalThumbnailIsKeptInMemoryAndOnDisk() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png(400, 300, Color.RED));
        }
        AtomicReference<Object> answer = new AtomicReference<>();
        ThumbnailCacheManager$OnLoadResponseListener listener = listener(answer);
        Object first = load(new ThumbnailCacheManagerImpl$LocalLoadRequest(picture.getPath(), 64, 64, listener), answer);
        assertEquals(Color.RED, colorOf(first));

        ThumbnailCacheManagerImpl$LocalLoadRequest memory =
                new ThumbnailCacheManagerImpl$LocalLoadRequest(picture.getPath(), 64, 64, listener);
        memory.enableCacheLookup(true);
        assertNotNull("served from memory", cache.loadImage(memory));

        picture.delete();
        cache.clearMemoryCache();
        answer.set(null);
        Object fromDisk = load(new ThumbnailCacheManagerImpl$LocalLoadRequest(picture.getPath(), 64, 64, listener),
                answer);
        assertTrue(String.valueOf(fromDisk), fromDisk instanceof BitmapDrawable);
        assertEquals(Color.RED, colorOf(fromDisk));
    }

    private ThumbnailCacheManagerImpl$CloudLoadRequest cloudRequest(String token, AtomicReference<Object> answer,
            ThumbnailCacheManager$OnLoadResponseListener listener) {
        answer.set(null);
        ThumbnailCacheManagerImpl$CloudLoadRequest request = ThumbnailCacheManagerImpl$CloudLoadRequest.obtain(log);
        request.configure(token, "/thumbnails/" + token + "/64x64", null, 64, 64, listener);
        return request;
    }

    private long thumbnailRequests() {
        return cloud.server.getRequests().stream().filter(r -> r.startsWith("GET /thumbnails/")).count();
    }

    @Test
    public void aCloudThumbnailDownloadsOnceAndFailuresAreRetriedUpToTheLimit() throws Exception {
        String token = cloud.server.put(CloudStoreRule.USER, "default", "/blue.png", png(300, 300, Color.BLUE));
        AtomicReference<Object> answer = new AtomicReference<>();
        ThumbnailCacheManager$OnLoadResponseListener listener = listener(answer);
        assertEquals(Color.BLUE, colorOf(load(cloudRequest(token, answer, listener), answer)));
        assertEquals(1, thumbnailRequests());
        assertEquals(Color.BLUE, colorOf(load(cloudRequest(token, answer, listener), answer)));
        assertEquals(1, thumbnailRequests());

        for (int attempt = 1; attempt <= ThumbnailRetryHash.MAX_ATTEMPTS; attempt++) {
            assertTrue(load(cloudRequest("gone", answer, listener), answer) instanceof Throwable);
            assertEquals(1 + attempt, thumbnailRequests());
        }
        assertTrue(load(cloudRequest("gone", answer, listener), answer) instanceof Throwable);
        assertEquals(1 + ThumbnailRetryHash.MAX_ATTEMPTS, thumbnailRequests());
    }
}
