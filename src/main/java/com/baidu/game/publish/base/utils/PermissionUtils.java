/*
 * Checks and requests runtime permissions, storage access and the package-install permission.
 * requestRuntimePermissions stores its listener in a static field and asks only for permissions
 * not yet granted. The activity must forward its permission results to onRequestPermissionsResult,
 * which splits them into granted and denied and calls that stored listener. On Android 8.0 and
 * later, a missing install permission brings up a dialog that can open the system's
 * unknown-sources page for this app. checkApkInstallPermission skips that prompt on its very first
 * call, which it records in preferences.
 */
package com.baidu.game.publish.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.game.publish.base.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/**
	 * Holds the listener from the latest requestRuntimePermissions call. A newer request replaces
	 * it, so results are always delivered to whichever listener was stored last.
	 */
	private static PermissionListener mListener;

	public static boolean checkApkInstallPermission(Activity activity) {
		PublishPreferences preferences = PublishPreferences.getInstance(activity);

		// Reads false until the first call stores true. The first call therefore returns true with
		// no check, and every later call checks.
		boolean notFirstInstall = preferences.getBoolean("bdp_not_first_install");
		if (notFirstInstall) {
			return getApkInstallPermission(activity);
		} else {

			preferences.putBoolean("bdp_not_first_install", true);
			return true;
		}
	}


	public static boolean checkWritePermission(Activity activity) {

		String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Below API 23 permissions are granted at install time, so the method returns true without
		// asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// 检查该权限是否已经获取
			return requestRuntimePermissions(activity, permissions, new PermissionUtils.PermissionListener() {

				@Override
				public void granted() {

				}

				@Override
				public void denied(List<String> deniedPermissions) {
					Toast.makeText(activity, "获取权限失败\n请在系统设置为应用添加权限", Toast.LENGTH_LONG).show();
				}
			});
		}

		return true;
	}


	public static boolean getApkInstallPermission(Context context) {

		// 跳转至弹窗
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!hasInstallPermission(context)) {
				final ConfirmDialog dialog = new ConfirmDialog(context);
				dialog.setContent(context.getString(ResourceUtils.getStringId(context,
						"bdp_account_need_setup_install_permission")));

				// setCancelButton gets the label and action that open the settings page, while
				// setConfirmButton gets the cancel label, which only dismisses the dialog.
				dialog.setCancelButton(context.getString(ResourceUtils.getStringId(context,
						"bdp_account_need_setup_install_permission_comfirm")), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startInstallPermissionSettingActivity(v.getContext());
					}
				});
				dialog.setConfirmButton(context.getString(ResourceUtils.getStringId(context, "bdp_cancel")), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
				// false means the permission was missing and the dialog is now showing; the user's
				// later choice is not reported back.
				return false;
			}
		}
		return true;
	}


	public static boolean hasInstallPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (context == null) {
				return false;
			}
			// canRequestPackageInstalls exists from API 26, hence the version guard; older
			// versions report true.
			return context.getPackageManager().canRequestPackageInstalls();
		}
		return true;
	}


	public static void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
		// An empty result array calls neither listener method.
		if (grantResult.length > 0) {

			// 存储被拒绝的权限
			List<String> deniedPermissions = new ArrayList<>();
			for (int i = 0; i < grantResult.length; i++) {
				int result = grantResult[i];
				if (result != PackageManager.PERMISSION_GRANTED) {
					// Permissions and results are paired by index. For example, results [GRANTED,
					// DENIED] for [READ, WRITE] give the denied list [WRITE].
					deniedPermissions.add(permission[i]);
				}
			}
			if (!deniedPermissions.isEmpty()) {
				mListener.denied(deniedPermissions);
			} else {
				mListener.granted();
			}
		}
	}

	public static void startInstallPermissionSettingActivity(Context context) {
		if (context == null) {
			return;
		}
		// The package: URI opens the settings page for this app itself rather than the general
		// list.
		Uri packageURI = Uri.parse("package:" + context.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		context.startActivity(intent);
	}


	public static boolean requestRuntimePermissions(Activity activity, String[] permissions, PermissionListener listener) {
		mListener = listener;

		// 存储被拒绝的权限
		List<String> deniedPermissions = new ArrayList<>();

		for (String permission : permissions) {
			int result = ContextCompat.checkSelfPermission(activity, permission);

			// 如果权限尚未获取
			if (result != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}

		// 如果被拒绝的权限不为空
		if (!deniedPermissions.isEmpty()) {
			// Every request uses the same request code, 1, and the answer arrives asynchronously
			// through onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
			return false;
		} else {
			// 所有权限都同意了
			mListener.granted();
			return true;
		}
	}

	public interface PermissionListener {

		void granted();

		void denied(List<String> deniedPermissions);
	}
}
