/*
 * Asks the company chat API to start a conversation with an employee or a user. It then hands the
 * raw response to the hosting activity's doCommand with a configurable command id. The server is
 * resolved before execution, the URL and optional form are sent on the worker thread, and a
 * network error offers retry.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;

import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ParserError")
public class ValvozoCompanyChatToTask extends ValvozoCompanyTask {

	String resultString;
	String downloadUrl;
	long companyId;
	String action;
	Long employeeId;
	Long userId;
	String params = null;
	ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
	/**
	 * Command id passed with the result to doCommand; it defaults to 660 unless setCommandId
	 * changes it.
	 */
	int commandId = 660;

	public ValvozoCompanyChatToTask(ValvozoCompanyBase activity) {
		super(activity);
	}

	public String getCommdName(){
		return "ValvozoCompanyChatToTask";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		getCompanyServer();
	}

	public void setEmployeeId(Long empId){
		employeeId = empId;
	}

	public void setUserId(Long userId){
		this.userId = userId;
	}

	public void setMoreParams(String param){
		this.params = param;
	}
	
	public String getMoreParams(){
		return params;
	}
	
	public void addPostParam(String key, String value){
		this.nvp.add(new BasicNameValuePair(key, value));
	}

	protected Integer doInBackground(Integer... arg0) {
		BT_HttpDownloader bt_HttpDownloader = new BT_HttpDownloader(act.getActivity());
		bt_HttpDownloader.setToastError(false);
		StringBuilder sb = new StringBuilder();

		sb.append("http://").append(companyServer);
		sb.append("/phoneclient/company-chat-api.jsp?cid=");
		sb.append(companyId);
		sb.append("&act=chatto&ticket=").append(ticket);

		// A positive employeeId is sent as emp; otherwise the userId is sent instead.
		if(employeeId!=null && employeeId>0)sb.append("&emp=").append(employeeId);
		else sb.append("&userid=").append(userId);
		
		// Extra params are joined with &, so they are given without a leading &.
		if(params!=null)sb.append("&").append(params);
		downloadUrl = sb.toString();

		if(nvp.size()>0){
			try {
				resultString = bt_HttpDownloader.postUrl(downloadUrl, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			resultString = bt_HttpDownloader.downloadUrl(downloadUrl);
		}

		return null;
	}

	public void setCommandId(int commandId){
		this.commandId = commandId;
	}
	
	@Override
	public void onTaskFinished() {
		// A null result shows a failure toast instead of calling doCommand.
		if(resultString != null ){
			resultStatus = RS_SUCCEEDED;
			act.doCommand(commandId,resultString,this);
		}else{
			showToast("网络错误，启动对话失败");
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if("NETWORK_ERROR".equals(resultString)){
			errorMessage ="网络错误，请检查网络连接后请重试(004)";
			showRetryAndCancel();
		}else{
			onTaskFinished();
		}
	}

	public void setCompanyId(long companyId){
		this.companyId = companyId;
	}
	public void setAction(String actionName){
		this.action = actionName;
	}
	public String getAction(){
		return this.action;
	}
	public String getResult(){
		return this.resultString;
	}
}
