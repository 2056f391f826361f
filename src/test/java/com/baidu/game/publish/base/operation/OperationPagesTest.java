/*
 * Drives the operation pages the SDK opens after the example game logs in, against a local server
 * that freshInstall starts anew for each test. Each test logs in through ExampleGameActivity,
 * waits for its second callback, then walks on by building the next activity from the intent the
 * previous one started. JavaScript bridge methods are called directly on the bridge object taken
 * from a WebView, and results between activities are passed by hand. The real-name flags set on
 * PublishConfig belong to a process-wide singleton, so teardown turns them off along with
 * destroying the SDK and stopping the server.
 */
package com.baidu.game.publish.base.operation;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.bridge;
import static com.baidu.game.publish.SdkTestSupport.freshInstall;
import static com.baidu.game.publish.SdkTestSupport.verifyRealName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.operation.view.AbstractOperationView;
import com.baidu.game.publish.base.operation.view.BDAnnounceView;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;
import com.baidu.game.publish.base.operation.view.BDFloatWebView;
import com.baidu.game.publish.base.operation.view.FullWebViewActivity;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.standin.PlatformServerStandIn;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The operation pages after a login: suspend window, float icon and page, announcement, full page, real-name check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class OperationPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // freshInstall returns the running server whose origin the tests compare page URLs with.
        server = freshInstall(app);
    }

    @After
    public void stopServer() {
        // The SDK and the PublishConfig singleton outlive a test, so both are reset here before
        // the next test's fresh install.
        BDGameSDK.destroy();
        server.stop();
        PublishConfig.getInstance().setRealNameAuthOpen(false);
        PublishConfig.getInstance().setRealNameAuthForce(false);
    }

    /** The example game after init and loginAuto. */
    private ExampleGameActivity loggedIn() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Two callbacks mean both init and loginAuto have answered; the second is the login result
        // the first test checks.
        await(() -> game.callbacks().size() >= 2);
        return game;
    }

    private static <T extends View> T view(Activity activity, String name) {
        // The view id is looked up by its resource name through ResourceUtils, then found in the
        // activity.
        return activity.findViewById(ResourceUtils.getViewId(activity, name));
    }

    /** The float icon: the last view BDFloatWindow put over the game. */
    private static View icon(Activity game) {
        // The float window's icon is expected as the decor view's last child; any other view there
        // yields null, and callers then fail on it.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof ImageView ? last : null;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early when the intent targets a different screen than the one the test means to
        // build.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The float page the icon opens. */
    private static BDContainerActivity floatPage(ExampleGameActivity game) {
        icon(game).performClick();
        // A click on the icon starts the container activity, which is then built from that
        // recorded intent.
        return open(BDContainerActivity.class, shadowOf(game).getNextStartedActivity());
    }

    /** Answers the screen that AssistActivity opens with this result code, as that screen would. */
    private static void answerAssist(Intent assistIntent, int code) {
        AssistActivity assist = open(AssistActivity.class, assistIntent);
        // AssistActivity launches the real screen for a result; that screen is skipped and its
        // answer injected directly, with the code under intent_key_callback_result_code.
        Intent screen = shadowOf(assist).getNextStartedActivityForResult().intent;
        shadowOf(assist).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("intent_key_callback_result_code", code));
        // Idling the main looper lets AssistActivity's handling of the result, and any callback it
        // posts, run before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The real-name check as PlatformService starts it (login or payment path); its page once shown. */
    private Activity realNameCheck(boolean login, int money) {
        PublishConfig.getInstance().setRealNameAuthOpen(true); // the init config's sdk_RealNameAuth Open 1, Force 1
        PublishConfig.getInstance().setRealNameAuthForce(true);
        // The extras match the two ways PlatformService starts the check: a login check, or a
        // payment check carrying an amount.
        Intent intent = new Intent(app, AuthenticateActivity.class).putExtra("intent_key_is_check_way_login", login)
                .putExtra("intent_key_money", money);
        Activity check = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        // The check either finishes without a page, as in the verified cases below, or shows its
        // WebView; either ends the wait.
        await(() -> check.isFinishing() || view(check, "webView") != null);
        return check;
    }

    private static int resultCode(Activity check) {
        assertTrue(check.isFinishing());
        // -1 stands for a result intent without the code, so it never passes a check for 0, 1 or
        // 2.
        return shadowOf(check).getResultIntent().getIntExtra("intent_key_callback_result_code", -1);
    }

    @Test
    public void loginLoadsTheOperationConfigBeforeTheGameHearsSuccess() {
        ExampleGameActivity game = loggedIn();

        // Index 1 is the second callback, the loginAuto result.
        assertEquals("loginAuto: 0 Login succeeded", game.callbacks().get(1));
        // The operation config must already sit in the static operationInfo when the game hears
        // the login, with its float URL on this server and a uid query.
        assertTrue(AbstractOperationView.operationInfo.getOperateUrl().startsWith(server.getOrigin() + "/op/page/float?uid="));
        assertEquals(1, AbstractOperationView.operationInfo.getScreenLandscapeFlag());
    }

    @Test
    public void aFailedConfigLoadFailsTheLogin() {
        loggedIn();
        // With the server gone, the next config load cannot reach it.
        server.stop();
        List<String> answers = new ArrayList<>();

        OPHelper.loadSuspendWindowWithCallback(app, (code, desc, none) -> answers.add(code + " " + desc));
        await(() -> !answers.isEmpty());

        // A failed load reaches the callback with code -21 and the message asking the player to
        // log in again.
        assertEquals("-21 Could not load the player center, please log in again", answers.get(0));
    }

    @Test
    public void theFloatIconOpensTheFloatPageUntilDestroy() {
        ExampleGameActivity game = loggedIn();
        // Taken before destroy, because destroy detaches it from the decor view.
        View icon = icon(game);

        WebView web = view(floatPage(game), "float_web_view");

        assertEquals(AbstractOperationView.operationInfo.getOperateUrl(), shadowOf(web).getLastLoadedUrl());
        // The page's own URL also goes out as its Referer header.
        assertEquals(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        BDGameSDK.destroy();
        // A null parent shows destroy took the icon off the game's window.
        assertNull(icon.getParent());
    }

    @Test
    public void theFloatPagesBridgeServesThePageOnTheMainThread() throws Exception {
        BDContainerActivity page = floatPage(loggedIn());
        BDFloatWebView.JSBridge bridge = (BDFloatWebView.JSBridge) bridge(view(page, "float_web_view"));

        Thread js = new Thread(() -> { // the page's calls come on the WebView's JS thread
            bridge.setTitle("Player center");
            bridge.showToast("Hello");
            bridge.showProgressView("Please wait");
        });
        js.start();
        js.join();
        // Bridge calls from another thread post their work; idling the main looper runs it, so the
        // title, toast and progress dialog exist before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Player center", ((TextView) view(page, "bd_tv_title")).getText().toString());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses a custom layout, so its text is read from the textView inside that
        // layout.
        assertEquals("Hello", ((TextView) toast.findViewById(ResourceUtils.getViewId(page, "textView"))).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge.closeProgressView();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BDGameSDK.getLoginAccessToken(), bridge.getAccessToken());
        // The loginAuto session here is a guest one, and the bridge reports it as such.
        assertTrue(bridge.isGuest());
        // Closing from the page finishes the container activity.
        bridge.closeFloatView();
        assertTrue(page.isFinishing());
    }

    @Test
    public void changeAccountOnTheFloatPageSwitchesAndTellsTheGame() {
        ExampleGameActivity game = loggedIn();
        List<String> answers = new ArrayList<>();
        // The listener is the game's only view of the switch; it records code and description.
        BDGameSDK.setChangeAccountListener(game, (code, desc, none) -> answers.add(code + " " + desc));
        BDContainerActivity page = floatPage(game);

        ((BDFloatWebView.JSBridge) bridge(view(page, "float_web_view"))).changeAccount();
        // changeAccount starts the switch screen from the game, not from the float page, so the
        // intent is read from the game's shadow.
        Intent switchScreen = shadowOf(game).getNextStartedActivity();
        // Answering with 0 counts as a successful switch; the SDK then closes the float page and
        // calls the listener.
        answerAssist(switchScreen, 0);
        await(() -> !answers.isEmpty());

        assertTrue(page.isFinishing());
        // This flag tells the switch screen it runs as an account change.
        assertTrue(switchScreen.getBooleanExtra("bundle_key_changeaccount_flag", false));
        assertEquals("0 Login succeeded", answers.get(0));
    }

    @Test
    public void guestToFullMemberUpgradesAndReloadsTheConfig() {
        BDContainerActivity page = floatPage(loggedIn());
        // Kept so the await below ends only once a reload has put a new object in the static.
        Object before = AbstractOperationView.operationInfo;

        ((BDFloatWebView.JSBridge) bridge(view(page, "float_web_view"))).guestToFullMember();
        // The upgrade screen is started from the page itself, unlike the switch screen above.
        Intent upgrade = shadowOf(page).getNextStartedActivity();
        answerAssist(upgrade, 0);
        await(() -> AbstractOperationView.operationInfo != before);

        assertTrue(page.isFinishing());
        // The upgrade screen must be started with action value 8; an absent extra would read as 0.
        assertEquals(8, upgrade.getIntExtra("intent_key_action", 0));
    }

    @Test
    public void payOnTheFloatPageAnswersThePage() {
        BDContainerActivity page = floatPage(loggedIn());
        WebView web = view(page, "float_web_view");

        ((BDFloatWebView.JSBridge) bridge(web)).pay("", "Gold", "100", "", false); // no order serial: refused
        // The refusal reaches the page through a javascript: URL posted to the main thread, so the
        // looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();

        // The page hears the error as androidPayCallback(-3002), and the toast joins title and
        // reason without a separator.
        assertEquals("javascript:androidPayCallback(-3002)", shadowOf(web).getLastLoadedUrl());
        assertEquals("Payment failedThe order serial is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkErrorShowsTheRetryViewAndRetryReloads() {
        BDContainerActivity page = floatPage(loggedIn());
        WebView web = view(page, "float_web_view");
        // The URL the failed load reports; retry must load this same URL again.
        String failed = server.getOrigin() + "/op/page/float?uid=0";

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, raised here for the page URL as if the
        // host could not be reached.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", failed);

        // The error swaps the WebView out for the error layout.
        assertEquals(View.VISIBLE, view(page, "bd_layout_net_error").getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        view(page, "bd_btn_retry").performClick();
        // Retry hides the error layout and reloads the URL that failed.
        assertEquals(View.GONE, view(page, "bd_layout_net_error").getVisibility());
        assertEquals(failed, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anAnnouncementOpensAfterLoginAndCloses() {
        // With an announcement set on the server, the login also opens the announcement page.
        server.setAnnouncement("Maintenance tonight at 3:00");
        ExampleGameActivity game = loggedIn();

        // The announcement is the next activity the game started, shown in the same container
        // activity as the float page.
        BDContainerActivity page = open(BDContainerActivity.class, shadowOf(game).getNextStartedActivity());
        WebView web = view(page, "float_web_view");

        assertEquals(AbstractOperationView.operationInfo.getAnnounceUrl(), shadowOf(web).getLastLoadedUrl());
        // The container holds the announcement's bridge type here, not the float page's.
        assertTrue(shadowOf(web).getJavascriptInterface("BaiduMobileGameJsBridge") instanceof BDAnnounceView.JSBridge);
        view(page, "bd_web_iv_close").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideTheAnnouncementAndTheFloatPageWhileTheirOwnLoadInPlace() {
        server.setAnnouncement("Maintenance tonight at 3:00");
        ExampleGameActivity game = loggedIn();
        BDContainerActivity announcement = open(BDContainerActivity.class, shadowOf(game).getNextStartedActivity());
        // A URL on the server's own origin carrying the login token, which must load in place.
        String own = server.getOrigin() + "/op/page/full?token=" + BDGameSDK.getLoginAccessToken();

        // Both pages follow the same link rule, so each is checked the same way.
        for (BDContainerActivity page : List.of(announcement, floatPage(game))) {
            WebView web = view(page, "float_web_view");
            String shown = shadowOf(web).getLastLoadedUrl();
            // true means the WebView does not load the link: the shown URL stays and an
            // ACTION_VIEW intent hands the link to another app.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/news"));
            assertEquals(shown, shadowOf(web).getLastLoadedUrl());
            Intent outside = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals("https://example.org/news", outside.getDataString());
            // An own-origin URL is loaded into the same WebView instead.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
            assertEquals(own, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theFullPageGetsTheTokenAndBackWalksItsHistoryThenCloses() {
        BDContainerActivity page = floatPage(loggedIn());
        ((BDFloatWebView.JSBridge) bridge(view(page, "float_web_view")))
                .openFullWebView(server.getOrigin() + "/op/page/full?token=ACCESSTOKEN_PLACEHOLDER");
        // openFullWebView starts FullWebViewActivity from the float page.
        FullWebViewActivity full = open(FullWebViewActivity.class, shadowOf(page).getNextStartedActivity());
        WebView web = view(full, "float_web_view");

        // The full page loads the given URL with its token query set to the current login access
        // token.
        assertEquals(server.getOrigin() + "/op/page/full?token=" + BDGameSDK.getLoginAccessToken(), shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView keeps no real history, so canGoBack is set by hand to steer the
        // back button.
        shadowOf(web).setCanGoBack(true);
        view(full, "bd_iv_web_back").performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With history left, back steps the WebView and the activity stays open; with none, back
        // closes it.
        assertFalse(full.isFinishing());
        shadowOf(web).setCanGoBack(false);
        view(full, "bd_iv_web_back").performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void anUnverifiedPlayerSeesTheRealNamePageAndClosingItFailsTheCheck() {
        loggedIn();
        Activity check = realNameCheck(true, 0);

        // An unverified player gets the real-name page from the server's origin.
        assertTrue(shadowOf((WebView) view(check, "webView")).getLastLoadedUrl().startsWith(server.getOrigin() + "/op/page/realname?"));
        view(check, "imgClose").performClick();
        // Closing the page without an answer ends the check with code 1.
        assertEquals(1, resultCode(check));
    }

    @Test
    public void theRealNamePagesAnswerPassesTheCheckAndTheServerKeepsIt() throws Exception {
        loggedIn();
        Activity check = realNameCheck(true, 0);
        // verifyRealName submits an answer on the open page.
        verifyRealName(check, "110101199001011234");

        // An accepted answer passes the login check with 0.
        assertEquals(0, resultCode(check));
        assertEquals(0, resultCode(realNameCheck(false, 600))); // the payment path asks the server again
    }

    @Test
    public void aVerifiedMinorMayNotPayAndAnUnverifiedPayerMayNotSkipThePage() throws Exception {
        loggedIn();
        // A payment check for an unverified player shows the page, and closing it refuses with 1.
        Activity payment = realNameCheck(false, 600);
        view(payment, "imgClose").performClick();
        assertEquals(1, resultCode(payment));

        // Once the server holds this verification, the payment check ends with code 2 and a
        // description whose title and reason are split by #.
        verifyRealName(realNameCheck(true, 0), "11010120200101123X");
        Activity minor = realNameCheck(false, 600);
        assertEquals(2, resultCode(minor));
        assertEquals("Payment limit#Players under 18 cannot pay in this game",
                shadowOf(minor).getResultIntent().getStringExtra("intent_key_callback_result_desc"));
    }

    @Test
    public void aMinorMayNotPayThoughTheConfigDoesNotForceTheCheck() throws Exception {
        loggedIn();
        Activity payment = realNameCheck(false, 600);
        PublishConfig.getInstance().setRealNameAuthForce(false); // the stand-in's init config: sdk_RealNameAuth Force 0
        // Verifying on the payment page itself still ends in code 2 with Force off.
        verifyRealName(payment, "11010120200101123X");
        assertEquals(2, resultCode(payment));

        // A second payment check built by hand must finish with code 2 and no interaction, since
        // the server kept the verification.
        Activity again = Robolectric.buildActivity(AuthenticateActivity.class, new Intent(app, AuthenticateActivity.class)
                .putExtra("intent_key_is_check_way_login", false).putExtra("intent_key_money", 600)).setup().get();
        await(again::isFinishing);
        assertEquals(2, resultCode(again));
    }
}
