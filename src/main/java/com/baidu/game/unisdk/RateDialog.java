/*
 * Activity that shows a rate-the-app prompt with an icon, a star bar and two buttons. On each
 * resume it stores an elapsed-realtime timestamp through CacheUtils, reads rateLimit and iconUrl
 * from the launching intent, and loads the icon on a background thread, first from the cache and
 * otherwise over HTTP. The worker posts result codes to RateHandler, which updates the ImageView
 * on the main thread. Confirming opens the Play Store, in its app or on the web, only when the
 * chosen stars reach rateLimit; either way the activity then finishes.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.core.R;

import app.util.CacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class RateDialog extends Activity {

    /**
     * 应用图标
     */
    private ImageView iconView;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 内容
     */
    private TextView contentView;
    /**
     * 取消按钮
     */
    private TextView cancelButton;
    /**
     * 确认按钮
     */
    private TextView commitButton;
    /**
     * 评分条
     */
    private RatingBar ratingBar;
    /**
     * 图标地址
     */
    private String iconUrl;
    /**
     * 达到评分的星级
     */
    private float rateLimit = 0;
    private View dialogView;
    private RateHandler handler;

    /**
     * Holds the activity weakly so a pending icon message does not keep a finished RateDialog
     * alive. Code 0 shows the Bitmap in msg.obj; -2, -1 and any unknown code show the launcher
     * icon.
     */
    private static class RateHandler extends Handler {
        private WeakReference<RateDialog> dialogRef;

        RateHandler(RateDialog dialog) {
            super();
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            RateDialog rd = dialogRef.get();
            switch (msg.what) {
                // Sent when there is no network or the download throws IOException.
                case -2:
                    // 网络不可达
                    rd.iconView.setImageDrawable(rd.getDrawable(R.drawable.ic_launcher));
                    break;
                // Sent for a non-200 response or a bitmap that failed to decode.
                case -1:
                    // 无图标
                    rd.iconView.setImageDrawable(rd.getDrawable(R.drawable.ic_launcher));
                    break;
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    rd.iconView.setImageBitmap(bitmap);
                    break;
                default:
                    rd.iconView.setImageDrawable(rd.getDrawable(R.drawable.ic_launcher));
                    break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_rate_dialog"), null);
        setContentView(dialogView);
        // Created before onResume starts the icon load, so the worker thread always has a handler
        // to post to.
        handler = new RateHandler(this);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored on every resume, so coming back to this activity, for example from the store,
        // refreshes the timestamp.
        long currentTime = SystemClock.elapsedRealtime();
        CacheUtils.saveRateTime(this, currentTime);
        // Each resume starts a new loading thread.
        readIntentAndLoadIcon();
    }

    /**
     * 读取intent中的数据, 并加载图标
     */
    private void readIntentAndLoadIcon() {
        // Read as an int extra and widened to float. A missing extra gives 0, which makes
        // checkRatingThreshold always false, so the store never opens.
        rateLimit = getIntent().getIntExtra("rateLimit", 0);
        iconUrl = getIntent().getStringExtra("iconUrl");
        loadIcon(iconUrl);
    }

    /**
     * 打开应用市场
     */
    private void openStore() {
        // Below the threshold the prompt simply closes and no store opens.
        boolean isOpen = checkRatingThreshold();
        if (!isOpen) {
            finish();
            return;
        }
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            String playUrl = "market://details?id=" + getPackageName();
            intent.setData(Uri.parse(playUrl));
            // Restricting the intent to the Play Store package makes resolveActivity return null
            // when that app is absent, which triggers the web fallback.
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                webIntent.setData(Uri.parse(url));
                // If nothing can open the web URL either, no store opens, but the dialog still
                // finishes.
                if (webIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        finish();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        iconView = dialogView.findViewById(R.id.bd_iv_icon);
        titleView = dialogView.findViewById(R.id.tv_rate_title);
        contentView = dialogView.findViewById(R.id.tv_rate_content);
        ratingBar = dialogView.findViewById(R.id.bdp_ratingBar);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);
        commitButton = dialogView.findViewById(R.id.btn_commit);
        titleView.setText(ResourceUtils.getString(this, "bdp_rate_us"));
        contentView.setText(ResourceUtils.getString(this, "bdp_rate_content"));
        cancelButton.setText(ResourceUtils.getString(this, "bdp_rate_btn_later"));
        commitButton.setText(ResourceUtils.getString(this, "bdp_rate_btn_rating"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
            }
        });
    }

    /**
     * 检查是否达到星级
     */
    private boolean checkRatingThreshold() {
        float thisRate = ratingBar.getRating();
        // Example: with rateLimit 4, a rating of 4 or 5 returns true and 3.5 returns false. A
        // rateLimit of 0 or less always returns false.
        return rateLimit > 0 && thisRate >= rateLimit;
    }

    /**
     * 加载应用图标
     */
    public void loadIcon(final String url) {
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread. A cache hit skips the network entirely.
                Bitmap bitmap = CacheUtils.loadBitmap(RateDialog.this, url);
                if (bitmap == null) {
                    downloadIcon(url);
                } else {
                    // A cached bitmap still goes through cacheAndShowIcon, which saves it to the
                    // cache again.
                    cacheAndShowIcon(bitmap, url);
                }
            }
        }.start();
    }

    /**
     * 下载图标
     */
    private void downloadIcon(String url) {
        try {
            // The offline check comes first, so no connection is attempted. It is reported as -2,
            // the same code as an IOException.
            if (!NetworkUtils.isNetworkConnected(this)) {
                handler.sendEmptyMessage(-2);
                return;
            }
            URL iconUrl = new URL(url);
            HttpURLConnection urlConnect = (HttpURLConnection) iconUrl.openConnection();
            urlConnect.setRequestMethod("GET");
            // A 10-second read timeout and a 30-second connect timeout bound how long the worker
            // thread can block.
            urlConnect.setReadTimeout(10 * 1000);
            urlConnect.setConnectTimeout(30 * 1000);
            urlConnect.connect();
            if (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = urlConnect.getInputStream();
                // This returns without posting a message, so the icon view keeps whatever it
                // already shows.
                if (inStream == null) {
                    return;
                }
                // decodeStream returns null for undecodable data, and cacheAndShowIcon turns that
                // into -1.
                Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                cacheAndShowIcon(bitmap, url);
            } else {
                handler.sendEmptyMessage(-1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-2);
        }
    }

    /**
     * 缓存文件并显示图标
     */
    private void cacheAndShowIcon(Bitmap bitmap, String url) {
        if (bitmap != null) {
            Message msg = Message.obtain();
            msg.obj = bitmap;
            msg.what = 0;
            // The bitmap is posted for display before it is written to the cache, so the icon
            // appears without waiting for the save.
            handler.sendMessage(msg);
            CacheUtils.saveBitmap(this, bitmap, url);
        } else {
            handler.sendEmptyMessage(-1);
        }
    }
}
