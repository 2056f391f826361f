/*
 * Shows a rewarded video ad from mp4 files downloaded ahead of time into the app's external files
 * folder, in a full-screen dialog that cannot be cancelled. initActivity keeps the activity and
 * the shared payload and starts initDownVideo, whose download callbacks set the static videoLoaded
 * flag that isReady and rewardVideoShow check. rewardVideoShow posts to the main thread and picks
 * a file; playVideo then inflates the view, starts playback and wires the handlers in
 * initVideoClick. Closing the dialog runs downloadNextVideo to fetch the next URL in the payload,
 * and a delayed check of the "load" preferences sets videoLoaded again. Views, countdown and
 * playback flags are static and shared, and the lifecycle methods videoOnPause, videoOnResume and
 * videoOnStop act on them; initActivity must run first because most methods dereference activity.
 */
package com.baidu.game.unisdk.rewardvideo;

import app.model.AdPayload;
import app.model.Banner;
import app.util.HttpUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.game.publish.core.R;
import com.baidu.game.unisdk.interstitial.InterstitialConsts;
import com.baidu.game.unisdk.NetworkUtils;
import com.gameanalytics.sdk.GameAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps its own activity, payload, URL lists and rotation indexes, while the views
 * and playback flags are static, so a second instance reads and overwrites the same ones.
 */
public class BDRewardVideo {

    private static final String TAG = "BDInterstitial";
    /**
     * 视频是否播放完成，完成为1
     */
    private static int isComp;
    /**
     * 保存播放视频过程中暂停后的毫秒数
     */
    private static int currentPosition;
    /**
     * 视频总时长
     */
    private static int duration;
    /**
     * 获取视频的总时长
     */
    private static int videoDuration;
    /**
     * 是否是后台切换回唯一true,否则false
     */
    private static boolean isPause;
    /**
     * 视频是否加载成功，成功1 否则0
     */
    private static int videoLoaded;

    private static int videoLoadFailed;
    private static boolean isAws;
    /**
     * 是否下载成功，成功true 失败false
     */
    private static boolean isDownloaded;

    /**
     * Handler() binds to the Looper of the thread that builds this object, so the countdown ticks
     * in start() run there, while their UI updates are posted separately through MainHandler.
     */
    private Handler handler = new Handler();
    private BdRewardedVideoListener bdRewardedVideoListener;
    /**
     * Click-through URLs in payload order, one per data item, so clickIndex indexes both this list
     * and the data items.
     */
    private List<String> linkList;
    /**
     * Last result of isReady; it keeps its previous value, false at first, when the payload is
     * missing or empty.
     */
    private boolean isOk;
    private static View view;
    /**
     * URLs from data items with a non-empty title; playVideo rebuilds this list on every show, but
     * awsDownloadIndex is not reset.
     */
    private List<String> awsVideoUrlList;
    private String awsUrl;
    private String awsUrlPath;
    private String awsUrlFilePath;
    private static MediaMetadataRetriever mmr;
    private static VideoView videoView;
    private String awsUrlVideoFilePath;
    /**
     * Rotation position used by downloadNextVideo; it starts at 0 and is stepped before use, so
     * the first fetch is entry 1 when there are at least two entries.
     */
    private int awsDownloadIndex = 0;
    private boolean isClick = false;
    /**
     * Besides choosing the source in playVideo, the click handlers read it: with 1 the last frame
     * is taken from shownVideoPath, with any other value from awsList at awsShowIndex.
     */
    private int playIndex = 0;
    private static String awsPlayPath;
    private static List<String> googleVideoFileList;
    private static List<String> awsVideoFileList;
    private List<String> googleVideoUrlList;
    private List<String> awsList;
    private AlertDialog alertDialog;
    private static TextView txtTime;
    private static ImageView txtClose;
    private String awsNextPath;
    private String googleNextPath;
    private int clickIndex = 0;
    private RelativeLayout relativeLayout;
    private List<String> googleList;
    private static String googlePlayPath;
    private String googleUrlVideoFilePath;
    private String googleUrl;
    private String googleUrlPath;
    private static String shownVideoPath;
    private String googleUrlFilePath;
    private int googleDownloadIndex = 0;
    private static ImageView videoImg;
    private Activity activity;
    private AdPayload config;
    /**
     * Rotation position into awsList, stepped in awsPlayShow; the click handlers read the same
     * position to find the file that just finished.
     */
    private int awsShowIndex = 0;
    private int googleShowIndex = 0;


