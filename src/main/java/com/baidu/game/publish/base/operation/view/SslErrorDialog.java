/*
 * Asks the user whether to go on after a WebView SSL error. The dialog's proceed button calls
 * handler.proceed and its cancel button calls handler.cancel, and each button then dismisses the
 * dialog.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

public class SslErrorDialog {
    public static void showSslErrorDialog(Context context, SslErrorHandler handler) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(context.getString(ResourceUtils.getStringId(context, "bdp_web_ssl_error_content")));
        dialog.setConfirmButton(context.getString(ResourceUtils.getStringId(context, "bdp_web_ssl_error_proceed")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The WebView keeps the load paused until proceed or cancel is called, so
                        // each button calls one of them before closing the dialog.
                        handler.proceed();
                        dialog.dismiss();
                    }
                });
        dialog.setCancelButton(context.getString(ResourceUtils.getStringId(context, "bdp_web_ssl_error_cancel")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
