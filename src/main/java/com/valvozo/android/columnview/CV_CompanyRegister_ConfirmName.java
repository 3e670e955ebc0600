/*
 * Final confirmation step of registering a company: setParams supplies the company name,
 * coordinates and address, and the next button sends them with an optional verify code as an
 * item_add API request. An empty code is sent only after the user confirms it in a dialog. On
 * status 1 the raw result is saved as login info and the host starts logging; on status 0 a toast
 * asks for login and the host restarts with login. Command 240 hands the cached params back as the
 * activity result.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyRegister_ConfirmName extends RelativeLayout implements IColumnView{
	Activity act;
	TitleBar tb;
	EditText et_companyverify;
	/**
	 * These start empty and are filled by setParams, or for companyVerify by the next button,
	 * before sendCompanyVerify reads them.
	 */
	String companyName = "";
	String companyVerify = "";
	String latitude = "";
	String longitude = "";
	String address = "";
	/**
	 * Holds the last params given to setParams so preCommand can return them as they came in.
	 */
	JSONObject jo = new JSONObject();
	public CV_CompanyRegister_ConfirmName(Context context) {
		super(context);
	}

	public CV_CompanyRegister_ConfirmName(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity that is also a ValvozoCompanyBase (sendCompanyVerify) and
		// a ValvozoBaseActivity (onCommandFinished).
		act = (Activity)context;
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.columnview_companyregister_confirmname, this);
				
				//titlebar
				tb = (TitleBar)findViewById(R.id.titleBar);
				tb.title().setText("入驻确认");
				tb.right().setVisibility(View.GONE);
				//find the view of tv_companyname
				TextView tv_companyname = (TextView)findViewById(R.id.tv_companyname);
				//find the edittext of et_companyverify
				et_companyverify = (EditText)findViewById(R.id.et_companyverify);
				//send the verify code; an empty code has to be confirmed first
				findViewById(R.id.btn_next).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Kept in the field because sendCompanyVerify takes no arguments and reads
						// the trimmed value from here.
						companyVerify = et_companyverify.getText().toString().trim();
						if("".equals(companyVerify)){
							// The dialog is built from dialog_appeal with its buttons relabelled;
							// confirming dismisses it and sends the empty code, while cancelling
							// only dismisses it.
							final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
							LayoutInflater inflater = (LayoutInflater) getContext().
									getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// A null root gives a detached view, which setView then places in the
							// dialog.
							LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_appeal, null);
							
							TextView customer_content = (TextView) view.findViewById(R.id.customer_title);
							customer_content.setText("确定把验证码设为空？");
							Button shensu = (Button) view.findViewById(R.id.shensu);
							Button quxiao = (Button) view.findViewById(R.id.quxiao);
							shensu.setText("确认");
							shensu.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									sendCompanyVerify();
								}
							});
							quxiao.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							// Zero spacing lets the custom view fill the dialog, and a touch
							// outside closes it without sending anything.
							alertDialog.setView(view, 0, 0, 0, 0);
							alertDialog.setCanceledOnTouchOutside(true);
							alertDialog.show();
						}else{
							sendCompanyVerify();
						}
					}});
	}
	
	/**
	 * Builds an item_add task: the name, code and address are URL-encoded as UTF-8, while
	 * longitude and latitude go in as stored. The ticket and the query are set separately through
	 * setTicket and setParams. An empty code goes out as companyVerify= with no value.
	 */
	private void sendCompanyVerify(){
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.setAction("item_add");
		String encName = "";
		String code = "";
		String encAddr="";
		try {
			encName = URLEncoder.encode(companyName,"UTF-8");
			code = URLEncoder.encode(companyVerify,"UTF-8");
			encAddr = URLEncoder.encode(address,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		t.setTicket(d.checkTicket());
		t.setParams("&func=companylogin&companyName="+encName+
						"&companyVerify="+code+
						"&longitude="+longitude+"&latitude="+latitude+"&address="+encAddr);
		t.setColumnView(this);
		t.execute(0);
	}

	@Override
	public void setParams(JSONObject p) {
		// The reference itself is kept, so later changes to that object show up in what preCommand
		// returns.
		jo = p; //cache for later use
		try {
			if(p.has("companyname")){
				companyName = p.getString("companyname");
				TextView tv_companyname = (TextView)findViewById(R.id.tv_companyname);
				tv_companyname.setText(companyName);
			}
			if(p.has("latitude")){
				latitude = p.getString("gps_latitude");
			}
			if(p.has("longitude")){
				longitude = p.getString("gps_longitude");
			}
			if(p.has("addr")){
				address = p.getString("addr");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	/**
	 * Command 240 sets result code 1 with the cached params under json_object but does not finish
	 * the activity; any other command id does nothing, and 0 is always returned.
	 */
	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		switch(cmdId){
		case 240:
			//hand the cached params back to the calling activity
			Intent intent = new Intent();
			try{

				intent.putExtra("json_object", jo.toString());
			}catch(Exception ex){}
			act.setResult(1, intent);
			break;
			}
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		try{
			ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask)t;
			String jstring = t1.getResult();
			JSONObject j = new JSONObject(jstring);
			// Only item_add results are handled; results for other actions are ignored.
			if(t1.getAction().equals("item_add")){
				// Status 1 stores the login and starts logging, status 0 sends the user to log in,
				// and any other status does nothing visible.
				if(j.getLong("status") == 1){
					//succ, save to the sharedpreference
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act); 
					// The whole raw result string is stored, not only the parsed fields.
					d.setLoginInfo(t1.getResult());
					((ValvozoBaseActivity)act).startLogging();
				}else if(j.getLong("status") == 0){
					//not logged in, go to login first
					Toast toast = Toast.makeText(act, "必须登录后才能创建新的企业！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					((ValvozoBaseActivity)act).restartWithLogin();
				}
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		return 0;
	}

}
