/*
 * Reports the login ticket to the company server's updatelogininfo action. The response body is
 * not read. Only the network error marker matters: it offers retry and cancel, and any other
 * result just finishes the task.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;

import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.ValvozoCompanyBase;

@SuppressLint("ParserError")
public class UpdateLoginInfoTask extends ValvozoCompanyTask {

	String resultString;
	
	long companyId = 0;
	
	boolean updating = false;
	
	public UpdateLoginInfoTask(ValvozoCompanyBase activity) {
		super(activity);
	}
	
	public void setCompanyId(long cid){
		companyId = cid;
	}
	public boolean getUpdating(){
		return updating;
	}

	public String getCommdName(){
		return "UpdateLoginInfoTask";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Resolves companyServer before doInBackground, which puts it into the URL host.
		getCompanyServer();
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {
		BT_HttpDownloader bt_HttpDownloader = new BT_HttpDownloader(act.getActivity());
		bt_HttpDownloader.setToastError(false);
		
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(companyServer).append("/");
		sb.append("company-client-api.jsp?act=updatelogininfo&cid=");
		// The ticket is appended as it stands, with no length or presence check.
		sb.append(companyId).append("&ticket=").append(ticket);
		sb.append("&device=android&deviceType=android");
		String url = sb.toString();
		
		resultString = bt_HttpDownloader.downloadUrl(url);

		return null;
	}

	@Override
	public void onTaskFinished() {
		super.onTaskFinished();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if("NETWORK_ERROR".equals(resultString)){
			errorMessage = "网络错误，请检查网络连接后请重试(002)";
		    showRetryAndCancel();
		}else{
			onTaskFinished();
		}
	}
}
