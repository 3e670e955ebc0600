package com.valvozo.company_18835;

import android.content.Context;
import android.os.Build;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.utils.BT_HttpDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Uncaught-exception handler of the app. Each crash is written as a report file under
 * files/crash/ before the default handler ends the process; sendCrashReportsToServer posts the
 * stored reports and deletes each one the server accepts.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	Context context;
	Thread.UncaughtExceptionHandler defaultHandler;

	CrashHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Installs the handler for every thread of the process.
	 */
	public static void init(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext()));
	}

	static File reportDir(Context context) {
		return new File(context.getFilesDir(), "crash");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("time: " + new Date());
			pw.println("thread: " + thread.getName());
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
			File dir = reportDir(context);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Posts each stored report as "content" to the vendor's API (act crashreport, with the company
	 * id and the ticket); a reply with status 1 deletes the report. Must run off the main thread.
	 */
	public static void sendCrashReportsToServer(Context context) {
		File[] reports = reportDir(context).listFiles();
		if (reports == null)
			return;
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(context);
		String url = "http://www.vendor.example/company-client-api.jsp?cid=" + d.getCompanyId()
				+ "&act=crashreport&ticket=" + d.checkTicket();
		for (File report : reports) {
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				FileInputStream in = new FileInputStream(report);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bo.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("content", bo.toString("UTF-8")));
				String result = new BT_HttpDownloader(context).postUrl(url, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
				if (new JSONObject(result).getInt("status") == 1)
					report.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
