package com.baidu.game.publish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.operation.authenticate.AuthenticateH5Controller;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.standin.PlatformServerStandIn;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the SDK's tests share: a fresh install against a new server stand-in, running Robolectric's paused main
 * looper, and RateLimitedPlatform's throttles.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * The SDK's singletons outlive a test: starts it as a fresh install (no stored config, accounts or local guest) with
     * the throttles passed, on a new server stand-in that the client is pointed at.
     */
    public static PlatformServerStandIn freshInstall(Context app) throws Exception {
        // Together with the removals below, this clears the stored config, auto-login, guest and
        // the bdp_bd file from earlier tests.
        PublishPreferences.getInstance(app).clearValue("ConstantSetting");
        PublishPreferences.getInstance(app).removeKey("nativeAutoLogin");
        PublishPreferences.getInstance(app).removeKey("nativeGuest");
        app.deleteFile("bdp_bd");
        passThrottles();
        PlatformServerStandIn server = new PlatformServerStandIn();
        // start() returns the origin the client is pointed at.
        Constant.setServerOrigin(server.start());
        return server;
    }

    /** Runs the main looper for this long, moving the clock. */
    public static void idle(long millis) {
        // This advances Robolectric's clock, so delayed tasks due within this time run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void await(BooleanSupplier condition) {
        // idle() moves only Robolectric's clock, so the 20 s limit is measured on the wall clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each 50 ms step, so a condition that already holds
            // runs nothing.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /**
     * RateLimitedPlatform drops a call within 1 s of the last of its kind; those times are static and outlive a test
     * while Robolectric's clock restarts: each is set to 1 s before now, so the next call passes.
     */
    public static void passThrottles() throws Exception {
        for (Field last : RateLimitedPlatform.class.getDeclaredFields()) {
            // Every static long is taken as a last-call time and set.
            if (last.getType() == long.class && Modifier.isStatic(last.getModifiers())) {
                last.setAccessible(true);
                // An earlier test may have stored a time ahead of the restarted clock, which would
                // block calls. Exactly 1 s back passes the check.
                last.setLong(null, SystemClock.elapsedRealtime() - 1000);
            }
        }
    }

    /** The showing dialog that holds the view of this name, once there is one. */
    public static Dialog dialogWith(String viewName) {
        await(() -> showingDialogWith(viewName) != null);
        // This is looked up again because await only takes a boolean.
        return showingDialogWith(viewName);
    }

    private static Dialog showingDialogWith(String viewName) {
        int id = ResourceUtils.getViewId(RuntimeEnvironment.getApplication(), viewName);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list keeps dismissed dialogs, so only one still showing counts.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The SDK's JS bridge that the page's web view was given. */
    public static Object bridge(WebView web) {
        return shadowOf(web).getJavascriptInterface("BaiduMobileGameJsBridge");
    }

    /** Fills in the real-name page's form as the player would and hands its answer to the bridge as the page does. */
    public static void verifyRealName(Activity check, String idNumber) throws Exception {
        WebView web = check.findViewById(ResourceUtils.getViewId(check, "webView"));
        // The "+" is a space in the query: "Li Lei".
        String answer = shadowOf(web).getLastLoadedUrl() + "&name=Li+Lei&idno=" + idNumber;
        shadowOf(web).getWebViewClient().onPageStarted(web, answer, null);
        String html;
        // The answer page is fetched from the server the client points at.
        try (InputStream in = new URL(answer).openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        // 22 is the length of "onRealNameAuthResult('". The slice is the JSON inside the JS
        // string.
        String json = html.substring(html.indexOf("onRealNameAuthResult('") + 22, html.indexOf("');</script>"));
        ((AuthenticateH5Controller.JSBridge) bridge(web)).onRealNameAuthResult(json.replace("\\'", "'"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen the parent started for a result, and the way back. */
    public static final class Screen<T extends Activity> {
        final Activity parent;
        final ShadowActivity.IntentForResult started;
        final ActivityController<T> controller;
        public final T activity;

        public Screen(Activity parent, Class<T> type) {
            this.parent = parent;
            // This takes the next for-result start off the queue, so it must match the screen
            // started.
            started = shadowOf(parent).getNextStartedActivityForResult();
            controller = Robolectric.buildActivity(type, started.intent).setup();
            activity = controller.get();
        }

        /** Waits until the screen finishes, hands its result to the parent and ends it as the system would. */
        public void returnResult() {
            await(activity::isFinishing);
            shadowOf(parent).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
            // Destroys the screen after the result is delivered, as the system would.
            controller.destroy();
        }
    }
}
