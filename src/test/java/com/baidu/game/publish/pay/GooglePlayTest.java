/*
 * Runs BDGameSDK.pay and BDGameSDK.checkGooglePay end to end for a login type whose payments go to
 * Google Play, with BillingClient's test purchases and the local server deciding each outcome.
 * Setup sets that login type, installs a package named like Play services so the SDK finds it, and
 * logs the example game in. Each flow is walked screen by screen: the game starts AssistActivity,
 * which starts ConcertActivity, which starts a second AssistActivity hosting the cashier or the
 * check screen. Results are then handed back by hand along that chain until the callback records
 * them in results, and teardown restores the static state setup changed.
 */
package com.baidu.game.publish.pay;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.freshInstall;
import static com.baidu.game.publish.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.baidu.game.example.ExampleGameActivity;
import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.standin.PlatformServerStandIn;

import java.util.ArrayList;
import java.util.Collections;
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

/** Google Play: BDGameSDK.pay for a user of the special login type, and BDGameSDK.checkGooglePay, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class GooglePlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private PlatformServerStandIn server;
    private int loginType;
    private ExampleGameActivity game;

    @Before
    public void start() throws Exception {
        // Test purchases are static in BillingClient, so each test starts and ends with none.
        BillingClient.setTestPurchases(null);
        // The login type is a static on AccountTasks; its value is kept to restore in teardown.
        loginType = AccountTasks.currentLoginType;
        AccountTasks.currentLoginType = 4; // the business line of the special login type: payments go to Google Play
        server = freshInstall(app);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Without this package the SDK sees no Play services, as the test that deletes it shows.
        shadowOf(app.getPackageManager()).installPackage(gms);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(() -> game.callbacks().size() >= 2);
        assertTrue(BDGameSDK.isLogined());
        idle(1000);
    }

    @After
    public void stop() {
        BDGameSDK.destroy();
        server.stop();
        AccountTasks.currentLoginType = loginType;
        BillingClient.setTestPurchases(null);
    }

    /**
     * Matches the pay callback's shape and keeps only code and description for the assertions.
     */
    private void record(int code, String desc, PayOrderInfo info) {
        results.add(code + " " + desc);
    }

    /** The activity `from` started last, created (and, unless it is ConcertActivity with its watchdog, resumed). */
    private static Activity open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return type.getSimpleName().equals("ConcertActivity") ? Robolectric.buildActivity(type, intent).create().get()
                : Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to its AssistActivity, then ConcertActivity's to the first one, down to the game. */
    private String backToGame(Activity concert, Activity assist, Activity host, Activity screen) {
        // The screen may finish on a background answer, so the wait comes before its result is
        // read.
        await(screen::isFinishing);
        // The inner AssistActivity gets the screen's result first; ConcertActivity must then have
        // finished, and its result goes to the outer AssistActivity, which calls the pay callback.
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(concert.isFinishing());
        shadowOf(assist).receiveResult(concert.getIntent(), shadowOf(concert).getResultCode(), shadowOf(concert).getResultIntent());
        // The callback may come after the hand-off, so the test waits for the first entry.
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    private static PayOrderInfo order(String serial, String productId) {
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial(serial);
        order.setProductName("Gold");
        order.setProductId(productId);
        // A total of 600 cents at a ratio of 10 gives the order valid amounts.
        order.setTotalPriceCent(600);
        order.setRatio(10);
        return order;
    }

    /** BDGameSDK.pay from the game, followed to the cashier (AssistActivity -> ConcertActivity -> AssistActivity -> it) and back. */
    private String pay(String serial) throws Exception {
        assertTrue(BDGameSDK.pay(game, order(serial, "gold_60"), null, this::record));
        // Four hops in start order: outer AssistActivity, ConcertActivity, inner AssistActivity,
        // then the cashier.
        Activity assist = open(game), concert = open(assist), host = open(concert), cashier = open(host);
        assertTrue(cashier instanceof CashierDeskActivity);
        return backToGame(concert, assist, host, cashier);
    }

    private String checkGooglePay() throws Exception {
        // Cleared so each check returns its own answer rather than an earlier one.
        results.clear();
        BDGameSDK.checkGooglePay(game, this::record);
        Activity assist = open(game), concert = open(assist), host = open(concert), check = open(host);
        assertTrue(check instanceof GooglePlayCheckActivity);
        return backToGame(concert, assist, host, check);
    }

    private String text(String name) {
        // Expected texts come from the app's string resources, so the checks follow any change in
        // wording.
        return app.getString(ResourceUtils.getStringId(app, name));
    }

    @Test
    public void payGoesToGooglePlayWhichOrdersOnTheServerAndTheUnfinishedPurchaseGivesCancel() throws Exception {
        // With no test purchase set, the billing flow ends without a purchase and the game hears
        // PAY_CANCEL.
        assertEquals(ResultCode.PAY_CANCEL + " " + text("bdp_pay_canceled"), pay("g-1"));

        // The order was still created on the server first; its fields show the request sent.
        Map<String, Object> order = server.getOrders().get(0);
        assertEquals(395, order.get("Act"));
        assertEquals("g-1", order.get("CooperatorOrderSerial"));
        assertEquals("USD", order.get("CurrencyCode"));
    }

    @Test
    public void theCancelButtonClosesThePlayScreenWithCancel() throws Exception {
        assertTrue(BDGameSDK.pay(game, order("g-1", "gold_60"), null, this::record));
        // The walk stops at the inner AssistActivity so the cashier can be built with create only.
        Activity assist = open(game), concert = open(assist), host = open(concert);
        // created only: the order's answer and the billing flow wait for the looper
        Activity cashier = Robolectric.buildActivity(CashierDeskActivity.class, shadowOf(host).getNextStartedActivity()).create().get();
        assertFalse(cashier.isFinishing());

        cashier.findViewById(ResourceUtils.getViewId(app, "tv_cancel")).performClick();

        assertTrue(cashier.isFinishing());
        // The cancel click alone sends the cancel result back along the chain.
        assertEquals(ResultCode.PAY_CANCEL + " " + text("bdp_pay_canceled"), backToGame(concert, assist, host, cashier));
    }

    @Test
    public void withoutGooglePlayServicesPayFailsBeforeAnyOrder() throws Exception {
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");

        // Play services are checked before ordering, so the server holds no order.
        assertEquals(ResultCode.PAY_FAIL + " " + text("bdp_pay_failed"), pay("g-1"));
        assertTrue(server.getOrders().isEmpty());
    }

    @Test
    public void checkGooglePayWithNoOwnedPurchaseGivesTheCheckSuccess() throws Exception {
        // With no owned purchase there is nothing to settle, and the check succeeds without an
        // order.
        assertEquals(ResultCode.PAY_CHECK_SUCCESS + " " + text("bdp_pay_success"), checkGooglePay());
        assertTrue(server.getOrders().isEmpty());
    }

    @Test
    public void aPlayPurchaseTheServerConfirmsIsConsumedAndTheGameGetsSuccess() throws Exception {
        // An owned Play purchase whose token the server is told to confirm.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("play-token-1", Purchase.PurchaseState.PURCHASED)));
        server.confirmPlayPurchase("play-token-1");

        assertEquals(ResultCode.PAY_SUCCESS + " " + text("bdp_pay_success"), pay("g-1"));
    }

    @Test
    public void aPlayPurchaseTheServerDoesNotConfirmFailsAndStaysPendingUntilACheckSettlesIt() throws Exception {
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("play-token-1", Purchase.PurchaseState.PURCHASED)));

        // The server has not confirmed the token, so pay fails and the purchase stays owned.
        assertEquals(ResultCode.PAY_FAIL + " " + text("bdp_pay_failed"), pay("g-1"));
        idle(1000);
        // Still unconfirmed, the check settles nothing and reports PAY_CHECK_FAIL.
        assertEquals(ResultCode.PAY_CHECK_FAIL + " " + text("bdp_pay_failed"), checkGooglePay());

        // Once confirmed, the next check settles and consumes the purchase.
        server.confirmPlayPurchase("play-token-1");
        idle(1000);
        assertEquals(ResultCode.PAY_CHECK_SUCCESS + " " + text("bdp_pay_success"), checkGooglePay());
        idle(1000);
        // consumed: no longer owned, so the next check has nothing to settle (its stored order is gone)
        assertEquals(ResultCode.PAY_CHECK_SUCCESS + " " + text("bdp_pay_success"), checkGooglePay());
    }
}
