/*
 * Builds the account login-selection screen, where the user picks a configured third-party
 * provider (Facebook, Google or Line), logs in as a guest, or opens the bundled service and
 * privacy pages. onCreateView inflates the layout and stores the views; onInitView then reads the
 * comma-separated login list, fills up to four icon slots, creates the matching provider objects
 * and wires the click listeners, so it must run after onCreateView. A provider click stores the
 * choice in selectedProvider and calls loginWith, which passes the provider's user id and token to
 * AccountTasks.startAccountLogin. loginCallback handles the server result; a swipe captcha success
 * or failure runs loginWith again on the same provider. handleActivityResult forwards activity
 * results to the provider that started them.
 */
package com.baidu.game.publish.account.loginselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.account.AccountInfo;
import com.baidu.game.publish.account.FaceBookLogin;
import com.baidu.game.publish.account.GoogleLogin;
import com.baidu.game.publish.account.LineLogin;
import com.baidu.game.publish.account.LoginListener;
import com.baidu.game.publish.account.LoginProvider;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountForbiddenDialog;
import com.baidu.game.publish.base.account.ConfirmCallback;
import com.baidu.game.publish.base.account.AccountLoginManager;
import com.baidu.game.publish.base.account.accountview.BaseLoginSelectViewController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.widget.swipecaptchaview.SwipeCaptchaDialog;

import org.json.JSONObject;

public class LoginSelectViewController extends BaseLoginSelectViewController {

    private String googleClientId;
    private String lineChannelId;
    private GoogleLogin googleLogin;
    private FaceBookLogin faceBookLogin;
    private LineLogin lineLogin;
    /**
     * Set on each provider click and reused by captchaListener, so a captcha retry goes through
     * the provider the user last clicked.
     */
    private LoginProvider selectedProvider;
    /**
     * When false, onBackPressed returns true without calling super, so the back key is consumed
     * and does nothing.
     */
    public boolean backEnabled = true;
    /** Guest login is offered unless the caller passed "0". */
    private boolean hideGuest;

    /**
     * hideGuest is true only for the exact string "0"; a null sourceType is safe here because
     * equals is called on the literal.
     */
    public LoginSelectViewController(ControllerManager controllerManager,String sourceType) {
        super(controllerManager);
        hideGuest = "0".equals(sourceType);
    }

    /**
     * Maps a login id to an icon resource name; ids without a case, such as "4", get the Google
     * icon. A null id makes the string switch throw NullPointerException, which the catch turns
     * into the Google icon too.
     */
    private Drawable getIconDrawable( String iconId) {
        Context context = controller.getContext();
        Drawable drawable = null;
        try {
            switch (iconId) {
                case "5":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_line"));
                    break;
                case "3":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_fb"));
                    break;
                case "6":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_apple"));
                    break;
                case "7":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_twitter"));
                    break;
                case "8":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_weixin"));
                    break;
                case "9":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_qq"));
                    break;
                case "10":
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_weibo"));
                    break;
                default:
                    drawable = ResourceUtils.getDrawableById(context,
                            ResourceUtils.getDrawableId(context, "bdp_ic_google"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            drawable = ResourceUtils.getDrawableById(context,
                    ResourceUtils.getDrawableId(context, "bdp_ic_google"));
        }

        return drawable;
    }

    /**
     * The four provider slots, filled in order one to four by showIconSlot as onInitView walks the
     * login list.
     */
    private ImageView thirdPartyOne;

    private ImageView thirdPartyTwo;

    private ImageView thirdPartyThree;

    private ImageView thirdPartyFour;

    private Button guestLoginButton;

    private TextView serviceText;

    private TextView privacyText;

    private LinearLayout dividerLayout;

    /**
     * Reference to this instance, assigned in onCreateView; the listeners and provider set-up use
     * it, so they need onCreateView to have run first.
     */
    private LoginSelectViewController controller;

    @Override
    protected View onCreateView(Activity activity) {
        // Assigned before anything else so that initProvider and loginWith, reached from
        // onInitView, see a non-null controller.
        controller = this;


        View contentView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_select_account_login"), null);

        thirdPartyOne = (ImageView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "iv_third_party_one"));

        thirdPartyTwo = (ImageView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "iv_third_party_two"));

        thirdPartyThree = (ImageView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "iv_third_party_three"));

        thirdPartyFour = (ImageView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "iv_third_party_four"));

