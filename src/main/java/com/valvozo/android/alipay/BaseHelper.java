package com.valvozo.android.alipay;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 显示提示对话框等工具方法
 */
public class BaseHelper {

	/**
	 * Shows an alert with a title, a text and an "确定" button; icon is a drawable id, 0 for none.
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}
}
