/*
 * Tests UniSDK's ad side: the display-limit strategy kept in the unisdk_ad preferences, the
 * response handlers that pass SDK callbacks to a game listener, the SDK's own interstitial and
 * rewarded-video ads, and the rate prompt. Ad files come from a loopback HTTP server started for
 * each test; setup rewrites every image and video URL in InterstitialConsts.config to keep its
 * path but point at that server, which records each path it serves. The server can hold video
 * replies on a latch and answer 404 for paths in gone, which lets a test order a show against its
 * download or force the Google copy. Listener callbacks are appended to heard, so each test
 * compares the exact order of events.
 */
package com.baidu.game.unisdk;

import static com.baidu.game.publish.SdkTestSupport.await;
import static com.baidu.game.publish.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.VideoView;

import com.baidu.game.example.ExampleGameApplication;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.core.R;
import com.baidu.game.standin.PlatformServerStandIn;
import com.baidu.game.unisdk.interstitial.InterstitialMaterial;
import com.baidu.game.unisdk.interstitial.InterstitialConsts;
import com.baidu.game.unisdk.rewardvideo.BDRewardVideo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.model.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** UniSDK's ad strategy and settings, the response handlers, the own interstitial and rewarded-video ads, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class)
public class UniSDKTest {
    /**
     * The body the server sends for every .png path.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server thread adds paths while the test thread reads them.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private final List<String> heard = new ArrayList<>();
    private HttpServer ads;
    /** The loopback server holds every video reply until this opens; open unless a test holds it. */
    private volatile CountDownLatch videoHeld = new CountDownLatch(0);
    /** Paths the loopback server answers 404 from now on. */
    private final Set<String> gone = Collections.synchronizedSet(new HashSet<>());
    private String origin;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // BDRewardVideo keeps its loaded flag in a static that outlives a test: none loaded, as in a new process
        Field loaded = BDRewardVideo.class.getDeclaredField("videoLoaded");
        // The field is private, so access is opened before the write.
        loaded.setAccessible(true);
        loaded.setInt(null, 0);
        // the ad files: the settings' URLs keep their paths and point at this loopback server
        ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ads.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            // Video replies wait here up to 10 seconds for the latch, so a test can keep a
            // download unfinished while a show runs; an interrupt ends the wait early.
            if (path.endsWith(".mp4")) {
                try {
                    videoHeld.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Paths in gone, and any path ending in neither .png nor .mp4, get an empty 404; an
            // .mp4 body is the bytes of its own path.
            byte[] body = gone.contains(path) ? null : path.endsWith(".png") ? PNG : path.endsWith(".mp4") ? path.getBytes() : null;
            // A length of -1 tells HttpServer the reply has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        ads.start();
        // Port 0 let the system pick a free port; the origin is built from the one bound.
        origin = "http://127.0.0.1:" + ads.getAddress().getPort();
        // The config is a static, rewritten in place so its URLs aim at this server.
        for (InterstitialMaterial image : InterstitialConsts.config.getInterstitials()) {
            image.setAwsUrl(local(image.getAwsUrl()));
            image.setGoogleUrl(local(image.getGoogleUrl()));
        }
        List<Banner> videos = InterstitialConsts.config.getDataItems();
        for (int i = 0; i < videos.size(); i++) {
            // A Banner's title holds the aws video URL and its image URL the Google copy, as the
            // tests that blank either show; the link is kept.
            videos.set(i, new Banner(local(videos.get(i).getTitle()), local(videos.get(i).getImageUrl()), videos.get(i).getLink()));
        }
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is marked validated so loads may start; networkDown clears it to make
        // them fail.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(),
                new NetworkCapabilities.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());
        // A plain activity hosts the ads, dialogs and started intents.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        ads.stop(0);
    }

    private String local(String url) {
        return origin + URI.create(url).getPath();
    }

    private static List<String> sorted(List<String> list) {
        // Downloads run in parallel and arrive in any order, so comparisons use a sorted copy.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    private static void networkDown() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).clearAllNetworks();
    }

    private SharedPreferences strategy() {
        // The preferences file where the strategy keeps its counters and timestamps.
        return app.getSharedPreferences("unisdk_ad", Context.MODE_PRIVATE);
    }

