/*
 * Sends a user-related request to the user servlet for a company, carrying the action and any
 * extra query text. It posts the queued form pairs when there are any, and otherwise makes a GET.
 * Back on the UI thread, a "NETWORK_ERROR" response opens the shared retry dialog. Any other
 * response marks the task succeeded; if the JSON carries result true, it tells the activity to run
 * command 650 with the new faceUrl, and then notifies the usual listener.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class ValvozoCompanyUpdateFaceTask extends ValvozoCompanyTask{

	public ValvozoCompanyUpdateFaceTask(ValvozoCompanyBase act) {
		super(act);
	}

	long	companyId ;
	String	action ;
	String 	moreParams; 

	
	String	downloadUrl;
	String	resultString;
	
	@Override
	public String getCommdName(){ 
		return "ValvozoCompanyUpdateFaceTask";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setParams( String params ){
		moreParams = params;
	}
	/**
	 * Any pair added here turns the request into a POST.
	 */
	ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
	public void addPostParam(String key,String value){
		nvp.add(new BasicNameValuePair(key, value)); 
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
	    BT_HttpDownloader dl = new BT_HttpDownloader(act.getActivity());
		dl.setToastError(false);
		// moreParams is appended exactly as given, so it has to bring its own leading '&'.
		downloadUrl = 
					"http://api.portal.example/userServlet?cid="+ companyId 
					+"&act="+action 
					+ (moreParams==null?"":moreParams);
		
		String tag = "ValvozoCompanyUpdateFaceTask";
		Log.d(tag, "servlet启动");
		Log.d(tag, "downloadUrl:"+downloadUrl);
		Log.d(tag, "nvp长度:"+nvp.size());
		
		if ( nvp.size()>0 )
		try {
			resultString = dl.postUrl(downloadUrl, "utf-8", new UrlEncodedFormEntity(nvp, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} else
		resultString = dl.downloadUrl(downloadUrl);
		
		return null;
	}
	
	
	/**
	 * Any non-null response counts as RS_SUCCEEDED, even when the JSON cannot be parsed or result
	 * is false. A null response leaves resultStatus unchanged.
	 */
	@Override
	public void onTaskFinished(){
		
		if ( resultString!=null )
		{
			resultStatus = RS_SUCCEEDED;
			
			try {
				JSONObject json =  new JSONObject( resultString );
				// If "result" is missing or is not a Boolean, the exception is caught and printed,
				// and command 650 is not sent.
				if ( (Boolean)json.get("result") ){
					//通知company 头像变更
		            act.doCommand(650, json.get("faceUrl"), null);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onTaskFinished();

	}
	
	
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// On the network error sentinel, only the retry dialog appears and onTaskFinished is not
		// called, so no listener hears about this run.
		if ( "NETWORK_ERROR".equals(resultString) ){
			errorMessage = "网络错误，请检查网络连接后请重试(005)";
			showRetryAndCancel();
		}else 
		onTaskFinished();
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public void setAction(String string) {
		action = string;
	}

	public String getAction() {
		return action;
	}
	
	public String getResult(){
		return resultString;
	}

}
