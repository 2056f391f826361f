/*
 * Drives BDGameSDK from a plain Activity against a PlatformServerStandIn server that freshInstall
 * supplies before each test, and destroys the SDK and stops the server after it. Callback answers
 * are queued as "code desc" strings in results, and nextResult waits for one and takes the oldest,
 * so a test reads answers in arrival order. Robolectric only records activity starts, so assist
 * builds each AssistActivity by hand from the intent that was started. Screen is given that
 * AssistActivity and the screen class expected on top; its activity is then clicked, and
 * returnResult is called once it is done. The tests cover account change, the guest upgrade during
 * pay, the bind-phone screens, session invalidation and the heartbeat quit dialog.
 */
package com.baidu.game.publish;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.freshInstall;
import static com.baidu.game.publish.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.SdkTestSupport.Screen;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.base.widget.VisitorBindActivity;
import com.baidu.game.standin.PlatformServerStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Account switch, guest upgrade, bind-phone screens and the session-invalid listener against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class AccountSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback answers in arrival order; entries are removed as they are read.
     */
    private final List<String> results = new ArrayList<>();
    private PlatformServerStandIn server;
    private Activity game;

    @Before
    public void startServer() throws Exception {
        server = freshInstall(app);
    }

    @After
    public void stopServer() throws Exception {
        // The SDK is reached through static calls, so its state outlives a test unless it is
        // destroyed here before the next init.
        BDGameSDK.destroy();
        server.stop();
    }

    /**
     * Has the SDK callback's (code, desc, data) shape so it can be passed as this::record; data is
     * dropped, leaving e.g. "0 Login succeeded".
     */
    private void record(int code, String desc, Object data) {
        results.add(code + " " + desc);
    }

    /**
     * Waits through await until an answer is queued, then removes the oldest, so each call pairs
     * with the next callback in order.
     */
    private String nextResult() {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** Inits as the example game does and logs in as the device's guest. */
    private void initAndLogin() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(10001);
        setting.setAppKey("example-app-key");
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        BDGameSDK.init(game, setting, this::record);
        // init's answer is taken off the queue whatever its code; only the login answer is
        // checked.
        nextResult();
        BDGameSDK.loginAuto(this::record);
        assertEquals("0 Login succeeded", nextResult());
        idle(1000);
    }

    /**
     * Takes the intent that the given activity started last and builds and resumes an
     * AssistActivity from it, since Robolectric does not launch it itself.
     */
    private static Activity assist(Activity from) {
        return Robolectric.buildActivity(AssistActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * True only when the named view exists in the window and it and its parents are visible; a
     * missing view gives false, not an exception.
     */
    private boolean shown(Activity activity, String name) {
        View view = activity.getWindow().getDecorView().findViewById(ResourceUtils.getViewId(app, name));
        return view != null && view.isShown();
    }

    @Test
    public void changeAccountShowsTheSelectScreenAndTellsTheGameTheNewUserOrTheCancel() {
        initAndLogin();
        String guestUid = BDGameSDK.getLoginUid();
        // Registered after login, so the changeAccount answers below arrive through record.
        BDGameSDK.setChangeAccountListener(game, this::record);

        BDGameSDK.changeAccount();
        Screen<LoginActivity> login = new Screen<>(assist(game), LoginActivity.class);
        await(() -> shown(login.activity, "iv_third_party_one"));
        // No btn_change_account: this is the select screen, not the wait screen that a stored
        // account shows.
        assertFalse(shown(login.activity, "btn_change_account"));
        login.activity.findViewById(ResourceUtils.getViewId(app, "iv_third_party_one")).performClick();
        // The provider icon starts a sign-in for result; that same intent is fed back as RESULT_OK
        // data, which gives the login screen its account.
        ShadowActivity.IntentForResult signIn = shadowOf(login.activity).getNextStartedActivityForResult();
        shadowOf(login.activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        login.returnResult();

        // Only the code is compared: the first space-separated token is parsed, so "0 Login
        // succeeded" gives 0.
        assertEquals(0, Integer.parseInt(nextResult().split(" ")[0]));
        // A uid that differs from the guest's, together with a non-guest user, shows that another
        // account logged in.
        assertNotEquals(guestUid, BDGameSDK.getLoginUid());
        assertFalse(BDGameSDK.getLoginUser(app).isGuest());
        // another user: the account-changed broadcast, not the plain login one
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "".equals(sent.getAction())));

        // Second round on the same listener: backing out of the select screen must answer
        // LOGIN_CANCEL.
        idle(1000);
        BDGameSDK.changeAccount();
        Screen<LoginActivity> again = new Screen<>(assist(game), LoginActivity.class);
        again.activity.onBackPressed();
        again.returnResult();
        assertEquals(ResultCode.LOGIN_CANCEL, Integer.parseInt(nextResult().split(" ")[0]));
    }

    @Test
    public void aGuestPayingWhereGuestsMayNotPayIsOfferedTheUpgradeAndCancelCancelsThePay() {
        // Set before login, so the guest logged in below is one the server will not let pay.
        server.setAllowGuestPay(false);
        initAndLogin();
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("o-1");
        order.setProductName("gems");
        order.setTotalPriceCent(600);

        // pay itself must return true; its outcome comes later through the callback, queued like
        // the other answers.
        assertTrue(BDGameSDK.pay(game, order, null, (code, desc, info) -> results.add(code + " " + desc)));
        // The pay path is AssistActivity, then ConcertActivity, which starts a second
        // AssistActivity that leads to the upgrade screen.
        Screen<ConcertActivity> concert = new Screen<>(assist(game), ConcertActivity.class);
        Screen<VisitorBindActivity> upgrade = new Screen<>(assist(concert.activity), VisitorBindActivity.class);
        await(() -> shown(upgrade.activity, "linView")); // the upgrade page with the fallback bind page inside
        // Exactly one child inside linView, the bind page held within the upgrade page.
        assertEquals(1, ((ViewGroup) upgrade.activity.findViewById(ResourceUtils.getViewId(app, "linView"))).getChildCount());
        // Back out of the upgrade, then hand back the results innermost first (upgrade, then
        // concert) to reach the pay callback.
        upgrade.activity.onBackPressed();
        upgrade.returnResult();
        concert.returnResult();

        assertEquals(ResultCode.PAY_CANCEL, Integer.parseInt(nextResult().split(" ")[0]));
    }

    @Test
    public void theBindPhoneScreensOpenWithAUserAndBackReturnsTheCancel() {
        initAndLogin();
        // Both bind screens are opened directly with the current user under bundle_key_user, not
        // through the SDK.
        for (Class<? extends Activity> type : List.of(BindPhoneActivity.class, ChangeBindPhoneActivity.class)) {
            Intent intent = new Intent(app, type).putExtra("bundle_key_user", AccountManager.getInstance().getCurrentUser());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            // With a user in the intent, the screen is still open after setup.
            assertFalse(screen.get().isFinishing());

            screen.get().onBackPressed();

            assertTrue(screen.get().isFinishing());
            // The cancel code is read from the result intent's intent_key_callback_result_code
            // extra, where 0 is the fallback when the extra is absent.
            assertEquals(ResultCode.BIND_CANCEL,
                    shadowOf(screen.get()).getResultIntent().getIntExtra("intent_key_callback_result_code", 0));
        }
    }

    @Test
    public void anInvalidSessionOrTokenTellsTheGameOnceAndTheNextLoginWorks() {
        // Runs the whole cycle for statuses 2 and 18; destroy and idle at the end of each pass let
        // the next initAndLogin start from scratch.
        for (int status : new int[] {2, 18}) {
            initAndLogin();
            List<String> invalid = new ArrayList<>();
            BDGameSDK.setSessionInvalidListener((code, desc, none) -> invalid.add(code + " " + desc));
            // Marks the current access token on the server with this status.
            server.invalidate(BDGameSDK.getLoginAccessToken(), status);

            // The login answer here is read and dropped; what matters is the invalid-session
            // listener it triggers.
            BDGameSDK.loginAuto(this::record); // the logged-in user's next request
            nextResult();
            idle(1000);

            // Exactly one listener call, with code 0 and a description that starts with the app's
            // bdp_passport_invalid_passport string and a colon.
            assertEquals(1, invalid.size());
            assertTrue(invalid.get(0), invalid.get(0).startsWith("0 "
                    + app.getString(ResourceUtils.getStringId(app, "bdp_passport_invalid_passport")) + ":"));
            // After the invalidation, a new loginAuto must succeed again.
            BDGameSDK.loginAuto(this::record);
            assertEquals("0 Login succeeded", nextResult());
            BDGameSDK.destroy();
            idle(1000);
        }
    }

    @Test
    public void aHeartbeatPastTheServersLimitShowsTheQuitDialogThatClosesTheGame() {
        // A limit of 0 puts the first heartbeat already past it.
        server.setQuitAfter(0);
        initAndLogin();
        // Robolectric's ActivityManager lists no tasks by default, so a task is set up here with
        // the game as its top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        // Starts BDPlatformService directly with its tick action, once.
        Robolectric.buildService(BDPlatformService.class,
                new Intent("com.baidu.platformsdk.BDPlatformService.tick")).create().startCommand(0, 1);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The exit button in the quit dialog must finish the game activity.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewId(app, "bd_tv_exit")).performClick();

        assertTrue(game.isFinishing());
    }
}
