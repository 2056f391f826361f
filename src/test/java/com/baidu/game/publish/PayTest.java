/*
 * Drives BDGameSDK.pay under Robolectric. Each test starts from a fresh install bound to a new
 * PlatformServerStandIn and logs the example game in. It then calls pay and creates each started
 * activity by hand, following the chain game, AssistActivity, ConcertActivity, AssistActivity,
 * screen. Results are handed back down the same chain with receiveResult until the game's callback
 * appends "code desc" to results. Static SDK state is set in start and put back in stop so that
 * one test's settings do not reach the next: the login type, the pay-check flag, the stored order
 * serial, the reporter's payments and the real-name force flag. The server records each order it
 * gets, which tests read through lastOrder.
 */
package com.baidu.game.publish;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.dialogWith;
import static com.baidu.game.publish.SdkTestSupport.freshInstall;
import static com.baidu.game.publish.SdkTestSupport.idle;
import static com.baidu.game.publish.SdkTestSupport.verifyRealName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.pay.weixin.PayWebDialog;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.standin.PlatformServerStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

import app.reporter.ReporterManager;

/** BDGameSDK.pay through the CN cashier against the server stand-in (a billing stand-in: an order is paid only once the test marks it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class PayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each pay callback appends "code desc" here; tests compare the whole list, so both order and
     * count matter.
     */
    private final List<String> results = new ArrayList<>();
    private PlatformServerStandIn server;
    /**
     * The login type found before the test, kept only so stop can restore it.
     */
    private int loginType;
    private ExampleGameActivity game;
    /**
     * The chain's activities in the order they start; cashierHost is the second AssistActivity and
     * cashier the screen it opens, which may be the cashier or the real-name page.
     */
    private Activity assist, concert, cashierHost, cashier;

    @Before
    public void start() throws Exception {
        // Drops any unfinished order serial a previous test stored; the next pay would otherwise
        // report it, as anUnfinishedOrderIsKept... checks.
        PublishPreferences.getInstance(app).clearValue("CashOrderSerial");
        // The reporter's payment list is shared across tests, so it is emptied to make
        // payments.get(0) belong to this test.
        ReporterManager.getReporter().payments.clear();
        // Clears the PayTask result a test may set (see
        // anAlipayOrderTheServerHasPaidEndsWithSuccess), so other tests start without it.
        PayTask.setTestResult(null);
        // publish.Constant's business line 4 takes every payment to Google Play; the CN cashier is that of the others
        loginType = AccountTasks.currentLoginType;
        // -1 is not 4, so payments take the CN cashier path.
        AccountTasks.currentLoginType = -1;
        // Clears stored config and accounts, resets the throttles and points the client at a new
        // server.
        server = freshInstall(app);
    }

    @After
    public void stop() throws Exception {
        // The SDK's singletons outlive the test, so the session is ended and the static flags
        // below are put back for the next test.
        BDGameSDK.destroy();
        server.stop();
        AccountTasks.currentLoginType = loginType;
        PublishConfig.getInstance().setRealNameAuthForce(false);
        // Undoes the "1" that openRealNamePage sets.
        payCheck("0");
    }

    private void startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits for two game callbacks, then checks that the SDK reports a login, since pay
        // refuses a caller that is not logged in.
        await(() -> game.callbacks().size() >= 2);
        assertTrue(BDGameSDK.isLogined());
    }

    private static PayOrderInfo order(String serial, long cents, String extInfo) {
        // Builds an order with a fixed product name and a ratio of 10. The ratio is the 10 in "1
        // yuan buys 10 Gold". Cents show as yuan, so 650 becomes "Amount: 6.50".
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial(serial);
        order.setProductName("Gold");
        order.setTotalPriceCent(cents);
        order.setRatio(10);
        order.setExtInfo(extInfo);
        return order;
    }

    private boolean pay(Activity from, PayOrderInfo order) {
        // Moves the looper clock 1 s first, because RateLimitedPlatform drops a call within 1 s of
        // the last one of its kind; without this, back-to-back pays would be dropped.
        idle(1000);
        return BDGameSDK.pay(from, order, null, (code, desc, info) -> results.add(code + " " + desc));
    }

    /** The activity `from` started last, created (and for the cashier, resumed). */
    private Activity open(Activity from) throws Exception {
        // Takes the intent that `from` started; assertNotNull fails the test if nothing was
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // Only the cashier is fully set up, so that its channel load runs. The others are only
        // created, which is enough for each to start the next screen, as openScreen relies on.
        return CashierDeskActivity.class.equals(type) ? Robolectric.buildActivity(type, intent).setup().get()
                : Robolectric.buildActivity(type, intent).create().get();
    }

    /** Pays from the game and follows the chain AssistActivity -> ConcertActivity -> AssistActivity -> the cashier, loaded. */
    private void openCashier(PayOrderInfo order) throws Exception {
        openScreen(order, "bdp_btn_pay");
    }

    /** Pays from the game and follows the chain AssistActivity -> ConcertActivity -> AssistActivity -> the screen it opens. */
    private void openScreen(PayOrderInfo order, String shownView) throws Exception {
        // Each open consumes the intent the previous activity started, so the four calls must run
        // in this order.
        assertTrue(pay(game, order));
        assist = open(game);
        concert = open(assist);
        cashierHost = open(concert);
        cashier = open(cashierHost);
        // view returns null until the screen has inflated the named view, so this polls the looper
        // until it appears.
        await(() -> view(shownView) != null);
    }

    /** Hands each finished activity's result to the one that started it for a result, down to the game's callback. */
    private void backToGame() {
        backToConcert();
        backFromConcert();
    }

    private void backFromConcert() {
        // Fails at once if ConcertActivity has not finished, rather than handing on a result code
        // it never set.
        assertTrue(concert.isFinishing());
        // Delivers ConcertActivity's result code and data to AssistActivity as onActivityResult,
        // which passes it on to the game's callback.
        shadowOf(assist).receiveResult(concert.getIntent(), shadowOf(concert).getResultCode(), shadowOf(concert).getResultIntent());
    }

    /** Hands the finished screen's result through its AssistActivity to ConcertActivity. */
    private void backToConcert() {
        assertTrue(cashier.isFinishing());
        // Requires the screen to have finished; its result then goes to the AssistActivity that
        // started it, which hands it to ConcertActivity.
        shadowOf(cashierHost).receiveResult(cashier.getIntent(), shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
    }

    private static void payCheck(String flag) throws Exception {
        // payCheckFlag is a static field of Constant reached by reflection, so set(null, ...)
        // writes the class value that every later pay reads.
        Field payCheck = Constant.class.getDeclaredField("payCheckFlag");
        payCheck.setAccessible(true);
        payCheck.set(null, flag);
    }

    /**
     * Switches the real-name check of payments on as the code reads it once the config is loaded (the game's
     * IS_PAY_CHECK_AUTHENTICATE true), pays from the game and follows the chain to the real-name page, shown.
     */
    private void openRealNamePage(PayOrderInfo order) throws Exception {
        // Set before pay, so the flag is in place when the payment flow checks it.
        payCheck("1");
        // The real-name page is recognised by its webView view rather than by the cashier's pay
        // button.
        openScreen(order, "webView");
    }

    private View screen() {
        // The decor view lets text() search the whole window.
        return cashier.getWindow().getDecorView();
    }

    private View view(String name) {
        // Maps the resource name to an id at run time; the result is null while the view is not
        // inflated.
        return cashier.findViewById(ResourceUtils.getViewId(app, name));
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(ResourceUtils.getViewId(app, name))).getText().toString();
    }

    private static void click(View view) {
        // Clicks post work to the paused main looper, which is idled here so the click's effects
        // are in place on return.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickIn(Dialog dialog, String viewName) {
        click(dialog.findViewById(ResourceUtils.getViewId(app, viewName)));
    }

    private void install(String packageName) {
        // Registers a package with version 1 in Robolectric's package manager, so the SDK's check
        // for that app finds it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Map<String, Object> lastOrder() {
        // Waits for the server to record at least one order; the last entry is the newest.
        await(() -> !server.getOrders().isEmpty());
        List<Map<String, Object>> orders = server.getOrders();
        return orders.get(orders.size() - 1);
    }

    @Test
    public void badOrdersAreRefusedWithTheirTextAndAThrottledCallReturnsFalse() throws Exception {
        // Paid from a plain Activity before the game logs in, giving the first result, "-31 Please
        // log in before paying".
        pay(Robolectric.buildActivity(Activity.class).setup().get(), order("o-1", 600, null));
        startGame();
        // Each following call breaks one field in turn: empty serial, non-JSON extInfo, a JSON
        // array as extInfo (refused with the same text), 10,000,001 cents (100,000.01, just over
        // the 100,000.00 limit), and a price and ratio that are both 0.
        pay(game, order("", 600, null));
        pay(game, order("o-2", 600, "not json"));
        pay(game, order("o-3", 600, "[1]"));
        pay(game, order("o-4", 10_000_001, null));
        PayOrderInfo free = order("o-5", 0, null);
        free.setRatio(0);
        pay(game, free);

        assertEquals(List.of("-31 Please log in before paying", "-31 The order serial is not valid",
                "-31 The order's extra info is not valid JSON", "-31 The order's extra info is not valid JSON",
                "-31 The amount is over the limit of 100,000.00", "-31 The order needs a price or an exchange ratio"), results);
        // No idle(1000) before this call, so it falls within 1 s of the last pay; it returns false
        // and adds nothing, leaving six results.
        assertFalse(BDGameSDK.pay(game, order("o-6", 600, null), null, (code, desc, info) -> results.add("again")));
        assertEquals(6, results.size());
    }

    @Test
    public void theCashierShowsTheOrderAndLeavingItGivesCancel() throws Exception {
        startGame();
        openCashier(order("o-1", 650, null));

        // 650 cents is shown as "Amount: 6.50"; with the default channel table only the first two
        // method slots are filled and "more" stays hidden.
        assertEquals("Gold", text(screen(), "bdp_paycenter_tv_goods_namenumber"));
        assertEquals("Amount: 6.50", text(screen(), "bdp_paycenter_tv_pay_money"));
        assertEquals("Alipay", text(view("bdp_paymod_first"), "bdp_tv_payment_text"));
        assertEquals("WeChat Pay", text(view("bdp_paymod_second"), "bdp_tv_payment_text"));
        assertEquals(View.GONE, view("bdp_paymod_more").getVisibility());
        // The back button asks for confirmation. Cancel keeps the cashier open, while the system
        // back key asks again and ensure ends the payment with -30.
        click(view("bdp_paycenter_btn_back"));
        clickIn(dialogWith("bdp_paycenter_btn_dialog_cancel"), "bdp_paycenter_btn_dialog_cancel");
        assertFalse(cashier.isFinishing());
        cashier.onBackPressed();
        clickIn(dialogWith("bdp_paycenter_btn_dialog_ensure"), "bdp_paycenter_btn_dialog_ensure");
        backToGame();

        assertEquals(List.of("-30 Payment cancelled"), results);
    }

    @Test
    public void aMethodPickedInTheFullListIsTheOnePaidWith() throws Exception {
        // Adds a third channel to the default two, so the full list shows three entries.
        List<Map<String, Object>> table = PlatformServerStandIn.defaultChannels();
        table.add(PlatformServerStandIn.channel("AliPay", "Alipay HK", PlatformServerStandIn.rule("AliKuai", "Alipay HK", "1211", "2")));
        server.setChannels(table);
        startGame();
        openCashier(order("o-1", 600, null));

        click(view("bdp_paymod_more"));
        ListView list = (ListView) view("bdp_lv_paychannel");
        assertEquals(3, list.getAdapter().getCount());
        // Picks position 1, the second entry; its wallet app is not installed here, so the pay
        // button only shows the toast.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(view("bdp_btn_pay"));

        assertEquals("WeChat is not installed, so WeChat Pay cannot be used", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedChannelLoadShowsRetryAndRetryLoadsThem() throws Exception {
        // A null channel table makes the load fail.
        server.setChannels(null);
        startGame();
        assertTrue(pay(game, order("o-1", 600, null)));
        // The chain is followed by hand, because openScreen would wait for a pay button that never
        // appears.
        cashier = open(open(open(open(game))));
        await(() -> view("bdp_paycenter_layout_net_error").isShown());
        assertEquals("Could not load the payment methods", text(screen(), "bdp_paycenter_tv_network_error"));

        // The server offers channels again before retry is clicked, so the retry's load succeeds.
        server.setChannels(PlatformServerStandIn.defaultChannels());
        click(view("bdp_paycenter_btn_retry"));
        await(() -> view("bdp_btn_pay") != null);
        assertEquals("Alipay", text(view("bdp_paymod_first"), "bdp_tv_payment_text"));
    }

    @Test
    public void aServerOfferingNoMethodsShowsTheCashierWithoutAny() throws Exception {
        // An empty list differs from null: the load succeeds without an error screen, and both
        // method slots are hidden.
        server.setChannels(new ArrayList<>());
        startGame();
        openCashier(order("o-1", 600, null));

        assertEquals(View.GONE, view("bdp_paymod_first").getVisibility());
        assertEquals(View.GONE, view("bdp_paymod_second").getVisibility());
    }

    @Test
    public void alipayMakesAnOrderThatStaysUnpaidSoTheGameGetsFail() throws Exception {
        startGame();
        openCashier(order("o-1", 600, "{\"level\":3}"));

        // No PayTask result is set and the server's order stays unpaid, so the dialog reads
        // "Payment failed", yet the game receives -31 with the text "Payment cancelled".
        click(view("bdp_btn_pay"));
        Dialog result = dialogWith("btn_back");
        assertEquals("Payment failed", text(result.getWindow().getDecorView(), "txt_type"));
        clickIn(result, "btn_back");
        backToGame();

        assertEquals(List.of("-31 Payment cancelled"), results);
        Map<String, Object> order = lastOrder();
        // The recorded order carries the action, the game's serial, the amount in cents as a long
        // and extInfo passed through unchanged.
        assertEquals(List.of(352, "o-1", 600L, "{\"level\":3}"),
                List.of(order.get("Act"), order.get("CooperatorOrderSerial"), order.get("TotalAmount"), order.get("ExtInfo")));
    }

    @Test
    public void anAlipayOrderTheServerHasPaidEndsWithSuccess() throws Exception {
        // The PayTask result set here, together with the server marking the order paid below,
        // gives success.
        PayTask.setTestResult(Map.of("resultStatus", "9000", "result", "", "memo", ""));
        startGame();
        openCashier(order("o-1", 600, null));

        click(view("bdp_btn_pay"));
        // Marks the serial that the server issued for this order, as stored with the last recorded
        // order.
        server.markOrderPaid((String) lastOrder().get("CashOrderSerial"));
        Dialog result = dialogWith("btn_back");
        assertEquals("Payment succeeded", text(result.getWindow().getDecorView(), "txt_type"));
        clickIn(result, "btn_back");
        backToGame();

        assertEquals(List.of("0 Paid"), results);
    }

    @Test
    public void withTheAlipayAppFastPayIsOfferedAndNotNowPaysAsUsual() throws Exception {
        // With the wallet app installed, pay first offers fast pay; btnA declines it, and the
        // plain order follows.
        install("com.eg.android.AlipayGphone");
        startGame();
        openCashier(order("o-1", 600, null));

        click(view("bdp_btn_pay"));
        clickIn(dialogWith("btnA"), "btnA");
        dialogWith("btn_back");

        // Two orders are recorded: the first with action 388 from the fast-pay offer, the last
        // with 352 as in the plain flow.
        assertEquals(List.of(388, 352), List.of(server.getOrders().get(0).get("Act"), lastOrder().get("Act")));
    }

    /** Pays with the WeChat wallet, says it is paid in the H5 page's prompt and waits for the result dialog. */
    private Dialog payWithWeChat(String serial) throws Exception {
        // Installs the wallet app so the second method can be used.
        install("com.tencent.mm");
        openCashier(order(serial, 600, null));
        click(view("bdp_paymod_second"));
        click(view("bdp_btn_pay"));
        Dialog prompt = dialogWith("btnB");
        WebView page = null;
        // The H5 page is the WebView that PayWebDialog puts first in its content view; the loop
        // keeps the last such dialog shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PayWebDialog) {
                page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            }
        }
        // The page's URL must end with the serial the server issued, and the order's action must
        // be 386.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("serial=" + lastOrder().get("CashOrderSerial")));
        assertEquals(386, lastOrder().get("Act"));
        // btnB answers the prompt; polling then decides which result dialog appears.
        clickIn(prompt, "btnB");
        return dialogWith("btn_back");
    }

    @Test
    public void weChatOrderOpensItsPageAndPollingFindsItUnpaidSoTheGameGetsSubmitted() throws Exception {
        startGame();
        Dialog result = payWithWeChat("o-1");

        // Polling finds the order unpaid, which ends as "submitted" with code -32 instead of
        // failure.
        assertEquals("Payment submitted", text(result.getWindow().getDecorView(), "txt_type"));
        clickIn(result, "btn_back");
        backToGame();
        assertEquals(List.of("-32 Payment submitted"), results);
    }

    @Test
    public void anOrderWithoutAmountAsksForOneFirst() throws Exception {
        startGame();
        // With 0 cents the cashier first asks for an amount.
        openCashier(order("o-1", 0, null));
        click(view("bdp_btn_pay"));

        // The tip uses the order's ratio of 10. Preset index 1 reads "30.00 yuan", and choosing it
        // sends an order of 3000 cents.
        assertEquals("1 yuan buys 10 Gold", text(screen(), "bdp_paycenter_tv_tip_select_content"));
        ViewGroup presets = (ViewGroup) view("bdp_paycenter_layout_line_feed_panel");
        assertEquals("30.00 yuan", ((TextView) presets.getChildAt(1)).getText().toString());
        click(presets.getChildAt(1));
        click(view("bdp_paycenter_btn_pay"));

        assertEquals(3000L, lastOrder().get("TotalAmount"));
    }

    @Test
    public void anUnfinishedOrderIsKeptAndReportedUnpaidWithTheNextOrder() throws Exception {
        startGame();
        // The result dialog is closed without returning to the game, so the order stays stored as
        // unfinished.
        clickIn(payWithWeChat("o-1"), "btn_back");
        String pending = PublishPreferences.getInstance(app).getString("CashOrderSerial");
        assertTrue(pending, pending.contains(String.valueOf(lastOrder().get("CashOrderSerial"))));

        // The next pay reports the stored order first, with its game serial, its method and false
        // at indices 2, 4 and 7.
        openCashier(order("o-2", 600, null));
        click(view("bdp_btn_pay"));
        await(() -> !ReporterManager.getReporter().payments.isEmpty());

        Object[] reported = ReporterManager.getReporter().payments.get(0);
        assertEquals(List.of("o-1", "pay_wechat", false), List.of(reported[2], reported[4], reported[7]));
    }

    @Test
    public void closingTheRealNamePageOfAPaymentTheServerHoldsEndsItWithTheCheckFailure() throws Exception {
        startGame();
        openRealNamePage(order("o-1", 600, null));

        // Closing the page skips verification. The order list stays empty because no order is made
        // before the check passes.
        click(view("imgClose"));
        backToGame();

        // ConcertActivity's -3002 reaches the game as PAY_FAIL
        assertEquals(-3002, shadowOf(concert).getResultIntent().getIntExtra("intent_key_callback_result_code", 0));
        assertEquals(List.of("-31 Real-name verification failed"), results);
        assertTrue(server.getOrders().isEmpty());
    }

    @Test
    public void aMinorTheServerRefusesKeepsItsNotAllowedDialogUntilOkAndTheGameGetsUnderAge() throws Exception {
        startGame();
        // Must be set after startGame; stop turns it off again.
        PublishConfig.getInstance().setRealNameAuthForce(true); // the init config's sdk_RealNameAuth Force 1
        openRealNamePage(order("o-1", 600, null));
        // Submits the page's form with this ID number, and the server refuses it as a minor's.
        verifyRealName(cashier, "11010120200101123X");
        backToConcert();

        Dialog refused = dialogWith("bd_ok");
        assertEquals("Payment limit", text(refused.getWindow().getDecorView(), "title"));
        assertEquals("Players under 18 cannot pay in this game", text(refused.getWindow().getDecorView(), "content"));
        // back in front, ConcertActivity's watchdog (a real thread) ends a page without a result after 3 s
        ((ConcertActivity) concert).onResume();
        long later = System.currentTimeMillis() + 4500;
        await(() -> System.currentTimeMillis() >= later);
        assertFalse(concert.isFinishing());
        assertTrue(refused.isShowing());
        // Only ok ends ConcertActivity, which hands -3002 to the game as -31 with the under-18
        // text.
        clickIn(refused, "bd_ok");
        backFromConcert();

        assertEquals(-3002, shadowOf(concert).getResultIntent().getIntExtra("intent_key_callback_result_code", 0));
        assertEquals(List.of("-31 Payment is not available to players under 18"), results);
    }
}
