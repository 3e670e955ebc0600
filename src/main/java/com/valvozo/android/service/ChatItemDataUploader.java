/*
 * Uploads a ChatItemData to the company server as a post followed by its attached files, driving
 * each step from the previous server response. startUpload sends a "bbspost" request, and every
 * response comes back through doHttpFinished. doHttpFinished hands the raw string to the Handler
 * as MSG_UPLOAD_DATA_FINISHED with this uploader as the message object, and doUploadFinished
 * parses it. A plain response carries the post id and upload progress, so doUploadFinished sends
 * the next base64 chunk of at most 10240 bytes of the current image or voice file through
 * uploadFileItem and uploadItemData. Once every file is done it sends "enablepost", and a response
 * containing that word ends the upload with MSG_UPLOAD_FINISHED.
 */
package com.valvozo.android.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.utils.BT_HttpDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatItemDataUploader implements BT_HttpDownloader.DownloadFinished {
	ChatItemData data;
	Context context;
	Handler handler;
	JSONObject resultJSON;
	public void useFunctionName(String func) {
		functionName = func;
	}
	String functionName;
	/**
	 * Set by startUpload and cleared when the final "enablepost" response arrives or a response
	 * fails to parse.
	 */
	boolean uploading = false;
	/**
	 * Index into the combined list built in uploadFileItem, images first and then the voice file.
	 * It only advances, once per finished or missing file.
	 */
	int uploadingItemIndex = 0;
	public JSONObject getResultJSON() {
		return resultJSON;
	}
	/**
	 * Extra form fields; only startUpload sends them, after its fixed fields.
	 */
	HashMap<String, String> postValues;
	public void setPostValue(String key, String value) {
		if (postValues == null) {
			postValues = new HashMap<String, String>();
		}
		// A repeated key keeps only its latest value.
		if (postValues.containsKey(key)) {
			postValues.remove(key);
		}
		postValues.put(key, value);
	}
	public void setServerName(String srvName) {
		serverName = srvName;
	}
	String serverName;
	/**
	 * companyServer is read from stored login info here. If it is absent or unreadable the field
	 * stays null, and getDownloadUrl uses it only when no server name longer than five characters
	 * was set.
	 */
	public ChatItemDataUploader(ChatItemData cd, Context ctx, Handler handler) {
		this.handler = handler;
		data = cd;
		context = ctx;
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(ctx);
		JSONObject lf = d.getLoginInfo();
		if (lf != null && lf.has("companyServer")) {
			try {
				companyServer = lf.getString("companyServer");
			} catch (Exception e) {
			}
		}
	}
	public ChatItemData getItemData() {
		return data;
	}
	/**
	 * Static and single-threaded, so requests from every uploader instance are started one at a
	 * time in the order they were queued.
	 */
	static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Returns -1 when no files remain. Returns 0 when the current file is missing or fully sent,
	 * so the caller should move to the next one. Returns 1 when a chunk was queued.
	 */
	int uploadFileItem(final JSONObject js) {
		int i = 0;
		if (data.getVoice() != null) {
			i++;
		}
		if (data.getImages() != null) {
			i += data.images.size();
		}
		// Example: two images and a voice file give a count of 3; indexes 0 and 1 are sent as
		// IMAGE, and index 2 as VOICE with the voice duration as content.
		if (uploadingItemIndex < i) {
			ArrayList<String> sa = new ArrayList<String>();
			if (data.getImages() != null) {
				sa.addAll(data.getImages());
			}
			if (data.getVoice() != null) {
				sa.add(data.getVoice());
			}
			String filePath = sa.get(uploadingItemIndex);
			long position = 0;
			long fileId = 0;
			try {
				// The server reports how many bytes of this file it already holds and the file id
				// it assigned; both stay 0 for the first chunk of a file.
				if (js != null && js.has("uploaded")) {
					position = js.getLong("uploaded");
				}
				if (js != null && js.has("fileid")) {
					fileId = js.getLong("fileid");
				}
			} catch (JSONException e) {
			}
			String tag = "IMAGE";
			String content = "";
			if (uploadingItemIndex == sa.size() - 1 && data.getVoice() != null) {
				tag = "VOICE";
				content = data.getVoicetime();
			}
			File fp = new File(filePath);
			// A missing file is skipped rather than failing the whole upload.
			if (!fp.exists()) {
				i = 0;
			} else {
				// uploadItemData returns 0 when the file is fully sent or could not be read,
				// otherwise 1 after queueing the chunk.
				i = uploadItemData(filePath, position, fileId, tag, content);
				return i == 0 ? 0 : 1;
			}
		} else {
			i = -1;
		}
		return i; 
	}
	String getDownloadUrl() {
		StringBuilder sb = new StringBuilder();
		if (this.serverName != null && this.serverName.length() > 5) {
			sb.append(this.serverName)
				.append(data.getCompanyId())
				.append("&act=userinput");
		} else {
			sb
			.append("http://")
			.append(companyServer)
			.append("/")
			.append("company-client-api.jsp?cid=")
			.append(data.getCompanyId())
			.append("&act=userinput");
		}
		
		return sb.toString();
	}
	/**
	 * Reads at most 10240 bytes starting at position, base64-encodes them and queues one
	 * "bbsattach" request. The return value only says whether a request was queued; the server's
	 * answer arrives later through doHttpFinished.
	 */
	private int uploadItemData(final String filePath, final long position, final long fileId, final String tag, 
					final String content) {
		String fileData = null;
		File fp = new File(filePath);
		long fl = fp.length();
		if (position >= fl) {
			return 0;
		}
		// Example: a 25000-byte file at position 20480 has 4520 bytes left, so canread becomes
		// 4520 and this is the file's last chunk.
		int canread = 10240;
		if (fl - position < canread) {
			canread = (int) (fl - position);
		}
		FileInputStream toClose = null;
		try {
			byte[] readed = new byte[canread];
			FileInputStream stream = new FileInputStream(fp);
			toClose = stream;
			int skiped = 0;
			// skip may move past fewer bytes than asked, so it repeats until position is reached.
			while (skiped < position) {
				skiped += (int) stream.skip(position - (long) skiped);
			}
			stream.read(readed);
			// fileData stays null if opening or reading the file threw, and the check below turns
			// that into a 0 return.
			fileData = Base64.encodeToString(readed, Base64.DEFAULT);
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (toClose != null) {
				try {
					toClose.close();
				} catch (Exception e) {
					
				}
			}
		}
		if (fileData == null) {
			return 0;
		}
		final String fPath = filePath;
		final long fId = fileId;
		final String fTag = tag;
		final String fdata = fileData;
		final String fcontent = content;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BT_HttpDownloader dl = new BT_HttpDownloader(context);
				dl.setToastError(false);
				dl.setCallback(ChatItemDataUploader.this);
				String downloadUrl = getDownloadUrl();
				
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("urlencoded", "1"));
				nvp.add(new BasicNameValuePair("func", "bbsattach"));
				nvp.add(new BasicNameValuePair("ticket", data.getTicket()));
				nvp.add(new BasicNameValuePair("postid", String.valueOf(data.getPostId())));
				nvp.add(new BasicNameValuePair("fileid", String.valueOf(fId)));
				nvp.add(new BasicNameValuePair("filename", fPath));
				nvp.add(new BasicNameValuePair("tag", fTag));
				nvp.add(new BasicNameValuePair("filedata", fdata));
				nvp.add(new BasicNameValuePair("content", fcontent));
				// The same optional field is added to every request this class sends.
				if ( functionName != null && functionName.length() > 0 ) {
					nvp.add(new BasicNameValuePair("valvozoUploadFunction", functionName));
				}
				try {
					dl.postUrl(downloadUrl, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
		
		return 1;
	}
	/**
	 * Final step after all files: tells the server the post is complete, sending the item's status
	 * along with the post id.
	 */
	void enablePost() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BT_HttpDownloader dl = new BT_HttpDownloader(context);
				dl.setToastError(false);
				dl.setCallback(ChatItemDataUploader.this);
				String downloadUrl = getDownloadUrl();
				
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("urlencoded", "1"));
				nvp.add(new BasicNameValuePair("func", "enablepost"));
				nvp.add(new BasicNameValuePair("ticket", data.getTicket()));
				nvp.add(new BasicNameValuePair("status", String.valueOf(data.getStatus())));
				nvp.add(new BasicNameValuePair("postid", String.valueOf(data.getPostId())));
				if ( functionName != null && functionName.length() > 0 ) {
					nvp.add(new BasicNameValuePair("valvozoUploadFunction", functionName));
				}
				try {
					dl.postUrl(downloadUrl, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
	}
	String companyServer;
	/**
	 * Forwards the raw response to the Handler instead of parsing it here; message.obj lets the
	 * receiver get back to this uploader.
	 */
	@Override
	public void doHttpFinished(String responseString) {
		Message message = Message.obtain(handler, ValvozoMessageService.MSG_UPLOAD_DATA_FINISHED);
		message.obj = this;
		Bundle b = new Bundle();
		b.putString("response", responseString);
		message.setData(b);
		handler.sendMessage(message);
	}
	public void doUploadFinished(String responseString) {
		JSONObject js;
		try {
			js = new JSONObject(responseString);
			// A response containing "enablepost" after its first character is treated as the final
			// one. Any other response must carry "postid", or the exception path reports an error.
			int idx = responseString.indexOf("enablepost");
			if (idx > 0) {
				uploading = false;
				resultJSON = js;
				if (resultJSON.has("postinfo")) {
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(context);
					// The returned post info is stored under "chatlist" for this item's board id
					// and local id.
					d.saveFunctionItemForLocalPid("chatlist", data.boardId, data.localPid, resultJSON.getJSONObject("postinfo").toString());
				}
				Message message = Message.obtain(handler, ValvozoMessageService.MSG_UPLOAD_FINISHED);
				message.obj = this;
				Bundle data = new Bundle();
				data.putLong("boardid", this.data.getBoardId());
				message.setData(data);
				handler.sendMessage(message);
			} else {
				data.setPostId(js.getLong("postid"));
				int rt = uploadFileItem(js);
				// A 0 means the current file is done or missing. Clearing fileid and uploaded
				// makes the next file start at position 0 with id 0. Example: after the last chunk
				// of image 0, the index moves to 1 and that image's first chunk is queued.
				while (rt == 0) {
					uploadingItemIndex++;
					js.remove("fileid");
					js.remove("uploaded");
					rt = uploadFileItem(js);
				}
				// -1 means no files remain, so the post is enabled; a post with no files reaches
				// this on the first response.
				if (rt <0) {
					enablePost();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploading = false;
			// Checking the text stops a repeat report when the failing response was itself the
			// error marker.
			if (!BT_HttpDownloader.RESULT_ERROR.equals(responseString))
				doHttpFinished(BT_HttpDownloader.RESULT_ERROR);
		}
	}
	/**
	 * setPostValue, setServerName and useFunctionName must be called before this, because the
	 * queued request reads them when it runs.
	 */
	public void startUpload() {
		uploading = true;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BT_HttpDownloader dl = new BT_HttpDownloader(context);
				dl.setToastError(false);
				dl.setCallback(ChatItemDataUploader.this);
				String downloadUrl = getDownloadUrl();
				
				ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("urlencoded", "1"));
				nvp.add(new BasicNameValuePair("itemid", String.valueOf(data.getBoardId())));
				nvp.add(new BasicNameValuePair("func", "bbspost"));
				nvp.add(new BasicNameValuePair("ticket", data.getTicket()));
				nvp.add(new BasicNameValuePair("chat", "1"));
				nvp.add(new BasicNameValuePair("title", data.getText()));
				nvp.add(new BasicNameValuePair("text", data.getContent()));
				if (postValues != null) {
					for (Map.Entry<String, String> et : postValues.entrySet()) {
						nvp.add(new BasicNameValuePair(et.getKey(), et.getValue()));
					}
				}
				if ( functionName != null && functionName.length() > 0 ) {
					nvp.add(new BasicNameValuePair("valvozoUploadFunction", functionName));
				}
				
				try {
					dl.postUrl(downloadUrl, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		});
	}
}
