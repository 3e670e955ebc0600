package com.valvozo.android.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Opens a downloaded file with the viewer the system has for its type, known from the file
 * name's extension.
 */
public class OpenFileMethod {

	Activity act;

	public OpenFileMethod(Activity act) {
		this.act = act;
	}

	public void openFiles(String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mimeType(file.getName()));
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(act, "没有可以打开此文件的应用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * "report.PDF" gives application/pdf; a name without a known extension gives any type, so
	 * the system offers every viewer.
	 */
	String mimeType(String name) {
		int d = name.lastIndexOf(".");
		String type = null;
		if (d >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(d + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}
}
