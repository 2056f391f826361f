/*
 * Runs the operation platform's startup, and later the loading of its floating window, as one
 * process-wide singleton. start stores the activity and settings, sets up the protocol context,
 * and registers the init callback with BDProCallbackListener. It may also show a splash dialog,
 * then asks the dispatcher's handler to run a one-shot step that starts login and schedules the
 * splash dismissal. The login outcome reaches the init callback as an init_state JSON, delayed so
 * a shown splash stays at least two seconds. setCallback later fetches announce data, builds the
 * floating window and reports a state code to the stored callback; it reads activity and settings,
 * so start must run first.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.task.AbstractLoginTask;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.operation.announce.AnnounceLoader;
import com.baidu.game.publish.base.operation.info.OperationInfo;
import com.baidu.game.publish.base.operation.state.StateJsonProvider;
import com.baidu.game.publish.base.operation.view.AbstractOperationView;
import com.baidu.game.publish.base.operation.view.BaseLayoutView;
import com.baidu.game.publish.base.operation.view.StartView;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.utils.ConfigFileHelper;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StoragePaths;
import com.baidu.game.publish.operation.BDFloatWindow;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;

/**
 * The operation sdk core.
 */
public class OperationCore {
    
    /**
     * static context.
     */
    private static Context appContext;
    /**
     * the BDPlatformSettings.
     */
    private BDPlatformSettings settings;
    /**
     * the activity.
     */
    private Activity activity;
    /**
     * the application.
     */
    private Application application;
    /**
     * the operation sdk call back.
     */
    private IOPSDKCallBack callback;
    /**
     * the suspend window of operation sdk.
     */
    private AbstractOperationView floatWindow;
    /**
     * the splash view of operation sdk.
     */
    private BaseLayoutView splashView;
    /**
     * the start view dialog.
     */
    private ProgressDialog splashDialog;
    /**
     * the operation singleton instance.
     */
    private static OperationCore instance;
    /**
     * the operation sdk retry dialog.
     */
    private Dialog retryDialog;
    /**
     * the operation sdk dispatcher.
     */
    private OperationDispatcher dispatcher;

    /**
     * Cleared in start when Constant.isSplashShown is false; every delay computed from startTime
     * then becomes zero instead of padding the splash to two seconds.
     */
    private boolean showSplash = true;

    /**
     * the start time.
     */
    private long startTime;

    /**
     * the lifecycle callbacks for operation.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops the retry dialog when any activity is destroyed, so the next showRetryDialog
            // builds a new Dialog instead of reusing this one. These callbacks are registered in
            // start only on Android Q and later.
            if (retryDialog != null) {
                retryDialog.dismiss();
                retryDialog = null;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }
    };

    // Dismiss guard for start
    private boolean waiting = true;

    /**
     * constructor.
     */
    private OperationCore() {
        // The dispatcher is created once with the singleton; start uses its handler to run the
        // one-shot startup step.
        dispatcher = new OperationDispatcher();
    }

