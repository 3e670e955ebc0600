/*
 * Runs one company API call and hands the response to APIResultParser. doInBackground builds the
 * URL from a chosen base, the company id, the action, the extra parameters and the ticket. It
 * posts a UTF-8 form when post parameters were added, and uses GET otherwise. After execution, a
 * network error offers retry. Any other result goes to onTaskFinished, where status -1 clears
 * local data and restarts at login.
 */
package com.valvozo.android.asynctask;

import android.widget.Toast;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.DataCleanManager;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ValvozoCompanyAPITask extends ValvozoCompanyTask {

	String resultString;
	String downloadUrl;
	long companyId;
	String action;
	String moreParams;
	/**
	 * A non-empty list switches the request from GET to POST.
	 */
	ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
	String apiUrl;
	
	public ValvozoCompanyAPITask(ValvozoCompanyBase activity) {
		super(activity);
	}

	@Override
	public String getCommdName(){
		return "ValvozoCompanyAPITask";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		getCompanyServer();
	}
	
	public void setParams(String params){
		moreParams = params;
	}
	
	public void addPostParam(String key, String value){
		this.nvp.add(new BasicNameValuePair(key, value));
	}
	
	public void setApiUrl(String url){
		apiUrl = url;
	}

	protected Integer doInBackground(Integer... arg0) {
		BT_HttpDownloader bt_HttpDownloader = new BT_HttpDownloader(act.getActivity());
		bt_HttpDownloader.setToastError(false);
		
		// The base is chosen in this order: an explicit apiUrl, then the plugin URL when the
		// plugin description has apiurl, then the company URL. When the chosen base is 5
		// characters or fewer, a default host is used.
		String apiurl = apiUrl;
		if(apiurl==null){
			JSONObject plugin = act.getPluginDesc();
			if(plugin!=null){
				if(plugin.has("apiurl")){
					apiurl = getCompanyPluginUrl();
				}
			}
		}
		if(apiurl == null){
			apiurl = getCompanyUrl();
		}
		
		StringBuilder sb = new StringBuilder();
		if(apiurl != null && apiurl.length()>5){
			sb.append(apiurl);
		}else{
			sb.append("http://www.vendor.example/").append("company-client-api.jsp?cid=");
		}
		// companyId is appended straight after the base and moreParams is appended verbatim, so
		// the base must end ready for the id and moreParams must begin with &.
		sb.append(companyId).append("&act=").append(action).append(moreParams==null?"":moreParams);
		
		// A ticket is added only if moreParams does not already carry one and the ticket is longer
		// than 8 characters.
		if(moreParams==null || !moreParams.contains("ticket=")){
			if(ticket!=null && ticket.length()>8)
				sb.append("&ticket=").append(ticket);
		}
		downloadUrl = sb.toString();
		
		// If building the form entity throws, resultString is not set.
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

	@Override
	public void onTaskFinished() {
		if(resultString != null){
			try {
				JSONObject jsObj = new JSONObject(resultString);
				int status = jsObj.getInt("status");
				// Status -1 clears all local data, returns to login with a toast and skips
				// parsing.
				if(status==-1){
					DataCleanManager cm = new DataCleanManager(act.getActivity());
					cm.cleanAll();
					((ValvozoBaseActivity) act).restartWithLogin();
					Toast.makeText(act.getActivity(), "登陆信息过期,请重新登陆。", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A response that is not JSON or has no status is only logged, then still marked
			// succeeded and parsed by action.
			this.resultStatus = RS_SUCCEEDED ;
			
			APIResultParser parser = new APIResultParser(act.getActivity());
			parser.doResult(this, resultString);
			
		}
		super.onTaskFinished();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		hideProgress();
		if("NETWORK_ERROR".equals(resultString)){
			errorMessage ="网络错误，请检查网络连接后请重试(003)";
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
