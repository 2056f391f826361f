/*
 * Splash layout that, when built, fills itself with a vertical LinearLayout container and inflates
 * into it a landscape or portrait splash layout, chosen from the current screen orientation.
 * clearViews removes everything, container included, and detaching from the window cancels any
 * pending bitmap load task.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class StartView extends BaseLayoutView {

    private LinearLayout container;
    private View contentView;
    private RelativeLayout.LayoutParams containerParams;
    private AsyncTask<Void, Void, Bitmap> loadTask;
    private Context context;

    public StartView(Context context) {
        super(context);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        PublishLogger.logError("StartView ref class not found!");
        this.containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.container = createContainer();
        addView(this.container, this.containerParams);
        setGravity(Gravity.CENTER);


        // Orientation is read once, at construction; a later rotation does not swap the layout
        // unless a new StartView is built.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflating with a null root drops the layout attributes on the XML root element, so
            // container.addView gives the inflated view the LinearLayout's default params instead.
            this.contentView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_splash_layout_land_default"), null);
        } else {
            this.contentView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_splash_layout_port_default"), null);
        }

        this.container.addView(contentView);
    }

    private LinearLayout createContainer() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    @Override
    public void clearViews() {
        this.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling with interruption and clearing the reference stop a load from finishing after
        // the view has left the window.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDetachedFromWindow();
    }
}
