/*
 * Collects and confirms a password in the final step of company registration, then sends a company
 * login request. The request carries the phone number and user name that setParams supplied.
 * setParams must run before the next button is tapped, because the click handler reads the mobile
 * and username fields it fills. The request runs as an asynchronous API task that reports back to
 * this view, and onCommandFinished handles the reply. On status 1 the raw response is stored as
 * login info and the hosting activity starts logging; on any other status the server's message is
 * shown as a centered toast.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class CV_CompanyRegister_Password extends RelativeLayout implements IColumnView {
	Activity act;
	TitleBar tb;
	EditText et_password_1;
	EditText et_password_2;
	/**
	 * Parameter object from the previous step; setParams replaces it, and the click handler writes
	 * the chosen password into it.
	 */
	JSONObject jt = new JSONObject();
	/**
	 * Both start empty, so the request can still be built if setParams never supplies them.
	 */
	String mobile = "";
	String username = "";

	public CV_CompanyRegister_Password(Context context) {
		super(context);
	}

	public CV_CompanyRegister_Password(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; later code also casts it to ValvozoCompanyBase and
		// ValvozoBaseActivity.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_companyregister_password, this);

		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.title().setText("密码设置");
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);

		et_password_1 = (EditText) findViewById(R.id.et_password_1);
		et_password_2 = (EditText) findViewById(R.id.et_password_2);

		findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password_1 = et_password_1.getText().toString().trim();
				String password_2 = et_password_2.getText().toString().trim();
				// A rejected entry returns before the JSON object or the network task is touched.
				if(password_1.length() < 6 && password_2.length() < 6){
					Toast toast = Toast.makeText(act, "密码不符合要求。", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return ;
				}
				
				// The comparison happens after trimming, so " abc123" and "abc123" count as equal.
				if(!password_1.equals(password_2)){
					Toast toast = Toast.makeText(act, "两次输入的密码不相同。", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return ;
				}
				
				try {
					// Any earlier password key is dropped before the new value is stored.
					if(jt.has("password")){
						jt.remove("password");
					}
					jt.put("password", password_1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
				ValvozoCompanyAPITask apiTask = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
				apiTask.setAction("item_user");
				apiTask.setTicket(dataUtil.checkTicket());
				// user starts empty and pass starts as the raw password, so if encoding throws,
				// the request goes out with these fallbacks.
				String user = "";
				String pass = password_1;
				try {
					user = URLEncoder.encode(username, "UTF-8");
					pass = URLEncoder.encode(password_1, "UTF-8");
				} catch (Exception e) {
					
				}
				// The user name and password are URL-encoded, so a user name "a b" is sent as
				// "a+b"; the phone number is appended as it is.
				apiTask.setParams("&func=companylogin&phone="+ mobile+"&userName="+user+"&password="+pass);
				// Registering this view makes the task report its result to onCommandFinished
				// below.
				apiTask.setColumnView(CV_CompanyRegister_Password.this);
				apiTask.execute(0);
			}
		});
		
	}

	@Override
	public void setParams(JSONObject params) {
		// The object is kept by reference, so the password later put into jt is added to the
		// caller's object.
		jt = params;
		try {
			if (params.has("mobile")) {
				mobile = params.getString("mobile");
			}
			if(params.has("username")){
				username = params.getString("username");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		try {
			ValvozoCompanyAPITask apiTask = (ValvozoCompanyAPITask) task;
			String jstring = apiTask.getResult();
			JSONObject j = new JSONObject(jstring);
			if (apiTask.getAction().equals("item_user")) {
				// getInt throws if status is missing; the catch then logs the error and shows
				// nothing.
				if (j.getInt("status") == 1) {
					DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
					// The complete response string is stored unchanged as the login info.
					dataUtil.setLoginInfo(apiTask.getResult());
					((ValvozoBaseActivity)act).startLogging();
				} else {
					Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
