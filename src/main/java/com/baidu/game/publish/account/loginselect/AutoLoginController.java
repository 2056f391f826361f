/*
 * Drives the automatic-login screen: it shows which account type is being restored, animates
 * loading dots, and after a 3-second pause either logs in or hands over to the login-selection
 * screen. The shared finished flag links the delayed login runnable, the dots thread and the
 * change-account button, so whichever acts first stops the others. handleLogin sends a token login
 * for an AccountEntry, while isAutoLoginAvailable restores a saved LoginUser locally.
 * handleLogin's results pass through AutoLoginCallback to a success finish, a forbidden-account
 * dialog, or startLogin.
 */
package com.baidu.game.publish.account.loginselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.account.AccountLoginManager;
import com.baidu.game.publish.base.account.AccountForbiddenDialog;
import com.baidu.game.publish.base.account.ConfirmCallback;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.accountview.BaseLoginAutoViewController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

/**
 * 自动登录界面
 */
public class AutoLoginController extends BaseLoginAutoViewController {

  // 自动登录布局
  private LinearLayout accountLayout;
  private TextView loginTypeText;
  private TextView loadingText;
  private TextView dotsText;
  private View changeAccountButton;
  private View bodyView;

  /**
   * Reset to false when a login is scheduled, and set true when the delayed login starts or the
   * user switches account, which stops both the pending login and the dots.
   */
  boolean finished = false;

  public AutoLoginController(ControllerManager viewControllerManager) {
    super(viewControllerManager);
  }

