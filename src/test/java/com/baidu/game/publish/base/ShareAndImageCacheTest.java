/*
 * Exercises two paths under Robolectric: a system share of a photo file that goes from the game
 * through AssistActivity and ShareActivity back to the game's callback, and DiskCache's eviction
 * once it holds more files than it keeps. Robolectric starts no activity itself, so the share test
 * builds each screen from the intent its predecessor recorded and then hands ShareActivity's
 * result back to AssistActivity. The cache test fills a small cache, touches one entry, adds
 * another, and rebuilds the cache over the same directory to see which files remain.
 */
package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.game.publish.base.image.DiskCache;
import com.baidu.game.publish.base.image.Md5FileNameGenerator;
import com.baidu.game.publish.base.share.ShareActivity;
import com.baidu.game.publish.base.share.ShareMediaBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The share round trip, and the LRU rule of the disk cache behind the rate prompt's icons. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndImageCacheTest {

    @Test
    public void photoShareResultReachesCallback() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(game.getFilesDir(), "shot.png");
        // A one-slot array lets the lambda store the result code; -99 stays there if the callback
        // never runs.
        int[] code = {-99};
        PlatformService.getInstance().share(ShareMediaBase.BDPlatform.System, game, photo, (c, desc, data) -> code[0] = c);

        // Each hop is built from the intent the previous screen recorded as started, because no
        // activity is launched automatically.
        Activity assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult toShare = shadowOf(assist).getNextStartedActivityForResult();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare.intent).setup().get();
        // The started intent wraps the real send intent under EXTRA_INTENT, as a chooser intent
        // does.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // a content Uri the app's own provider answers for (a file:// one throws on Android 7+)
        assertEquals("content", stream.getScheme());
        // The Uri's path must equal the photo file's path, so the provider can map it back to that
        // file.
        assertEquals(photo.getPath(), stream.getPath());
        assertEquals("image/png", game.getContentResolver().getType(stream));
        assertTrue(share.isFinishing());

        // ShareActivity's result code and intent are handed to AssistActivity by hand; code 0 must
        // reach the game's callback, after which AssistActivity finishes.
        shadowOf(assist).receiveResult(toShare.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(0, code[0]);
        assertTrue(assist.isFinishing());
    }

    @Test
    public void diskCacheDropsTheLeastRecentlyUsedFileAndKeepsTheRestAcrossAReopen() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lru_test");
        // Two saved files fill the cache set up here, so the third save below must push one out.
        DiskCache cache = new DiskCache(dir, null, new Md5FileNameGenerator(), 0, 2);
        for (String url : new String[] {"http://a", "http://b"}) {
            assertTrue(cache.save(url, new ByteArrayInputStream(url.getBytes()), null));
        }
        // Reading a makes it the most recently used entry, which leaves b as the oldest.
        assertNotNull(cache.getFile("http://a"));
        cache.save("http://c", new ByteArrayInputStream(new byte[] {3}), null);

        // b, untouched since its save, is the entry dropped when c arrives.
        assertNull(cache.getFile("http://b"));
        // A second cache over the same directory must rebuild its order from the files on disk: c
        // keeps its one byte and a survives.
        DiskCache reopened = new DiskCache(dir, null, new Md5FileNameGenerator(), 0, 2);
        assertEquals(1, reopened.getFile("http://c").length());
        assertNotNull(reopened.getFile("http://a"));
    }
}
