/*
 * Runs a phone-verification screen in one of two modes. By default it sends an SMS code for a name
 * and phone, checks that code, and then either continues login or opens the next ColumnActivity
 * step. When setParams receives "edituserinfo" true, it instead changes the bound mobile number:
 * "bindsigncode" returns a signCode, and doUpdateMobile hashes it with the typed password and
 * sends "bindnewmobile". Each request is tagged with an action string that onCommandFinished
 * dispatches on. A worker thread counts `time` down and posts each value to mHandler, which
 * relabels the get-code button on the UI thread; resetTime cancels the count after a failed reply.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyRegister_Mobile extends RelativeLayout implements
		IColumnView {
	TitleBar tb;
	Activity act;
	EditText et_mobile, et_username;
	String mobile = "", username = "";
	/**
	 * Holds the object passed to setParams; on a verified code it is reused as the next step's
	 * extras, with mobile, username and function overwritten.
	 */
	JSONObject jt = new JSONObject();
	/**
	 * Set only by setParams; when it is 1, a successful "item_code" marks the stored login as
	 * mobile-validated and starts login instead of opening the next step.
	 */
	int startLogging = 0; // 注册完之后，直接开始登陆
	/**
	 * When true, the change-mobile mode is active and et_username holds the current password,
	 * which doUpdateMobile hashes.
	 */
	boolean isEdit = false;
	Thread mRequestThread;
	/**
	 * Shared by the countdown thread, resetTime and both click handlers; volatile so the worker
	 * sees resets to 59 made on the UI thread.
	 */
	volatile long time = 59;

	public CV_CompanyRegister_Mobile(Context context) {
		super(context);
	}

	/**
	 * The context must be an Activity, and the handlers below also cast it to ValvozoCompanyBase,
	 * so the hosting activity has to be both.
	 */
	public CV_CompanyRegister_Mobile(final Context context, AttributeSet attrs) {
		super(context, attrs);

		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_companyregister_mobile, this);

		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.title().setText("手机验证");
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.VISIBLE);
		tb.right().setText("下一步");
		// The Next button: in edit mode only a non-empty password is needed before a sign code is
		// requested; otherwise it needs a non-empty name and a code of at least 6 characters, then
		// sends "item_code".
		tb.right().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et_code = (EditText) findViewById(R.id.et_confirmcode);

				username = et_username.getText().toString().trim();
				if (isEdit) {
					if (username.length() < 1) {
						Toast toast = Toast.makeText(act, "请填写您的密码", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
						t.setApiUrl("http://login.company.example:8080/login/userlogin.do?cid=");
						t.setAction("bindsigncode");
						t.setTicket(d.checkTicket());
						t.setParams("&func=");
						t.setColumnView(CV_CompanyRegister_Mobile.this);
						// The reply comes back to onCommandFinished as "bindsigncode", which
						// chains on to doUpdateMobile.
						t.execute(0);

					}
				} else {
					String code = et_code.getText().toString().trim();
					mobile = et_mobile.getText().toString().trim();

					if (username.length() < 1) {
						Toast toast = Toast.makeText(act, "请填写您的姓名", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (code.length() < 6) {
						Toast toast = Toast.makeText(act, "验证码不正确", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else {

						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
						t.setAction("item_code");
						t.setTicket(d.checkTicket());
						t.setParams("&func=companylogin&phone=" + mobile + "&code=" + code);
						t.setColumnView(CV_CompanyRegister_Mobile.this);
						t.execute(0);
					}
				}
			}
		});
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_username = (EditText) findViewById(R.id.et_username);
		// The get-code button only accepts a trimmed number of exactly 11 characters, so a
		// 10-digit entry shows the error toast and nothing is sent.
		findViewById(R.id.btn_getcode).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mobile = et_mobile.getText().toString().trim();
						username = et_username.getText().toString().trim();
						if (mobile.length() != 11) {
							Toast toast = Toast.makeText(act, "手机号码不正确。", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if (isEdit) {

								// A new countdown starts only if none is running, so a second tap
								// before the handler disables the button does not start a second
								// counter.
								if (mRequestThread == null || !mRequestThread.isAlive()) {
									// Resetting to 59 first makes the first tick, posted after one
									// second, show 59.
									time = 59;
									mRequestThread = new Thread(mRunnable);
									mRequestThread.start();
								}

								DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
								ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
								t.setApiUrl("http://login.company.example:8080/login/userlogin.do?cid=");
								t.setAction("verifymobilesms");
								t.setTicket(d.checkTicket());
								t.setParams("&func=&mobile=" + mobile);
								t.setColumnView(CV_CompanyRegister_Mobile.this);
								t.execute(0);
							} else {
								if (mRequestThread == null || !mRequestThread.isAlive()) {
									time = 59;
									mRequestThread = new Thread(mRunnable);
									mRequestThread.start();
								}
								DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
								ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
								t.setAction("item_message");
								t.setTicket(d.checkTicket());
								String encName = "";
								try {
									// The name is URL-encoded so that non-ASCII text or '&' stays
									// in one query parameter; if encoding throws, an empty name is
									// sent.
									encName = URLEncoder.encode(username, "UTF-8");
								} catch (Exception e) {
								}
								t.setParams("&func=companylogin&phone=" + mobile + "&userName=" + encName);
								t.setColumnView(CV_CompanyRegister_Mobile.this);
								t.execute(0);
							}
						}
					}
				});
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object cmdArg, Object cmdData) {
		return 0;
	}

	/**
	 * Must run after the constructor, because it writes into the inflated fields. Any exception,
	 * such as a non-integer "startLogging", is printed and the rest of the setup is skipped.
	 */
	@Override
	public void setParams(JSONObject params) {
		try {
			jt = params;
			if (params.has("startLogging")) {
				startLogging = params.getInt("startLogging");
			}
			
			// Name and mobile arrive pre-filled and locked, so only the confirmation code is left
			// to type, and focus moves there.
			if (startLogging == 1) {// 注册完成之后，直接进入登陆
				if (params.has("nickname")) {
					username = params.getString("nickname");
				}
				et_username.setText(username);
				et_username.setEnabled(false);
				if (params.has("mobile")) {
					mobile = params.getString("mobile");
				}
				et_mobile.setText(mobile);
				et_mobile.setEnabled(false);

				et_username.clearFocus();
				((EditText) findViewById(R.id.et_confirmcode)).requestFocus();

			}
			if (params.has("edituserinfo")) {
				isEdit = params.getBoolean("edituserinfo");
				tb.title().setText("修改手机号码");
			}
			// Turns the name field into a masked password input; its text later becomes the
			// `username` hashed in doUpdateMobile.
			if (isEdit) {
				et_username.setHint("请输入您当前密码以验证身份");
				et_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				tb.right().setText("完成");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		try {
			ValvozoCompanyAPITask apiTask = (ValvozoCompanyAPITask) t;
			String jstring = apiTask.getResult();

			JSONObject j = new JSONObject(jstring);
			// For both code-sending actions only failures need handling: the server message is
			// shown and the countdown reset, so the user can ask again at once.
			if (apiTask.getAction().equals("item_message") || apiTask.getAction().equals("verifymobilesms")) {
				if (j.getInt("status") != 1) {
					Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					resetTime();
				}
			} else if (apiTask.getAction().equals("item_code")) {
				if (j.getInt("status") == 1) {
					if (startLogging == 1) {
						// 修改登陆标记
						DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
						JSONObject loginInfo = d.getLoginInfo();
						if (loginInfo.has("mobileValidate")) {
							loginInfo.remove("mobileValidate");
						}
						// The stored login info is rewritten with mobileValidate set to 1 before
						// login starts.
						loginInfo.put("mobileValidate", 1);
						d.setLoginInfo(loginInfo.toString());

						((ValvozoBaseActivity) act).startLogging();
					} else {
						Intent intent = new Intent();

						try {
							if (jt.has("mobile")) {
								jt.remove("mobile");
							}
							if (jt.has("username")) {
								jt.remove("username");
							}
							if (jt.has("function")) {
								jt.remove("function");
							}
							jt.put("mobile", mobile);
							jt.put("username", username);
							// The next step receives the original params plus the verified mobile
							// and name and function 1419. It is launched with request code 2000.
							jt.put("function", 1419);
							intent.putExtra("json_object", jt.toString());
						} catch (Exception e) {
						}

						intent.setClass(act, ColumnActivity.class);
						act.startActivityForResult(intent, 2000);
						act.overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				} else {
					Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					resetTime();
				}

			} else if ("bindsigncode".equals(apiTask.getAction())) {
				if (j.getLong("status") == 1) {
					// Only a present, non-empty signCode continues to doUpdateMobile; otherwise
					// this branch ends here.
					if (j.has("signCode")) {
						if (j.getString("signCode").length() > 0) {
							doUpdateMobile(j.getString("signCode"));
						}
					}
				} else {
					Log.v("login", "请求码出错");
					t.hideProgress();

				}
			}else if ("bindnewmobile".equals(apiTask.getAction())) {
				if (j.getInt("status") == 1) {

					Intent intent = new Intent();
					JSONObject js = new JSONObject();
					try {
						js.put("propertyname", "mobile");
						js.put("propertyvalue1", mobile);
						js.put("propertyvalue2", "");
						intent.putExtra("json_object", js.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtra("json_object", js.toString());
					// Returns result code 6 to the caller, with propertyname "mobile" and the new
					// number in propertyvalue1, then closes the activity.
					act.setResult(6, intent);
					act.finish();
				} else {
					if (j.has("message")) {
						Toast toast = Toast.makeText(act,
								j.getString("message"), 1);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						resetTime();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}
	/**
	 * Runs on the UI thread and may block it for up to 2 seconds while the worker, which sleeps
	 * one second per tick, notices cancelRun. cancelRun is cleared again for the next run, and the
	 * posted -1 makes mHandler re-enable the button.
	 */
	void resetTime()
	{
		if (mRequestThread != null) {
			mRunnable.cancelRun = 1;
			try {
				mRequestThread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			time = 59;
			mRunnable.cancelRun = 0;
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putLong("time", -1);
			message.setData(bundle);
			message.what = 1;
			mHandler.sendMessage(message);
		}
		mRequestThread = null;
	}
	/**
	 * Each pass sleeps 1 s, posts the current `time`, then decrements it. Starting from 59, it
	 * posts 59…0 over 60 seconds, then `time` becomes -1 and the loop ends; a cancel takes effect
	 * after the current tick.
	 */
	private class RemainTimeForRequestMessageRunnable implements Runnable {
		public volatile int cancelRun = 0;

		@Override
		public void run() {
			do {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putLong("time", time);
					message.setData(bundle);
					message.what = 1;
					mHandler.sendMessage(message);
					time--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (time >= 0 && cancelRun == 0);
		}
	}

	/**
	 * One instance is reused by every thread started in the click handlers, so resetTime's
	 * cancelRun flag reaches whichever thread is running.
	 */
	private RemainTimeForRequestMessageRunnable mRunnable = new RemainTimeForRequestMessageRunnable();

	/**
	 * Created while the view is constructed, so it posts to that thread's looper, and button
	 * updates from the worker run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				long t = msg.getData().getLong("time");
				Button button = (Button) findViewById(R.id.btn_getcode);
				// Both the final tick (0) and resetTime's -1 land here and restore the clickable
				// button.
				if (t <= 0) {
					button.setClickable(true);
					button.setText("获取验证码");
				} else {
					button.setClickable(false);
					refreshUI(t);
				}
			}
		}
	};

	private void refreshUI(long time) {
		Button button = (Button) findViewById(R.id.btn_getcode);
		String buttonName = time + "秒后重新获取";
		button.setText(buttonName);
	}

	private void doUpdateMobile(String signCode) {
		// The password sent is md5(md5(typed password) + signCode). The server's signCode changes
		// the hash input, so the plain password is not sent.
		String seclogin = MdUtils.md5(MdUtils.md5(username) + signCode);
		String code = ((EditText) findViewById(R.id.et_confirmcode)).getText().toString().trim();
		
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyLoginTask t = new ValvozoCompanyLoginTask((ValvozoCompanyBase) act);
		t.setApiUrl("http://login.company.example:8080/login/userlogin.do?cid=");
		t.setCompanyId(d.getCompanyId());
		t.addPostParam("password", seclogin);
		t.addPostParam("mobile", mobile);
		t.addPostParam("code", code);
		// The reply is handled in onCommandFinished as "bindnewmobile", together with the mobile
		// and code sent as POST parameters.
		t.setAction("bindnewmobile");
		t.setTicket(d.checkTicket());
		t.setColumnView(CV_CompanyRegister_Mobile.this);
		t.execute(0);

	}
}
