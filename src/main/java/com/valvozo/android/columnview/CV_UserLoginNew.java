/*
 * Native login form that prefills the username and the chosen company from the "userInfo" shared
 * preferences. Logging in takes two requests. getSignCode checks the fields and asks the server
 * for a sign code ("ticketsigncode"); onCommandFinished then passes that code to doLogin, which
 * posts "userlogin". On success the response is stored as login info, and either startLogging runs
 * or the activity finishes with result 1, depending on the app's "needlogin" value. A company
 * picked on another screen returns through preCommand, which updates companyId and its label.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyLoginTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.MdUtils;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_UserLoginNew extends RelativeLayout implements IColumnView{
	/**
	 * Stays 0 unless a saved or newly selected company supplies an id; it is posted as text, so
	 * "0" is sent when none is chosen.
	 */
	Long companyId=0L;

	Activity act;
	TitleBar tb;
	String password="";
	String userName="";
	String action;
	/**
	 * Set from setParams; when true, any finished command closes the activity with result 1 once a
	 * login ticket exists.
	 */
	boolean loginForAction = false;
	
	private EditText txtUserName;
	private EditText txtPassword;
	private Button btnLogin;
	private SharedPreferences sp;
	
	public CV_UserLoginNew(Context context) {
		super(context);
	}
	public CV_UserLoginNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity)context;
		
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.columnview_userlogin, this);
        
        tb = (TitleBar)findViewById(R.id.titleBar);
        
        txtUserName = (EditText)findViewById(R.id.txt_username);
        txtPassword = (EditText)findViewById(R.id.txt_password);
        
        // This class only reads these preferences; it never writes the username or company back.
        sp = act.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if(sp.contains("username")){
        	EditText et = (EditText)findViewById(R.id.txt_username);
        	String username = sp.getString("username", "");
            et.setText(username);
        }
        // The company row appears only when both the name and the id were saved; otherwise it is
        // hidden and companyId stays 0.
        if(sp.contains("companyname")&&sp.contains("companyid")){
        	((TextView)findViewById(R.id.tv_selectcompany)).setText(sp.getString("companyname", ""));
        	companyId = sp.getLong("companyid", 0);
        	findViewById(R.id.rl_company).setVisibility(View.VISIBLE);
        }else{
        	findViewById(R.id.rl_company).setVisibility(View.GONE);
        }

        btnLogin = (Button)findViewById(R.id.btn_login);
	    btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getSignCode();
			}
			});
		// Opens the company picker for a result with request code 2000; the chosen company comes
		// back through preCommand.
		findViewById(R.id.rl_company).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				JSONObject js=new JSONObject();
				try{
					js.put("function", 1423);
					js.put("startLogging",2);
					intent.putExtra("json_object", js.toString());
				}catch(Exception e){}
				intent.setClass(act, ColumnActivity.class);
				act.startActivityForResult(intent, 2000);				
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
			}
			});
		// Opens registration without expecting a result, so this form is not refreshed afterwards.
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent i = new Intent();
					try{
						JSONObject jt=new JSONObject();
						jt.put("function", 1418);
						jt.put("category", 0);
						i.putExtra("json_object", jt.toString());
					}catch(Exception e){}
					i.setClass(act, ColumnActivity.class);
					act.startActivity(i);
    			}
        	});
        findViewById(R.id.tv_help).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("http://help.example/help/help.html");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				act.startActivity(intent);				
			}
		});
	}
	
	//向服务端查询签名
	private void getSignCode(){
		// Not trimmed, so a value made only of spaces passes the length checks below.
		userName = txtUserName.getText().toString();
		password=txtPassword.getText().toString();
		
		if(null == userName || userName.length()<1){
			Toast toast=Toast.makeText(act, "请输入正确的用户名", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if(null == password || password.length()<1){
			Toast toast=Toast.makeText(act, "请输入密码", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		
		ValvozoCompanyLoginTask t = new ValvozoCompanyLoginTask((ValvozoCompanyBase) act);
		t.setAction("ticketsigncode");
		t.setTicket(d.checkTicket());
		t.setColumnView(this);
		t.execute(0);
		// This progress dialog stays up until a "ticketsigncode" failure or the "userlogin"
		// response hides it.
		t.showProgress("正在验证", "请稍后...");
	}
	
	private void doLogin(String signCode) {
		// The raw password is never posted. The value sent is MdUtils.md5 applied to the
		// MdUtils.md5 of the password joined with the sign code from the previous response.
		String seclogin=MdUtils.md5(MdUtils.md5(password)+signCode);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyLoginTask t = new ValvozoCompanyLoginTask((ValvozoCompanyBase) act);
		
		t.addPostParam("username", userName);
		t.addPostParam("password", seclogin);
		// The company id travels as a decimal string, for example 42L becomes "42".
		t.addPostParam("companyId", String.valueOf(companyId));
		t.setAction("userlogin");
		t.setTicket(d.checkTicket());
		t.setColumnView(this);
		t.execute(0);
		
		t.showProgress("正在登录", "请稍后...");
	}

	@Override
	public int onCommandFinished(ICommandReactor ic,
			ValvozoCompanyTask t1) {
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) t1;
		String jstring=t.getResult();
		
		try{
			JSONObject j=new JSONObject(jstring);
			
			if (t.getAction().equals("userlogin")) {
				if (j.getLong("status")==1) {
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					// Stores the whole response JSON as the login info, which the ticket check in
					// the loginForAction step reads back.
					d.setLoginInfo(j.toString());
					// Defaults to 1, so if the app setting cannot be read, login goes on to
					// startLogging rather than finishing.
					int needLogin = 1;
		        	try {
		        		needLogin = ((ValvozoBaseActivity)act).getValvozoApp().getInt("needlogin");
		            } catch(Exception e) {}
					if(needLogin>0){
						((ValvozoBaseActivity) act).startLogging();
					}else{
						act.setResult(1);	
						act.finish();
					}
				}else{
					Toast toast=Toast.makeText(act, "登陆失败："+j.getString("message"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				t.hideProgress();
			}
			if (t.getAction().equals("ticketsigncode")) {			
				if (j.getLong("status")==1) {
					// Status 1 without a non-empty signCode starts no login request.
					if(j.has("signCode")&&j.getString("signCode").length()>0){
						doLogin(j.getString("signCode"));
					}
				}else{
					Log.v("login", "请求码出错");
					t.hideProgress();
				}
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Runs after every command, including failed ones, so an existing ticket closes the
		// activity even when this login attempt did not succeed.
		if(loginForAction){
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			if(d.getLoginTicket()!=null){
				act.setResult(1);	
				act.finish();
			}
		}
		return 0;
	}


	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Only result code 1 is handled, taken from param1 as an Integer. param2 must be the
		// returned intent carrying "json_object"; the request code is not checked here.
		if (cmdId==690&&((Integer)param1)==1) {
			new DT_ValvozoDataUtil(act);
	    	Intent i = (Intent) param2;
	    	try {
				JSONObject js = new JSONObject(i.getStringExtra("json_object"));
		    	if(js.has("companyid")){
		    		companyId = js.getLong("companyid");
		    		String companyname = js.getString("companyname");
		    		((TextView)findViewById(R.id.tv_selectcompany)).setText(companyname);
		    	}
		    	// With no company chosen, the label shows the hint "登录后创建新企业" (create a new
		    	// company after login).
		    	if(companyId==0){
		    		((TextView)findViewById(R.id.tv_selectcompany)).setHint("登录后创建新企业");
		    	}			
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return 0;	
	}
	@Override
	public int onActivite() {
		// The title bar is hidden on every activation; when "needlogin" is above 0, or cannot be
		// read, its left button is hidden as well.
		tb.setVisibility(View.GONE);
		int needLogin = 1;
    	try {
    		needLogin = ((ValvozoBaseActivity)act).getValvozoApp().getInt("needlogin");
        } catch(Exception e) {}
		if(needLogin>0){
			tb.left().setVisibility(View.GONE);
		}
		return 0;
	}
	
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	@Override
	public void setParams(JSONObject p) {
		// Without the key, loginForAction keeps its previous value, false by default.
		if(p.has("login_for_action")){
			try {
				loginForAction = p.getBoolean("login_for_action");
			} catch (Exception e) {}
		}
	}
}