    private static String timeAgo(long seconds) {
        // Formats a moment the given number of seconds ago in the strategy's timestamp format,
        // e.g. 31 for a last show half a minute back.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    private Dialog shownDialog() {
        // Dialogs are shown from posted work, so the looper is idled first; null means no dialog
        // is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The landing page of the interstitial image the dialog shows: the image's file name without ".png". */
    private static String landingOfShownImage(Dialog dialog) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.bdinterstital_image_Show)).getDrawable()).getBitmap();
        // Robolectric records the file a bitmap was decoded from; the landing URL is rebuilt from
        // that file's name, relying on each image being named like its landing page.
        return "https://ads.example.com/landing/" + new File(shadowOf(shown).getCreatedFromPath()).getName().replace(".png", "");
    }

    private BDUniSDKInterstitial interstitial() {
        // Each callback adds a fixed word, so heard shows which fired and in what order.
        BDUniSDKInterstitial ad = new BDUniSDKInterstitial(game);
        ad.setBDUniSDKInterstitialListener(new BDUniSDKInterstitialListener() {
            public void onInterstitialAdReady() { heard.add("ready"); }
            public void onInterstitialAdLoadFailed(int code) { heard.add("load failed " + code); }
            public void onInterstitialAdShowSucceeded() { heard.add("shown"); }
            public void onInterstitialAdShowFailed(int code) { heard.add("show failed " + code); }
            public void onInterstitialAdClicked() { heard.add("clicked"); }
            public void onInterstitialAdOpened() { heard.add("opened"); }
            public void onInterstitialAdClosed() { heard.add("closed"); }
        });
        return ad;
    }

    private BDUniSDKRewardedVideo rewardedVideo() {
        BDUniSDKRewardedVideo ad = new BDUniSDKRewardedVideo(game);
        ad.setBDUniSDKRewardedVideoListener(new BDUniSDKRewardedVideoListener() {
            public void onRewardedVideoAdStarted() { heard.add("started"); }
            public void onRewardedVideoAdEnded() { heard.add("ended"); }
            public void onRewardedVideoAdRewarded() { heard.add("rewarded"); }
            public void onRewardedVideoAdShowFailed(int code) { heard.add("show failed " + code); }
            public void onRewardedVideoAdOpened() { heard.add("opened"); }
            public void onRewardedVideoAdClosed() { heard.add("closed"); }
            public void onRewardedVideoAvailabilityChanged(boolean available) { heard.add("available " + available); }
            public void onRewardedVideoAdClicked() { heard.add("clicked"); }
        });
        return ad;
    }

    @Test
    public void initApplicationReadsTheAdSettingsAndTheStrategyCountsShows() {
        // The settings read at application start hold two interstitial images and two video items.
        assertEquals(2, InterstitialConsts.config.getInterstitials().size());
        assertEquals(2, InterstitialConsts.config.getDataItems().size());
        assertEquals("topon", UniSDK.interstitialSourceLimit());
        // A non-empty answer lets an ad through; an empty one holds it back.
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());

        // Recording a show stamps the time and counts it; the interstitial and video counters are
        // raised by their own calls.
        UniSDK.recordAdStrategyShow();
        UniSDK.onInterstitialDisplayCountAdd();
        UniSDK.onRewardVideoDisplayCountAdd();

        assertEquals("", UniSDK.isPassAdStrategyLimit()); // the interval since the last show
        assertEquals(1, strategy().getInt("dayCount", 0));
        assertEquals(1, strategy().getInt("hourCount", 0));
        assertEquals(1, strategy().getInt("videoDayCount", 0));
    }

    @Test
    public void handlersPassTheSdkCallbacksToTheGame() throws Exception {
        PlatformServerStandIn server = new PlatformServerStandIn();
        // The handlers need an SDK init to answer, so a server runs just for this part and is
        // stopped in finally.
        Constant.setServerOrigin(server.start());
        BDUniSDKOnResponseListener listener = new BDUniSDKOnResponseListener() {
            public void onInitGameResponse(int code, String message) { heard.add("init " + code); }
            public void onLoginResponse(int code, String message) { heard.add("login " + code); }
            public void onChangeAccountResponse(int code, String message) { heard.add("change " + code); }
            public void onSessionInvalidListenerResponse() { heard.add("session invalid"); }
            public void onPayResponse(int code, String message, String product, String order) { heard.add("pay " + code + " " + product + " " + order); }
            public void onGameExitResponse() { heard.add("exit"); }
            public void onDealLostOrderResponse(int code, String message, String product, String order) { heard.add("lost " + code + " " + product + " " + order); }
        };
        GameEventHandler events = new GameEventHandler(game);
        events.setListener(listener);
        PayResponseHandler pay = new PayResponseHandler(game);
        pay.setListener(listener);
        LostOrderHandler lost = new LostOrderHandler(game);
        lost.setListener(listener);
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(10001);
        setting.setAppKey("example-app-key");
        try {
            // events::onCallback serves as init's listener, so init's answer reaches the game as
            // onInitGameResponse.
            BDGameSDK.init(game, setting, events::onCallback);
            await(() -> !heard.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // calls within 1 s are dropped
            BDGameSDK.gameExit(game, events);
            // gameExit shows a dialog; its exit button leads to onGameExitResponse.
            click(shownDialog(), R.id.bd_tv_exit);
        } finally {
            server.stop();
        }
        PayOrderInfo order = new PayOrderInfo();
        order.setProductId("gems-60");
        order.setCooperatorOrderSerial("order-7");
        // These two handlers are called directly and must pass code, product id and order serial
        // through unchanged.
        pay.onResponse(0, "paid", order);
        lost.onCallback(0, "found", order);

        assertEquals(Arrays.asList("init 0", "exit", "pay 0 gems-60 order-7", "lost 0 gems-60 order-7"), heard);
    }

    @Test
    public void interstitialDownloadsItsImagesShowsThemAndReports() {
        BDUniSDKInterstitial ad = interstitial();

        // load returns before the images arrive; ready comes later through the listener.
        ad.load(game);
        await(() -> heard.contains("ready"));
        assertTrue(ad.isReadyToShow());
        ad.show();
        Dialog dialog = shownDialog();
        click(dialog, R.id.bdinterstital_image_Show);
        click(dialog, R.id.Btn_Close_Show);

        // Both images are fetched at load, from their aws paths.
        assertEquals(Arrays.asList("/interstitial/puzzle.png", "/interstitial/racer.png"), sorted(served));
        // Showing raises opened before shown; the image click and the close button add clicked and
        // closed.
        assertEquals(Arrays.asList("ready", "opened", "shown", "clicked", "closed"), heard);
        // The click opened the shown image's landing page in another app.
        assertEquals(landingOfShownImage(dialog), shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        // The show counts once in the strategy's day counter.
        assertEquals(1, strategy().getInt("dayCount", 0));
    }

    @Test
    public void interstitialFailureCodesWithNoNetworkAndNothingLoaded() {
        BDUniSDKInterstitial ad = interstitial();
        assertFalse(ad.isReadyToShow());

        // With no network, load fails at once with 1102, and show with nothing loaded gives 1201.
        networkDown();
        ad.load(game);
        ad.show();

        assertEquals(Arrays.asList("load failed 1102", "show failed 1201"), heard);
        assertNull(shownDialog());
    }

    @Test
    public void interstitialLoadReturnsAtOnceAndReportsImagesThatNeverCame() {
        for (InterstitialMaterial image : InterstitialConsts.config.getInterstitials()) {
            // The suffix keeps each aws path from ending in .png, so the server answers 404.
            image.setAwsUrl(image.getAwsUrl() + "-gone");
        }
        BDUniSDKInterstitial ad = interstitial();

        ad.load(game);
        assertTrue(heard.isEmpty()); // the outcome comes later, on the UI thread
        await(() -> !heard.isEmpty());
        ad.show();

        // Images that never arrive give load failed 1101, unlike the no-network 1102.
        assertEquals(Arrays.asList("load failed 1101", "show failed 1201"), heard);
        assertNull(shownDialog());
    }

    @Test
    public void interstitialOfGoogleImagesOpensTheLandingPageOfEachImageShown() {
        for (InterstitialMaterial image : InterstitialConsts.config.getInterstitials()) {
            // Blank aws URLs leave only the Google ones to fetch.
            image.setAwsUrl("");
        }
        BDUniSDKInterstitial ad = interstitial();
        List<String> shown = new ArrayList<>();
        List<String> opened = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            // A last show 31 s back clears the interval rule, so each round's show is allowed.
            strategy().edit().putString("time", timeAgo(31)).commit();
            heard.clear();
            ad.load(game);
            await(() -> heard.contains("ready"));
            ad.show();
            Dialog dialog = shownDialog();
            click(dialog, R.id.bdinterstital_image_Show);
            click(dialog, R.id.Btn_Close_Show);
            shown.add(landingOfShownImage(dialog));
            opened.add(shadowOf(game).getNextStartedActivity().getDataString());
        }

        // The two rounds fetch both Google images, once each.
        assertEquals(Arrays.asList("/backup/puzzle.png", "/backup/racer.png"), sorted(served));
        assertEquals(Arrays.asList("https://ads.example.com/landing/puzzle", "https://ads.example.com/landing/racer"), sorted(shown));
        // Each round opens the landing page of the image it showed, and across both rounds each
        // image is shown once.
        assertEquals(shown, opened);
    }

    @Test
    public void rewardedVideoDownloadsAtTheFirstShowThenPlaysAndRewards() {
        BDUniSDKRewardedVideo ad = rewardedVideo();
        // The held latch keeps the download this first show starts from finishing before the show
        // returns.
        videoHeld = new CountDownLatch(1); // the download this show starts cannot finish before the show returns

        // With no video on disk, show fails with 1205 and starts the download.
        ad.show(game);
        videoHeld.countDown();
        assertEquals(Collections.singletonList("show failed 1205"), heard);
        // Once the latch opens, the download completes and the ad becomes ready.
        await(ad::isReadyToShow);
        ad.show(game);
        Dialog dialog = shownDialog();
        VideoView video = dialog.findViewById(R.id.video_views);
        // Robolectric plays no video, so completion is fired by hand; it yields ended and
        // rewarded.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        click(dialog, R.id.txt_close);

        assertEquals(Arrays.asList("show failed 1205", "started", "opened", "ended", "rewarded", "closed"), heard);
        assertFalse(dialog.isShowing());
        // Only the video day counter moves for a rewarded show.
        assertEquals(1, strategy().getInt("videoDayCount", 0));
        // the close starts the next download
        await(() -> !app.getSharedPreferences("load", Context.MODE_PRIVATE).getString("load_ok", "").isEmpty());
        // The download after the close fetched the other item's aws file.
        assertTrue(served.contains("/video/racer.mp4"));
    }

    @Test
    public void rewardedVideoDownloadedInAnEarlierRunIsReadyAndCloseWithNoNetworkFails() throws Exception {
        // A file in the aws video folder plus complete_ok 1 make the ad look downloaded in an
        // earlier run.
        File dir = new File(app.getExternalFilesDir(""), "awsUrlVideoFilePath");
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "puzzle.mp4"))) {
            out.write(1);
        }
        app.getSharedPreferences("complete", Context.MODE_PRIVATE).edit().putInt("complete_ok", 1).commit();
        BDUniSDKRewardedVideo ad = rewardedVideo();

        ad.show(game);
        Dialog dialog = shownDialog();
        shadowOf((VideoView) dialog.findViewById(R.id.video_views)).getOnCompletionListener().onCompletion(null);
        // The network drops before the close, so the next download cannot start and show failed
        // 1206 follows closed.
        networkDown();
        click(dialog, R.id.txt_close);

        assertEquals(Arrays.asList("started", "opened", "ended", "rewarded", "closed", "show failed 1206"), heard);
        // Nothing was fetched: the file already on disk was played.
        assertTrue(served.isEmpty());
    }

    /** A first show fails with 1205 and starts the download, which the loopback server holds until that show has returned. */
    private void showOnceAndAwaitTheDownload(BDUniSDKRewardedVideo ad) {
        videoHeld = new CountDownLatch(1);
        ad.show(game);
        videoHeld.countDown();
        await(ad::isReadyToShow);
    }

    @Test
    public void rewardedVideoWithOnlyGoogleUrlsDownloadsThemPlaysAndCloses() {
        List<Banner> videos = InterstitialConsts.config.getDataItems();
        for (int i = 0; i < videos.size(); i++) {
            // Blank titles remove the aws URLs, leaving only the Google ones.
            videos.set(i, new Banner("", videos.get(i).getImageUrl(), videos.get(i).getLink()));
        }
        BDUniSDKRewardedVideo ad = rewardedVideo();
        showOnceAndAwaitTheDownload(ad);

        ad.show(game);
        Dialog dialog = shownDialog();
        VideoView video = dialog.findViewById(R.id.video_views);
        // Only the first item's Google copy was fetched, and the video plays from that file.
        assertEquals(Collections.singletonList("/backup/puzzle.mp4"), served);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/puzzle.mp4"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        click(dialog, R.id.txt_close);

        assertEquals(Arrays.asList("show failed 1205", "started", "opened", "ended", "rewarded", "closed"), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rewardedVideoWhoseNextAwsDownloadFailsPlaysTheGoogleCopyFetchedInstead() throws Exception {
        List<Banner> videos = InterstitialConsts.config.getDataItems();
        // Only the second item loses its aws URL; the first still downloads from aws.
        videos.set(1, new Banner("", videos.get(1).getImageUrl(), videos.get(1).getLink()));
        BDUniSDKRewardedVideo ad = rewardedVideo();
        showOnceAndAwaitTheDownload(ad);
        ad.show(game);
        Dialog dialog = shownDialog();
        shadowOf((VideoView) dialog.findViewById(R.id.video_views)).getOnCompletionListener().onCompletion(null);
        // Cleared so the check below sees only downloads the close starts.
        served.clear();
        // From here the first item's aws path answers 404.
        gone.add("/video/puzzle.mp4");
        click(dialog, R.id.txt_close); // the next aws download fails
        SharedPreferences load = app.getSharedPreferences("load", Context.MODE_PRIVATE);
        // Polls real time for up to 10 s, since the download runs on its own thread.
        for (long end = System.currentTimeMillis() + 10_000; load.getString("load_ok", "").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20); // the looper waits, so the close's check 7 s on comes after the Google download
        }
        // Advances the loopers by 7000 ms so the close's delayed check runs and finds the Google
        // file.
        idle(7000);
        assertTrue(ad.isReadyToShow());
        // The failed aws fetch was followed by the second item's Google copy.
        assertEquals(Arrays.asList("/video/puzzle.mp4", "/backup/racer.mp4"), served);

        ad.show(game);

        assertTrue(shadowOf((VideoView) shownDialog().findViewById(R.id.video_views)).getVideoURIString().endsWith("/racer.mp4"));
    }

    @Test
    public void rewardedVideoFromTheGoogleCopyTappedAtTheEndShowsItsLastFrameAndOpensItsLink() throws Exception {
        List<Banner> videos = InterstitialConsts.config.getDataItems();
        // The first item's aws path no longer ends in .mp4, so its Google copy is fetched into
        // googleUrlVideoFilePath.
        videos.set(0, new Banner(videos.get(0).getTitle() + "-gone", videos.get(0).getImageUrl(), videos.get(0).getLink()));
        BDUniSDKRewardedVideo ad = rewardedVideo();
        showOnceAndAwaitTheDownload(ad);

        ad.show(game);
        Dialog dialog = shownDialog();
        VideoView video = dialog.findViewById(R.id.video_views);
        String played = shadowOf(video).getVideoURIString();
        // Registers a 3000 ms duration for the played file so the prepared player reports it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(played);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        Bitmap last = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Registers a frame at 3000 * 1000 - 1 = 2,999,999 µs, just before the 3 s end, as the
        // last frame.
        ShadowMediaMetadataRetriever.addFrame(played, 3000 * 1000 - 1, last);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        // Tapping the view after the end opens the item's link.
        click(dialog, R.id.rl);

        assertEquals(Arrays.asList("/video/puzzle.mp4-gone", "/backup/puzzle.mp4"), served);
        assertTrue(played.endsWith("/googleUrlVideoFilePath/puzzle.mp4"));
        assertEquals("https://ads.example.com/landing/puzzle", shadowOf(game).getNextStartedActivity().getDataString());
        Drawable still = ((ImageView) dialog.findViewById(R.id.videoImg)).getDrawable();
        // The still image shown is that registered last frame.
        assertTrue(still instanceof BitmapDrawable && last.sameAs(((BitmapDrawable) still).getBitmap()));
    }

    @Test
    public void rewardedVideoWithNoItemsFailsToShow() {
        // An empty item list leaves nothing to download, so show fails with 1205 and the ad never
        // becomes ready.
        InterstitialConsts.config.getDataItems().clear();
        BDUniSDKRewardedVideo ad = rewardedVideo();

        ad.show(game);

        assertFalse(ad.isReadyToShow());
        assertEquals(Collections.singletonList("show failed 1205"), heard);
    }

    @Test
    public void strategyHoldsAdsWithinItsLimitsAndLetsThemThroughInANewWindow() {
        // Interval rule: a show 10 s ago holds ads back, one 31 s ago lets them through.
        strategy().edit().putString("time", timeAgo(10)).commit();
        assertEquals("", UniSDK.isPassAdStrategyLimit());
        strategy().edit().putString("time", timeAgo(31)).commit();
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());

        // Day rule: 12 shows in the current day window hold ads back; a window start 25 h ago
        // opens a new window and resets dayCount to 0.
        strategy().edit().putString("day", timeAgo(3600)).putInt("dayCount", 12).commit();
        assertEquals("", UniSDK.isPassAdStrategyLimit());
        strategy().edit().putString("day", timeAgo(25 * 3600)).commit();
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());
        assertEquals(0, strategy().getInt("dayCount", -1));

        // Hour rule: 4 shows within the hour hold ads back; a start 3601 s ago is past the hour.
        strategy().edit().putString("hour", timeAgo(60)).putInt("hourCount", 4).commit();
        assertEquals("", UniSDK.isPassAdStrategyLimit());
        strategy().edit().putString("hour", timeAgo(3601)).commit();
        assertFalse(UniSDK.isPassAdStrategyLimit().isEmpty());

        // Video rule: 6 videos today hold rewarded videos back.
        strategy().edit().putString("videoDay", timeAgo(60)).putInt("videoDayCount", 6).commit();
        assertEquals("", UniSDK.rewardVideoSourceLimit());

        // A first install time of now puts the app back at the start of its install, when no ads
        // are let through.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        assertEquals("", UniSDK.isPassAdStrategyLimit()); // a new install gets no ads at first
    }

    @Test
    public void rateDialogShowsTheIconAndOpensTheStoreAtTheLimit() {
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        // A browser that resolves the store URL is registered so the prompt has somewhere to open
        // it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        Intent intent = new Intent(app, RateDialog.class).putExtra("rateLimit", 4).putExtra("iconUrl", origin + "/icon.png");

        // rate_time must be stamped with elapsedRealtime during setup, so it falls between the two
        // clock reads.
        long before = SystemClock.elapsedRealtime();
        RateDialog rate = Robolectric.buildActivity(RateDialog.class, intent).setup().get();
        long shown = app.getSharedPreferences("rate", Context.MODE_PRIVATE).getLong("rate_time", 0);
        assertTrue(before <= shown && shown <= SystemClock.elapsedRealtime());
        ImageView icon = rate.findViewById(R.id.bd_iv_icon);
        // The icon arrives from the loopback server asynchronously, so the test waits for its
        // drawable.
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        ((RatingBar) rate.findViewById(R.id.bdp_ratingBar)).setRating(4);
        // A rating of 4 meets rateLimit 4, so commit opens the store page and finishes.
        rate.findViewById(R.id.btn_commit).performClick();

        assertEquals(store, shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateDialogBelowTheLimitOnlyClosesAndTakesTheIconFromTheCache() {
        Intent intent = new Intent(app, RateDialog.class).putExtra("rateLimit", 4).putExtra("iconUrl", origin + "/icon.png");
        RateDialog first = Robolectric.buildActivity(RateDialog.class, intent).setup().get();
        await(() -> ((ImageView) first.findViewById(R.id.bd_iv_icon)).getDrawable() instanceof BitmapDrawable);
        File cache = new File(app.getCacheDir(), "bdp_icons");
        // Waits until the icon cache has written a file whose name ends in .0 before the server
        // stops.
        await(() -> cache.list() != null && Arrays.stream(cache.list()).anyMatch(name -> name.endsWith(".0")));
        // With the server down, the second icon can only come from the cache.
        ads.stop(0);

        RateDialog rate = Robolectric.buildActivity(RateDialog.class, intent).setup().get();
        await(() -> ((ImageView) rate.findViewById(R.id.bd_iv_icon)).getDrawable() instanceof BitmapDrawable);
        ((RatingBar) rate.findViewById(R.id.bdp_ratingBar)).setRating(3);
        // A rating of 3, below the limit of 4, only closes the prompt.
        rate.findViewById(R.id.btn_commit).performClick();

        assertNull(shadowOf(rate).getNextStartedActivity());
        assertTrue(rate.isFinishing());
        // The server saw a single icon request across both prompts.
        assertEquals(Collections.singletonList("/icon.png"), served);
    }
}
