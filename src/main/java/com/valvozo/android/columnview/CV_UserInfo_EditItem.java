/*
 * Lets the user edit one profile property. The property name, current value, title, prompt text
 * and save mode all arrive through setParams. Pressing the title bar's save button checks the
 * input against rules chosen by the property name. It then either posts the value to the server
 * with the "edituserinfo" action, or hands the values back to the calling activity as a
 * "json_object" extra with result code 5. A posted save comes back through onCommandFinished,
 * which shows the server's message and finishes the activity when status is 1.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用户设置中，用于修改用户单个属性的View
 *
 */
public class CV_UserInfo_EditItem extends RelativeLayout implements IColumnView {
	/**
	 * Hosting activity, used for toasts, results and as the API task's base; only the two-argument
	 * constructor sets it.
	 */
	Activity act;
	TitleBar tb;
	/**
	 * Main field value: the edited value, or the old password when the property is "password".
	 */
	String propertyvalue1="";
	/**
	 * New password for "password"; for other properties it keeps whatever setParams supplied and
	 * is sent unchanged.
	 */
	String propertyvalue2="";
	String propertyname="";
	/**
	 * True sends the save to the server; false returns the values to the caller through the
	 * activity result.
	 */
	Boolean isSlide=false;
	
	/**
	 * Only the two-argument constructor inflates the layout and sets act and tb, which setParams
	 * and the save button rely on.
	 */
	public CV_UserInfo_EditItem(Context context) {
		super(context);
	}

