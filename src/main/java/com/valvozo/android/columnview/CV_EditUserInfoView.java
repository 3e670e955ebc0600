/*
 * Shows one user's profile and, in edit mode, lets the user change it. setParams picks the mode. A
 * JSON whose type is 1 fills the fields directly and makes the screen read-only. Any other JSON
 * fetches the signed-in user's data through a "userinfo" API task. Each edit is sent as an
 * "edituserinfo" task, either from a dialog or from a ColumnActivity form opened for result, and
 * onCommandFinished applies the server's reply to the cached fields, the text views and
 * userInfoJson. preCommand takes a new photo file (command 630) and child-screen results (command
 * 690), and on command 240 it hands userInfoJson back as the activity's result.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.TakePhotoUtil;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.service.ChatItemDataUploader;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.StringUtil;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;
import com.valvozo.widget.image.WebImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Both the constructor and the task calls cast the hosting context to Activity,
 * ValvozoBaseActivity and ValvozoCompanyBase, so the view only works inside an activity that is
 * all three.
 */
public class CV_EditUserInfoView extends RelativeLayout implements IColumnView {

	TitleBar titleBar;
	Activity act;

	/**
	 * Profile picture. It is loaded from the face thumbnail URL, with a default picture chosen by
	 * sex, or replaced directly by a local preview after a new photo is taken.
	 */
	private CircularImage img_userFace;

	private TextView tv_nickName;
	private TextView tv_sex;
	private TextView tv_birthday;
	private TextView tv_mobile;
	private TextView tv_email;
	private TextView tv_tele;
	private TextView tv_department;
	private TextView tv_position;
	private TextView tv_slogan;

	/**
	 * Date the birthday picker opens on. It is set from a parsed "yyyy-MM-dd" birthday and moved
	 * by every date pick, even before the server confirms it.
	 */
	private Calendar calendar;

	/**
	 * Cached copies of the shown values, so each edit form opens with the current value. Each
	 * reply from the server updates these fields and the text views together.
	 */
	private String nickname = "";
	/**
	 * Sex code: -1 when unknown or empty, 1 and 2 for the two dialog choices, and 0 for any other
	 * text from the server.
	 */
	private Integer sex = -1;
	private String email = "";
	private String mobile = "";
	private String url = "";
	private String tele = "";
	private String birthday = "";
	private String position = "";
	private String department = "";
	/**
	 * Only set in view mode from the passed JSON. Otherwise it stays 0 and updateUserInfo sends
	 * "0" as userid.
	 */
	private Long userId = 0L;
	private String slogan = "";

	/**
	 * Profile JSON that command 240 returns to the caller. In edit mode it is the server reply, in
	 * view mode the JSON passed to setParams, and each confirmed edit is written back into it.
	 */
	JSONObject userInfoJson;

	// type说明：0是修改 1是查看
	int type = 0;

	/**
	 * Only the two-argument constructor inflates the layout and wires the rows. With this one
	 * every view field stays null.
	 */
	public CV_EditUserInfoView(Context context) {
		super(context);
	}