  /**
   * A background thread cycles "", ".", "..", "..." every 200 ms for at most 100 steps (about 20
   * seconds). Each text is posted to the main thread because views may only be changed there.
   */
  private void startDotsAnimation() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String[] dotList = { "", ".", "..", "..." };
          for (int i = 0; i < 100 && !finished; i++) {
            final String dot = dotList[i % dotList.length];
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override public void run() {
                dotsText.setText(dot);
              }
            });
            Thread.sleep(200);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Opens the login-selection screen without keeping this screen on the back stack, but only when
   * the guest-support setting is non-empty; otherwise nothing happens.
   */
  private void showAccountLogin() {
    String supportGuest = PublishConfig.getInstance().getSupportGuest();
    if (!TextUtils.isEmpty(supportGuest)) {
      LoginSelectViewController accountLoginController =
          new LoginSelectViewController(getViewControllerManager(), supportGuest);
      this.showNextWithoutStackFromController(accountLoginController, null);
    }
  }

  /**
   * Offers two exits: the confirm button returns to the login-selection screen, and the cancel
   * button opens the support link in a viewer app and then does the same.
   */
  public void showForbiddenDialog(Context context, String content) {
    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
    confirmDialog.setContent(ResourceUtils.getStringFormatted(context, "bdp_account_forbidden",
        content));
    confirmDialog.setConfirmButton(ResourceUtils.getStringByName(context,
        "bdp_account_forbidden_cancle"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmDialog.dismiss();
        showAccountLogin();
      }
    });
    confirmDialog.setCancelButton(ResourceUtils.getStringByName(context,
        "bdp_account_forbidden_connect"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://support.example/contact");
        intent.setData(uri);
        context.startActivity(intent);
        showAccountLogin();
        confirmDialog.dismiss();
      }
    });
    confirmDialog.show();
  }


  /**
   * 处理自动登录
   */
  @Override
  public void handleLogin(final AccountEntry entry) {
    // Maps the login status: 0 records a stat event and finishes with success, 95 and 80030 show
    // the two forbidden-account dialogs, and anything else falls back to startLogin with the
    // server message or a default toast.
    AutoLoginCallback callback = new AutoLoginCallback() {
      @Override
      protected void onResult(int status, String msg, Object objData) {
        //login success. open game
        if (status == 0) {
          StatManager.getInstance(getActivity()).recordEvent("bd_sdk_auto_login_start");
          setFinishActivityCallbackResult(status, msg, null);

        } else if (status == 95) {
          AccountForbiddenDialog.show(getActivity(), msg, new ConfirmCallback() {
            @Override public void onConfirm() {
              showAccountLogin();
            }
          });
        } else if (status == 80030) {
          // 账号被封禁
          showForbiddenDialog(getActivity(), entry.getName());
        } else {
          startLogin();
          if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_account_autologin_fail"));
          } else {
            ToastUtils.show(getContext(), msg);
          }
        }
      }
    };

    // Resets the views to the visible "logging in" state before the label is filled in.
    cancelTask();

    int labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
    // The token's extra names the provider. A null extra keeps the phone label, and a guest entry
    // overrides whatever was chosen.
    String accountType = entry.getToken().getExtra();
    if (accountType != null) {
      switch (accountType) {
        case "facebook":
          labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_facebook");
          break;
        case "line":
          labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_line");
          break;
        case "google":
          labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_google");
          break;
        default:
          labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
      }
    }
    // 游客ID
    if (entry.isGuest()) {
      labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
    }

    // Skips setText when the lookup returned 0.
    if (labelId != 0) {
      loginTypeText.setText(labelId);
    }
    finished = false;
    // Waits 3 seconds before logging in so the user can press change account; the finished check
    // lets that button cancel the pending login.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (finished) {
          return;
        }
        finished = true;
        // Guests log in with the stored guest token, and other accounts retry the saved token with
        // the login name.
        if (entry.isGuest()) {
          loginTask = AccountTasks.startGuestLogin(getContext(), null, entry.getToken(),
              new ResultCallback<Object>() {
                @Override
                public void onCallback(int status, String msg, Object objData) {
                  callback.deliver(status, msg, objData);
                }
              });
        } else {
          // 尝试使用自动登录的token去登录, 如果失败再采用输入账号密码登录
          loginTask = AccountTasks.startAutoLogin(getContext(),
              entry.getLoginName(),
              entry.getToken(), new ResultCallback<Object>() {
                @Override
                public void onCallback(int status, String msg, Object objData) {
                  callback.deliver(status, msg, objData);
                }
              });
        }
      }
    }, 3000);
    changeAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stores "0" as the guest-support value before showAccountLogin reads it, and marks
        // finished so the delayed login and the dots stop.
        PublishConfig.getInstance().setSupportGuest("0");

        showAccountLogin();
        finished = true;
      }
    });
    startDotsAnimation();
  }

  @Override
  public boolean isAutoLoginAvailable() {
    // Returns false when nothing is saved, letting the caller use another login path.
    final LoginUser loginUser = LoginUser.load(getActivity());
    if (loginUser == null) {
      return false;
    }
    // Unlike handleLogin, no login request is made: after 3 seconds the saved user is registered
    // with ProtocolContext and the screen finishes with status 0, unless finished was set first.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override public void run() {
        if (finished) {
          return;
        }
        finished = true;
        ProtocolContext.getInstance().onLogin(getActivity(), loginUser);
        setFinishActivityCallbackResult(0, "", null);
      }
    }, 3000);
    cancelTask();
    int labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
    String accountType = loginUser.getToken().getExtra();
    switch (accountType) {
      case "facebook":
        labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_facebook");
        break;
      case "line":
        labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_line");
        break;
      case "google":
        labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_google");
        break;
      default:
        labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
    }

    if (loginUser.isGuest()) {
      labelId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
    }
    if (labelId != 0) {
      loginTypeText.setText(labelId);
    }
    finished = false;
    // In local-login mode the user cannot switch account, so the button is hidden and no dots run.
    if (!localLogin) {
      changeAccountButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 点击 换个账号
          PublishConfig.getInstance().setSupportGuest("0");
          showAccountLogin();
          finished = true;
        }
      });
      startDotsAnimation();
    } else {
      changeAccountButton.setVisibility(View.GONE);
    }
    return true;
  }

  /**
   * 调用下一步的登录类型的解析, 不需要关心涉及到控制器如何选择显示的
   */
  @Override
  public void startLogin() {
    // Local login creates a guest user and finishes with success after 600 ms; otherwise the
    // selection screen is shown.
    if (localLogin) {
      AccountLoginManager.createGuestUser(getContext());

      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {

          setFinishActivityCallbackResult(0, getContext().getString(ResourceUtils.getStringId(getContext(),
              "bdp_passport_login")), null);
        }
      }, 600);
    } else {
      showAccountLogin();
    }
  }

  @Override
  public void stopLogin() {
    // Shows the "now loading" state with the account row hidden but still taking space, and with
    // no change-account button.
    bodyView.setVisibility(View.VISIBLE);
    changeAccountButton.setVisibility(View.GONE);
    accountLayout.setVisibility(View.INVISIBLE);
    loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_loading"));
  }

  public void cancelTask() {
    bodyView.setVisibility(View.VISIBLE);
    changeAccountButton.setVisibility(View.VISIBLE);
    accountLayout.setVisibility(View.VISIBLE);
    loadingText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));
  }

  @Override
  protected View onCreateView(Activity activity) {
    LayoutInflater layoutInflater = LayoutInflater.from(activity);
    // Views are looked up by resource name, so the layout must define these ids.
    View contentView = layoutInflater.inflate(ResourceUtils.getLayoutId(activity,
        "bdp_view_controller_account_login_auto"), null);

    accountLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId(activity,"lin_account"));
    loginTypeText =
        (TextView) contentView.findViewById(ResourceUtils.getViewId(activity, "txt_login_type"));
    loadingText = (TextView) contentView.findViewById(ResourceUtils.getViewId(activity,"txt_now_logining"));
    dotsText = (TextView) contentView.findViewById(ResourceUtils.getViewId(getActivity(), "txt_now_logining_point"));
    changeAccountButton = contentView.findViewById(ResourceUtils.getViewId(activity,
        "btn_change_account"));
    bodyView = contentView.findViewById(ResourceUtils.getViewId(activity, "auto_login_body"));

    return contentView;

  }

  @Override
  protected void onInitView(Activity activity, View contentView) {

  }

/**
 * 快速自动登录回调, 防止过快
 */
private abstract class AutoLoginCallback {
  /**
   * Captured when the callback object is created, so time that passes before the login starts,
   * such as handleLogin's 3-second delay, counts toward the minimum.
   */
  private long startTime = SystemClock.elapsedRealtime();

  public void deliver(final int status, final String msg, final Object objData) {
    // Holds delivery until at least 1000 ms after creation. A result at 300 ms gives an interval
    // of 700 and is posted 700 ms later; a result at 1500 ms gives -500 and runs at once.
    long interval = 1000 - (SystemClock.elapsedRealtime() - startTime);

    if (interval > 0) {
      // new Handler() binds to the calling thread's Looper, so deliver must run on a thread that
      // has one.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          onResult(status, msg, objData);
        }
      }, interval);
    } else {
      onResult(status, msg, objData);
    }
  }

  protected abstract void onResult(int status, String msg, Object objData);
}
}
