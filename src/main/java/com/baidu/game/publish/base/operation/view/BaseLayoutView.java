/*
 * Abstract RelativeLayout base whose subclasses must implement clearViews to drop their child
 * views when asked.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class BaseLayoutView extends RelativeLayout {
    public abstract void clearViews();

    public BaseLayoutView(Context context) {
        super(context);
    }
}
