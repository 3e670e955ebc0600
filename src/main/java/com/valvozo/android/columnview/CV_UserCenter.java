/*
 * Shows either a login/registration form or the signed-in user's profile, depending on whether a
 * login ticket is stored. The constructor inflates the layout and wires the buttons, then checks
 * DT_ValvozoDataUtil for a ticket. With a ticket it requests the profile through userinfo();
 * without one it puts the form into login mode with switchAction() and shows it. The action field
 * holds the current form mode and decides whether doLoginOrRegister() sends a login or a register
 * request. Each request is a ValvozoCompanyAPITask that reports to onCommandFinished(), which
 * parses the JSON reply, fills the profile or shows a message, and may close the host activity
 * when loginForAction is set.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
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
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_UserCenter extends RelativeLayout implements IColumnView {
	Activity act;
	TitleBar tb;
	/**
	 * Current form mode, "login" or "register". switchAction() reads it, toggles the form and
	 * stores the new mode, so afterwards it matches what the form shows. It stays null until
	 * switchAction() first runs.
	 */
	String action;
	/**
	 * Set by setParams(). When true, onCommandFinished() closes the host activity with result 1
	 * once a login ticket is stored.
	 */
	boolean loginForAction=false;
	/**
	 * Calls only the parent constructor: unlike the two-argument constructor below, it inflates no
	 * layout and sets no fields.
	 */
	public CV_UserCenter(Context context) {
		super(context);
	}
	
	/**
	 * Scratch reference that is pointed at whichever of the login or profile layouts is being
	 * shown or hidden.
	 */
	private LinearLayout latUserinfo ;
	private TextView userinfo_nickname;
	private TextView userinfo_realname;
	private TextView userinfo_sex;
	private TextView userinfo_mobile;
	private TextView userinfo_address;
	
	/**
	 * Register-form inputs, looked up once in the constructor. doRegister() reads these, while
	 * doLogin() looks its inputs up again by id.
	 */
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtPasswordAgain;
	private EditText txtEmail;
	
	public CV_UserCenter(Context context,AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; later code also casts it to ValvozoCompanyBase for the
		// API tasks.
		act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_usercenter, this);
		tb = (TitleBar)findViewById(R.id.titleBar);
		// Both side buttons of the title bar are hidden, so only the title text remains.
		tb.left().setVisibility(View.GONE);
		tb.right().setVisibility(View.GONE);
		tb.title().setText("个人中心");
		
		// The login form and the profile pane both start hidden; the ticket check at the end of
		// the constructor makes one of them visible.
		latUserinfo = (LinearLayout)findViewById(R.id.layoutMain_login);
		latUserinfo.setVisibility(View.GONE);
		latUserinfo = (LinearLayout)findViewById(R.id.layoutMain_userinfo);
		latUserinfo.setVisibility(View.GONE);
		
		latUserinfo = (LinearLayout)findViewById(R.id.layoutMain_userinfo);
		latUserinfo.setVisibility(View.GONE);
		
		txtUserName = (EditText)findViewById(R.id.txt_username);
		txtPassword = (EditText)findViewById(R.id.txt_password);
		txtPasswordAgain = (EditText)findViewById(R.id.txt_password_again);
		txtEmail = (EditText)findViewById(R.id.txt_email);
		
		
		Button signIn = (Button)findViewById(R.id.btn_register);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLoginOrRegister();
			}
		});
		
		Button btnSwitchAction = (Button)findViewById(R.id.btn_switch_action);
		btnSwitchAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAction();
			}
		});
		
		Button logout = (Button)findViewById(R.id.btn_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOut();
			}
		});
		Button tofavorite = (Button)findViewById(R.id.btn_favorite);
		tofavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userFavorite();
			}
		});
		Button toorder = (Button)findViewById(R.id.btn_order);
		toorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        
				Intent i = new Intent();
				// If building the JSON throws, the error is swallowed and the activity still
				// starts, only without the json_object extra.
				try{
			    	JSONStringer js = new JSONStringer();
			    	
			    	// Gives ColumnActivity {"function":16,"category":0} as its json_object extra.
			    	js.object().key("function").value(16L).key("category").value(0L).endObject();
			    	i.putExtra("json_object", js.toString());
		    	}
		    	catch(Exception e) {
		    	}
		    	i.setClass(act, ColumnActivity.class);
		    	act.startActivity(i);   
		    	act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	        }});
		//check login
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// A non-null ticket counts as signed in. The profile is fetched, and onCommandFinished()
		// shows that pane.
		if (d.getLoginTicket()!=null) {
			userinfo();	
		}else{
			// Setting "register" first makes switchAction() take its else branch, which leaves the
			// form in login mode.
			action = "register";
			switchAction();
			//显示注册窗口
			latUserinfo = (LinearLayout)findViewById(R.id.layoutMain_login);
			latUserinfo.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Opens ColumnActivity with {"function":7} as the json_object extra and the same
	 * slide-in-from-right transition as the order button.
	 */
	protected void userFavorite() {
		Intent i = new Intent();
		try{
	    	JSONStringer js = new JSONStringer();
	    	
	    	js.object().key("function").value(7L).endObject();
	    	i.putExtra("json_object", js.toString());
    	}
    	catch(Exception e) {
    	}
    	i.setClass(act, ColumnActivity.class);
    	act.startActivity(i);
    	act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	protected void logOut(){
		Button button = (Button)findViewById(R.id.btn_logout);
		// Presetting "register" makes the switchAction() call below land in login mode after the
		// stored login info is cleared.
		action = "register";
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		d.setLoginInfo(null);
		
		findViewById(R.id.layoutMain_userinfo).setVisibility(View.GONE);
		findViewById(R.id.layoutMain_login).setVisibility(View.VISIBLE);
		switchAction();
	}
	
	/**
	 * Each call flips the form and stores the new mode, so two calls return it to where it
	 * started. Example: with action "login", the repeat-password, email and mobile fields are
	 * shown with register labels, and action becomes "register".
	 */
	protected void switchAction(){
		if ("login".equals(action)){
			View v = findViewById(R.id.txt_password_again);
			v.setVisibility(View.VISIBLE);
			v = findViewById(R.id.txt_email);
			v.setVisibility(View.VISIBLE);
			v = findViewById(R.id.txt_mobile);
			v.setVisibility(View.VISIBLE);
			
			TextView tv = (TextView)findViewById(R.id.txt_username);
			tv.setHint("用户名");
			tb.title().setText("新用户注册");
			tv = (TextView)findViewById(R.id.txt_message);
			tv.setText("请输入信息注册账户");
			
			//switch_login_register
			String txt = "已经有账号？点击这里直接登录";
			SpannableString ss = new SpannableString(txt);
			// The underline covers the whole link text, from index 0 to its length.
			ss.setSpan(new UnderlineSpan(), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Button b = (Button) findViewById(R.id.btn_switch_action);
			b.setText(ss);
			
			Button loginbtn = (Button)findViewById(R.id.btn_register);
			loginbtn.setText("注册");
			action = "register";
			
		}else{
			View v = findViewById(R.id.txt_password_again);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.txt_email);
			v.setVisibility(View.GONE);
			
			// Login mode also hides the mobile-check button and field; the register branch leaves
			// those two as they are.
			v = findViewById(R.id.btn_getmobilecheck);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.txt_mobilecheck);
			v.setVisibility(View.GONE);
			v = findViewById(R.id.txt_mobile);
			v.setVisibility(View.GONE);
			
			tb.title().setText("登录");
			TextView tv =(TextView)findViewById(R.id.txt_username);
			tv.setHint("用户名/手机号码");
			tv = (TextView)findViewById(R.id.txt_message);
			tv.setText("请输入信息登录");
			
			String txt = "还没有账户？请点击这里注册";
			SpannableString ss = new SpannableString(txt);
			ss.setSpan(new UnderlineSpan(), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			Button b = (Button) findViewById(R.id.btn_switch_action);
			b.setText(ss);
			
			Button loginbtn = (Button)findViewById(R.id.btn_register);
			loginbtn.setText("登录");
			action = "login";
		}
	}
    
    /**
     * Posts username and password as a "login" task. Because this view is set as the task's column
     * view, the reply arrives in onCommandFinished().
     */
    void doLogin(){
    	EditText view = (EditText)findViewById(R.id.txt_mobilecheck);
    	EditText txtuser = (EditText)findViewById(R.id.txt_username);
		String u = txtuser.getText().toString();		
		EditText txtpass = (EditText)findViewById(R.id.txt_password);
		String p = txtpass.getText().toString();
		
		String strUserName = u;
		String strPassword = p;

		// A username shorter than 2 characters or an empty password stops here with a toast and
		// sends no request. For example, "a" is rejected and "ab" passes.
		if (strUserName==null||strUserName.length()<2){
			Toast.makeText(act, "请输入正确的用户名", 1000).show();
			return;
		}
		if (strPassword==null||strPassword.length()<1){
			Toast.makeText(act, "请输入密码", 1000).show();
			return;
		}
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t =
	     new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
		t.addPostParam("username",strUserName);
	    t.addPostParam("password",strPassword);
	    t.setAction("login");
	    t.setCompanyId(d.getCompanyId()); 
	
	    t.setColumnView(this);
	    t.execute(0);
    }
    
    /**
     * Requires a username of at least 2 characters, a non-empty password and matching password
     * fields, then posts username, password, repassword and email as a "register" task.
     */
    void doRegister(){
    	//register
		String strUserName = txtUserName.getText().toString();
		String strPassword = txtPassword.getText().toString();
		String passAgain = txtPasswordAgain.getText().toString();
		String email = txtEmail.getText().toString();

		if (strUserName==null||strUserName.length()<2){
			Toast.makeText(act, "用户名不能少于两位数", 1000).show();
			return;
		}
		if (strPassword==null||strPassword.length()<1){
			Toast.makeText(act, "密码输入错误", 1000).show();
			return;
		}
		if (!strPassword.equals(passAgain)){
			Toast.makeText(act, "用户密码两次输入不一样", 1000).show();
			return;
		}
		boolean isValid = email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
		if (!isValid){
		}
    	
    	TextView view = (TextView)findViewById(R.id.txt_message);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t =
	     new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
		t.addPostParam("username",strUserName);
		t.addPostParam("password",strPassword);
		t.addPostParam("repassword",passAgain);
		t.addPostParam("email",email);

	  
	    t.setAction("register");
	   
	    t.setCompanyId(d.getCompanyId()); 
	
	    t.setColumnView(this);
	    t.execute(0);
    }
    
    /**
     * Only the exact string "login" logs in; any other value of action, including null, registers.
     */
    void doLoginOrRegister(){
    	if ("login".equals(action)){
    		doLogin();
    	}else{
    		doRegister();
    	}
    	
    }
    
    /**
     * Requests the profile with the ticket from checkTicket(). Both a successful login and a
     * successful registration chain back into this method.
     */
    void userinfo(){
    	tb.title().setText("个人中心");
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			ValvozoCompanyAPITask t =
			     new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			t.addPostParam("ticket",d.checkTicket());
		    t.setAction("userinfo");
		    t.setCompanyId(d.getCompanyId()); 
		  
		    t.setColumnView(this);
		    t.execute(0);
    }

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		// Parses the reply and branches on the action the task was sent with. A "userinfo" reply
		// swaps in the profile pane and reads six keys; a missing key throws JSONException, which
		// is only logged, so fields set before it keep their new text. For "login" and "register",
		// status 1 means success and leads to userinfo().
		TextView message = (TextView)this.findViewById(R.id.txt_message);
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask)task;
		String jstring = t.getResult();
		try{
			JSONObject json = new JSONObject(jstring);
			if (t.getAction().equals("userinfo")){
				latUserinfo = (LinearLayout)findViewById(R.id.layoutMain_login);
				latUserinfo.setVisibility(View.GONE);
				
				latUserinfo = (LinearLayout)findViewById(R.id.layoutMain_userinfo);
				latUserinfo.setVisibility(View.VISIBLE);
				
				userinfo_nickname = (TextView)findViewById(R.id.userinfo_nickname);
				userinfo_realname = (TextView)findViewById(R.id.userinfo_realname);
				userinfo_sex = (TextView)findViewById(R.id.userinfo_sex);
				userinfo_mobile = (TextView)findViewById(R.id.userinfo_mobile);
				userinfo_address = (TextView)findViewById(R.id.userinfo_address);
				
				userinfo_nickname.setText(json.getString("nickname"));
				userinfo_realname.setText("姓名："+json.getString("realname"));
				userinfo_sex.setText("性别："+json.getString("sex"));
				userinfo_mobile.setText("手机："+json.getString("mobile"));
				userinfo_address.setText("地址："+json.getString("address"));
				
				SmartImageView imageView = (SmartImageView) findViewById(R.id.userinfo_faceurl);
				imageView.setImageUrl(json.getString("faceurl"));
			}else
			if (t.getAction().equals("login")){
				if (json.getLong("status")==1){
					message.setText("登录成功");
					userinfo();	
				}else{
					message.setText("登录失败：用户名/密码错误。");
				}
			}else
			if (t.getAction().equals("register")){
				if (json.getLong("status")==1){
					message.setText("注册成功");
					userinfo();
				}else{
					message.setText(json.getString("message"));
					Toast.makeText(act, "注册失败", 1000).show();
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
       // Runs after every reply, including unparsable ones. When the view was opened for an action
       // and a ticket is now stored, it returns result 1 to the caller and finishes the activity.
       if (this.loginForAction){

    	   DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
    	   String loginTicket = d.getLoginTicket();
			if (loginTicket!=null){
				act.setResult(1);
				act.finish();
			}
    	   
       }
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return this.tb;
	}

	@Override
	public void setParams(JSONObject jo) {
		if (jo.has("login_for_action")){
			try{
				this.loginForAction = jo.getBoolean("login_for_action");
			}catch(Exception e){
				
			}
		}
	}
	

}
