/*
 * Lets a user file an appeal about a company name: setParams supplies the name and shows it, and
 * the OK button checks four input fields and posts them through an API task whose result comes
 * back to onCommandFinished. The name lives in companyName, which starts empty, so setParams must
 * run before a submit or a cancel for the name to be sent or handed back. Cancel and the title
 * bar's left button both finish the host activity with result code 1 and the name wrapped in a
 * JSON string under the json_object extra.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyRegister_Appeal extends RelativeLayout implements IColumnView{
	/**
	 * Empty until setParams finds a companyname key; it is both sent with the appeal and returned
	 * on cancel.
	 */
	String companyName = "";
	Activity act;
	TitleBar tb;
	TextView tv_companyname;
	EditText et_username, et_information, et_qq, et_reason;
	public CV_CompanyRegister_Appeal(Context context) {
		super(context);
	}

	public CV_CompanyRegister_Appeal(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context has to be an Activity, and goSubmit also casts it to ValvozoCompanyBase, so
		// the hosting activity must be both.
		act = (Activity)context;
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with this as root attaches the layout's children directly, so the
				// findViewById calls below search inside this view.
				inflater.inflate(R.layout.columnview_companyregister_appeal, this);
				
				//titlebar
				tb = (TitleBar)findViewById(R.id.titleBar);
				tb.title().setText("企业名称申诉");
				tb.left().setVisibility(View.VISIBLE);
				// Only the left button stays visible, and it is wired below to the same behaviour
				// as cancel.
				tb.right().setVisibility(View.GONE);
				//company name
				tv_companyname = (TextView)findViewById(R.id.tv_companyname);
				//user name
				et_username = (EditText)findViewById(R.id.et_username);
				//information
				et_information = (EditText)findViewById(R.id.et_information);
				//qq
				et_qq = (EditText)findViewById(R.id.et_qq);
				//reason
				et_reason = (EditText)findViewById(R.id.et_reason);
				//ok, cancel
				
				findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						goSubmit();
					}});
				findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						//hand the company name back to the calling activity
						Intent intent = new Intent();
						// A failure while building the JSON is swallowed, so the intent may carry
						// no json_object extra, yet the result is still set and the activity still
						// finishes.
						try{
							JSONObject jt = new JSONObject();
							jt.put("companyname", companyName);
							
							intent.putExtra("json_object", jt.toString());
						}catch(Exception ex){}
						// setResult has to come before finish for the caller to receive code 1 and
						// the intent.
						act.setResult(1, intent);
						act.finish();
					}});
				tb.left().setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						//hand the company name back to the calling activity
						Intent intent = new Intent();
						try{
							JSONObject jt = new JSONObject();
							jt.put("companyname", companyName);
							
							intent.putExtra("json_object", jt.toString());
						}catch(Exception ex){}
						act.setResult(1, intent);
						act.finish();
					}});
	}
	
	/**
	 * Checks the trimmed fields in a fixed order: name, then that at least one of information or
	 * QQ is filled, then reason. It stops at the first failure with a centred long toast, so a
	 * blank name with everything else filled shows only the name message. Only when all checks
	 * pass is the request built and started.
	 */
	void goSubmit(){
		//check input
		String sUser = et_username.getText().toString().trim();
		String sInfo = et_information.getText().toString().trim();
		String sQq = et_qq.getText().toString().trim();
		String sReason = et_reason.getText().toString().trim();
		if(sUser.length() < 1){
			Toast toast = Toast.makeText(act, "姓名不能为空。", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(sInfo.length() < 1 && sQq.length() < 1){
			Toast toast = Toast.makeText(act, "联系方式和QQ至少要填写一个，以便我们联系您。", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(sReason.length() < 1){
			Toast toast = Toast.makeText(act, "请填写申诉原因。", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
		//send the request
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			// The host activity is cast here, so a host that is not a ValvozoCompanyBase throws
			// ClassCastException on submit.
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			// onCommandFinished matches this action string to recognise the result of this
			// request.
			t.setAction("item_edit");
			String encUserName = "";
			String encReason = "";
			String encCompanyName = "";
			String encInfo = "";
			String encQq = "";
			// Each value is URL-encoded as UTF-8 so spaces, ampersands and non-ASCII text cannot
			// break the query; a reason of "a b" is sent as reason=a+b.
			try {
				encUserName = URLEncoder.encode(sUser,"UTF-8"); 
				encReason = URLEncoder.encode(sReason,"UTF-8");
				encCompanyName = URLEncoder.encode(companyName,"UTF-8");
				encInfo = URLEncoder.encode(sInfo,"UTF-8");
				encQq = URLEncoder.encode(sQq,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
			
				e1.printStackTrace();
			}
			// The query is appended straight after the ticket from checkTicket; the information
			// field goes out as phone and the QQ field as fax.
			t.setTicket(d.checkTicket()+"&func=companylogin&companyName="+encCompanyName+"&username="+encUserName+"&phone="+encInfo+"&fax="+encQq+"&reason="+encReason);
			// Registering this view is what routes the task's result to onCommandFinished.
			t.setColumnView(this);
			t.execute(0);
			// The progress dialog opened here is hidden in onCommandFinished once the item_edit
			// result is parsed.
			t.showProgress("正在提交信息", "请稍后...");
		}
	}
	@Override
	public void setParams(JSONObject js) {
		try{
			if(js.has("companyname")){
				companyName = js.getString("companyname");
				tv_companyname.setText(companyName);
			}
		}catch(JSONException ex){
			ex.printStackTrace();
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

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		try{
			// The cast assumes the finished task is a ValvozoCompanyAPITask, as the one goSubmit
			// creates.
			ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask)t;
			String jstring = t1.getResult();
			JSONObject j = new JSONObject(jstring);
			if(t1.getAction().equals("item_edit")){
				t.hideProgress();
				if(j.getLong("status")==1 && j.getLong("isCheck") == 1){
					Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		return 0;
	}

}