        // The guest button is looked up even when hidden, because onInitView always attaches a
        // click listener to it.
        guestLoginButton = (Button) contentView.findViewById(ResourceUtils.getViewId(
                activity, "login_btn_guest"));
        if (hideGuest) {
            guestLoginButton.setVisibility(View.GONE);
        }

        serviceText = (TextView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "tv_service"));

        privacyText = (TextView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "tv_privacy"));

        dividerLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId(
                activity, "login_divider"));

        // Records the login-start event each time the view is created, not each time it is
        // resumed.
        StatManager.getInstance(getActivity()).recordEvent("bd_sdk_login_start");
        return contentView;
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(resultCode, data);
        if (requestCode == 1337) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FaceBookLogin.requestCode) {
            faceBookLogin.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1339) {
            lineLogin.onActivityResult(requestCode, resultCode, data);
        } else {
            ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_passport_login_failed"));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (backEnabled) {
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        String loginList = PublishConfig.getInstance().getLoginList();

        // An empty or missing list returns before any listener is attached, so the guest button
        // and the service and privacy texts also get no click handling.
        if ( loginList == null || loginList.length() == 0) {
            PublishLogger.logErrorWithTag("LoginSelectVc",
                    "develop environment error: make sure that option is valid");
            return ;
        }
        if (!TextUtils.isEmpty(loginList)) {
            int i = 0;
            String []loginIds = loginList.split(",");
            for (String loginId : loginIds) {
                // Checked at the top of each pass, so the loop stops once four slots are used and
                // any later ids are ignored.
                if (i >= 4) {
                    break;
                }
                // Ids "0", "1" and "2" get no icon and do not use up a slot.
                if("0".equals(loginId)||"1".equals(loginId)||"2".equals(loginId))
                {
                    continue;
                }

                // i is raised before showIconSlot is called, so slots are numbered from 1 and i
                // stays within 1 to 4.
                initProvider(parseLoginType(loginId));
                i++;
                // Both calls reach the same slot for the current i; the tag stored here is what
                // onProviderClicked reads to pick the provider.
                showIconSlot(i).setImageDrawable(getIconDrawable(loginId));
                showIconSlot(i).setTag(parseLoginType(loginId));
            }


            // The divider is shown only when at least one third-party slot was filled.
            if (i > 0) {
                dividerLayout.setVisibility(View.VISIBLE);

            }

        }


        // 监听事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProviderClicked(v);
            }
        };

        // All four slots share one listener; the view's tag tells which provider was clicked.
        thirdPartyOne.setOnClickListener(clickListener);

        thirdPartyTwo.setOnClickListener(clickListener);

        thirdPartyThree.setOnClickListener(clickListener);

        thirdPartyFour.setOnClickListener(clickListener);

        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAsVisitor();
            }
        });

        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 opens the service terms page; showPrivacyDialog treats only type 1 as the
                // privacy page.
                showPrivacyDialog(0);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog(1);
            }
        });

    }

    /**
     * Makes slot i visible and returns it. Any i outside 1 to 4 returns null, which onInitView
     * avoids through its four-slot limit.
     */
    private ImageView showIconSlot(int i) {
        switch (i) {
            case 1:
                thirdPartyOne.setVisibility(View.VISIBLE);
                return thirdPartyOne;
            case 2:
                thirdPartyTwo.setVisibility(View.VISIBLE);
                return thirdPartyTwo;
            case 3:
                thirdPartyThree.setVisibility(View.VISIBLE);
                return thirdPartyThree;
            case 4:
                thirdPartyFour.setVisibility(View.VISIBLE);
                return thirdPartyFour;
        }

        return null;
    }

    @Override
    protected void onResume(boolean isStateSave, Bundle savedState) {
        if (isStateSave) {
            onScreenOrientationChanged();
        }
    }

    /**
     * 点击 第三方登录
     */
    private void onProviderClicked(View v) {
        // If the tag is none of the three handled types, selectedProvider keeps its previous
        // value. If nothing was ever selected, it stays null and loginWith shows the init-error
        // toast.
        LoginProvider.LoginType loginType = (LoginProvider.LoginType) v.getTag();
        if (loginType == LoginProvider.LoginType.FACEBOOK) {
            selectedProvider = faceBookLogin;
        } else if (loginType == LoginProvider.LoginType.GOOGLE) {
            selectedProvider = googleLogin;
        } else if (loginType == LoginProvider.LoginType.LINE) {
            selectedProvider = lineLogin;
        }

        loginWith(selectedProvider, 0);
    }

    /**
     * 根据第三方类型进行初始化
     */
    private void initProvider(LoginProvider.LoginType type) {
        if (LoginProvider.LoginType.FACEBOOK == type) {
            faceBookLogin = new FaceBookLogin(controller.getActivity());
        } else if (LoginProvider.LoginType.GOOGLE == type) {
            googleClientId = PublishConfig.getInstance().getGoogleClientId();
            if (TextUtils.isEmpty(googleClientId)) {
                PublishLogger.logErrorWithTag("LoginSelectVc",
                        "Google LoginClient init failed! Please check your option");
            } else {
                googleLogin = new GoogleLogin(controller, googleClientId);
            }
        } else if (LoginProvider.LoginType.LINE == type) {
            lineChannelId = PublishConfig.getInstance().getLineChannelId();
            if (TextUtils.isEmpty(lineChannelId)) {
                PublishLogger.logErrorWithTag("LoginSelectVc",
                        "Line LoginClient init failed! Please check your option");
            } else {
                lineLogin = new LineLogin(controller, lineChannelId);
            }
        }
    }

    /**
     * 授权
     */
    private void loginWith(LoginProvider provider, final int sourceType) {
        // A null provider returns before the loading status is shown, so there is nothing to hide
        // on this path.
        if (provider == null) {
            ToastUtils.show(this.controller.getContext(),
                    ResourceUtils.getStringId(this.controller.getContext(), "bdp_login_init_error"));
            PublishLogger.logErrorWithTag("LoginSelectVc",
                    "ThirdLogin Client init failed! Please check your option");

            return;
        }

        controller.loadStatusShow(ResourceUtils.getStringId(controller.getContext(),
                "bdp_dialog_loading_login"));

        // On success the loading status stays visible; loginCallback hides it once the account
        // task answers. Cancel and error hide it here and report -1002 or -1001 with a localized
        // message.
        provider.login(new LoginListener() {
            @Override
            public void onSuccess(LoginProvider.LoginType type, AccountInfo accountInfo) {
                String paramsData;
                if (type == LoginProvider.LoginType.FACEBOOK) {
                    // The JSON is built by string concatenation with the keys TPUserId and
                    // TPToken. The three branches differ only in the channel name passed to
                    // startAccountLogin.
                    paramsData = "{\"TPUserId\":\"" + accountInfo.getUserId() + "\",\""
                            + "TPToken\":\"" + accountInfo.getToken() + "\"}";
                    AccountTasks.startAccountLogin(controller.getContext(), "facebook", paramsData, sourceType, loginCallback);
                } else if (type == LoginProvider.LoginType.GOOGLE) {
                    paramsData = "{\"TPUserId\":\"" + accountInfo.getUserId() + "\",\""
                            + "TPToken\":\"" + accountInfo.getToken() + "\"}";
                    AccountTasks.startAccountLogin(controller.getContext(), "google", paramsData, sourceType, loginCallback);
                } else if (type == LoginProvider.LoginType.LINE) {
                    paramsData = "{\"TPUserId\":\"" + accountInfo.getUserId() + "\",\""
                            + "TPToken\":\"" + accountInfo.getToken() + "\"}";
                    AccountTasks.startAccountLogin(controller.getContext(), "line", paramsData, sourceType, loginCallback);
                }
            }

            @Override
            public void onCancel(LoginProvider.LoginType type, String message) {
                controller.loadStatusHide();

                controller.setFinishActivityCallbackResult(-1002,
                        controller.getContext().getString(ResourceUtils.getStringId(controller.getContext(),
                                "bdp_passport_login_cancel")), null);
            }

            @Override
            public void onError(LoginProvider.LoginType type, String message) {
                controller.loadStatusHide();

                controller.setFinishActivityCallbackResult(-1001,
                        controller.getContext().getString(ResourceUtils.getStringId(controller.getContext(),
                                "bdp_passport_login_failed")), null);
            }
        });
    }

    /**
     * 将id转为第三方登陆方式
     */
    private LoginProvider.LoginType parseLoginType( String loginId) {
        try {
            switch (loginId) {
                case "5":
                    return LoginProvider.LoginType.LINE;
                case "3":
                    return LoginProvider.LoginType.FACEBOOK;
                default:
                    return LoginProvider.LoginType.GOOGLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return LoginProvider.LoginType.GOOGLE;
        }


    }

    /**
     * 访客登录
     */
    private void loginAsVisitor() {

        if (Constant.sdkMode == BDGameSDKSetting.SDKMode.WEAK_LINE) {

            AccountLoginManager.createGuestUser(getContext());

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFinishActivityCallbackResult(0,
                            getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_login")),
                            null);
                }
            }, 600);
            return;
        }

        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));

        AccountTasks.startVisitorLogin(getContext(), new ResultCallback<Object>() {
            @Override
            public void onCallback(int code, String response, Object status) {
                // The loading status is hidden before the result is checked, so it closes on both
                // success and failure.
                loadStatusHide();

                Context context = getContext();
                if (code == 0) {
                    setFinishActivityCallbackResult(0,
                            context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                            null);
                } else {
                    // Any non-zero code shows the server's response text as a toast.
                    ToastUtils.show(getContext(), response);
                }


            }
        });
    }

    /**
     * Handles the server answer for a third-party login; the loading status is hidden first in
     * every case. Code 0 reports success, 95 shows the forbidden-account dialog, 80031 may open a
     * swipe captcha, and every other code, 80001 included, shows the response as a toast.
     */
    private ResultCallback loginCallback = new ResultCallback<Object>() {
        @Override
        public void onCallback(int code, String response, Object status) {
            controller.loadStatusHide();
            if (code == 0) {
                controller.setFinishActivityCallbackResult(0,
                        controller.getContext().getString(ResourceUtils.getStringId(controller.getContext(),
                                "bdp_passport_login")), null);
            } else {
                if (code == 80001) {
                    ToastUtils.show(controller.getContext(),response);
                } else if (code == 95) {
                    // The confirm callback is empty, so closing this dialog triggers no further
                    // step.
                    AccountForbiddenDialog.show(controller.getActivity(), response, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }else if (code == 80031) {
                    // For 80031 the response is shown as a toast even when no captcha dialog
                    // follows.
                    ToastUtils.show(controller.getContext(),response);
                    if (status instanceof JSONObject) {
                        try {
                            SwipeCaptchaDialog riskControlDialog = new SwipeCaptchaDialog(getActivity());
                            // riskLevel must be a numeric string. A missing or non-numeric value
                            // makes parseInt throw, the catch logs it, and no dialog is shown.
                            int riskLevel = Integer.parseInt(JsonUtils.optString((JSONObject) status,"riskLevel"));
                            riskControlDialog.riskImageUrl = JsonUtils.optString((JSONObject) status,"riskVerifyimg");

                            riskControlDialog.listener = captchaListener;
                            // The captcha is shown only when both conditions hold. Example: status
                            // {"riskLevel":"2"} with a non-null riskVerifyimg shows it; riskLevel
                            // "1" does not.
                            if (riskControlDialog.riskImageUrl != null && riskLevel == 2) {
                                riskControlDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    ToastUtils.show(controller.getContext(),response);
                }
            }
        }
    };

    /**
     * Both outcomes repeat the full third-party authorization through loginWith, with source type
     * 1 or 2 telling the account task how the captcha ended.
     */
    private SwipeCaptchaDialog.OnVerifyListener captchaListener = new SwipeCaptchaDialog.OnVerifyListener() {

        @Override
        public void onCaptchaSuccess() {
            // 请求成功 调用登录接口登录
            loginWith(selectedProvider, 1);
        }

        @Override
        public void onCaptchaFailed() {
            loginWith(selectedProvider, 2);
        }
    };

    /**
     * 展示隐私协议或服务条款界面
     */
    private void showPrivacyDialog(int privacyType) {
        // The dialog is shown before its window content is set, so the inflated layout replaces
        // the content that show() installs.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {

            final View contentView = LayoutInflater.from(getActivity()).inflate(
                    ResourceUtils.getLayoutId(getActivity(), "bdp_view_privacy_agree"), null);
            window.setContentView(contentView);

            ImageView closeView = (ImageView) contentView.findViewById(ResourceUtils.getViewId(getActivity(), "dialog_close"));
            // The close icon cancels the dialog; no other button is provided.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }

            });

            WebView webView = (WebView)contentView.findViewById(ResourceUtils.getViewId(getActivity(), "webview"));
            // This starting value is always replaced below: type 1 loads the privacy page and any
            // other type loads the service page.
            String url = "file:///android_asset/bd_privacy.html";
            if (privacyType == 1) {
                url = "file:///android_asset/bd_privacy.html";
            } else {
                url = "file:///android_asset/bd_service.html";
            }

            webView.loadUrl(url);
            // Loads the bundled asset page at 100 percent initial scale and turns off the
            // overscroll effect.
            webView.setInitialScale(100);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

    }
}
