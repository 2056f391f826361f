/*
 * Shows a one-button dialog telling the user the account is blocked. The server's info text is
 * split on '#' into phone, title and description, and a string resource fills any part that is
 * missing or empty. The confirm button dismisses the dialog first and then calls the callback if
 * one was given.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.view.View;

import com.baidu.game.publish.base.account.dialog.SureDialog;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.Arrays;

public class AccountForbiddenDialog {

	/**
	 * The constants' ordinals index the split info array, so reordering them would swap which part
	 * is read as phone, title or description.
	 */
	enum InfoField {
		tel, title, desc
	}

	public static void show(Context context, String info, final ConfirmCallback callback) {
		final SureDialog dialog = new SureDialog(context);

		dialog.setButton(context.getString(ResourceUtils.getStringId(context, "bdp_confirm_upper")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});

		// info 形如 "电话#标题#描述"，缺失的部分使用默认文案
		String[] infoArray = new String[3];
		if (info != null && !info.isEmpty()) {
			// copyOf pads or cuts the split result to exactly three slots. For example,
			// "123##Banned" gives ["123","","Banned"], so the empty title falls back to its
			// resource, and "123" gives ["123",null,null].
			infoArray = Arrays.copyOf(splitInfo(info), 3);
		}
		String phoneNumber = infoArray[InfoField.tel.ordinal()] != null && !infoArray[InfoField.tel.ordinal()].isEmpty() ? infoArray[InfoField.tel.ordinal()] : context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_phonenumber"));
		String title = infoArray[InfoField.title.ordinal()] != null && !infoArray[InfoField.title.ordinal()].isEmpty() ? infoArray[InfoField.title.ordinal()] : context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_title"));
		String desc = infoArray[InfoField.desc.ordinal()] != null && !infoArray[InfoField.desc.ordinal()].isEmpty() ? infoArray[InfoField.desc.ordinal()] : context.getString(ResourceUtils.getStringId(context, "bdp_dialog_accountforbidden_desc"));
		// The message shown is the description, then a space, then the phone number.
		StringBuilder sb = new StringBuilder(desc);
		sb.append(" ").append(phoneNumber);
		dialog.setTitle(title, 20.0F);
		dialog.setMessage(sb.toString());
		dialog.show();
	}

	private static String[] splitInfo(String info) {
		return info.split("#");
	}
}