	/**
	 * Photo-taking helper, created and handed to the activity in the constructor. The face row
	 * only opens its dialog.
	 */
	TakePhotoUtil takePhoto;
	/**
	 * Same layout that the birthday parsing expects: four-digit year, then two-digit month and day
	 * at offsets 5 and 8.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public CV_EditUserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be an Activity that is also a ValvozoBaseActivity and a
		// ValvozoCompanyBase. The casts here and in the handlers throw otherwise.
		act = (Activity) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the layout into this RelativeLayout itself, so the findViewById calls below
		// search this view's own children.
		inflater.inflate(R.layout.columnview_edituserinfo, this);

		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.left().setVisibility(View.VISIBLE);
		titleBar.right().setVisibility(View.GONE);

		// Passes the helper to the activity under command 640 before any row can trigger the photo
		// dialog.
		takePhoto = new TakePhotoUtil(act);
		((ValvozoBaseActivity) act).doCommand(640, takePhoto, null);

		// Starts at the current date, so with no parsed birthday the picker opens on today.
		calendar = Calendar.getInstance();

		img_userFace = (CircularImage) findViewById(R.id.userinfo_faceurl);

		tv_nickName = (TextView) findViewById(R.id.et_nikeName);
		tv_sex = (TextView) findViewById(R.id.et_sex);
		tv_email = (TextView) findViewById(R.id.et_email);
		tv_mobile = (TextView) findViewById(R.id.et_mobile);
		tv_tele = (TextView) findViewById(R.id.et_tele);
		tv_birthday = (TextView) findViewById(R.id.et_birthday);
		tv_position = (TextView) findViewById(R.id.et_position);
		tv_department = (TextView) findViewById(R.id.et_department);
		tv_slogan = (TextView) findViewById(R.id.et_slogan);

		findViewById(R.id.layoutMain_faceurl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// In view mode the face row does nothing. setParams also makes it
						// non-clickable.
						if (type != 1)
							takePhoto.showDialog();

					}
				});

			}
		});

		findViewById(R.id.layoutMain_nickName).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;
				// Each text row opens ColumnActivity with request code 2000 and a json_object
				// extra. Function 1427 gets a title, a prompt, the property name and the current
				// value as propertyvalue1. preCommand's resultCode 5 branch reads these same keys
				// back and passes them on to updateUserInfo.
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "请填写您的真实姓名");
					jt.put("title", "变更姓名");
					jt.put("propertyname", "nickname");
					jt.put("propertyvalue1", nickname);
					jt.put("function", 1427);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		findViewById(R.id.layoutMain_sex).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;
				// 设置选择性别提示信息
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				// The checked item is sex minus one, so code 1 checks the first item and code 2
				// the second.
				builder.setSingleChoiceItems(new String[] { "男", "女" }, sex - 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Sends which plus one, so the first item becomes "1" and the
								// second "2". The local sex value only changes when the server's
								// reply arrives.
								if (which >= 0) {
									String propertyValue = String.valueOf(which + 1);
									updateUserInfo("sex", propertyValue, "");
								}
								// Dismisses right after choosing, so the pick is sent at once with
								// no confirm step.
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("取消", null);

				AlertDialog alert = builder.create();

				alert.show();
			}
		});

		findViewById(R.id.layoutMain_email).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "请填写您的有效邮箱");
					jt.put("title", "变更邮箱地址");
					jt.put("propertyname", "email");
					jt.put("propertyvalue1", email);
					jt.put("function", 1427);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		findViewById(R.id.layoutMain_mobile).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;

				// The mobile row opens function 1418 with an edituserinfo flag instead of the
				// generic 1427 form. This is the same screen a confirmed mobile_password reply
				// opens.
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("function", 1418);
					jt.put("edituserinfo", true);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			}
		});

		findViewById(R.id.layoutMain_tele).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "请填写您的有效座机，以便同事联系");
					jt.put("title", "变更座机");
					jt.put("propertyname", "tele");
					jt.put("propertyvalue1", tele);
					jt.put("function", 1427);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		findViewById(R.id.layoutMain_department).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The department row acts only in view mode, opening function 115 with creategroup
				// 1 and category 0. In edit mode a click does nothing here.
				if (type == 1) {
					Intent i = new Intent();

					JSONStringer js = new JSONStringer();
					try {
						js.object().key("function").value(115L).key("creategroup").value(1l).key("category").value(0l).endObject();
					} catch (JSONException e) {
					}
					i.putExtra("json_object", js.toString());
					i.setClass(act, ColumnActivity.class);
					act.startActivityForResult(i, 2000);
					act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		findViewById(R.id.layoutMain_position).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the other edit rows, this handler has no type check, so the position form
				// opens in both modes.
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "请填写您的职位，以便同事查看");
					jt.put("title", "变更职位");
					jt.put("propertyname", "position");
					jt.put("propertyvalue1", position);
					jt.put("function", 1427);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		findViewById(R.id.layoutMain_birthday).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (type == 1)
					return;
				// The picker starts from calendar, which holds the last parsed or picked birthday.
				// The chosen date goes to dateSet.
				DatePickerDialog datepicker = new DatePickerDialog(act, dateSet,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datepicker.setCanceledOnTouchOutside(true);
				datepicker.show();
			}
		});

		findViewById(R.id.layoutMain_psw).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;

				// The password form starts with both values empty and isslide set. When it
				// returns, propertyvalue2 travels as the third update parameter.
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "");
					jt.put("title", "变更密码");
					jt.put("propertyname", "password");
					jt.put("propertyvalue1", "");
					jt.put("propertyvalue2", "");
					jt.put("isslide", true);
					jt.put("function", 1427);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		findViewById(R.id.layoutMain_slogan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1)
					return;
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "编辑您的个性签名");
					jt.put("title", "变更个性签名");
					jt.put("propertyname", "slogan");
					jt.put("propertyvalue1", slogan);
					jt.put("function", 1427);
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {
				}

				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

	}

	/**
	 * Shows the soft keyboard for v after 200 ms. It runs on the Timer's own thread, and
	 * cancelling the timer inside the task ends that thread after its single run.
	 */
	public void setFocusSoftKeyboard(final View v) {

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(v, 0);
				timer.cancel();

			}
		}, 200);
	}

	/**
	 * Asks for the current user's profile with the stored ticket and company id. Because this view
	 * is set as the task's column view, the reply arrives in onCommandFinished under action
	 * "userinfo", which also hides the progress shown here.
	 */
	public void getUserInfo() {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		@SuppressWarnings("resource")
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.addPostParam("ticket", d.checkTicket());
		t.setAction("userinfo");
		t.setCompanyId(d.getCompanyId());
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("获取个人信息", "请稍等...");
	}

	/**
	 * Sends one property change, with its optional second value, for userId. The reply comes back
	 * through onCommandFinished under action "edituserinfo", which echoes propertyname and
	 * propertyvalue back so the right field can be updated.
	 */
	public void updateUserInfo(String propertyname, String propertyvalue, String propertyvalue2) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		@SuppressWarnings("resource")
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.setCompanyId(d.getCompanyId());
		t.setAction("edituserinfo");
		t.addPostParam("func", "companyuserinfo");
		t.addPostParam("ticket", d.checkTicket());
		t.addPostParam("propertyname", propertyname);
		t.addPostParam("propertyvalue", propertyvalue);
		t.addPostParam("propertyvalue2", propertyvalue2);
		t.addPostParam("userid", String.valueOf(userId));

		t.setColumnView(this);
		t.execute(0);
		// Progress is shown only for mobile_password, and hidden when the reply is handled.
		if ("mobile_password".equals(propertyname))
			t.showProgress("正在验证身份", "请稍后...");
	}

	/**
	 * Handles replies to the two task actions. Any JSON error, including a key missing from the
	 * reply, is caught here and skips whatever remains of the branch. The method always returns 0.
	 */
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t1) {
		try {
			ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) t1;

			String jstring = t.getResult();
			JSONObject j = new JSONObject(jstring);

			if (t.getAction().equals("userinfo")) {

				userInfoJson = j;

				// The literal string "null" is turned into an empty string, so absent values show
				// blank rather than the word null.
				nickname = StringUtil.checkNull(j.getString("nickname")).equals("null") ? "" : StringUtil
						.checkNull(j.getString("nickname"));

				String sexStr = StringUtil.checkNull(j.getString("sex")).equals("null") ? "" : StringUtil
						.checkNull(j.getString("sex"));
				// Maps the sex text to a code. Example: "女" gives 2, "男" gives 1, an empty string
				// gives -1 and any other text gives 0.
				sex = sexStr.equals("") ? -1 : (sexStr.equals("男") ? 1 : (sexStr.equals("女") ? 2 : 0));
				email = StringUtil.checkNull(j.getString("email")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("email"));
				mobile = StringUtil.checkNull(j.getString("mobile")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("mobile"));
				// The face URL is built from the reply's userid, not from the userId field.
				url = ValvozoAppUtil.faceSubnailUrl(j.getLong("userid"));
				tele = StringUtil.checkNull(j.getString("tele")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("tele"));
				birthday = StringUtil.checkNull(j.getString("birthday")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("birthday"));

				position =  StringUtil.checkNull(j.getString("pos")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("pos"));
				department =  StringUtil.checkNull(j.getString("department")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("department"));
				// Slogan is the only optional key here. Every other key is read with getString or
				// getLong and throws if it is absent.
				if (j.has("slogan"))
					slogan = StringUtil.checkNull(j.getString("slogan"));

				// Only a ten-character birthday is parsed. Example: "1990-03-15" sets year 1990,
				// MONTH 2 (Calendar months start at 0) and day 15.
				if (birthday.length() == 10) {

					calendar.set(Calendar.YEAR, Integer.valueOf(birthday.substring(0, 4)));
					calendar.set(Calendar.MONTH, Integer.valueOf(birthday.substring(5, 7)) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(birthday.substring(8, 10)));
				}
				// Code 2 gets the woman default picture and every other code, unknown included,
				// gets the man default.
				if (sex == 2)
					SmartImageView.loadImageUrl(img_userFace, url, R.drawable.defaultface_woman);
				else
					SmartImageView.loadImageUrl(img_userFace, url, R.drawable.defaultface_man);
				tv_nickName.setText(nickname);
				// Shows the raw sex text from the server rather than a label rebuilt from the
				// code.
				tv_sex.setText(sexStr);
				tv_email.setText(email);
				tv_mobile.setText(mobile);
				tv_birthday.setText(birthday);
				tv_tele.setText(tele);
				tv_position.setText(position);
				tv_department.setText(department);
				// A slogan of one character or less, or the text "null", shows the prompt text
				// instead.
				if (slogan.length() > 1 && !"null".equals(slogan))
					tv_slogan.setText(slogan);
				else
					tv_slogan.setText("点击这里添加您的签名");

				// Company name comes from locally stored data, not from this reply.
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				((TextView) findViewById(R.id.et_companyname)).setText(d.getCompanyName());

				t.hideProgress();
			} else if (t.getAction().equals("edituserinfo")) {
				// Both keys are read before status, so a reply without them throws even when it
				// reports a failure.
				String propName = j.getString("propertyname");
				String propValue = j.getString("propertyvalue");
				// Status 1 applies the change locally and status 0 only shows the server message.
				// Any other status is ignored.
				if (j.getLong("status") == 1) {

					if (propName.equals("nickname")) {
						tv_nickName.setText(propValue);
						nickname = propValue;
						if (userInfoJson.has("nickname"))
							userInfoJson.remove("nickname");
						userInfoJson.put("nickname", nickname);

					} else if (propName.equals("mobile")) {
						tv_mobile.setText(propValue);
						mobile = propValue;
						if (userInfoJson.has("mobile"))
							userInfoJson.remove("mobile");
						userInfoJson.put("mobile", mobile);

					} else if (propName.equals("email")) {
						tv_email.setText(propValue);
						email = propValue;
						if (userInfoJson.has("email"))
							userInfoJson.remove("email");
						userInfoJson.put("email", email);

					} else if (propName.equals("sex")) {
						// Code "1" and "2" get their labels and anything else shows "保密". The
						// parsed number is also stored as the new sex code.
						tv_sex.setText(propValue.equals("1") ? "男" : (propValue.equals("2") ? "女" : "保密"));
						sex = Integer.valueOf(propValue);
						if (userInfoJson.has("sex"))
							userInfoJson.remove("sex");
						userInfoJson.put("sex", sex);

						// Redraws the face so the default picture follows the new sex.
						if (sex == 2)
							SmartImageView.loadImageUrl(img_userFace, url, R.drawable.defaultface_woman);
						else
							SmartImageView.loadImageUrl(img_userFace, url, R.drawable.defaultface_man);

					} else if (propName.equals("tele")) {
						tele = propValue;
						tv_tele.setText(tele);
						if (userInfoJson.has("tele"))
							userInfoJson.remove("tele");
						userInfoJson.put("tele", tele);

					} else if (propName.equals("birthday")) {
						birthday = propValue;
						tv_birthday.setText(birthday);
						if (userInfoJson.has("birthday"))
							userInfoJson.remove("birthday");
						userInfoJson.put("birthday", birthday);

					} else if (propName.equals("department")) {
						department = propValue;
						tv_department.setText(department);
						if (userInfoJson.has("department"))
							userInfoJson.remove("department");
						userInfoJson.put("department", department);

					} else if (propName.equals("position")) {
						position = propValue;
						tv_position.setText(position);
						if (userInfoJson.has("position"))
							userInfoJson.remove("position");
						// Position is written under "title", the key setParams reads position from
						// in view mode.
						userInfoJson.put("title", position);
						
					} else if (propName.equals("mobile_password")) {
						Intent intent = new Intent();
						JSONObject js = new JSONObject();
						try {
							js.put("function", 1418);
							js.put("edituserinfo", true);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("json_object", js.toString());
						intent.setClass(act, ColumnActivity.class);
						act.startActivityForResult(intent, 2000);
						act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						t.hideProgress();
						
					} else if (propName.equals("slogan")) {
						slogan = propValue;
						tv_slogan.setText(slogan);
						if (userInfoJson.has("slogan"))
							userInfoJson.remove("slogan");
						userInfoJson.put("slogan", slogan);

					}

					// Also on success, a message from the server is shown as a centred short
					// toast.
					if (j.has("message")) {
						Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else if (j.getLong("status") == 0) {
					Toast toast = Toast.makeText(act, j.getString("message"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void setParams(JSONObject j) {

		try {
			// Type 1 is view mode. The passed JSON is both the data shown and the userInfoJson
			// later returned on command 240.
			if (j.has("type") && (j.getInt("type")) == 1) {
				userInfoJson = j;
				type = j.getInt("type");

				// In view mode the face row cannot be clicked and the password row is hidden.
				findViewById(R.id.layoutMain_faceurl).setClickable(false);
				findViewById(R.id.layoutMain_psw).setVisibility(View.GONE);

				nickname = StringUtil.checkNull(j.getString("nickname")).equals("null") ? "" : StringUtil
						.checkNull(j.getString("nickname"));
				titleBar.title().setText(nickname + "资料");

				String sexStr = "";
				// Here sex is read as a number, unlike the text form in the "userinfo" reply.
				// Codes other than 1 and 2 show an empty label.
				sex = j.getInt("sex");

				if (sex == 1)
					sexStr = "男";
				else if (sex == 2)
					sexStr = "女";

				email = StringUtil.checkNull(j.getString("email")).equals("null") ? "" : StringUtil
						.checkNull(j.getString("email"));
				mobile = StringUtil.checkNull(j.getString("mobile")).equals("null") ? "" : StringUtil
						.checkNull(j.getString("mobile"));
				userId = j.getLong("userid");
				url = ValvozoAppUtil.faceSubnailUrl(j.getLong("userid"));
				tele = StringUtil.checkNull(j.getString("tele")).equals("null") ? "" : StringUtil.checkNull(j
						.getString("tele"));
				// Position is read from the "title" key in this JSON.
				position = StringUtil.checkNull(j.getString("title")).equals("null") ? ""
						: StringUtil.checkNull(j.getString("title"));
				department = StringUtil.checkNull(j.getString("department")).equals("null") ? ""
						: StringUtil.checkNull(j.getString("department"));
				// Birthday is optional here. When it is absent, the field keeps its previous
				// value, which starts empty.
				if (j.has("birthday"))
					birthday = StringUtil.checkNull(j.getString("birthday")).equals("null") ? ""
							: StringUtil.checkNull(j.getString("birthday"));

				if (birthday.length() == 10) {

					calendar.set(Calendar.YEAR, Integer.valueOf(birthday.substring(0, 4)));
					calendar.set(Calendar.MONTH, Integer.valueOf(birthday.substring(5, 7)) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(birthday.substring(8, 10)));
				}
				if (sex == 2)
					SmartImageView.loadImageUrl(img_userFace, url, R.drawable.defaultface_woman);
				else
					SmartImageView.loadImageUrl(img_userFace, url, R.drawable.defaultface_man);
				tv_nickName.setText(nickname);
				tv_sex.setText(sexStr);
				tv_email.setText(email);
				tv_mobile.setText(mobile);
				tv_birthday.setText(birthday);
				tv_tele.setText(tele);
				tv_position.setText(position);
				tv_department.setText(department);

			} else {
				// Any other params load the signed-in user's own profile from the server. The
				// fields are filled later in onCommandFinished.
				getUserInfo();
				titleBar.title().setText("个人资料");
			}
			// View mode clears the backgrounds of the row images and greys every value text. Edit
			// mode greys only company and department, the two rows it cannot edit through a form.
			if (type == 1) {
				((ImageView) this.findViewById(R.id.iv_1)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_2)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_3)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_4)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_5)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_6)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_7)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_8)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_11)).setBackgroundDrawable(null);
				((ImageView) this.findViewById(R.id.iv_12)).setBackgroundDrawable(null);

				((TextView) this.findViewById(R.id.et_nikeName)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_sex)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_birthday)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_mobile)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_email)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_tele)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_companyname)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_slogan)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
			} else {
				((ImageView) this.findViewById(R.id.iv_9)).setBackgroundDrawable(null);
				((TextView) this.findViewById(R.id.et_companyname)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
				((TextView) this.findViewById(R.id.et_department)).setTextColor(this.getResources().getColor(R.color.fonts_grey));
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Moves calendar to the picked date and sends it formatted. Example: year 2001, monthOfYear 0,
	 * day 9 sends "2001-01-09".
	 */
	DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			Date dd = calendar.getTime();
			String propertyValue = dateFormat.format(dd);
			updateUserInfo("birthday", propertyValue, "");
		}
	};

	@Override
	public TitleBar getTitleBar() {
		return titleBar;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Command 630 carries the new photo's file path in param1. The file is uploaded, the
		// cached full-size and thumbnail faces of the signed-in user are evicted so later loads
		// fetch the new one, and a 200-pixel-wide local preview is shown at once.
		if (cmdId == 630) {

			String fileName = (String) param1;
			uploadFaceFile(fileName);
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			JSONObject ji = d.getLoginInfo();
			try {
				// A login info without userid skips the cache eviction, but the preview below is
				// still shown.
				long uid = ji.getLong("userid");

				WebImage.removeFromCache(ValvozoAppUtil.faceImageUrl(uid));
				WebImage.removeFromCache(ValvozoAppUtil.faceSubnailUrl(uid));

			} catch (Exception e) {
			}
			Bitmap bm = CV_EditUserInfoView.getBitmapByWidth(fileName, 200, 0);
			img_userFace.setImageBitmap(bm);
		} else if (cmdId == 690) {

			// Command 690 carries a result code in param1 and the returned Intent in param2.
			int resultCode = (Integer) param1;
			if (resultCode == 2) {
				Intent i = (Intent) param2;
				String departmentid = i.getStringExtra("departmentid");
				// Department id "0" is not sent, so that result leaves the department unchanged.
				if (!departmentid.equals("0")) {
					updateUserInfo("department", departmentid, "");
				}
			} else if (resultCode == 5) {
				Intent i = (Intent) param2;
				
				try {
					JSONObject json_object = new JSONObject(i.getStringExtra("json_object"));
					String str1 = json_object.getString("propertyname");
					String str2 = json_object.getString("propertyvalue1");
					String str3 = json_object.getString("propertyvalue2");
					// Result 5 comes from an edit form and forwards its property name and values
					// to the server.
					updateUserInfo(str1, str2, str3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}  else if (resultCode == 6) {
				Intent i = (Intent) param2;
				
				try {
					JSONObject json_object = new JSONObject(i.getStringExtra("json_object"));
					String str1 = json_object.getString("propertyname");
					String str2 = json_object.getString("propertyvalue1");
					// The value is read only to require the key. Without it the call throws and
					// the mobile text is not set.
					json_object.getString("propertyvalue2");
					// Result 6 changes only the shown mobile text. No update is sent and the
					// mobile field stays as it was.
					if ("mobile".equals(str1))
						tv_mobile.setText(str2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (cmdId == 240) {

			// Command 240 sets the activity's result to 1 with the current userInfoJson, so the
			// caller gets any confirmed edits.
			Intent intent = new Intent();
			intent.putExtra("json_object", userInfoJson.toString());
			act.setResult(1, intent);
		}


		return 0;
	}

	/**
	 * Uploads the picture through the chat uploader using the "updateUserFace" function. Progress
	 * and results are posted to the activity's incoming handler. Only the company id, ticket and
	 * image path come from the session; the other item fields are fixed values.
	 */
	private void uploadFaceFile(String fn) {

		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);

		ChatItemData cd = new ChatItemData();
		cd.setBoardId(1L);
		cd.setCompanyId(((ValvozoBaseActivity) act).getCompanyId());
		cd.setCreatedTime(0L);

		cd.setLocalPid(1L);
		cd.setPostId(0L);
		cd.setText("");
		cd.setTicket(d.checkTicket());
		cd.setUserId(1L);
		cd.setUsername("");
		cd.addImage(fn);

		ChatItemDataUploader up = new ChatItemDataUploader(cd, act, ((ValvozoBaseActivity) act).getIncomingHandler());

		up.useFunctionName("updateUserFace");

		up.startUpload();

	}

	/**
	 * Decodes a local image scaled down for a target width and returns null on an empty path or a
	 * decode failure. A first pass reads only the bounds, then the sample size is chosen from the
	 * width. Example: 1000 wide with width 200 and addedScaling 0 gives 1000 / 200 + 1 = 6.
	 */
	public static Bitmap getBitmapByWidth(String localImagePath, int width, int addedScaling) {
		if (TextUtils.isEmpty(localImagePath)) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(localImagePath, outOptions);
			int outHeight = outOptions.outHeight;

			// Images no wider than the target are decoded at full size.
			if (outOptions.outWidth > width) {

				outOptions.inSampleSize = (outOptions.outWidth / width) + 1 + addedScaling;
				outOptions.outWidth = width;
				outOptions.outHeight = outOptions.outHeight / outOptions.inSampleSize;
			}
			outOptions.inJustDecodeBounds = false;
			// These flags are set on every decode, whether or not the image was scaled.
			outOptions.inPurgeable = true;
			outOptions.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(localImagePath, outOptions);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return bitmap;
	}

}
