/*
 * Builds a full-size splash view: a vertical LinearLayout that fills the parent holds one inflated
 * content layout, chosen by screen orientation. The orientation is read once, at construction, so
 * a later rotation does not swap the inflated layout. When the view is detached, any background
 * task held in loadTask is cancelled and released.
 */
package com.baidu.game.publish.operation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.operation.view.BaseLayoutView;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class SplashAdView extends BaseLayoutView {

    /**
     * Inflated splash content, picked between the landscape and portrait layouts in buildLayout.
     */
    private View contentView;
    private LinearLayout container;
    private AsyncTask<Void, Void, Bitmap> loadTask;
    private RelativeLayout.LayoutParams layoutParams;
    private Context context;


    @Override
    public void clearViews() {
        // Removes the container and, with it, the inflated content; nothing in this class adds
        // them back.
        removeAllViews();
    }

    public SplashAdView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Stored before buildLayout, which passes it to ResourceUtils to resolve the layout ids.
        this.context = context;
        buildLayout();
    }


    private void buildLayout() {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container = createContainer();

        // The container fills the parent through MATCH_PARENT in both directions, and the content
        // is centred within this view.
        addView(container, layoutParams);
        setGravity(Gravity.CENTER);

        // Any orientation other than landscape, including undefined, falls through to the portrait
        // layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "bdp_splash_layout_land_global_casual"), null);
        } else {
            contentView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(context, "bdp_splash_layout_port_global_casual"), null);

        }
        container.addView(contentView);
    }

    private LinearLayout createContainer() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        // cancel(true) may interrupt a running load; clearing the field keeps a second detach from
        // cancelling it again.
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDetachedFromWindow();
    }
}
