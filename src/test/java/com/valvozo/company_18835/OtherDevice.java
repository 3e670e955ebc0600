package com.valvozo.company_18835;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Another user's phone, for the tests that need two users: it logs in and posts to a chat board as
 * the app does (the login server's ticketsigncode and userlogin, then the upload protocol's
 * bbspost and enablepost), over the network to the server replacement.
 */
public class OtherDevice {
	final String ticket = "other-device-" + System.nanoTime();
	final JSONObject login;

	public OtherDevice(String user, String password) throws Exception {
		String base = "http://login.portal.example:8080/login/userlogin.do?ticket=" + ticket + "&act=";
		String sign = new JSONObject(http(base + "ticketsigncode", null)).getString("signCode");
		login = new JSONObject(http(base + "userlogin", "username=" + user + "&companyId=0&password=" + md5(md5(password) + sign)));
	}

	/** Says a text on a chat board; returns the server's reply to the completing step. */
	public JSONObject say(long boardId, String text) throws Exception {
		String url = "http://" + login.getString("companyServer") + "/company-client-api.jsp?cid=" + login.getLong("companyId") + "&act=userinput";
		String post = "urlencoded=1&chat=1&ticket=" + ticket;
		JSONObject p = new JSONObject(http(url, post + "&func=bbspost&itemid=" + boardId + "&title=" + URLEncoder.encode(text, "UTF-8")));
		return new JSONObject(http(url, post + "&func=enablepost&postid=" + p.getLong("postid")));
	}

	static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return s;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
