package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
        this.containerParams = new RelativeLayout.LayoutParams(-1, -1);
        this.container = createContainer();
        addView(this.container, this.containerParams);
        setGravity(17);


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.contentView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_splash_layout_land_default"), null);
        } else {
            this.contentView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getLayoutId(context, "bdp_splash_layout_port_default"), null);
        }

        this.container.addView(contentView);
    }

    private LinearLayout createContainer() {
        LinearLayout localLinearLayout = new LinearLayout(getContext());
        localLinearLayout.setOrientation(1);
        return localLinearLayout;
    }

    @Override
    public void clearViews() {
        this.removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDetachedFromWindow();
    }
}
