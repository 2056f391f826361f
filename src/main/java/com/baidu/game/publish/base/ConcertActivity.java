/*
 * Short-lived activity that runs one platform flow, chosen by the int extra intent_key_action, and
 * returns the outcome to whoever started it for a result. Each flow calls a PlatformService method
 * with a ResultCallback, and every callback path ends in finishWithResult. That method puts the
 * code, message and optional Parcelable extra into the result intent and closes the page. Login,
 * local login and account switch may chain an authenticateWithCheck step, and pay may run
 * authenticateWithMoney first. onResume and onPause keep a resumed flag that a background watchdog
 * samples.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.order.CashOrderRecovery;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareMediaBase.BDPlatform;
import com.baidu.game.publish.base.share.ShareMediaBase.ShareType;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.io.File;

public class ConcertActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra reads as 0, so an intent without an action runs login.
		int action = getIntent().getIntExtra("intent_key_action", 0);
		PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity action:" + action);
		switch (action) {
		case 0:
			login();
			break;
		case 1:
			changeAccount();
			break;
		case 2:
			pay();
			break;
		case 4:
			loginLocal();
			break;

		case 5:
			bindPhone();
			break;
		case 6:
			share();
			break;
			
		case 7:// 查询是否有没有发货的谷歌订单
			checkGooglePay();
			break;

		case 8:
			guestUpgrade();
			break;

		case 9:
			authenticatePrivate();
			break;
		// Action 3 and unknown values start no flow, so the page gets a result only from the
		// watchdog's -1001, and only if it stays in front.
		default:
			break;
		}
	}
	
	/**
	 * Written on the main thread in onResume and onPause, and read from the watchdog thread.
	 */
	private boolean resumed = false;
	/** The not-allow-pay dialog; while it shows, the page waits for the player, not for a result. */
	private Dialog notAllowPayDialog;
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	};
	
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		
		// reports an error when the page stays in front for about three seconds without a result
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// The flag is sampled only at 2, 2.5 and 3 seconds; one false sample ends the
					// thread with the "run normal!" log and no result.
					Thread.sleep(2000);
					if(resumed){
						Thread.sleep(500);
						if(resumed){
							Thread.sleep(500);
							if(resumed){
								PublishLogger.logWarnWithTag("ConcertActivity", "no response!!!");
								// Toast and finish need the main thread, so the report is posted
								// to the main looper, and the checks below run there after the
								// three-second wait.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									
									@Override
									public void run() {
										// A page that already has its result, or that shows the
										// not-allow-pay dialog, is not stuck.
										if (isFinishing() || (notAllowPayDialog != null && notAllowPayDialog.isShowing())) {
											return;
										}
										Toast.makeText(ConcertActivity.this, "未知错误，页面无响应", Toast.LENGTH_LONG).show();
										// Code -1001, with no message and no extra data.
										finishWithResult(-1001,null,null);
									}
								});
								return;
							}
						}
					}
					PublishLogger.logWarnWithTag("ConcertActivity", "run normal!");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	};
	
	
	private void bindPhone(){
		// Read from the starter's extra and passed on as read, so a missing extra reaches
		// startBindPhone as null.
		LoginUser user = (LoginUser)getIntent().getParcelableExtra("bundle_key_user");
		
		PlatformService.getInstance().startBindPhone(this, user, new ResultCallback<Void>() {

			@Override
			public void onCallback(int resultCode, String message, Void apiResult) {
				PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity bindPhone callback" + resultCode + message);
				finishWithResult(resultCode, message, null);
			}
		});
	}
	
	private void changeAccount() {
		PlatformService.getInstance().changeAccount(this, new ResultCallback<Void>() {

			@Override
			public void onCallback(final int switchCode, final String switchMessage, Void apiResult) {
				PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity changeAccount callback"
						+ switchCode + switchMessage);
				
				// Authentication runs only when Constant.isLoginCheckAuthenticate() is true and
				// the switch returned 0; otherwise the switch's own code and message go back
				// unchanged.
				if(Constant.isLoginCheckAuthenticate() && switchCode == 0){
					PlatformService.getInstance().authenticateWithCheck(ConcertActivity.this, true, new ResultCallback<Void>() {

						@Override
						public void onCallback(int resultCode, String message, Void apiResult) {
							PublishLogger.logDebugWithTag("BDGameSDKLog", "ConcertActivity login callbackauthenticatePrivate" + resultCode + message);
							if(resultCode == 0){
								// A passed check returns the switch's code and message, not the
								// check's.
								finishWithResult(switchCode, switchMessage, null);
							}else{
								// A failed check calls AccountTasks.removeUser, then returns -1001
								// with the check's message, or -1002 with a local failure string
								// when that message is empty.
								if(!TextUtils.isEmpty(message)){
									AccountTasks.removeUser(ConcertActivity.this);
									finishWithResult(-1001, message, null);
								}else{
									AccountTasks.removeUser(ConcertActivity.this);
									finishWithResult(-1002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
								}
							}
						}
						
					});
				}else{
					finishWithResult(switchCode, switchMessage, null);
				}
			}
		});
	}
	
	private void checkGooglePay(){
		PlatformService.getInstance().onPayOrderInfo(this, new ResultCallback<PayOrderInfo>() {
			
			@Override
			public void onCallback(int resultCode, String message, PayOrderInfo apiResult) {
				PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity checkGooglePay callback" + resultCode + message);
				// The PayOrderInfo from the callback is dropped; only the code and message go
				// back.
				finishWithResult(resultCode, message, null);
			}
		});
	}
	
	private void guestUpgrade() {
		// Defaults to 1 when the starter sets no UPGRADE_TYPE.
		int upgradeType = getIntent().getIntExtra("UPGRADE_TYPE", 1);
		PlatformService.getInstance().upgradeGuest(this, new ResultCallback<Void>() {

			@Override
			public void onCallback(int resultCode, String message, Void apiResult) {
				PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity guestUpgrade callback" + resultCode + message);
				finishWithResult(resultCode, message, null);
			}
		}, upgradeType);
	}

	private void login() {
		PlatformService.getInstance().login(this,
				new ResultCallback<Void>() {
					@Override
					public void onCallback(final int loginCode, final String loginMessage, Void apiResult) {
						PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity login callback"
								+ loginCode + loginMessage);
						
						// Same gate as changeAccount: the check runs only when it is enabled and
						// login returned 0.
						if(Constant.isLoginCheckAuthenticate() && loginCode == 0){
							PlatformService.getInstance().authenticateWithCheck(ConcertActivity.this, true, new ResultCallback<Void>() {

								@Override
								public void onCallback(int resultCode, String message, Void apiResult) {
									PublishLogger.logDebugWithTag("BDGameSDKLog", "ConcertActivity login callback " + "authenticatePrivate " + resultCode + message);
									if(resultCode == 0){
										// Login and local login, unlike the account switch, call
										// checkPendingOrder after a passed check and before
										// finishing.
										CashOrderRecovery.getInstance().checkPendingOrder(ConcertActivity.this);
										finishWithResult(loginCode, loginMessage, null);
									}else{
										// Failures map as in changeAccount: -1001 with the
										// message, or -1002 with the local string when the message
										// is empty.
										if(!TextUtils.isEmpty(message)){
											AccountTasks.removeUser(ConcertActivity.this);
											finishWithResult(-1001, message, null);
										}else{
											AccountTasks.removeUser(ConcertActivity.this);
											finishWithResult(-1002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
										}
									}
								}
								
							});
						}else{
							finishWithResult(loginCode, loginMessage, null);
						}
					}
				});
	}
	
	private void loginLocal(){
		PlatformService.getInstance().loginLocal(this, new ResultCallback<Void>() {
			
			@Override
			public void onCallback(final int loginCode, final String loginMessage, Void apiResult) {
				PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity loginLocal callback " + loginCode + loginMessage);
				
				// Follows login step for step; only the first PlatformService call differs.
				if(Constant.isLoginCheckAuthenticate() && loginCode == 0){
					PlatformService.getInstance().authenticateWithCheck(ConcertActivity.this, true, new ResultCallback<Void>() {

						@Override
						public void onCallback(int resultCode, String message, Void apiResult) {
							PublishLogger.logDebugWithTag("BDGameSDKLog", "ConcertActivity login callbackauthenticatePrivate" + resultCode + message);
							if(resultCode == 0){
								CashOrderRecovery.getInstance().checkPendingOrder(ConcertActivity.this);
								finishWithResult(loginCode, loginMessage, null);
							}else{
								if(!TextUtils.isEmpty(message)){
									AccountTasks.removeUser(ConcertActivity.this);
									finishWithResult(-1001, message, null);
								}else{
									AccountTasks.removeUser(ConcertActivity.this);
									finishWithResult(-1002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
								}
							}
						}
						
					});
				}else{
					finishWithResult(loginCode, loginMessage, null);
				}
			}
		});
	}
	
	private void pay() {
		// Read from the starter's extra; the price in cents is cast to int before it is handed to
		// authenticateWithMoney.
		final PayOrderInfo orderInfo = (PayOrderInfo) getIntent()
				.getParcelableExtra("intent_key_pay_order_info");

		final String debugUrl = getIntent().getStringExtra("intent_key_pay_debug_url");
		
		
		// With pay-time authentication on, startPay runs only after the check returns 0; code 2
		// shows the not-allow-pay dialog, and any other code ends with -3002.
		if(Constant.isPayCheckAuthenticate()){
			PlatformService.getInstance().authenticateWithMoney(this, (int) orderInfo.getTotalPriceCent(), new ResultCallback<Void>() {
	
				@Override
				public void onCallback(final int resultCode, final String message, Void apiResult) {
					PublishLogger.logDebugWithTag("BDGameSDKLog", "ConcertActivity authenticatePrivate callback" + resultCode + message);
					
						if(resultCode == 0){
							PlatformService.getInstance().startPay(ConcertActivity.this, orderInfo, debugUrl, new ResultCallback<PayOrderInfo>() {
								@Override
								public void onCallback(int resultCode, String message, PayOrderInfo data) {
									// Pay is the only flow that returns extra data: the
									// PayOrderInfo from startPay.
									finishWithResult(resultCode, message, data);		
								}
							});
						}else if(resultCode == 2){

							final Dialog dialog = new Dialog(ConcertActivity.this, ResourceUtils.getStyleId(ConcertActivity.this, "bdp_dialog_style"));
							notAllowPayDialog = dialog;
							// Touches outside do not close the dialog; the close and OK buttons
							// share one listener that ends the page.
							dialog.setCanceledOnTouchOutside(false);
							dialog.setContentView(ResourceUtils.getLayoutId(ConcertActivity.this, "bdp_dialog_notallow_pay"));
							// The message is split on '#': "A#B" gives title A and content B,
							// while a message that does not split into exactly two parts leaves
							// the layout's own texts.
							String[] contents = message.split("#");
							if(contents != null && contents.length == 2){
								TextView title = ((TextView)dialog.findViewById(ResourceUtils.getViewId(ConcertActivity.this, "title")));
								title.setText(contents[0]);
								TextView content = ((TextView)dialog.findViewById(ResourceUtils.getViewId(ConcertActivity.this, "content")));
								content.setText(contents[1]);
							}
							ImageView close = (ImageView)dialog.findViewById(ResourceUtils.getViewId(ConcertActivity.this, "bd_close"));
							View ok = dialog.findViewById(ResourceUtils.getViewId(ConcertActivity.this, "bd_ok"));
							View.OnClickListener l = new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The result is -3002 with the under-age string, whatever text
									// the dialog showed.
									finishWithResult(-3002, getResources().getString(ResourceUtils.getStringId(ConcertActivity.this, "bdp_realname_auth_under_age")), null);
								}
							};
							close.setOnClickListener(l);
							ok.setOnClickListener(l);
							
							dialog.show();
							
						}else{
							// Any code other than 0 or 2 ends with -3002 and the returned message,
							// or with the local failure string when the message is empty.
							if(!TextUtils.isEmpty(message)){
								finishWithResult(-3002, message, null);
							}else{
								finishWithResult(-3002, ResourceUtils.getStringByName(ConcertActivity.this, "bdp_account_authenticate_failed"), null);
							}
						}
					
				}
			});
		}else{
			// Without pay-time authentication, the order goes straight to startPay.
			PlatformService.getInstance().startPay(this, orderInfo, debugUrl, new ResultCallback<PayOrderInfo>() {
				@Override
				public void onCallback(int resultCode, String message, PayOrderInfo data) {
					finishWithResult(resultCode, message, data);		
				}
			});
		}
	}

	private void share(){
		BDPlatform sharePlatform = (BDPlatform)getIntent().getSerializableExtra("sharePlatform");
		ShareType shareType = (ShareType)getIntent().getSerializableExtra("shareType");
		// Photo shares read a File from shareIMG; any other type, including a missing one, reads
		// the shareURL string.
		Object shareContent = ShareType.Photo == shareType
				? (File)getIntent().getSerializableExtra("shareIMG") : getIntent().getStringExtra("shareURL");
		PlatformService.getInstance().share(sharePlatform, ConcertActivity.this, shareContent, new ResultCallback<Void>() {
			
			@Override
			public void onCallback(int resultCode, String message, Void apiResult) {
				PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity share callback" + resultCode + message);
				finishWithResult(resultCode, message, null);
			}
		});
	}
	
	/**
	 * Every flow ends here; the activity result is always RESULT_OK, so success or failure shows
	 * only in intent_key_callback_result_code.
	 */
	private void finishWithResult(int resultCode, String message, Parcelable extraData){
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", resultCode);
		intent.putExtra("intent_key_callback_result_desc", message);
		intent.putExtra("intent_key_callback_extradata", extraData);
		
		PublishLogger.logNoticeWithTag("Changer", "ConcertActivity  :" + resultCode + message);
		
		setResult(Activity.RESULT_OK, intent);
		
		// After finish, isFinishing returns true, which makes the watchdog skip its report.
		finish();
	}
	
	public void authenticatePrivate() {
		PlatformService.getInstance().authenticateWithCheck(ConcertActivity.this, true, new ResultCallback<Void>() {

			@Override
			public void onCallback(int resultCode, String message, Void apiResult) {
				PublishLogger.logDebugWithTag("BDGameSDKLog", "ConcertActivity authenticatePrivate callback" + resultCode + message);
				// The check's code is remapped: 0 becomes -5001 and any other code becomes -5002,
				// with the message passed through.
				if(resultCode == 0){
					finishWithResult(-5001, message, null);
				}else{
					finishWithResult(-5002, message, null);
				}
			}
			
		});
	}
	
}
