package com.baidu.game.publish.base.operation.view.floatview;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.operation.view.BaseOperationView;
import com.baidu.game.publish.base.operation.view.FullWebViewActivity;

public class BDAnnounceView extends BaseOperationView {

    private Context context2;
    private boolean netErrorShown;
    private String url;

    @Override
    protected void initViews() {
        throw new AbstractMethodError();
    }

    @Override
    public void bindData(Object o) {
        throw new AbstractMethodError();
    }

    protected BDAnnounceView() {
        super(null);
    }

    public class JSBridge implements BackPressListener {
        Handler handler;
        BDAnnounceView announceView;

        @JavascriptInterface
        public String getAccessToken() {
            return RateLimitedPlatform.getInstance().getChannelId();
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.0.1";
        }

        @JavascriptInterface
        public void onNetError(String url) {
            announceView.url = url;
            if (!announceView.url.startsWith("http") && !announceView.url.startsWith("https")) {
                return;
            }
            announceView.netErrorShown = true;
            handler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public void onTag(String tag) {
            StatManager.getInstance(announceView.context2).recordEvent(tag);
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return PublishConfig.getInstance().getGrayMode();
        }

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.start(announceView.context2, url);
        }
    }
}
