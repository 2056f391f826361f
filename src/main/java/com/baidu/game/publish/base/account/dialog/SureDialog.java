/*
 * Non-cancelable confirmation dialog with a title, a message and a single button. The setters only
 * store fields, and createView copies those fields into the widgets, so callers set them before
 * the view is created. adjustSize makes the window the screen's width minus 25dp padding on each
 * side.
 */
package com.baidu.game.publish.base.account.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class SureDialog extends BaseDialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private String title;
    private String message;
    private String buttonText;
    private View.OnClickListener buttonListener;

    public SureDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_sure"), null);

        titleView = (TextView) root.findViewById(ResourceUtils.getViewId(context, "txtTitle"));
        messageView = (TextView) root.findViewById(ResourceUtils.getViewId(context, "txtContent"));
        confirmButton = (TextView) root.findViewById(ResourceUtils.getViewId(context, "btnA"));
        // An empty title or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            // Phone numbers in the message become tappable links.
            messageView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            messageView.setText(message);
        }
        // The button is made visible only when both a label and a listener were given; otherwise
        // it keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
            confirmButton.setText(buttonText);
            confirmButton.setOnClickListener(buttonListener);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // The back key and outside taps cannot dismiss the dialog.
        setCancelable(false);

        return root;
    }

    public SureDialog setButton(String buttonText, View.OnClickListener listener) {
        this.buttonText = buttonText;
        buttonListener = listener;
        return this;
    }


    @Override
    public void adjustSize() {
        int orientation = DeviceUtils.getOrientation(this.context);
        int width = 0;
        int padding = DeviceUtils.dpToPx(this.context, 25.0F);
        // Example: a 1080px-wide portrait screen at density 3 turns 25dp into 75px, giving 1080 -
        // 150 = 930px. Landscape subtracts from the screen height instead; any other orientation
        // value leaves width at 0.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            width = DeviceUtils.getScreenWidth(context) - 2* padding;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = DeviceUtils.getScreenHeight(context) - 2 * padding;
        }
        getWindow().setLayout(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setTitle(String title, float size) {
        this.title = title;
    }

}
