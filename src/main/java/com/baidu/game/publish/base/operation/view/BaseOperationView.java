/*
 * Base for operation screens that are not views themselves but own a rootView that the subclass
 * builds in initViews. Callers get that view through getView, fill it with bindData, and call the
 * empty lifecycle hooks (onShow, onHide, onResume, onPause, onDestroy, onRefresh), which
 * subclasses override as needed.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.utils.ResourceUtils;

public abstract class BaseOperationView implements View.OnClickListener {
    protected ViewType viewType;
    protected ViewGroup rootView;
    protected Context context;
    protected boolean cancelled;

    /**
     * initViews runs here, before any subclass field initializers or constructor body, so a
     * subclass must not rely on its own fields being set inside initViews.
     */
    public BaseOperationView(Context context) {
        this.context = context;
        initViews();
        initCancelListener();
    }

    protected abstract void initViews();

    public View getView() {
        return rootView;
    }

    /**
     * Searches only inside rootView, so it works only after initViews has assigned rootView;
     * before that it throws NullPointerException.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getResourceString(String stringName) {
        return context.getString(ResourceUtils.getStringId(context, stringName));
    }

    @Override
    public void onClick(View v) {

    }

    public abstract void bindData(Object data);

    public int getIdentity() {
        return hashCode();
    }

    public ViewType getViewType() {
        return viewType;
    }

    public void onShow() {

    }

    // The listener is created but never attached to a dialog.
    public final void initCancelListener() {
        new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        };
    }

    public void onHide() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onRefresh() {

    }
}
