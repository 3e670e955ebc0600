/*
 * Wraps blocking HTTP calls. downloadUrl GETs a URL, postXml sends an entity as text/xml through
 * Apache HttpClient, and postUrl sends an entity's text as a form-encoded POST over
 * HttpURLConnection. Each call reads the reply line by line into one string, hands it to the
 * optional DownloadFinished callback and returns it. Any exception or non-200 status gives
 * RESULT_ERROR to both the callback and the caller instead. Each call blocks its caller and runs
 * the callback on that same thread.
 */
package com.valvozo.android.utils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;

public class BT_HttpDownloader {

	private static final String objectName = "BT_HttpDownloader";
	boolean useToast = true;

	Activity act = null;
	Context cxt = null;
	DownloadFinished callback = null;
	/**
	 * Returned and passed to the callback instead of a body whenever a call fails; compare results
	 * against it to detect errors.
	 */
	public static final String RESULT_ERROR = "NETWORK_ERROR";

	/**
	 * Receives the joined response body on success or RESULT_ERROR on failure, on the thread that
	 * made the request.
	 */
	public interface DownloadFinished {
		void doHttpFinished(String result);
	}

	/**
	 * Each constructor sets only one of act or cxt; on errors, a null cxt is filled from act's
	 * application context.
	 */
	public BT_HttpDownloader(Activity p) {
		act = p;
	}

	public BT_HttpDownloader(Context p) {
		cxt = p;
	}

	public void setCallback(DownloadFinished callback) {
		this.callback = callback;
	}

	/**
	 * Decodes the body with the charset named by encode and joins lines without separators, so a
	 * body of "a\nb" comes back as "ab".
	 */
	public String downloadUrl(String urlAddr, String encode) {
		String result = null;
		InputStreamReader insr = null;
		URL url = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlAddr);
			conn = (HttpURLConnection) url.openConnection();

			// Only the connect timeout (120000 ms, two minutes) is set here; the read timeout
			// stays at the connection default.
			conn.setConnectTimeout(120000);
			// getInputStream sends the request and throws an IOException for status 400 and above,
			// so those answers reach the catch before the status check.
			insr = new InputStreamReader(conn.getInputStream(), encode);
			final BufferedReader br = new BufferedReader(insr);

			int ret = conn.getResponseCode();
			// Any other code, for example 204, is turned into an exception so it takes the same
			// error path.
			if (ret == 200) {
				String data = null;
				StringBuilder sb = new StringBuilder();
				while ((data = br.readLine()) != null) {
					sb.append(data);
				}
				result = sb.toString();
			} else {
				throw new RuntimeException("获取数据错误");
			}

			if (callback != null) {
				callback.doHttpFinished(result);
			}

		} catch (Exception e) {
			if (cxt == null)
				cxt = act.getApplicationContext();
			if (callback != null) {
				callback.doHttpFinished(RESULT_ERROR);
			}

			// The error path both notifies the callback and returns RESULT_ERROR, so callers may
			// rely on either.
			result = RESULT_ERROR;
		} finally {
			// insr and conn may still be null if parsing or opening the URL failed, which
			// closeQuietly and the null check allow.
			closeQuietly(insr);
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	/**
	 * Uses a fresh DefaultHttpClient per call and shuts it down in finally, so no connection is
	 * reused between calls.
	 */
	public String postXml(String urlAddr, String encode, StringEntity se) {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		String result = null;
		try {
			// Both the connect and socket read timeouts are 120000 ms, two minutes each.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 120000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 120000);

			// Retries a failed request up to five times, including requests whose body was already
			// sent, so one POST may reach the server more than once.
			httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));

			HttpPost httppost  = new HttpPost(urlAddr);
			
			httppost.addHeader("Content-Type", "text/xml");
			httppost.setEntity(se);

			HttpResponse response = httpclient.execute(httppost);
			int ret = response.getStatusLine().getStatusCode();

			// The body is read before the status is checked; on a non-200 status it is replaced by
			// RESULT_ERROR in the catch.
			InputStreamReader insr = new InputStreamReader(response.getEntity()
					.getContent(), encode);
			final BufferedReader br = new BufferedReader(insr);
			if (true) {
				String data = null;
				StringBuilder sb = new StringBuilder();
				while ((data = br.readLine()) != null) {
					sb.append(data);
				}
				result = sb.toString();
			}

			if (ret == 200) {

			} else {
				throw new RuntimeException("获取数据错误\n");
			}

			if (callback != null) {
				callback.doHttpFinished(result);
			}

		} catch (Exception e) {
			if (cxt == null)
				cxt = act.getApplicationContext();
			if (callback != null) {
				callback.doHttpFinished(RESULT_ERROR);
			}

			result = RESULT_ERROR;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Sends the entity's text as the POST body with two-minute connect and read timeouts, then
	 * reads the reply like downloadUrl.
	 */
	public String postUrl(String urlAddr, String encode, StringEntity se) {

		String result = null;
		URL url = null;
		HttpURLConnection conn = null;
		InputStreamReader insr = null;
		try {
			url = new URL(urlAddr);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(true);

			// 设置post请求方式
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.setConnectTimeout(120000);
			conn.setReadTimeout(120000);
			conn.setUseCaches(false);

			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			InputStream in = se.getContent();

			// getData joins the entity's lines without separators, and writeBytes sends only the
			// low eight bits of each char, so "a=1\nb=2" goes out as "a=1b=2".
			String postData = getData(in);
			wr.writeBytes(postData);
			wr.flush();
			wr.close();

			final int ret = conn.getResponseCode();

			insr = new InputStreamReader(
					conn.getInputStream(), encode);
			final BufferedReader br = new BufferedReader(insr);
			String data = null;
			StringBuilder sb = new StringBuilder();
			while ((data = br.readLine()) != null) {
				sb.append(data);
			}
			result = sb.toString();

			if (ret == 200) {

			} else {
				throw new RuntimeException("获取数据错误\n");
			}

			if (callback != null) {
				callback.doHttpFinished(result);
			}

		} catch (Exception e) {
			if (cxt == null)
				cxt = act.getApplicationContext();
			if (callback != null) {
				callback.doHttpFinished(RESULT_ERROR);
			}

			result = RESULT_ERROR;
		} finally {
			closeQuietly(insr);
			if (conn != null)
				conn.disconnect();
		}

		return result;
	}

	/**
	 * Convenience overload that decodes the body as UTF-8.
	 */
	public String downloadUrl(String urlAddr) {
		return downloadUrl(urlAddr, "UTF-8");
	}

	public void setToastError(boolean useToast) {
		this.useToast = useToast;
	}

	/**
	 * Does nothing for null; an IOException from close is printed and swallowed, so cleanup in
	 * finally blocks can't throw.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads with the platform default charset and joins lines without separators; if reading fails
	 * partway, the text read so far is returned and the reader is still closed.
	 */
	private String getData(InputStream in) {
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr);
		String line = "";
		String result = "";
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (result != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
