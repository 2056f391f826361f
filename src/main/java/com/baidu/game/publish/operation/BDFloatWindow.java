/*
 * Adds a clickable icon to the activity's decor view and opens BDContainerActivity pages from it.
 * A tap opens the float view with the configured operate URL. If the config has an announcement
 * URL, the constructor opens the announcement view right away. remove takes the icon off again.
 */
package com.baidu.game.publish.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.operation.info.OperationInfo;
import com.baidu.game.publish.base.operation.view.AbstractOperationView;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * The float icon over the game's activity; a tap opens the float page. The announcement page,
 * when the config has one, opens once when the window is created.
 */
public class BDFloatWindow extends AbstractOperationView {

    private final Activity activity;
    /**
     * Owned by this window; it is attached in the constructor and detached in remove.
     */
    private final ImageView icon;

    public BDFloatWindow(Activity activity, final OperationInfo info) {
        this.activity = activity;
        icon = new ImageView(activity);
        icon.setImageResource(ResourceUtils.getDrawableId(activity, "bdp_icon_baidu"));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from info at tap time, not when the window is created.
                open(ViewType.VT_FloatView, info.getOperateUrl());
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(icon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        // Only the presence of an announcement URL is checked; the view type is sent with a null
        // URL.
        if (!TextUtils.isEmpty(info.getAnnounceUrl())) {
            open(ViewType.VT_AnnounceView, null);
        }
    }

    /**
     * The container activity chooses its page from the view type's value under "sdk_view_id"; the
     * URL goes under "bdp_operate_url" and may be null.
     */
    private void open(ViewType type, String url) {
        Intent intent = new Intent(activity, BDContainerActivity.class);
        intent.putExtra("sdk_view_id", type.getValue());
        intent.putExtra("bdp_operate_url", url);
        activity.startActivity(intent);
    }

    /**
     * Removes the icon from the activity.
     */
    @Override
    public void remove() {
        // The parent is null once the icon has been removed, so a second call does nothing.
        ViewGroup parent = (ViewGroup) icon.getParent();
        if (parent != null) {
            parent.removeView(icon);
        }
    }

    /**
     * Marker type with no methods of its own.
     */
    public interface LoginAdCallbackListener extends BackPressListener {
    }
}
