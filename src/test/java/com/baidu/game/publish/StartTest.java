/*
 * Checks SDK start-up against a PlatformServerStandIn on a free port chosen per test: init success
 * and failure, the retry dialog, the exit dialog, init again after destroy, and the tags the
 * client posts. Each test builds ExampleGameActivity, whose setup starts init, then waits on the
 * game's callback list. Tags are read back from the server, filtered by their "ID" and their
 * "ExtendJson" payload. The port is kept so a failed-init test can bring up a new server on the
 * address the client already points at.
 */
package com.baidu.game.publish;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.CrashReporter;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.standin.PlatformServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: init against the server stand-in, its retry dialog, exit, destroy and the tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class StartTest {
    /**
     * The app id the example game inits with; the server groups tags and inits under it.
     */
    private static final long APP_ID = 10001;

    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServerStandIn server;
    /**
     * Kept so retryAfterAFailedInitSendsItAgain can restart the server at the same origin.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        // the SDK's singletons outlive a test: start each one as a fresh install with no stored config
        PublishPreferences.getInstance(app).putBoolean("InitBefore", false);
        PublishPreferences.getInstance(app).clearValue("ConstantSetting");
        // Binding port 0 gets a free port; the socket is closed at once so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new PlatformServerStandIn(port);
        // Points the client at this server before any test builds the game.
        Constant.setServerOrigin(server.start());
    }

    @After
    public void stopServer() {
        // Ends the SDK session so the next test's init starts again.
        BDGameSDK.destroy();
        server.stop();
    }

    private ExampleGameActivity startGame() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits only for the first callback, the init result.
        await(() -> !game.callbacks().isEmpty());
        return game;
    }

    private List<Map<String, Object>> tags(String id) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Keeps the tags whose "ID" matches, in the order the server returns them.
        for (Map<String, Object> tag : server.getTags(APP_ID)) {
            if (id.equals(tag.get("ID"))) {
                found.add(tag);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> extend(String id) {
        // Tags are posted asynchronously, so this waits for one; the first match's ExtendJson is
        // returned as a map.
        await(() -> !tags(id).isEmpty());
        return (Map<String, Object>) tags(id).get(0).get("ExtendJson");
    }

    private void click(Dialog dialog, String viewName) {
        // Idling after the click runs whatever the click posted to the main looper.
        dialog.findViewById(ResourceUtils.getViewId(app, viewName)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initSucceedsAndSendsTheInitTags() {
        ExampleGameActivity game = startGame();

        assertEquals("init: 0 Init succeeded", game.callbacks().get(0));
        // The init tag "1" carries the device CUID and the app id; the id may come back as any
        // Number, so it is compared as a long.
        assertEquals(DeviceUtils.getCuid(app), extend("1").get("CUID"));
        assertEquals(APP_ID, ((Number) extend("1").get("AppId")).longValue());
        await(() -> tags("73").size() == 1);
    }

    @Test
    public void failedInitShowsTheRetryDialogAndExitFails() {
        // The server is down before the game starts, so init fails and the retry dialog appears;
        // exit yields one -10 callback and nothing else.
        server.stop();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        click(dialogWith("tv_exit"), "tv_exit");

        assertEquals(Collections.singletonList("init: -10 Init failed"), game.callbacks());
    }

    @Test
    public void retryAfterAFailedInitSendsItAgain() throws Exception {
        server.stop();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Dialog retry = dialogWith("tv_retry");
        // The new server uses the same port without calling setServerOrigin again, so the client's
        // stored origin still reaches it.
        server = new PlatformServerStandIn(port);
        server.start();

        click(retry, "tv_retry");
        await(() -> !game.callbacks().isEmpty());

        assertEquals("init: 0 Init succeeded", game.callbacks().get(0));
    }

    @Test
    public void gameExitCallsTheGameOnlyOnExit() {
        ExampleGameActivity game = startGame();
        int[] exits = {0};
        // Cancel and close must dismiss the dialog without calling the game; only exit does, so
        // the count ends at 1.
        for (String button : new String[] {"bd_tv_cancel", "bd_iv_back_close", "bd_tv_exit"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // calls within 1 s are dropped
            BDGameSDK.gameExit(game, () -> exits[0]++);
            Dialog dialog = dialogWith(button);
            click(dialog, button);
            assertFalse(dialog.isShowing());
        }
        assertEquals(1, exits[0]);
    }

    @Test
    public void initWorksAgainAfterDestroyAndSendsTheFirstInitTagOnce() {
        startGame();
        BDGameSDK.destroy();

        // A second init posts tag "1" again, making two, while tag "73" stays at one.
        ExampleGameActivity again = startGame();

        assertEquals("init: 0 Init succeeded", again.callbacks().get(0));
        await(() -> tags("1").size() == 2);
        assertEquals(1, tags("73").size());
    }

    @Test
    public void gameTagsReachTheDataServerEachValueInItsField() throws Exception {
        ExampleGameActivity game = startGame();

        // onTag arrives as tag "72" with the event name and properties; updateGameCharacter
        // arrives as tag "101", each value in its own field.
        BDGameSDK.onTag("level_up", Collections.singletonMap("level", "3"));
        BDGameSDK.updateGameCharacter(game, "role-7", "Hero", "12", "server-9", "North", "2", true);

        Map<String, Object> event = extend("72");
        assertEquals("level_up", event.get("event"));
        assertEquals(Collections.singletonMap("level", "3"), event.get("properties"));
        Map<String, Object> role = extend("101");
        assertEquals("role-7", role.get("game_role_id"));
        assertEquals("Hero", role.get("game_role_name"));
        assertEquals("12", role.get("game_role_level"));
        assertEquals("server-9", role.get("game_region_id"));
        assertEquals("North", role.get("game_region"));
        assertEquals("2", role.get("game_vip"));
        assertEquals("3", role.get("type"));
    }

    @Test
    public void oaidIsSentWithTheNextInit() {
        // Set before the game starts, so the first init the server records carries it.
        BDGameSDK.setOAID("oaid-123");

        startGame();

        assertEquals("oaid-123", server.getInits(APP_ID).get(0).get("OAID"));
    }

    @Test
    public void crashIsReportedBeforeThePreviousHandlerRuns() throws Exception {
        // Builds a small zip with one manifest entry and a comment, and makes it the app's
        // sourceDir, so what the SDK reads from its apk comes from this file.
        File apk = new File(app.getFilesDir(), "channel.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0, 8, 0, 0, 0});
            zip.setComment("2001");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        startGame();
        List<Integer> tagsWhenChained = new ArrayList<>();
        // The previous default handler records how many crash tags ("54") the server holds when it
        // is called.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> tagsWhenChained.add(tags("54").size()));
        // Initialised after the handler is set, so CrashReporter finds it as the previous handler
        // to chain to.
        CrashReporter.getInstance().init(app);

        CrashReporter.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // The previous handler ran once, with the crash tag already on the server, so the report
        // is sent before the handler is chained.
        assertEquals(Collections.singletonList(1), tagsWhenChained);
        assertTrue(((String) extend("54").get("Log")).contains("boom"));
    }
}
