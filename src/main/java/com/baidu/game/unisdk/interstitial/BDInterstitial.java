/*
 * Downloads interstitial ad images listed in a shared config and shows one of them in a
 * full-screen dialog. initActivity must run first: it takes the activity and config and creates
 * one download folder for AWS images and one for Google images. interstitialLoad queues a download
 * for each config item's image that is not yet on disk, waits for them off the UI thread and
 * reports ready or failed to the listener. interstitialShow then lists the images in the chosen
 * folder, picks the next one in rotation and opens the dialog. In that dialog, the image opens the
 * item's download URL and the close button dismisses it.
 */
package com.baidu.game.unisdk.interstitial;

import app.model.AdPayload;
import app.util.HttpUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.game.publish.core.R;
import com.baidu.game.unisdk.NetworkUtils;
import com.gameanalytics.sdk.GameAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BDInterstitial {
    private static final String TAG = "BDInterstitial";
    private Activity activity;
    /**
     * awsPath and googlePath hold the file paths of the last AWS and last Google items from the load loop.
     * isReady and interstitialShow depend on them.
     */
    private String awsPath; //aws下载路径
    private String googlePath; //google下载路径
    private BDInterstitialListener bdInterstitialListener;
    private AdPayload config; //配置
    /**
     * Absolute folder paths under the app's external files directory, set once in initActivity;
     * each image is saved in one of them, named after the last segment of its URL.
     */
    private String awsUrlFilePath;
    private String googleUrlFilePath;
    /**
     * Rebuilt on each interstitialShow from a folder listing, so they hold every .jpg, .jpeg or
     * .png in the folder, including images from earlier configs.
     */
    private List<String> awsImageList;  // aws 视频集合
    private List<String> googleImageList;  //Google视频集合
    private int clickIndex; //点击跳转链接的索引
    /**
     * Index i here and in filePathList belongs to config item i; this is how a shown image is
     * mapped back to its click-through URL.
     */
    private List<String> downloadUrlList;
    private List<String> filePathList; //每个配置项的图片路径
    private String awsUrl; //aws视频链接
    private String googleUrl; //Google视频链接
    private View view;
    private ImageView interstitialImage; //播放的图片
    private ImageView btnClose; //点击关闭按钮
    /**
     * Set on a background thread when the downloads finish and cleared by each interstitialShow,
     * so every show needs a load before it.
     */
    boolean isInterstitialLoaded = false;
    private AlertDialog alertDialog;
    /**
     * Holds the last isReady result and, being static, is shared by all instances.
     */
    private static boolean imageExists;
    /**
     * Kept between shows, so each show moves one image further along the list.
     */
    private int imageIndex = 0; //轮播图片的索引

    /**
     * 初始化UI
     */
    private void interstitialUIShow(String imagePath) {
        //初始化
        view = LayoutInflater.from(activity).inflate(R.layout.activity_intersitital, null);
        interstitialImage = view.findViewById(R.id.bdinterstital_image_Show);
        btnClose = view.findViewById(R.id.Btn_Close_Show);
        // This first image is replaced below whenever the list it came from is not empty, which is
        // so for both calls in interstitialShow.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        interstitialImage.setImageBitmap(bitmap);

        // Advances the rotation index and wraps it before showing. Example with 3 AWS images:
        // imageIndex 0 becomes 1 and shows the second image; from 2 it becomes 3, wraps to 0 and
        // shows the first. The AWS list wins whenever it has images.
        if (awsImageList.size() > 0) {
            imageIndex++;
            if (imageIndex > 0) {
                imageIndex = imageIndex>=awsImageList.size()?0:imageIndex;
                awsImageList.lastIndexOf(imageIndex);
                Bitmap nextBitmap = BitmapFactory.decodeFile(awsImageList.get(imageIndex));
                interstitialImage.setImageBitmap(nextBitmap);
            }
        } else {
            if (googleImageList.size() > 0) {
                imageIndex++;
                if (imageIndex > 0) {
                    imageIndex = imageIndex>=googleImageList.size()?0:imageIndex;
                    googleImageList.lastIndexOf(imageIndex);
                    Bitmap nextBitmap = BitmapFactory.decodeFile(googleImageList.get(imageIndex));
                    interstitialImage.setImageBitmap(nextBitmap);
                }
            }
        }


        // clickIndex is the config item whose image is shown, or 0 for an image no item names.
        clickIndex = filePathList.indexOf(awsImageList.size() > 0 ? awsImageList.get(imageIndex) : googleImageList.get(imageIndex));
        // Example: an image left over from an earlier config is not in filePathList, so indexOf
        // gives -1 and a click opens the first item's URL.
        clickIndex = clickIndex >= 0 ? clickIndex : 0;
        downloadUrlList.lastIndexOf(clickIndex);
        // Shown before initDialog replaces its window content, since an AlertDialog installs its
        // own layout when first shown and would overwrite content set earlier.
        alertDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        alertDialog.show();
        // On each show the listener gets opened here, then show succeeded from initDialog.
        if (bdInterstitialListener != null) {
            bdInterstitialListener.onInterstitialAdOpened();
        }

        initDialog(); //初始化弹窗
        setClickListeners(); //点击事件

    }

    /**
     * 点击事件
     */
    private void setClickListeners() {
        // A click opens downloadUrlList[clickIndex] with an ACTION_VIEW intent, so both must come
        // from the same load; the dialog stays open.
        interstitialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击客户端落地页
                if (interstitialImage != null) {
                    if (bdInterstitialListener != null) {
                        bdInterstitialListener.onInterstitialAdClicked();
                    }
                    activity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(downloadUrlList.get(clickIndex))));
                }
                GameAnalytics.addDesignEvent("BDUniInterstitialClick"); //上报广告点击事件
            }
        });

        // Closing here is the only way out of the dialog, because initDialog makes it
        // non-cancelable.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bdInterstitialListener != null) {
                    bdInterstitialListener.onInterstitialAdClosed();
                }
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 拉起弹窗并赋予UI
     */
    private void initDialog() {
        if (bdInterstitialListener != null) {
            bdInterstitialListener.onInterstitialAdShowSucceeded();
        }
        GameAnalytics.addDesignEvent("BDUniInterstitialShowSuccess");
        // Fills the whole screen with the inflated layout, and setCancelable(false) stops the back
        // key from closing it.
        Window window = alertDialog.getWindow();
        alertDialog.setCancelable(false);
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    }

    /**
     * 初始化activity
     */

    public void initActivity(Activity mContext) {
        // Runs once per instance: later calls with another activity are ignored, and config is
        // read only here, so a config set afterwards is not seen.
        if (activity == null) {
            activity = mContext;
            // config must already be set in InterstitialConsts before this call, or
            // interstitialLoad returns early.
            config = InterstitialConsts.config;
            // These folders last between runs, which lets interstitialLoad reuse images downloaded
            // earlier.
            awsUrlFilePath = activity.getExternalFilesDir("") + File.separator + "awsUrlFilePath";
            googleUrlFilePath = activity.getExternalFilesDir("") + File.separator + "googleUrlFilePath";
            File downloadAwsDir = new File(awsUrlFilePath);
            if (!downloadAwsDir.exists()) {
                downloadAwsDir.mkdirs();
            }

            File downloadGoogleDir = new File(googleUrlFilePath);
            if (!downloadGoogleDir.exists()) {
                downloadGoogleDir.mkdirs();
            }

        }
    }

    /**
     * 初始化素材
     */
    public void interstitialLoad() {

        GameAnalytics.addDesignEvent("BDUniInterstitialLoad"); //上报广告加载
        // A missing config or item list ends the call with no listener callback at all.
        if (config == null || config.getInterstitials() == null) {
            return;
        }
        // Without a network it reports code 1102 and shows a toast, before any download is queued.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (bdInterstitialListener != null) {
                bdInterstitialListener.onInterstitialAdLoadFailed(1102);
            }
            Toast.makeText(activity, "网络无法连接，请重试", Toast.LENGTH_SHORT).show();
            return;

        }

        // Core size 1, max 5, queue of 256: a ThreadPoolExecutor adds threads beyond the core only
        // when the queue is full, so downloads run one at a time unless more than 256 wait. Once
        // 256 are queued and 5 threads are busy, execute throws RejectedExecutionException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                5,
                30,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<>(256));
        // Both lists are rebuilt on each load, one entry per config item in order.
        downloadUrlList = new ArrayList<>();
        filePathList = new ArrayList<>();
        for (int i = 0; i < config.getInterstitials().size(); i++) {
            downloadUrlList.add(config.getInterstitials().get(i).getDownloadUrl());
            // awsUrl and googleUrl are overwritten on each pass; an item uses its AWS URL if that
            // is non-empty and its Google URL otherwise.
            awsUrl = config.getInterstitials().get(i).getAwsUrl();
            googleUrl = config.getInterstitials().get(i).getGoogleUrl();
            if (!TextUtils.isEmpty(awsUrl)) {
                // The file name is everything after the last slash: ".../ads/a1.png" is saved as
                // awsUrlFilePath/a1.png. Two items whose URLs end in the same name share one file.
                int trim = awsUrl.lastIndexOf("/");
                String fileName = awsUrl.substring(trim + 1, awsUrl.length());
                awsPath = awsUrlFilePath + File.separator + fileName;
                filePathList.add(awsPath);
                // Only missing files are downloaded, so an image already on disk from an earlier
                // load is kept as it is.
                if (!new File(awsPath).exists()) {
                    Thread thread = HttpUtils.downloadFile(awsUrl, awsPath);
                    executor.execute(thread);

                }

            } else {
                int trim = googleUrl.lastIndexOf("/");
                String fileName = googleUrl.substring(trim + 1, googleUrl.length());
                googlePath = googleUrlFilePath + File.separator + fileName;
                filePathList.add(googlePath);
                if (!new File(googlePath).exists()) {
                    Thread thread = HttpUtils.downloadFile(googleUrl, googlePath);
                    executor.execute(thread);
                }
            }
        }

        // A thread of its own waits until the pool drains, polling every 300 ms, so the calling
        // (UI) thread is not blocked; the outcome is reported on the UI thread.
        executor.shutdown();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // isTerminated becomes true only after shutdown and after every queued task
                    // has finished.
                    if (executor.isTerminated()) {
                        Log.i("Down", "Over");
                        // This flag gates interstitialShow. It is set only if a downloaded
                        // image is there.
                        isInterstitialLoaded = isReady();
                        break;

                    }
                    try {
                        // Because of the 300 ms poll, ready is reported up to 300 ms after the
                        // last download ends.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Callbacks go through runOnUiThread on the activity given to initActivity, so
                // listeners may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ready is reported only if a downloaded image is there, else the
                        // failure code 1101.
                        if (bdInterstitialListener != null && isInterstitialLoaded) {
                            // 素材下载完成回调
                            bdInterstitialListener.onInterstitialAdReady();
                        } else {
                            if (bdInterstitialListener != null) {
                                bdInterstitialListener.onInterstitialAdLoadFailed(1101);
                            }
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * 展示插屏广告
     */
    public void interstitialShow() {

        // initActivity must have run; otherwise the call returns with no event, toast or callback.
        if (activity == null) {
            return;
        }
        GameAnalytics.addDesignEvent("BDUniInterstitialShow"); //上报拉开广告事件
        // The flag is cleared before anything is shown, so a show that finds no images still uses
        // up the load.
        if (isInterstitialLoaded == true) {
            isInterstitialLoaded = false;

            if (!TextUtils.isEmpty(awsUrlFilePath) || !TextUtils.isEmpty(googleUrlFilePath)) {
                File downloadAwsDir = new File(awsUrlFilePath);
                File downloadGoogleDir = new File(googleUrlFilePath);
                // awsPath is null if no AWS item was loaded.
                File awsFilePath = awsPath != null ? new File(awsPath) : null;
                awsImageList = new ArrayList<>(); //aws视频集合

                googleImageList = new ArrayList<>();
                // AWS wins when the last AWS item's file exists; otherwise the Google folder is
                // used, chosen by the last Google item's file.
                if (awsFilePath != null && awsFilePath.exists()) {
                    if (downloadAwsDir.isDirectory()) {
                        File[] awsFiles = downloadAwsDir.listFiles();
                        // Only files ending in .jpg, .jpeg or .png are kept; listFiles returns
                        // files in no set order, so the rotation order follows the file system.
                        for (File file : awsFiles) {
                            String imagePath = file.getAbsolutePath(); // 文件的绝对路径
                            if (imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".png")) {
                                awsImageList.add(imagePath); //获取图片文件路径
                            }
                        }
                    }
                    // With no images in the folder, nothing opens and no callback fires, even
                    // though the load flag is already cleared.
                    if (awsImageList.size() > 0) {
                        interstitialUIShow(awsImageList.get(0));
                    }

                } else {
                    File googleFilePath = new File(googlePath);
                    if (googleFilePath.exists()) {
                        if (downloadGoogleDir.exists() && downloadGoogleDir.isDirectory()) {
                            File[] googleFiles = downloadGoogleDir.listFiles();
                            for (File file : googleFiles) {
                                String imagePath = file.getAbsolutePath(); // 文件的绝对路径
                                if (imagePath.endsWith(".jpg") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".png")) {
                                    googleImageList.add(imagePath); //获取图片文件路径
                                }
                            } //end for


                        }
                        if (googleImageList.size() > 0) {
                            interstitialUIShow(googleImageList.get(0));
                        }

                    }
                } // end else
                if (awsImageList.size() == 0) {
                    return;
                }

            }
        } else {
            // Reached when no load has finished successfully since the last show: a toast and code
            // 1201.
            Toast.makeText(activity, "load失败，请重试", Toast.LENGTH_SHORT).show();
            if (bdInterstitialListener != null) {
                bdInterstitialListener.onInterstitialAdShowFailed(1201);
            }
        }
    }


    /**
     * 判断广告是否准备好
     *
     * @return true or false
     */
    public boolean isReady() {
        // True if the last AWS or last Google download exists.
        if ((awsPath != null && new File(awsPath).exists()) || (googlePath != null && new File(googlePath).exists())) {
            // Earlier items' files play no part: with two AWS items, no Google items and only the
            // first downloaded, this gives false.
            imageExists = true;
        } else {
            imageExists = false;
        }
        return imageExists;
    }


    /**
     * 回调接口
     **/

    public interface BDInterstitialListener {
        /**
         * A load ends in Ready or LoadFailed (1101 or 1102); a show fires Opened then
         * ShowSucceeded, or ShowFailed (1201); Clicked and Closed come from the dialog.
         */
        void onInterstitialAdReady();    //插屏广告ready，可以播放
        void onInterstitialAdLoadFailed(int errorCode);                     //广告请求失败
        void onInterstitialAdShowSucceeded();                               //插屏广告ready，并且弹出了插屏广告
        void onInterstitialAdShowFailed(int errorCode);                              //插屏广告弹出失败
        void onInterstitialAdOpened();                                      //插屏广告被打开
        void onInterstitialAdClicked();                                     //插屏广告被点击
        void onInterstitialAdClosed();                                      //插屏广告被关闭
    }

    /**
     * May be set after a load starts, since each callback reads the field when it fires.
     */
    public void setBdInterstitialListener(BDInterstitialListener bdInterstitialListener) {
        this.bdInterstitialListener = bdInterstitialListener;
    }

}
