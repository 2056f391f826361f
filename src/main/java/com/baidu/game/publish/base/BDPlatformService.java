/*
 * Background service that sends one online-time heartbeat for each intent carrying the tick
 * action, then stops itself. onStartCommand accepts only that action; any other action or a null
 * intent stops the service. sendHeartbeat first calls HeartbeatAlarm.scheduleTick, then quits
 * without sending when the app is not in the foreground, there is no session, or the network is
 * down. Otherwise it sends an OnlineTimeRequest built with the current access token.
 */
package com.baidu.game.publish.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.HeartbeatAlarm;
import com.baidu.game.publish.base.protocol.heartbeat.OnlineTimeRequest;

/**
 * 用作心跳分发服务的服务类
 */
public final class BDPlatformService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.baidu.platformsdk.BDPlatformService.tick".equals(intent.getAction())) {
			sendHeartbeat();
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendHeartbeat() {
		try {
			// Runs before any check, so it happens even on ticks that send nothing.
			HeartbeatAlarm.scheduleTick(BDPlatformService.this);
			if (!HeartbeatAlarm.isAppInForeground(BDPlatformService.this)) {
				PublishLogger.logWarnWithTag(BDPlatformService.class.getSimpleName(), "application background, quit");
				stopSelf();
				return;
			}
			
			if (ProtocolContext.getInstance().getSession() == null) {
				stopSelf();
				return;
			}
			
			if (!NetworkUtils.isNetworkConnected(this)) {
				stopSelf();
				return;
			}
			
			OnlineTimeRequest request = OnlineTimeRequest.create(BDPlatformService.this, AccountManager.getInstance().getAccessToken());
			PublishLogger.logNoticeWithTag("BDGameSDKLog", "发送心跳");
			RequestExecutor.createInstance().execute(request,
					MainThreadCallback.<Void> wrap(new ResultCallback<Void>() {

						@Override
						public void onCallback(int resultCode, String message, Void apiResult) {
							// The service stops whatever result code the request returns.
							stopSelf();
						}
				
					}));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