	public CV_UserInfo_EditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity)context;
		
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with this as root attaches the children, so the findViewById calls below and
	    // in setParams resolve inside this view.
	    inflater.inflate(R.layout.columnview_userinfo_edititem, this);
        
        tb = (TitleBar)findViewById(R.id.titleBar);
	    tb.left().setVisibility(View.VISIBLE);
	    
	    tb.right().setVisibility(View.VISIBLE);
	    tb.right().setText("保存");
	    tb.right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				JSONObject js=new JSONObject();
				// Trimmed, so input made only of spaces counts as empty in the checks below.
				propertyvalue1=((EditText)findViewById(R.id.et_edititem)).getText().toString().trim();
				
				// Only the old password must be non-empty; the new value and its repeat only have
				// to be equal after trimming.
				if("password".equals(propertyname)){//对修改密码的一些处理
					propertyvalue2=((EditText)findViewById(R.id.et_edititem_0)).getText().toString().trim();
					String newPasswordAgain=((EditText)findViewById(R.id.et_edititem_1)).getText().toString().trim();
					if(propertyvalue1.length()<1){
						Toast toast=Toast.makeText(act, "请输入旧密码", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					if(!newPasswordAgain.equals(propertyvalue2)){
						Toast toast=Toast.makeText(act, "新密码两次输入不一致", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}else if("nickname".equals(propertyname)){//检测姓名不能为空
					if(propertyvalue1.length()<1){
						Toast toast=Toast.makeText(act, "姓名不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}else if("mobile".equals(propertyname)){//检测手机号码是否符合要求
					// For example, "13812345678" passes: 11 characters, first digit 1, an allowed
					// second digit, then nine digits.
					if(!(propertyvalue1.length()==11&&isPhoneNumber(propertyvalue1))){
						Toast toast=Toast.makeText(act, "手机号码不正确", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}else if("email".equals(propertyname)){//检测邮箱地址是否为空和是否符合规则
					// Email must be non-empty and then match isEmail; property names not handled
					// here skip validation and save as typed.
					if(propertyvalue1.equals("")){
						Toast toast=Toast.makeText(act, "邮箱地址不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}else if(!isEmail(propertyvalue1)){
						Toast toast=Toast.makeText(act, "请填写正确的邮箱地址", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}else if("tele".equals(propertyname)){//检测座机号码是否为空
					if(propertyvalue1.equals("")){
						Toast toast=Toast.makeText(act, "座机号码不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				// Server path: the result returns asynchronously to onCommandFinished, not through
				// the activity result.
				if(isSlide){
	    			try {
	        			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
	        			// The hosting activity must be of the task's base type; a failed cast
	        			// lands in the catch below, so nothing is sent.
	        			ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);               
	                    t.setCompanyId(d.getCompanyId());
	        			t.setAction("edituserinfo");
	        			t.addPostParam("func", "companyuserinfo");
	        			t.addPostParam("ticket", d.checkTicket());
	                    t.addPostParam("propertyname", propertyname);
	                    t.addPostParam("propertyvalue", propertyvalue1);
	                    t.addPostParam("propertyvalue2", propertyvalue2);
	        			d.getLoginInfo();
	        			// Registers this view so the task's finish callback reaches
	        			// onCommandFinished.
	        			t.setColumnView(CV_UserInfo_EditItem.this);
	        			t.execute(0);
	        			// The progress dialog is hidden again in onCommandFinished when the
	        			// response arrives.
	        			t.showProgress("正在保存签名", "请稍后...");
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					// Local path: the three values go into one JSON string under "json_object" for
					// the caller to parse.
					try {
		                js.put("propertyname",propertyname);
		                js.put("propertyvalue1",propertyvalue1);	               
		                js.put("propertyvalue2",propertyvalue2);
		                intent.putExtra("json_object",js.toString());	                	                
						}catch (Exception e){
							e.printStackTrace();
						}
						intent.putExtra("json_object",js.toString());
						// Result code 5 tells the caller the intent carries the edited values;
						// finishing returns control to it.
						act.setResult(5, intent);
						act.finish();
				}
			}
		});
	}
	/**
	 * 检测邮箱
	 */

	public boolean isEmail(String strEmail) {
	    String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	    Pattern p=Pattern.compile(strPattern);       
	    Matcher m = p.matcher(strEmail);
	  
	    return m.matches();                   
	    }
	
	/**
	 * 检测手机号码
	 */
	public boolean isPhoneNumber(String phoneNumber) {
	    // Anchored at both ends, so the whole string must be 11 characters: 1, one listed second
	    // digit, then nine digits; "12812345678" fails on its second digit.
	    String strPattern = "^[1][3,5,7,8][0-9]{9}$";
	    Pattern p=Pattern.compile(strPattern);       
	    Matcher m = p.matcher(phoneNumber);
	  
	    return m.matches();                   
	}
	
	@Override
	public void setParams(JSONObject js) {
		String message="";
		String title="";
		try {
			if(js.has("message")) message=js.getString("message");
			if(js.has("title")) title=js.getString("title");
			if(js.has("propertyname")) propertyname=js.getString("propertyname");
			if(js.has("propertyvalue1")) propertyvalue1=js.getString("propertyvalue1");
			if(js.has("propertyvalue2")) propertyvalue2=js.getString("propertyvalue2");
			if(js.has("isslide")) isSlide=js.getBoolean("isslide");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tb.title().setText(title);
		// Password mode shows two extra rows and masks all three fields, and it does not prefill
		// any field with propertyvalue1.
		if("password".equals(propertyname)){//对修改密码添加一项
			findViewById(R.id.ll_next_0).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_next_1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_edititem)).setText("请输入旧密码！");
			((TextView) findViewById(R.id.tv_edititem_0)).setText("请输入新密码！");
			((TextView) findViewById(R.id.tv_edititem_1)).setText("请再次输入新密码！");
			((EditText) findViewById(R.id.et_edititem)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			((EditText) findViewById(R.id.et_edititem_0)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			((EditText) findViewById(R.id.et_edititem_1)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			((TextView) findViewById(R.id.tv_edititem)).setText(message);
			((EditText) findViewById(R.id.et_edititem)).setText(propertyvalue1);
		}
		
	    
		// "mobile_password" masks the main field and relabels the save button "下一步" (next); saving
		// follows the same path as any other property.
		if("mobile_password".equals(propertyname)){
			((EditText) findViewById(R.id.et_edititem)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	tb.right().setText("下一步");	    	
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
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		ValvozoCompanyAPITask t2=(ValvozoCompanyAPITask)t;
		String jstring=t2.getResult();
		try {
			JSONObject j=new JSONObject(jstring);
			if(t2.getAction().equals("edituserinfo")){
				if(j.getLong("status")==1){
					act.finish();
				}
				Toast toast=Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				t2.hideProgress();
				}
			} catch (Exception e) {
			e.printStackTrace();
			Toast toast=Toast.makeText(act, "保存失败，请重试", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return 0;
	}
}
