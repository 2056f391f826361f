/*
 * Hosts the login flow. onCreate admits a single live instance through the static sLoginState flag
 * and builds a ControllerManager on a blank container. startLogin installs the account controller,
 * and tryAutoLogin then chooses between logging in with the stored user and showing the login
 * page. A cancel result is stored first, so the caller receives it unless a later setResult
 * replaces it. markDestroyed, called from onPause while finishing or from onDestroy, frees the
 * launch flag once. Because its simple name is LoginActivity, the base class creates no login
 * broadcast watcher for it.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.account.AccountLoginManager;
import com.baidu.game.publish.base.account.accountview.BaseLoginAutoViewController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class LoginActivity extends LoginWatchActivity {

    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent resultData);
    }

    /** 0: none; 1: launched */
    private static short sLoginState;
    private ControllerManager viewControllerManager;
    /**
     * Makes markDestroyed reset the static flag at most once per instance, even though both
     * onPause and onDestroy call it.
     */
    private boolean cleared = false;
    private boolean changeAccount = false;
    private BaseLoginAutoViewController loginManager;
    private Activity activity;
    private ActivityResultCallback resultCallback;
    boolean localLogin = false;

    /**
     * Stretches the window to full width and pins it to the bottom. The height is kept from the
     * current attributes, or set to MATCH_PARENT when there are none.
     */
    private void adjustWindow(Configuration config) {
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        if (attr == null) {
            attr = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        this.getWindow().setAttributes(attr);
        this.getWindow().setGravity(Gravity.BOTTOM);
    }

    private boolean hideKeyboard(Activity activity, MotionEvent event) {
        View v = activity.getCurrentFocus();
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }

    private void markDestroyed() {
        if (!cleared) {
            cleared = true;
            sLoginState = 0;
        }
    }

    /**
     * The extras must be read before the controller's localLogin is set. The controller is then
     * shown without a back-stack entry and stopped, and only after that does tryAutoLogin pick the
     * next step.
     */
    private void startLogin() {
        localLogin = getIntent().getBooleanExtra("bundle_key_login_local", false);
        changeAccount = getIntent().getBooleanExtra("bundle_key_changeaccount_flag", false);
        loginManager = AccountControllers.getInstance().getAccountController(viewControllerManager);
        loginManager.localLogin = localLogin;
        viewControllerManager.showNextWithoutStack(loginManager, null);
        loginManager.stopLogin();
        tryAutoLogin();
    }

    private void tryAutoLogin() {

        if (changeAccount) {
            returnLoginResult();
        } else {
            // In WEAK_LINE mode, when canAutoLogin accepts the controller, this method returns
            // without fetching the user or showing any page.
            if (Constant.sdkMode == BDGameSDKSetting.SDKMode.WEAK_LINE
                    && AccountLoginManager.canAutoLogin(loginManager)) {
                return;
            }
            AccountTasks.fetchCurrentUser(this, new ResultCallback<AccountEntry>() {
                @Override
                public void onCallback(int resultCode, String desc, AccountEntry entry) {
                    // Auto-login needs a valid stored user, the auto-login preference and the
                    // bundle_key_autologin extra (true when absent). Every other outcome goes to
                    // returnLoginResult.
                    if (entry != null && entry.isValid()) {
                        boolean autoLogin = BdpPreferences.isAutoLoginEnabled(activity);
                        boolean ensured = false;
                        boolean isAutoLogin = getIntent().getBooleanExtra("bundle_key_autologin", true);
                        ensured = isAutoLogin && autoLogin;
                        if (changeAccount) {
                            ensured = false;
                        }
                        if (ensured) {
                            loginManager.handleLogin(entry);
                        } else {
                            returnLoginResult();
                        }

                    } else {
                        returnLoginResult();
                    }
                }
            });
        }
    }

    public static void resetLaunchState() {
        sLoginState = 0;
    }

    private void returnLoginResult() {
        // A local login creates a guest user and, 600 ms later on the main thread, reports result
        // code 0 with the login string through the controller. Otherwise the login page is shown.
        if (localLogin) {
            AccountLoginManager.createGuestUser(this);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginManager.setFinishActivityCallbackResult(
                            0, LoginActivity.this.getString(ResourceUtils.getStringId(LoginActivity.this,
                                    "bdp_passport_login")), null);
                }
            },600);
        } else {
            showLoginPage();
        }
    }

    private void setCancelResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("intent_key_callback_result_code", -1002);
        resultIntent.putExtra("intent_key_callback_result_desc",
                getString(ResourceUtils.getStringId(this, "bdp_passport_login_cancel")));
        setResult(RESULT_OK, resultIntent);
    }

    public void showLoginPage() {
        loginManager.startLogin();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the call reports that it hid the keyboard, the touch is swallowed, so the first tap
        // while the keyboard is up only closes it.
        if (hideKeyboard(this, ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // new Handler() binds to the calling thread's looper, so finish must run on a thread that
        // has one. 300 ms after finishing, the close broadcast is sent.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
                LoginActivity.this.sendBroadcast(intent);
            }
        }, 300);
    }

    @Override
    public ControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Controllers see the result first; the resultCallback is then invoked and cleared, so it
        // fires only once.
        viewControllerManager.dispatchActivityResult(requestCode, resultCode, data);
        if (resultCallback != null) {
            resultCallback.onResult(requestCode, resultCode, data);
            resultCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Controllers get the first claim on back; the activity closes only when none of them
        // handled it, leaving the stored cancel result.
        if (!viewControllerManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindow(newConfig);
        // Null on the refused-duplicate path, which finishes before the manager is created.
        if (viewControllerManager != null) {
            viewControllerManager.refreshTop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublishLogger.logNoticeWithTag("LoginActivity", "onCreate");
        //这里做个假象，只要用户主动关闭了activity，我都把结果当做取消
        setCancelResult();
        if (sLoginState != 0) {
            // The launch state is the live instance's, so this one must not reset it.
            cleared = true;
            finish();
            return;
        } else {
            // The accepted instance claims the flag; any further launch before markDestroyed runs
            // is refused by the branch above.
            sLoginState = 1;
            cleared = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.setFinishOnTouchOutside(false);

        final View baseView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this,
                "bdp_activity_blank"), null);
        setContentView(baseView);

        adjustWindow(this.getResources().getConfiguration());
        viewControllerManager = ControllerManager.create(this, (ViewGroup) baseView);

        // From API 28, the default cutout mode is set, and the layout-stable and layout-fullscreen
        // flags let the content extend behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The fetchCurrentUser callback reads activity to look up the auto-login preference, so it
        // must be set before startLogin.
        activity = this;
        startLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        markDestroyed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Freeing the flag here while finishing, instead of waiting for onDestroy, lets a new
        // launch that arrives in between be accepted.
        if (isFinishing()) {
            markDestroyed();
        }
    }
}
