/*
 * Loads a payment page in a WebView inside a dialog shrunk to one pixel. After two seconds it asks
 * the user whether the payment finished. The answer goes to the PayResultCallback through
 * finishWithResult, with code 0 for done and 2 for not done or cancelled, and the web dialog
 * closes.
 */
package com.baidu.game.publish.base.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.baidu.game.publish.base.utils.WebviewUtils;
import com.baidu.game.publish.base.widget.BaseDialog;
import com.baidu.game.publish.base.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class PayWebDialog extends BaseDialog {

    String url;

    PayResultCallback callback;

    public PayWebDialog(Context context, String url, PayResultCallback callback) {
        super(context);
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        return createWebView(url);
    }

    public View createWebView(String url) {

        WebView webView = new WebView(context);

        // An empty URL returns null, giving the dialog no content view.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The cast requires the dialog's context to be an Activity.
        WebviewUtils.initWebView((Activity) context, webView);
        Map<String, String> map = new HashMap<>();
        // The page is loaded with a Referer header added to the request.
        map.put("Referer", "http://mg.example ");
        webView.loadUrl(url, map);
        return webView;
    }

    public void finishWithResult(int result, String msg) {
        // The callback runs on every call, before dismissal, so a second answer would report
        // again; dismiss runs only while the dialog is showing.
        callback.onResult(result,msg);
        if (this.isShowing()) {
            dismiss();
        }
    }

     public void hideWindow(){
         try {
             Window window = getWindow();
             // A 1×1 layout keeps the dialog and its page alive while making it practically
             // invisible; any failure is only printed.
             window.setLayout(1, 1);
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

    @Override
    public void show(){
        super.show();
        hideWindow();
        // The confirm dialog appears on the main thread 2000 ms after show, on top of the hidden
        // web dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final ConfirmDialog confirmDialog = new ConfirmDialog(PayWebDialog.this.getContext());
                confirmDialog.setContent("请确认支付完成情况");
                confirmDialog.setCancelButton("支付完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(0,"支付成功");
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setConfirmButtonStyled("支付未完成", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(2,"支付未完成");
                        confirmDialog.dismiss();
                    }
                }, ConfirmDialog.ButtonStyle.notSuggestion);
                // Cancelling the confirm dialog, for example with back, counts as not done and
                // reports code 2, like the second button.
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finishWithResult(2,"支付未完成");
                    }
                });
                confirmDialog.show();
            }
        },2000);
    }
}