    // Schedule dismiss for start view
    private void scheduleDismiss(final long startTime, final int stateCode) {
        waiting = true;
        final long duration = System.currentTimeMillis() - startTime;
        // Pads the splash to two seconds from startTime: 500 ms elapsed gives a 1500 ms delay,
        // while 2500 ms elapsed, a negative duration or showSplash false gives 0.
        long delayTime = (showSplash && duration >= 0  && 2000L > duration)
                ? 2000L - duration : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each pass ends by setting waiting to false, on success or on exception, so the
                // body runs once per posted Runnable.
                while (waiting) {
                    try {
                        // The splash is torn down only when it still exists and
                        // StoragePaths.isValid accepts the activity; nulling splashView makes a
                        // later run do nothing.
                        if (splashView != null && StoragePaths.isValid(activity)) {
                            splashView.clearViews();
                            splashView = null;
                            try {
                                // Cancel failures are caught on their own so waiting is still
                                // cleared below.
                                splashDialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            System.gc();
                        }
                        waiting = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        waiting = false;
                    }
                }
            }
        }, delayTime);
    }

    // Mark first start
    private void markFirstStart() {
        // Writes appFirstStart as true when the stored value reads false; once true it is left
        // alone.
        boolean isFirst = PublishPreferences.getInstance(activity).getBoolean("appFirstStart");
        if (!isFirst) {
            PublishPreferences.getInstance(activity).putBoolean("appFirstStart", true);
        }
    }

    private void login() {
        // Login runs on the context given to start; the listener registered there hears init_state
        // 1 on success, or 3 if the user exits the retry dialog.
        AbstractLoginTask task = new AbstractLoginTask(appContext) {
            @Override
            protected void onSuccess(Context context) {
                long duration = System.currentTimeMillis() - startTime;
                // Same two-second padding as scheduleDismiss, so with a splash shown the init
                // result arrives no earlier than two seconds after start.
                long delay = showSplash && duration >= 0
                    && 2000L > duration ? 2000L
                    - duration : 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // dispatchToListener relaunches the app's launch activity instead when no
                        // listener is set.
                        BDProCallbackListener.dispatchToListener(toStateJson(1));
                    }
                }, delay);
            }

            @Override
            protected void onError(Context context, int stateCode, String errorMsg) {
                PublishConfig config = PublishConfig.getInstance();
                // A config already in storage lets startup proceed as a success despite the login
                // error; only without one is the user asked to retry.
                if (config.loadFromStorage(context)) {
                    long duration = System.currentTimeMillis() - startTime;
                    long delay = (showSplash && duration >= 0 && 2000L > duration) 
                        ? 2000L - duration : 0;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            BDProCallbackListener.dispatchToListener(toStateJson(1));
                        }
                    }, delay);
                    return;
                }

                showRetryDialog();
            }
        };
        AccountTasks.startTask(appContext, task);
    }

    /**
     * get instance.
     *
     * @return the OperationCore instance.
     */
    public static synchronized OperationCore getInstance() {
        // Lazy creation under the class lock keeps a single instance; OPlatform's static core
        // field holds this same instance.
        if (OperationCore.instance == null) {
            OperationCore.instance = new OperationCore();
        }

        return OperationCore.instance;
    }

    /**
     * save settings.
     */
    private void saveSettings() {
        PublishPreferences.getInstance(activity).putString("mAppid", settings.getAppId());
        PublishPreferences.getInstance(activity).putString("mAppkey", settings.getAppKey());
        // Stored as the enum's value: 0 for ONLINE, 1 for SINGLE.
        PublishPreferences.getInstance(activity).putInt("mGameMode", settings.getGameMode().getValue());
        PublishPreferences.getInstance(activity).putBoolean("enableAds", settings.isAdsEnabled());
    }

    /**
     * show retry dialog.
     */
    private void showRetryDialog() {
        // The dialog is built once and reused until onActivityDestroyed clears it; each call shows
        // it only if it is hidden.
        if (this.retryDialog == null) {
            this.retryDialog = new Dialog(
                    appContext,
                    ResourceUtils.getStyleId(
                        appContext,
                        "bdp_dialog_style_new"));
            this.retryDialog.setCanceledOnTouchOutside(false);
            this.retryDialog.setContentView(ResourceUtils.getLayoutId(appContext, "bdp_dialog_retry"));
            TextView retry = (TextView) this.retryDialog.findViewById(
                    ResourceUtils.getViewId(appContext, "tv_retry"));
            TextView exit = (TextView) this.retryDialog.findViewById(
                    ResourceUtils.getViewId(appContext, "tv_exit"));
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    // Retry starts a new login task, whose outcome again goes to the listener or
                    // back to this dialog.
                    login();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    // Exit reports init_state 3, which OPHelper's InitCallback treats as an init
                    // failure since only 1 counts as success.
                    BDProCallbackListener.dispatchToListener(toStateJson(3));
                }
            });
            retryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the first back press keeps the back key from closing the dialog,
                    // so the user must pick retry or exit.
                    return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
                }
            });
        }
        if (appContext != null && this.retryDialog != null && !this.retryDialog.isShowing()) {
            this.retryDialog.show();
        }
    }

    /**
     * to state json.
     *
     * @param state
     *
     * @return
     */
    public String toStateJson(int state) {
        // Produces {"init_state": state}, for example {"init_state": 1}; returns null only if the
        // put throws.
        JSONObject jo = new JSONObject();
        String stateJson = null;
        try {
            jo.put("init_state", state);
            stateJson = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stateJson;
    }

    /**
     * release float window.
     */
    public void releaseFloatWindow() {
        // Removes the current window and clears the field, so a second call does nothing;
        // OPlatform.release swallows any exception thrown by remove.
        if (this.floatWindow != null) {
            this.floatWindow.remove();
            this.floatWindow = null;
        }
    }

    /**
     * start platform.
     *
     * @param context  the activity context.
     * @param settings the high-quality SDK initialization initialize the configuration information.
     * @param callback init callback.
     */
    public void start(Activity context, BDPlatformSettings settings, IOPSDKCallBack callback) {
        // activity and settings change only when both are given; otherwise the values from an
        // earlier start stay.
        if (context != null && settings != null) {
            this.activity = context;
            this.settings = settings;
        }

        // Long.parseLong throws NumberFormatException if the app id string is not a decimal
        // number.
        ProtocolContext.getInstance().init(
            context,
            Long.parseLong(settings.getAppId()),
            settings.getAppKey(),
            AccountManager.getInstance());
        // The init callback becomes the listener that login results are dispatched to.
        BDProCallbackListener.setListener(callback);
        if (!Constant.isSplashShown()) {
            showSplash = false;
        } else {
            if (this.activity != null) {
                //反射主包的布局文件
                try {
                    // The splash layout is looked up by reflection; any failure leaves splashView
                    // null, and the built-in StartView is used instead.
                    Class cls = Class.forName("com.baidu.game.publish.operation.SplashAdView");
                    Constructor constructor = cls.getDeclaredConstructor(Context.class);
                    splashView = (BaseLayoutView) constructor.newInstance(this.activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (splashView == null) {
                    splashView = new StartView(this.activity);
                }
                splashDialog = new ProgressDialog(
                    this.activity,
                    ResourceUtils.getStyleId(
                        this.activity,
                        "bdp_fullscreen_dialog"));
                // Not cancelable, so only scheduleDismiss removes the splash.
                splashDialog.setCancelable(false);
                splashDialog.setContentView(this.splashView);
                try {
                    splashDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // appContext is static and is used by login and the retry dialog, so it is set before the
        // dispatch below, which starts login.
        appContext = context;
        // startTime is the reference point for every splash padding delay.
        startTime = System.currentTimeMillis();
        // GuardedCallback runs only the first dispatch, so login and the splash dismiss run once.
        dispatcher.getHandler().execute(activity, new GuardedCallback() {
            @Override
            protected void onDispatch(int stateCode) {
                login();
                scheduleDismiss(startTime, stateCode);
            }
        });
        // Settings are persisted after the startup step is handed off, using the activity stored
        // above.
        saveSettings();
        markFirstStart();
        // The lifecycle callbacks that drop the retry dialog are registered only on Android Q and
        // later, and only for an Activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context instanceof Activity) {
            context.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * set application.
     *
     * @param application
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * set operation sdk callback.
     *
     * @param callback
     */
    public void setCallback(IOPSDKCallBack callback) {
        // The callback is kept even when no user is logged in, but nothing is reported to it in
        // that case.
        this.callback = callback;
        //判断是否需要展示悬浮窗
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        // Both checks must pass before the announce fetch; settings and activity come from start,
        // so start must have run first.
        if (RateLimitedPlatform.getInstance().getUser(this.activity) != null) {
            final int orientation = settings.getOrientation();
            PublishLogger.logNoticeWithTag("Changer", "获取悬浮窗数据 ： getFloatWindowData");
            AnnounceLoader.fetchAnnounce(application, orientation, new ResultCallback<OperationInfo>() {
                @Override
                public void onCallback(int stateCode, String errorMessage, OperationInfo data) {
                    // Shared static state read by operation views; it is set to the fetched data,
                    // null included, before the window is rebuilt.
                    AbstractOperationView.operationInfo = data;
                    // Any previous floating window is removed first, so at most one exists; with
                    // null data none is created.
                    releaseFloatWindow();
                    if (data != null) {
                        floatWindow = new BDFloatWindow(activity, data);
                    }
                    // Reports 1021 when the config arrived, else the fetch's own code; the fetched
                    // data, possibly null, is set on the shared view state first.
                    String json = StateJsonProvider.getBuilder().buildStateCodeJson(data != null ? 1021 : stateCode);
                    if (OperationCore.this.callback != null) {
                        OperationCore.this.callback.onResult(json);
                    }
                }
            });
        }
    }

    /**
     * on state changed.
     *
     * @param state
     */
    public void onStateChanged(int state) {
    }

    /**
     * get activity.
     *
     * @return
     */
    public Context getActivity() {
        return activity;
    }

    /**
     * get operation sdk dispatcher.
     *
     * @return
     */
    public OperationDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * remove callback.
     *
     * @param callback
     */
    public void removeCallback(IOPSDKCallBack callback) {
        BDProCallbackListener.removeListener(callback);
    }

    /**
     * set suspend callback.
     *
     * @param callback
     */
    public void setSuspendCallback(IOPSDKCallBack callback) {
        // Records that a suspend callback was set, then hands it to BDProCallbackListener, whose
        // dispatchToCallback relaunches the app when the callback is null.
        ConfigFileHelper.putConfigValue("SuspendWindowCallBack悬浮窗回调方法", "true");
        BDProCallbackListener.setCallback(callback);
    }

    /**
     * whether is landscape by current orientation.
     *
     * @return
     */
    public boolean isLandscape() {
        // No settings yet counts as landscape; otherwise any value other than PORTRAIT (0), such
        // as LANDSCAPE (1), is landscape.
        return settings == null || settings.getOrientation() != BDPlatformSettings.PORTRAIT;
    }

    /**
     * send close broadcast.
     */
    public void sendCloseBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platform.close");
        // Sent through the singleton's stored activity, so start must have set one.
        getInstance().getActivity().sendBroadcast(intent);
    }
}
