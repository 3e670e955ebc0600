/*
 * Checks in the background for a newer city list and a newer app build. The constructor reads the
 * stored city-list version. doInBackground sends it with the company id, and onPostExecute either
 * records a network error or calls onTaskFinished. That method stores any returned city list under
 * citylist_info, compares updateversion with the installed versionCode, and shows a dialog whose
 * confirm button opens an install page in a browser.
 */
package com.valvozo.android.asynctask;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.utils.BT_HttpDownloader;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONObject;

@SuppressLint("ParserError")
public class CheckUpdateTask extends ValvozoCompanyTask {

	String resultString;
	public TextView status = null;
	/**
	 * Stored city-list version sent as cityver; it stays 0 when no city info is stored or it has
	 * no version.
	 */
	int ver = 0;
	String url = "http://www.vendor.example/company-client-api.jsp?act=citylist&cid=";
	
	long companyId = 0;
	
	boolean updating = false;
	
	public CheckUpdateTask(ValvozoCompanyBase activity) {
		super(activity);
		
		DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(act.getActivity());
		JSONObject jsObj = dataUtil.getCityInfoList();
		try {
			ver = jsObj.getInt("version");
		} catch (Exception e) {
		}
	}
	
	public void setCompanyId(long cid){
		companyId = cid;
	}
	public boolean getUpdating(){
		return updating;
	}

	public String getCommdName(){
		return "CheckUpdateTask";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Integer doInBackground(Integer... arg0) {
		BT_HttpDownloader bt_HttpDownloader = new BT_HttpDownloader(act.getActivity());
		bt_HttpDownloader.setToastError(false);
		// Blocking download on the worker thread; the result may be null or the NETWORK_ERROR
		// marker, and both are handled after execution.
		resultString = bt_HttpDownloader.downloadUrl(url + companyId + "&cityver="+ver+"&clientType=android-phone");

		return null;
	}

	@Override
	public void onTaskFinished() {
		if(resultString != null){
			try {
				JSONObject json = new JSONObject(resultString);
				// update city version
				if(json.has("citylist")){
					try {
						JSONObject jsObj = json.getJSONObject("citylist");
						DT_ValvozoDataUtil dataUtil =  new DT_ValvozoDataUtil(act.getActivity());
						dataUtil.setPropertyValue("citylist_info", jsObj.toString());
					} catch (Exception e) {
					}
				}
				
				// A response without updateversion throws here and is caught below, so there is no
				// dialog and no toast.
				int newVersionCode = json.getInt("updateversion");
				int versionCode = 0;
				PackageManager pm =  act.getActivity().getPackageManager();
				String pkName =  act.getActivity().getPackageName();
				try {
					// If the package lookup fails, versionCode stays 0 and any positive server
					// version shows the dialog.
					PackageInfo pinfo = pm.getPackageInfo(pkName,PackageManager.GET_CONFIGURATIONS);
					versionCode = pinfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// For example, server version 12 against installed 11 shows the dialog, while 11
				// against 11 falls through to the up-to-date branch.
				if(newVersionCode>versionCode){
					final AlertDialog alert = new AlertDialog.Builder(act.getActivity()).create();
					alert.setTitle("版本更新");
					alert.setMessage(json.getString("updateinfo"));
					alert.setCancelable(true);
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
							Intent intent= new Intent();
			                intent.setAction("android.intent.action.VIEW");
			                Uri content_url = Uri.parse("http://www.vendor.example/companyupdate/installclient.jsp?cid="+companyId);
			                intent.setData(content_url);
			                act.getActivity().startActivity(intent);
						}
					});
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
						}
					});
					
		        	alert.show();
				}else{
					// The up-to-date toast appears only when the first task parameter is Boolean
					// true; otherwise the check finishes silently.
					if(getParam1()!=null && (Boolean) getParam1()){
						showToast("当前已经是最新版本");
					}
				}
			} catch (Exception e) {
			}
		}
		super.onTaskFinished();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// On a network error it only sets the message, and onTaskFinished is not called.
		if("NETWORK_ERROR".equals(resultString)){
			errorMessage ="网络错误，请检查网络连接后请重试(001)";
		}else{
			onTaskFinished();
		}
	}
}
