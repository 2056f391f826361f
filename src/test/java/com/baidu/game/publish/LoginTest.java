/*
 * Exercises BDGameSDK's login paths from a plain Activity against a PlatformServerStandIn server
 * that freshInstall supplies before each test. The paths are screenless guest login, the login
 * screen's guest and provider buttons, and stored accounts that log in by themselves on the next
 * start. Also covered are the service and privacy links, failures, notices and forbidden accounts,
 * the risk captcha, offline local guests, logout and the state getters. init takes the init
 * callback off results, so the list holds only later answers, and helpers wait with await and
 * remove the oldest entry. Screens that the SDK starts are built by hand from the intent that the
 * previous activity started.
 */
package com.baidu.game.publish;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.freshInstall;
import static com.baidu.game.publish.SdkTestSupport.passThrottles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.SdkTestSupport.Screen;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.network.SessionKeys;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.standin.PlatformServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login through BDGameSDK against the server stand-in: the login screen, auto, guest, local, logout and state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback answers in arrival order; init clears it, and each helper removes the entry it
     * reads.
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
        BDGameSDK.destroy();
        server.stop();
    }

    /** Inits the SDK from a game screen as the example game does, in this mode. */
    private void init(BDGameSDKSetting.SDKMode mode) {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(10001);
        setting.setAppKey("example-app-key");
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(mode);
        // Whatever code init answers with, the entry is awaited and then cleared, so no init
        // answer reaches a later assertion.
        BDGameSDK.init(game, setting, (code, desc, none) -> results.add("init " + code));
        await(() -> !results.isEmpty());
        results.clear();
    }

    private void record(int code, String desc, Object data) {
        results.add(code + " " + desc);
    }

    /** BDGameSDK.login from the game: AssistActivity, then the login screen on top of it. */
    private Screen<LoginActivity> openLogin() {
        // login starts AssistActivity from the game; Robolectric only records the intent, so it is
        // built and resumed here, with LoginActivity expected on top.
        BDGameSDK.login(game, this::record);
        Activity assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        return new Screen<>(assist, LoginActivity.class);
    }

    private View view(Activity activity, String name) {
        // Resolves the id from its resource name at run time and searches the whole window's view
        // tree.
        return activity.getWindow().getDecorView().findViewById(ResourceUtils.getViewId(app, name));
    }

    private boolean shown(Activity activity, String name) {
        View view = view(activity, name);
        return view != null && view.isShown();
    }

    private void click(Activity activity, String name) {
        view(activity, name).performClick();
        // Runs the main looper until idle, so work posted by the click has happened before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog that holds the view of this name. */
    private static Dialog dialogWith(String name) {
        // Only showing dialogs count; the first one in Robolectric's shown order that holds the id
        // wins, and null means none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(ResourceUtils.getViewId(dialog.getContext(), name)) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, String name) {
        // Expects the view to exist and to be a TextView; otherwise this throws.
        return ((TextView) dialog.findViewById(ResourceUtils.getViewId(dialog.getContext(), name))).getText().toString();
    }

    /** Logs in as the device's guest without a screen and returns its uid. */
    private String loginAuto() {
        BDGameSDK.loginAuto(this::record);
        await(() -> !results.isEmpty());
        // Each call must answer exactly "0 Login succeeded", and the uid is read only after that.
        assertEquals("0 Login succeeded", results.remove(0));
        return BDGameSDK.getLoginUid();
    }

    /** The game's next start: the SDK torn down and inited again, the stored account kept. */
    private void restart(BDGameSDKSetting.SDKMode mode) throws Exception {
        BDGameSDK.destroy();
        // passThrottles comes between destroy and init, as it does before every repeated login in
        // these tests.
        passThrottles();
        init(mode);
    }

    /** Waits for the login screen's result and returns what the game's callback got from it. */
    private String loginResult(Screen<LoginActivity> login) {
        // The screen's result is handed back first; only then is the callback's answer awaited and
        // removed.
        login.returnResult();
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** Taps a provider's icon (the stand-in lists Facebook, LINE, Google) and answers with its sign-in stand-in's account. */
    private void signIn(LoginActivity login, String icon) {
        click(login, icon);
        // The icon starts a sign-in for result, and its own intent is returned as the RESULT_OK
        // data that the login screen takes as the signed-in account.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
    }

    @Test
    public void loginAutoLogsInAsTheDevicesGuestEachTimeTheSameUser() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);

        String uid = loginAuto();
        // passThrottles separates the two loginAuto calls; both must give the same uid on the same
        // device.
        passThrottles();

        assertEquals(uid, loginAuto());
        assertTrue(BDGameSDK.isLogined());
    }

    @Test
    public void loginWithoutAStoredAccountShowsTheProvidersAndTheGuestButtonLogsIn() {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "login_btn_guest"));

        // The server lists three providers, so icon three is shown and icon four stays hidden.
        assertTrue(shown(login.activity, "iv_third_party_three"));
        assertFalse(shown(login.activity, "iv_third_party_four"));
        click(login.activity, "login_btn_guest");

        assertEquals("0 Login succeeded", loginResult(login));
        assertTrue(BDGameSDK.isLogined());
    }

    @Test
    public void aStoredGuestLogsInByItselfOnTheNextStartAsTheSameUser() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        String uid = loginAuto();
        restart(BDGameSDKSetting.SDKMode.ONLINE);

        Screen<LoginActivity> login = openLogin();
        // After the restart, the stored guest shows the wait view with btn_change_account and then
        // logs in without any tap.
        await(() -> shown(login.activity, "btn_change_account"));

        assertEquals("0 Login succeeded", loginResult(login));
        assertEquals(uid, BDGameSDK.getLoginUid());
    }

    @Test
    public void facebookLoginAndOnTheNextStartItsAccountLogsInByItself() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "iv_third_party_one"));
        signIn(login.activity, "iv_third_party_one");
        assertEquals("0 Login succeeded", loginResult(login));
        String uid = BDGameSDK.getLoginUid();
        assertFalse(BDGameSDK.getLoginUser(app).isGuest());
        restart(BDGameSDKSetting.SDKMode.ONLINE);

        // No tap here: the stored Facebook account logs in by itself on the new start.
        Screen<LoginActivity> again = openLogin();

        assertEquals("0 Login succeeded", loginResult(again));
        assertEquals(uid, BDGameSDK.getLoginUid());
    }

    @Test
    public void lineAndGoogleLogInThroughTheirSignIn() {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        // One init serves both passes, and each pass opens a fresh login screen.
        for (String icon : new String[] {"iv_third_party_two", "iv_third_party_three"}) {
            app.deleteFile("bdp_bd"); // no stored account to log in by itself
            Screen<LoginActivity> login = openLogin();
            await(() -> shown(login.activity, icon));
            signIn(login.activity, icon);

            assertEquals("0 Login succeeded", loginResult(login));
            assertFalse(BDGameSDK.getLoginUser(app).isGuest());
        }
    }

    @Test
    public void changeAccountDuringTheWaitOpensTheSelectScreenWithoutGuest() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        loginAuto();
        restart(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "btn_change_account"));

        click(login.activity, "btn_change_account");
        // Even after 5 s on the main looper, the screen is still open on the select view with the
        // links and without the guest button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(shown(login.activity, "tv_service"));
        assertFalse(shown(login.activity, "login_btn_guest"));
        assertFalse(login.activity.isFinishing());
    }

    @Test
    public void aSecondLoginScreenWhileOneIsOpenClosesEachTime() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        // Two duplicate attempts, each after passThrottles; each duplicate must finish at once and
        // has its result handed back, while the first screen stays open throughout.
        for (int i = 0; i < 2; i++) {
            passThrottles();
            Screen<LoginActivity> duplicate = openLogin();
            assertTrue(duplicate.activity.isFinishing());
            duplicate.returnResult();
        }
        assertFalse(login.activity.isFinishing());
    }

    @Test
    public void withoutAnAppKeyALoginAnswersAFailure() {
        ProtocolContext.getInstance().setSession((SessionKeys) null); // a new process: no session yet
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(10001);
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        // init without an app key throws IllegalArgumentException, yet the loginAuto that follows
        // must still answer, with LOGIN_FAIL.
        assertThrows(IllegalArgumentException.class, () -> BDGameSDK.init(game, setting, this::record));

        BDGameSDK.loginAuto(this::record);
        await(() -> !results.isEmpty());

        assertEquals(ResultCode.LOGIN_FAIL, Integer.parseInt(results.get(0).split(" ")[0]));
    }

    @Test
    public void theLinksOpenTheirPagesAndBackCancels() {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "tv_service"));

        for (String link : new String[] {"service", "privacy"}) {
            click(login.activity, "tv_" + link);
            Dialog page = dialogWith("webview");
            WebView web = (WebView) page.findViewById(ResourceUtils.getViewId(app, "webview"));
            assertEquals("file:///android_asset/bd_" + link + ".html", shadowOf(web).getLastLoadedUrl());
            page.findViewById(ResourceUtils.getViewId(app, "dialog_close")).performClick();
        }
        // Back on the screen then answers LOGIN_CANCEL with "Login cancelled" and leaves nobody
        // logged in.
        login.activity.onBackPressed();

        assertEquals(ResultCode.LOGIN_CANCEL + " Login cancelled", loginResult(login));
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void aFailedLoginShowsItsMessageAndStaysOnTheScreen() {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "login_btn_guest"));
        // The server is stopped only after the screen is up, so just the guest tap's request
        // fails.
        server.stop();

        click(login.activity, "login_btn_guest");
        await(() -> ShadowToast.getLatestToast() != null);

        // The failure shows as a toast with the bdp_request_data_error text, and the screen stays
        // open for another try.
        assertEquals(app.getString(ResourceUtils.getStringId(app, "bdp_request_data_error")),
                ShadowToast.getTextOfLatestToast());
        assertFalse(login.activity.isFinishing());
    }

    @Test
    public void aForbiddenStoredAccountShowsTheForbiddenDialogAndANoticeTheNoticeDialog() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        loginAuto();
        String accountId = BDGameSDK.getLoginUser(app).getAccountID();
        // Parsed as phone#title#text: "400-123-4567#Maintenance#Logins pause until 10:00." gives
        // the title "Maintenance" and the content "Logins pause until 10:00. 400-123-4567", with
        // the text, a space, then the phone.
        server.setNotice(accountId, "400-123-4567#Maintenance#Logins pause until 10:00.");
        restart(BDGameSDKSetting.SDKMode.ONLINE);

        Screen<LoginActivity> login = openLogin();
        await(() -> dialogWith("btnA") != null);
        Dialog notice = dialogWith("btnA");
        assertEquals("Maintenance", text(notice, "txtTitle"));
        assertEquals("Logins pause until 10:00. 400-123-4567", text(notice, "txtContent"));
        notice.findViewById(ResourceUtils.getViewId(app, "btnA")).performClick();
        // Dismissing the notice with btnA leaves the select screen showing.
        assertTrue(shown(login.activity, "tv_service"));

        server.setNotice(accountId, "400-123-4567"); // a phone number alone: the default title and text
        restart(BDGameSDKSetting.SDKMode.ONLINE);
        openLogin();
        await(() -> dialogWith("btnA") != null);
        // With only a phone number, the content is the bdp_dialog_accountforbidden_desc string, a
        // space, then the number.
        assertEquals(app.getString(ResourceUtils.getStringId(app, "bdp_dialog_accountforbidden_desc")) + " 400-123-4567",
                text(dialogWith("btnA"), "txtContent"));

        // A forbidden account gets the other dialog, the one with btnB, whose text contains "is
        // forbidden".
        server.forbid(accountId);
        restart(BDGameSDKSetting.SDKMode.ONLINE);
        openLogin();
        await(() -> dialogWith("btnB") != null);
        assertTrue(text(dialogWith("btnB"), "txtContent").contains("is forbidden"));
    }

    @Test
    public void aRiskyThirdPartyLoginShowsTheCaptcha() {
        // Risk check is turned on before init, so the Facebook sign-in below opens the swipe
        // captcha and no login happens.
        server.setRiskCheck(true);
        init(BDGameSDKSetting.SDKMode.ONLINE);
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "iv_third_party_one"));

        signIn(login.activity, "iv_third_party_one");
        await(() -> dialogWith("swipeCaptchaView") != null);

        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void aLocalGuestMadeOfflineKeepsTheShortNameItRegistersWith() throws Exception {
        // Weak-line mode with the server stopped: the guest tap still finishes and leaves a guest
        // stored on the device.
        init(BDGameSDKSetting.SDKMode.WEAK_LINE);
        server.stop();
        Screen<LoginActivity> login = openLogin();
        await(() -> shown(login.activity, "login_btn_guest"));
        click(login.activity, "login_btn_guest");
        login.returnResult();

        // The stored guest is edited directly in storage before the next start.
        LoginUser guest = LoginUser.load(app);
        guest.setNickName("Li Lei"); // the name it registers with once online
        guest.save(app);
        // A new server is started and its origin handed to Constant, so the next start can reach
        // it.
        server = new PlatformServerStandIn();
        Constant.setServerOrigin(server.start());
        restart(BDGameSDKSetting.SDKMode.WEAK_LINE);
        // An access token on the stored guest shows it has registered; its display name must still
        // be the name set while offline.
        await(() -> !TextUtils.isEmpty(LoginUser.load(app).getAccessToken()));
        assertEquals("Li Lei", LoginUser.load(app).getDisplayName());
    }

    @Test
    public void loginLocalMakesALocalGuestAndLoadsItOnTheNextStart() throws Exception {
        init(BDGameSDKSetting.SDKMode.WEAK_LINE);
        assertEquals("0 Login succeeded", loginLocal());
        String uid = BDGameSDK.getLoginUid();
        restart(BDGameSDKSetting.SDKMode.WEAK_LINE);

        // The second start must load the same local guest, with the same uid.
        assertEquals("0 Login succeeded", loginLocal());
        assertEquals(uid, BDGameSDK.getLoginUid());
    }

    /** BDGameSDK.loginLocal: AssistActivity, ConcertActivity (action 4), AssistActivity, the login screen. */
    private String loginLocal() {
        BDGameSDK.loginLocal(this::record);
        Activity assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        Screen<ConcertActivity> concert = new Screen<>(assist, ConcertActivity.class);
        // ConcertActivity's own start is read from its shadow, not from the game's.
        Activity assist2 = Robolectric.buildActivity(AssistActivity.class,
                shadowOf(concert.activity).getNextStartedActivity()).setup().get();
        concert.controller.pause(); // covered by the screens it started
        Screen<LoginActivity> login = new Screen<>(assist2, LoginActivity.class);
        // a new local guest registers with the server during the login's 600 ms wait (the clock here runs ahead)
        await(() -> LoginUser.load(app) != null);
        // The token is polled with SystemClock.sleep every 20 ms against a 20 s wall-clock limit;
        // if none appears, the test fails with "timed out".
        long end = System.currentTimeMillis() + 20_000;
        while (TextUtils.isEmpty(LoginUser.load(app).getAccessToken())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
        }
        // Results are handed back innermost first, login then concert, before the game's callback
        // is awaited.
        login.returnResult();
        concert.returnResult();
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void logoutEndsTheLogin() {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        loginAuto();

        BDGameSDK.logout();

        // logout clears both the logged-in flag and the access token.
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginAccessToken());
    }

    @Test
    public void theLoginStateCallsAnswerTheStandInsUser() {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        assertFalse(BDGameSDK.isLogined());
        String uid = loginAuto();

        AccountInfo user = BDGameSDK.getLoginUser(app);
        // The server maps the SDK's access token to the same uid that the SDK reports.
        assertEquals(uid, server.getUid(BDGameSDK.getLoginAccessToken()));
        assertEquals(uid, user.getUid());
        assertEquals(BDGameSDK.getLoginAccessToken(), user.getAccessToken());
        assertTrue(user.isGuest());
        // A guest's account id is its uid with a G prefix, so uid 42 gives G42.
        assertEquals("G" + uid, user.getAccountID());
        assertTrue(BDGameSDK.isLogined());
    }
}