    /**
     * Lists the .mp4 files in the folder that downloadNextVideo fills, steps the rotation one
     * place and loads the chosen file into the static videoView; the path is left in awsPlayPath
     * for playVideo. listFiles returns no guaranteed order, so the rotation follows whatever order
     * the file system reports.
     */
    private void awsPlayShow() {
        awsList = new ArrayList<>();
        File file = new File(awsUrlFilePath);
        // Reached only from playVideo after awsUrlFilePath has been set by downloadNextVideo, so
        // the File constructor gets a real path.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                String filePath = f.getAbsolutePath();
                if (filePath.endsWith(".mp4")) {
                    awsList.add(filePath);
                }
            }
        }
        // The same step-and-wrap rotation is used over the .mp4 files found in the folder. An
        // empty folder, where each aws download failed, plays the google copy fetched instead.
        if (awsList.isEmpty()) {
            googlePlayShow();
            awsPlayPath = googlePlayPath;
            return;
        }
        // With two files and awsShowIndex at 1, the step gives 2, which wraps to 0 and plays the
        // first file listed.
        awsShowIndex++;
        awsShowIndex = awsShowIndex >= awsList.size() ? 0 : awsShowIndex;
        int index = awsList.lastIndexOf(awsShowIndex);
        awsPlayPath = awsList.get(awsShowIndex);
        if (!TextUtils.isEmpty(awsPlayPath)) {
            videoView.setVideoURI(Uri.parse(awsPlayPath));
        }
    }

    /**
     * Fetches the next aws URL into its own folder and, if that download fails, the next google
     * URL into a second folder. A completed download of either writes "load_ok" into the "load"
     * preferences, which the delayed check after a close turns into videoLoaded = 1. Without a
     * network it shows a toast and reports 1206 instead.
     */
    private void downloadNextVideo() {
        if (NetworkUtils.isNetworkAvailable(activity) == true) {
            // This folder differs from awsUrlVideoFilePath used by the first download, so
            // rewardVideoShow and awsPlayShow list different sets of files.
            awsUrlFilePath = activity.getExternalFilesDir("") + File.separator + "awsUrlFilePath";
            File file = new File(awsUrlFilePath);
            if (!file.exists()) {//如果文件夹不存在
                file.mkdirs();//创建文件夹
            }
            // Steps before reading, so with 3 URLs the first call downloads entry 1, then 2, then
            // 0. An empty list downloads nothing.
            awsDownloadIndex++;
            awsDownloadIndex = awsDownloadIndex >= awsVideoUrlList.size() ? 0 : awsDownloadIndex;
            int index = awsVideoUrlList.lastIndexOf(awsDownloadIndex);
            String awsVideoUrl = awsVideoUrlList.isEmpty() ? "" : awsVideoUrlList.get(awsDownloadIndex);
            if (!TextUtils.isEmpty(awsVideoUrl)) {
                // The file name is everything after the last slash, so ".../ads/v1.mp4" is saved
                // as "v1.mp4"; a URL with no slash gives index 0 and the whole string is used as
                // the name.
                int fileNameStart = awsVideoUrl.lastIndexOf("/") + 1;
                String fileName = awsVideoUrl.substring(fileNameStart, awsVideoUrl.length());
                awsNextPath = awsUrlFilePath + File.separator + fileName;
                File fileVideo = new File(awsNextPath);
                // When the file is already present nothing is fetched and no "load_ok" is written
                // by this call, so readiness after the next close depends on an earlier write to
                // that key.
                if (!fileVideo.exists()) {
                    HttpUtils.downloadFile(awsVideoUrl, awsNextPath, new HttpUtils.DownloadListener() {
                        @Override
                        public void complete() {
                            SharedPreferences sp = activity.getSharedPreferences("load", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("load_ok", "内容存在");
                            editor.commit();
                        }

                        @Override
                        public void error() {
                            // googleUrlFilePath is assigned only here, inside the aws error path,
                            // so the google folder is known only after an aws download has failed.
                            googleUrlFilePath = activity.getExternalFilesDir("") + File.separator + "googleUrlFilePath";
                            File googleDir = new File(googleUrlFilePath);
                            if (!googleDir.exists()) {//如果文件夹不存在
                                googleDir.mkdirs();//创建文件夹
                            }
                            // The google rotation runs apart from the aws one and steps once for
                            // each failed aws download.
                            googleDownloadIndex++;
                            googleDownloadIndex = googleDownloadIndex >= googleVideoUrlList.size() ? 0 : googleDownloadIndex;
                            int index = googleVideoUrlList.lastIndexOf(googleDownloadIndex);
                            String googleVideoUrl = googleVideoUrlList.isEmpty() ? "" : googleVideoUrlList.get(googleDownloadIndex);
                            if (!TextUtils.isEmpty(googleVideoUrl)) {
                                int fileNameStart = googleVideoUrl.lastIndexOf("/") + 1;
                                String fileName = googleVideoUrl.substring(fileNameStart, googleVideoUrl.length());
                                googleNextPath = googleUrlFilePath + File.separator + fileName;
                                File fileVideo = new File(googleNextPath);
                                if (!fileVideo.exists()) {
                                    HttpUtils.downloadFile(googleVideoUrl, googleNextPath, new HttpUtils.DownloadListener() {
                                        @Override
                                        public void complete() {
                                            SharedPreferences sp = activity.getSharedPreferences("load", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            editor.putString("load_ok", "内容存在");
                                            editor.commit();
                                        }

                                        @Override
                                        public void error() {
                                            isClick = false;
                                        }
                                    }).start();
                                } else {
                                    isClick = true;
                                }
                            }
                        }
                    }).start();
                } else {
                    isClick = true;
                }
            }
        } else {
            // The toast runs on whatever thread calls this method, which from the close handler is
            // the main thread.
            Toast.makeText(activity, "网络没有连接，请重试", Toast.LENGTH_SHORT).show();
            if (bdRewardedVideoListener != null) {
                // The close callback has already been sent and the dialog dismissed when this
                // failure code is reported.
                bdRewardedVideoListener.onRewardedVideoAdShowFailed(1206);
            }
        }

    }

    /**
     * Same listing and stepping as awsPlayShow, but over the folder filled by the google fallback
     * in downloadNextVideo, with the result left in googlePlayPath.
     */
    private void googlePlayShow() {
        googleList = new ArrayList<>();
        File file = new File(googleUrlFilePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                String filePath = f.getAbsolutePath();
                if (filePath.endsWith(".mp4")) {
                    googleList.add(filePath);
                }
            }
        }
        // With a single file the index steps to 1 and wraps back to 0, so the same file plays on
        // every show.
        googleShowIndex++;
        googleShowIndex = googleShowIndex >= googleList.size() ? 0 : googleShowIndex;
        int index = googleList.indexOf(googleShowIndex);
        googlePlayPath = googleList.get(googleShowIndex);
        if (!TextUtils.isEmpty(googlePlayPath)) {
            videoView.setVideoURI(Uri.parse(googlePlayPath));
        }
    }

    /**
     * 点击开始广告，按钮，关闭按钮等事件
     */
    private void initVideoClick() {
        // Runs once the media is prepared; videoDuration keeps the length in milliseconds for
        // grabbing the final frame, and the countdown starts only while duration is 0 or less,
        // which completion restores for the next ad.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 获取到视频的总时长
                videoDuration = mp.getDuration();
                if (duration <= 0) {
                    // Integer division drops the fraction, so a 15,500 ms clip starts the
                    // countdown at 15s.
                    duration = mp.getDuration() / 1000;
                    txtClose.setVisibility(View.GONE);
                    txtTime.setText(duration + "s");
                    start();
                }
            }
        });

        //点击倒计时文字，跳转浏览器打开广告链接
        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bdRewardedVideoListener != null) {
                    bdRewardedVideoListener.onRewardedVideoAdClicked();
                }
                // clickIndex was set in playVideo to the data item whose URL names the played
                // file, and linkList was filled in the same order, so the link matches that item.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkList.get(clickIndex)));
                activity.startActivity(intent);
                if (isComp == 1) {
                    videoImg.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    txtTime.setVisibility(View.GONE);
                    txtClose.setVisibility(View.VISIBLE);
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    if (playIndex == 1) {

                        // getFrameAtTime takes microseconds: for a 15,000 ms clip the time is
                        // 14,999,999, and OPTION_PREVIOUS_SYNC returns the nearest sync frame at
                        // or before it, which gives a still of the ending.
                        media.setDataSource(shownVideoPath);
                        //获取到播放完成时的图片
                        Bitmap bitmap = media.getFrameAtTime(videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmap);
                    } else {
                        // awsList at awsShowIndex is the file awsPlayShow loaded for this show,
                        // which is what has just finished.
                        MediaMetadataRetriever awsMedia = new MediaMetadataRetriever();
                        //获取到播放完成的时图片
                        awsMedia.setDataSource(awsList.get(awsShowIndex));
                        Bitmap bitmap = awsMedia.getFrameAtTime(videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmap);
                    }
                }
            }
        });

        //点击视频区域，跳转浏览器打开广告链接
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bdRewardedVideoListener != null) {
                    bdRewardedVideoListener.onRewardedVideoAdClicked();
                }
                if (isComp == 1) {
                    videoImg.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    txtTime.setVisibility(View.GONE);
                    txtClose.setVisibility(View.VISIBLE);
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    if (playIndex == 1) {
                        media.setDataSource(shownVideoPath);
                        //获取到播放完成时的图片
                        Bitmap bitmap = media.getFrameAtTime(videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmap);
                    } else {
                        MediaMetadataRetriever awsMedia = new MediaMetadataRetriever();
                        //获取到播放完成的时图片
                        awsMedia.setDataSource(awsList.get(awsShowIndex));
                        Bitmap bitmap = awsMedia.getFrameAtTime(videoDuration * 1000 - 1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        videoImg.setImageBitmap(bitmap);
                    }
                }
                // Sent on every tap of the video area, whether or not playback has finished.
                GameAnalytics.addDesignEvent("BDUniRewardedVideoClick");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkList.get(clickIndex)));
                activity.startActivity(intent);
            }
        });

        //点击关闭弹窗，7秒后检查预加载结果，并下载下一个视频
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bdRewardedVideoListener != null) {
                    bdRewardedVideoListener.onRewardedVideoAdClosed();
                }
                alertDialog.dismiss();
                // The check runs 7 seconds later on the main thread; a download still in progress
                // by then leaves videoLoaded at 0 unless an earlier download already wrote
                // "load_ok". Nothing here clears that key, so once it is written each later check
                // sets videoLoaded to 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sp = activity.getSharedPreferences("load", Context.MODE_PRIVATE);
                        String load = sp.getString("load_ok", "");
                        if (!TextUtils.isEmpty(load)) {
                            videoLoaded = 1;
                        } else {
                            videoLoaded = 0;
                        }
                    }
                }, 7 * 1000);
                // Cleared so that a later videoOnResume treats the next ad as unfinished and
                // resumes it instead of stopping it.
                isComp = 0;
                downloadNextVideo();
            }
        });

        // Visible only after completion; it opens the link again but does not report a click to
        // the listener.
        videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameAnalytics.addDesignEvent("BDUniRewardedVideoClick");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkList.get(clickIndex)));
                activity.startActivity(intent);
            }
        });

        // The reward is granted only here, on natural completion. Completion also makes the ad not
        // ready (videoLoaded = 0) until the next download is marked loaded.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {//播放完成的监听
                // Ended and rewarded are always sent together, ended first.
                if (bdRewardedVideoListener != null) {
                    bdRewardedVideoListener.onRewardedVideoAdEnded();
                    bdRewardedVideoListener.onRewardedVideoAdRewarded();
                }
                txtClose.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.GONE);
                isClick = false;
                isComp = 1;
                duration = 0;
                videoLoaded = 0;
            }
        });
    }

    /**
     * Inflates a fresh layout on every show and replaces the static view fields, so the handlers
     * are wired again at the end through initVideoClick. It rebuilds the URL and link lists from
     * the payload, chooses which file to play, finds the matching link, then shows the dialog and
     * starts playback.
     */
    private void playVideo(String videoPath) {
        view = LayoutInflater.from(activity).inflate(R.layout.activity_rewardvideo, null);
        videoView = view.findViewById(R.id.video_views);
        videoImg = view.findViewById(R.id.videoImg);
        txtTime = view.findViewById(R.id.txt_time);
        txtClose = view.findViewById(R.id.txt_close);
        relativeLayout = view.findViewById(R.id.rl);
        awsVideoUrlList = new ArrayList<>();

        // Forced to portrait before the dialog appears, as initActivity also does.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        googleVideoUrlList = new ArrayList<>();
        linkList = new ArrayList<>();
        //从后台拿的downVideo,一个地址视频一个链接地址，循环进行让视频按顺序播放
        for (int z = 0; z < config.getDataItems().size(); z++) {
            linkList.add(config.getDataItems().get(z).getLink());
            // A data item with a non-empty title counts as aws and its image URL is ignored here;
            // only items with an empty title feed the google list.
            if (!config.getDataItems().get(z).getTitle().isEmpty()) {
                //aws返回的视频下载地址
                awsVideoUrlList.add(config.getDataItems().get(z).getTitle());
            } else {
                //Google返回的视频下载地址
                googleVideoUrlList.add(config.getDataItems().get(z).getImageUrl());
            }
        }
        // Rotates through the aws entries by stepping and then wrapping to 0. With 3 entries the
        // values go 1, 2, 0. With 1 entry the value is 0 once a close has run downloadNextVideo, so the
        // folder-listing path is taken; before that, or with no aws entry, the value is 1. Only a
        // value of 1 plays the path passed in.
        playIndex++;
        playIndex = playIndex >= awsVideoUrlList.size() ? 0 : playIndex;
        playIndex = TextUtils.isEmpty(awsUrlFilePath) || awsVideoUrlList.isEmpty() ? 1 : playIndex;
        if (playIndex == 1) {
            videoView.setVideoURI(Uri.parse(videoPath));
        } else {
            //如果awsUrl不为空就播放aws下载的视频，否则播放google下载的视频
            if (!TextUtils.isEmpty(awsUrl)) {
                awsPlayShow();
                videoPath = awsPlayPath;
            } else {
                googlePlayShow();
                videoPath = googlePlayPath;
            }
        }
        // The click link is that of the entry whose aws or google URL names the file played.
        String played = File.separator + new File(videoPath).getName();
        // For example, with titles ending in "/a.mp4" and "/b.mp4" and played equal to "/b.mp4",
        // the loop leaves clickIndex at 1; with no match it stays 0, the first item's link.
        clickIndex = 0;
        for (int z = 0; z < config.getDataItems().size(); z++) {
            Banner item = config.getDataItems().get(z);
            clickIndex = item.getTitle().endsWith(played) || item.getImageUrl().endsWith(played) ? z : clickIndex;
        }
        int linkIndex = linkList.lastIndexOf(clickIndex);
        // Built as non-cancelable, so the back key cannot dismiss it and only the close button
        // ends the ad.
        alertDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The inflated view replaces the dialog's own content after show(), and the window is
        // stretched to the full screen.
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        videoView.start();
        if (bdRewardedVideoListener != null) {
            // Started and opened are reported right after playback is requested, before the media
            // is prepared.
            bdRewardedVideoListener.onRewardedVideoAdStarted();
            bdRewardedVideoListener.onRewardedVideoAdOpened();
        }
        //视频BDUniRewardedVideoShowSuccess上报event事件,设计事件
        GameAnalytics.addDesignEvent("BDUniRewardedVideoShowSuccess");
        //对视频播放的点击监听
        initVideoClick();
    }

    /**
     * Only the first call takes effect; later calls with another activity are ignored. The payload
     * is read from the static InterstitialConsts.config at that moment, and if it is null nothing
     * is downloaded and isReady keeps returning false.
     */
    public void initActivity(Activity act) {
        if (activity == null) {
            this.activity = act;
            config = InterstitialConsts.config;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (config != null && config.getDataItems() != null) {
                initDownVideo();
            }
        }
    }

    /**
     * 下载aws和google中的视频下来备用
     */
    public void initDownVideo() {
        // Creates the folder for the first download; rewardVideoShow treats an empty value of this
        // path as meaning no download was ever attempted.
        awsUrlVideoFilePath = activity.getExternalFilesDir("") + File.separator + "awsUrlVideoFilePath";
        File file = new File(awsUrlVideoFilePath);
        if (!file.exists()) {//如果文件夹不存在
            file.mkdirs();//创建文件夹
        }
        if (config != null && config.getDataItems() != null && config.getDataItems().size() != 0) {
            // Only the first data item is pre-downloaded. Its title is the aws URL, and its image
            // URL is the fallback, or the URL fetched when the title is empty.
            awsUrl = config.getDataItems().get(0).getTitle();
            // With an empty title and an image URL of ".../v.mp4", awsUrl becomes that image URL,
            // and if its download fails the fallback below fetches the same URL into the google
            // folder.
            awsUrl = awsUrl.isEmpty() ? config.getDataItems().get(0).getImageUrl() : awsUrl;
            if (!awsUrl.isEmpty()) {
                int index = awsUrl.lastIndexOf("/") + 1;
                String awsname = awsUrl.substring(index, awsUrl.length());
                awsUrlPath = awsUrlVideoFilePath + File.separator + awsname;
                File awsFile = new File(awsUrlPath);
                if (!awsFile.exists()) {
                    HttpUtils.downloadFile(awsUrl, awsUrlPath, new HttpUtils.DownloadListener() {
                        @Override
                        public void complete() {
                            // Persisting complete_ok = 1 lets a later launch that finds the file
                            // already saved mark the ad ready without downloading it again.
                            isClick = true;
                            videoLoaded = 1;
                            isDownloaded = true;
                            SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("complete_ok", videoLoaded);
                            editor.commit();
                        }

                        @Override
                        public void error() {
                            isClick = false;
                            isDownloaded = false;
                            videoLoadFailed = 2;
                            SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("complete_null", videoLoadFailed);
                            editor.commit();
                            // The fallback always uses the first item's image URL, whatever was
                            // tried first.
                            googleUrlVideoFilePath = activity.getExternalFilesDir("") + File.separator + "googleUrlVideoFilePath";
                            File googleDir = new File(googleUrlVideoFilePath);
                            if (!googleDir.exists()) {//如果文件夹不存在
                                googleDir.mkdirs();//创建文件夹
                            }
                            //Google备份地址
                            googleUrl = config.getDataItems().get(0).getImageUrl();
                            // Names the file from the last path segment, just as the aws branch
                            // does.
                            int googleNameStart = googleUrl.lastIndexOf("/") + 1;
                            String googlename = googleUrl.substring(googleNameStart, googleUrl.length());
                            googleUrlPath = googleUrlVideoFilePath + File.separator + googlename;
                            File googleFile = new File(googleUrlPath);
                            if (!googleFile.exists()) {
                                HttpUtils.downloadFile(googleUrl, googleUrlPath, new HttpUtils.DownloadListener() {
                                    @Override
                                    public void complete() {
                                        //下载成功
                                        isClick = true;
                                        isDownloaded = true;
                                        videoLoaded = 1;
                                        SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putInt("complete_ok", videoLoaded);
                                        editor.commit();
                                    }

                                    @Override
                                    public void error() {
                                        isClick = false;
                                        isDownloaded = false;
                                        videoLoadFailed = 2;
                                        SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putInt("complete_null", videoLoadFailed);
                                        editor.commit();
                                    }
                                }).start();
                            } else {
                                //有这个视频文件存在
                                isClick = true;
                            }
                        }
                    }).start();
                } else {
                    // When the file already exists, readiness depends on whether an earlier
                    // download wrote the "complete_ok" flag.
                    SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
                    int completeOk = sp.getInt("complete_ok", 0);
                    if (completeOk == 1) {
                        videoLoaded = 1;
                    } else {
                        videoLoaded = 0;
                    }
                    isClick = true;
                }
            }
        }
    }

    /**
     * Ready means videoLoaded == 1, which is set by a completed first download, by a saved
     * complete_ok on launch, or by the check after a close, and cleared when a video completes.
     */
    public boolean isReady() {
        if (config != null && config.getDataItems() != null && config.getDataItems().size() != 0) {
            SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
            if (videoLoaded == 1) {
                isOk = true;
            } else {
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Needs initActivity to have run, because the activity is dereferenced before any check. The
     * show event goes to GameAnalytics even when the ad then fails with 1205.
     */
    public void rewardVideoShow() {
        SharedPreferences sp = activity.getSharedPreferences("complete", Context.MODE_PRIVATE);
        //视频马上要展示了BDUniRewardedVideoShow设计打点事件统计
        GameAnalytics.addDesignEvent("BDUniRewardedVideoShow");
        // Shows the ad only when a download has been marked loaded (videoLoaded == 1). Otherwise the
        // listener gets 1205. The dialog is built inside a post to MainHandler because a window
        // must be shown from the main thread.
        if (videoLoaded == 1) {
            MainHandler.getInstance().post(new Runnable() {//通过MainHandler确保线程在主线程中弹窗。
                @Override
                public void run() {
                    // googleUrlVideoFilePath is set only after awsUrlVideoFilePath within
                    // initDownVideo, so for this instance an empty aws path always ends in 1204.
                    if (TextUtils.isEmpty(awsUrlVideoFilePath)) {
                        //如果都没有那么直接加载失败
                        if (TextUtils.isEmpty(googleUrlVideoFilePath)) {
                            if (bdRewardedVideoListener != null) {
                                bdRewardedVideoListener.onRewardedVideoAdShowFailed(1204);
                            }
                        }
                        return;
                    }
                    awsVideoFileList = new ArrayList<>();
                    googleVideoFileList = new ArrayList<>();
                    // When the first download's file exists, the whole folder is listed and the
                    // first .mp4 in listing order is played, which need not be awsUrlPath itself.
                    if (new File(awsUrlPath).exists()) {
                        File file = new File(awsUrlVideoFilePath);
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            for (File f : files) {
                                String filePath = f.getAbsolutePath();
                                if (filePath.endsWith(".mp4")) {
                                    awsVideoFileList.add(filePath);
                                }
                            }
                        }
                        if (awsVideoFileList.size() > 0) {
                            // Kept in the static field because the click handlers read it when
                            // playIndex == 1 to grab the final frame.
                            shownVideoPath = awsVideoFileList.get(0);
                            playVideo(shownVideoPath);
                        }
                    } else if (new File(googleUrlPath).exists()) {
                        File file = new File(googleUrlVideoFilePath);
                        if (file.isDirectory()) {
                            File[] files = file.listFiles();
                            for (File f : files) {
                                String filePath = f.getAbsolutePath();
                                if (filePath.endsWith(".mp4")) {
                                    googleVideoFileList.add(filePath);
                                }
                            }
                        }
                        if (googleVideoFileList.size() > 0) {
                            shownVideoPath = googleVideoFileList.get(0);
                            playVideo(shownVideoPath);
                        }
                    }

                    if (awsVideoFileList.size() == 0 && googleVideoFileList.size() == 0) {
                    }
                }
            });
        } else {
            //没有内容加载1205
            if (bdRewardedVideoListener != null) {
                bdRewardedVideoListener.onRewardedVideoAdShowFailed(1205);
            }
        }
    }

    /**
     * May be left null; every callback in this class is checked for null before use.
     */
    public void setBdRewardedVideoListener(BdRewardedVideoListener bdRewardedVideoListener) {
        this.bdRewardedVideoListener = bdRewardedVideoListener;
    }

    /**
     * The failure codes passed to it are 1204 when no download folder exists, 1205 when nothing
     * has been loaded, and 1206 when there is no network for the next download.
     */
    public interface BdRewardedVideoListener {
        //视频广告播放
        void onRewardedVideoAdStarted();

        //视频广告关闭
        void onRewardedVideoAdClosed();

        //视频广告播放完成
        void onRewardedVideoAdEnded();

        //激励视频发放奖励
        void onRewardedVideoAdRewarded();

        //视频广告播放失败
        void onRewardedVideoAdShowFailed(int errorCode);

        //激励视频广告被点击
        void onRewardedVideoAdClicked();

        //呈现激励视频广告
        void onRewardedVideoAdOpened();
    }

    /**
     * Counts duration down by one each second: the tick runs on handler, decrements, then posts
     * the label update to the main thread. Starting at 15, the label reads 14s after one second
     * and so on, until the fifteenth tick reaches 0, hides the label and stops the chain.
     */
    public void start() {
        //每秒更新一次倒计时
        Runnable r = new Runnable() {
            @Override
            public void run() {
                duration--;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (duration > 0) {
                            txtTime.setText(duration + "s");
                            txtClose.setVisibility(View.GONE);
                        } else {
                            // Clamped so a tick that passes 0 leaves duration at 0, which lets
                            // onPrepared start the countdown for the next ad.
                            duration = 0;
                            txtTime.setVisibility(View.GONE);
                        }
                    }
                });
                // Pausing breaks the chain at the next tick; videoOnResume calls start again if
                // seconds remain.
                if (duration > 0 && !isPause) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(r, 1000);
    }

    /**
     * 在MediaPlayer游戏切换后台时调用:
     */
    public void videoOnPause() {
        // The flag is set at once so the countdown stops, while the position is read and playback
        // paused on the main thread.
        isPause = true;
        if (videoView != null) {
            if (videoView.isPlaying()) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        currentPosition = videoView.getCurrentPosition();// 获取当前播放进度的毫秒数。
                        videoView.pause();// 暂停播放方法。
                    }
                });
            }
        }
    }

    /**
     * 在Activity回到前台可见时，调用这里决定是否重新调用pause()和后台pause作比较决定是否恢复播放
     */
    public void videoOnResume() {
        isPause = false;
        // currentPosition is above 0 only if a pause caught the video while it was playing;
        // otherwise resume neither restarts the video nor the countdown.
        if (currentPosition > 0) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // If the video completed while in the background, playback is stopped and the
                    // close button shown instead of seeking back.
                    if (isComp == 1) {
                        txtClose.setVisibility(View.VISIBLE);
                        txtTime.setVisibility(View.GONE);
                        videoView.stopPlayback();
                    } else {
                        videoView.seekTo(currentPosition);
                        videoView.start();
                    }
                }
            });
            if (duration > 0) {
                start();
            }
        }
    }

    /**
     * Activity退出时，调用这里重置currentPosition
     */
    public void videoOnStop() {
        // Reset so a later videoOnResume does not seek to an old position and restart a video that
        // was stopped.
        currentPosition = 0;
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();// 执行当前停止播放方法，并释放资源。
            }
        }
    }

}
