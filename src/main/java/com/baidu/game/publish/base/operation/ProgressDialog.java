package com.baidu.game.publish.base.operation;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog that shows whatever content view it is given.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource id, passed straight to Dialog.
     */
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
