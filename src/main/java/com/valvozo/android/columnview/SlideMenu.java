/*
 * Builds the slide-out side menu from its layout, fills the user header from cached login info and
 * wires each entry either to launch ColumnActivity with a small JSON payload or to start a server
 * task. The host activity is kept in act and the login cache is read and rewritten through
 * DT_ValvozoDataUtil. onActivite refreshes the header and asks the server for "userinfo". Results
 * of the server tasks arrive in onCommandFinished, which branches on the task's action name.
 * preCommand handles command 690, whose returned user list is posted back to the server.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.asynctask.ValvozoPluginDownloader;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.SlideMenuView;
import com.valvozo.android.view.TitleBar;
import com.valvozo.android.view.ZSVerticalScrollView;
import com.valvozo.util.DataCleanManager;
import com.valvozo.util.StringUtil;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Slide-out menu view. The header is filled from cached login info. Each entry opens
 * ColumnActivity with a JSON string under the "json_object" extra. Server calls run through
 * ValvozoCompanyAPITask, and their results are handled by action name in onCommandFinished.
 */
public class SlideMenu extends SlideMenuView implements IColumnView {

	/**
	 * Last slogan read from a "userinfo" result; it starts empty and is passed to the slogan
	 * editor as its current value.
	 */
	String slogan = "";
	/**
	 * Set only by the attribute constructor; every handler and task below uses it as both launcher
	 * and task host.
	 */
	Activity act;
	private CircularImage userinfo_faceurl;

	/**
	 * Inflates no layout and wires no listeners; only the two-argument constructor builds the
	 * menu.
	 */
	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs) {

		super(context, attrs);
		// The context must be an Activity. Later code also casts it to ValvozoBaseActivity and
		// ValvozoCompanyBase, so any other host fails with a ClassCastException on those paths.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.layout_slide_menu, this);
		ZSVerticalScrollView scrollView = (ZSVerticalScrollView) findViewById(R.id.sv_silde);

		userinfo_faceurl = (CircularImage) findViewById(R.id.userinfo_faceurl);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		JSONObject js = d.getLoginInfo();
		// A missing "userid" or "nickname" key throws JSONException, which is swallowed here, so
		// later header fields keep their layout defaults; the face image is requested before the
		// nickname is read.
		try {
			SmartImageView.loadImageUrl(userinfo_faceurl, ValvozoAppUtil.faceSubnailUrl(js.getLong("userid")), R.drawable.defaultface);
			((TextView) findViewById(R.id.tv_nickname)).setText(StringUtil.checkNull(js.getString("nickname")));
			((TextView) findViewById(R.id.tv_companyname)).setText(d.getCompanyName());

		} catch (Exception e) {
		}
		findViewById(R.id.slide_myinfo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
		LinearLayout slide_message = (LinearLayout) findViewById(R.id.slide_message);
		slide_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.slide_publish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPublishActivity();
			}
		});
		findViewById(R.id.slide_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startCollectActivity();
			}
		});
		findViewById(R.id.slide_relation).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getRelation();
			}
		});
		// the plugin updater entry is only shown for this one company
		if (d.getCompanyId() == 18835)
			findViewById(R.id.slide_plugin).setVisibility(View.VISIBLE);
		findViewById(R.id.slide_plugin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText view = new EditText(act);
				// The list items act as the dialog's buttons: index 0 confirms and any other index
				// only dismisses.
				new AlertDialog.Builder(act).setTitle("请输入要更新的插件的主id").setView(view).setItems(new String[] { "确定", "取消" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Input is trimmed first: "42" leads to updatePlugin(42), blank input
							// to updatePlugin(0), and non-numeric text throws
							// NumberFormatException, which is caught, so nothing is downloaded but
							// the dialog still closes.
							String functionId = view.getText().toString().trim();
							if (functionId.length() > 0) {
								try {
									updatePlugin(Integer.valueOf(functionId));
								} catch (NumberFormatException e) {
								}
							} else {
								updatePlugin(0);
							}
						}
						dialog.dismiss();
					}
				}).show();
			}
		});
		findViewById(R.id.slide_setting).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Builds {"function":1414,"category":0}; ColumnActivity reads this string from the
				// "json_object" extra.
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("function").value(1414L);
					js.key("category").value(0L);
					js.endObject();
				} catch (JSONException e) {
				}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				// overridePendingTransition applies to the activity start just made, so it has to
				// follow startActivity.
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			}
		});

		// This entry's visibility is switched by the cached role in doUserInfo and by the server
		// role in onCommandFinished.
		findViewById(R.id.slide_system).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("function").value(1412L);
					js.key("category").value(0L);
					js.endObject();
				} catch (JSONException e) {
				}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.slide_logout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// logout runs only from the positive button; the negative button has a null
				// listener and just closes the dialog.
				new AlertDialog.Builder(act).setMessage("确定退出当前登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int i) {
						logout();
					}
				}).setNegativeButton("取消", null).show();
			}
		});

		findViewById(R.id.ll_slogan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The editor gets the current slogan and the property name; it is started for a
				// result with request code 2000, which goes to the host activity, not to this
				// view.
				Intent i = new Intent();
				try {
					JSONObject jt = new JSONObject();
					jt.put("message", "编辑您的个性签名");
					jt.put("title", "变更个性签名");
					jt.put("propertyname", "slogan");
					jt.put("propertyvalue1", slogan);
					jt.put("isslide", true);
					jt.put("function", 1427);
					// If building the JSON fails, the intent carries no "json_object" extra and
					// the activity is still started.
					i.putExtra("json_object", jt.toString());
				} catch (Exception e) {

				}
				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.slide_help).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help page address goes under "action", next to function 8.
				String uri = "http://help.example/help/help.html";
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("action").value(uri);
					js.key("function").value(8L);
					js.key("category").value(0L);
					js.endObject();
				} catch (JSONException e) {
				}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
				act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

	}

	/**
	 * Same shape as the three methods below: a one-key JSON holding a function id, put under
	 * "json_object" and sent to ColumnActivity with the slide-in animation.
	 */
	protected void startMessageActivity() {
		JSONObject js = new JSONObject();
		Intent i = new Intent();
		try {
			js.put("function", 117);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		i.putExtra("json_object", js.toString());
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	protected void startCollectActivity() {
		JSONObject js = new JSONObject();
		Intent i = new Intent();
		try {
			js.put("function", 121);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		i.putExtra("json_object", js.toString());
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	protected void startPublishActivity() {
		JSONObject js = new JSONObject();
		Intent i = new Intent();
		try {
			js.put("function", 122);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		i.putExtra("json_object", js.toString());
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Opens the profile entry with function 1407; the header is refreshed again when onActivite
	 * next runs.
	 */
	void updateUserInfo() {
		JSONObject js = new JSONObject();
		Intent i = new Intent();
		try {
			js.put("function", 1407);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		i.putExtra("json_object", js.toString());
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Refreshes the header from the cache, then asks the server for "userinfo". The system entry
	 * is shown only when the cached role is above 0, so a missing role or 0 hides it. Because this
	 * happens in the same try block, a missing userid or nickname skips the visibility step.
	 */
	void doUserInfo() {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		JSONObject js = d.getLoginInfo();
		try {
			SmartImageView.loadImageUrl(userinfo_faceurl, ValvozoAppUtil.faceSubnailUrl(js.getLong("userid")), R.drawable.defaultface);
			((TextView) findViewById(R.id.tv_nickname)).setText(StringUtil.checkNull(js.getString("nickname")));
			if (js.has("role") && js.getInt("role") > 0) {
				findViewById(R.id.slide_system).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.slide_system).setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		// The cast needs the host activity to extend ValvozoCompanyBase, or this throws
		// ClassCastException.
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		// Here the ticket goes through setTicket, while logout and getRelation send it as a
		// "ticket" post parameter.
		t.setTicket(d.checkTicket());
		t.setAction("userinfo");
		t.setCompanyId(d.getCompanyId());
		// Registers this view with the task; the "userinfo" branch of onCommandFinished handles
		// the reply.
		t.setColumnView(this);
		t.execute(0);
	}

	/**
	 * id is the plugin id typed in the dialog, or 0 when the field was left blank; the company id
	 * comes from the host activity rather than from the login cache.
	 */
	void updatePlugin(int id) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoPluginDownloader zpd = new ValvozoPluginDownloader(act);
		long companyId = ((ValvozoBaseActivity) act).getCompanyId();
		zpd.setCompanyId(companyId);
		zpd.setTicket(d.checkTicket());
		zpd.setFunctionId(id);
		zpd.execute(0);
	}

	/**
	 * The server reply is handled in the "logout" branch of onCommandFinished; local data is
	 * cleared only when that reply reports status 1.
	 */
	void logout() {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.addPostParam("ticket", d.checkTicket());
		t.setAction("logout");
		t.setCompanyId(d.getCompanyId());
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("退出登录", "正在退出登录");
	}

	/**
	 * Requests "workviewerlist"; on status 1 the matching branch opens ColumnActivity with
	 * function 105 and any returned itemlist.
	 */
	void getRelation() {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.addPostParam("ticket", d.checkTicket());
		t.setAction("workviewerlist");
		t.addPostParam("func", "dailyworkbloglist");
		t.setCompanyId(d.getCompanyId());
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("获取汇报关系", "请稍等...");
	}

	@Override
	public void setParams(JSONObject js) {

	}

	@Override
	public TitleBar getTitleBar() {
		return null;
	}

	/**
	 * Runs on each activation, so the header and role-based entries are re-read from cache and
	 * server each time; it always returns 0.
	 */
	@Override
	public int onActivite() {
		doUserInfo();
		return 0;
	}

	/**
	 * Only command 690 with result code 1 does anything: for example, data 1 with an intent
	 * carrying "userlist" posts that list as "workviewer". Any other command or code returns 0
	 * without action. data must be an Integer, or the cast throws.
	 */
	@Override
	public int preCommand(int cmdId, Object data, Object extra) {
		switch (cmdId) {
		case 690:
			// data holds the result code, extra the returned intent with the chosen user list
			int resultCode = (Integer) data;
			switch (resultCode) {
			case 1:

				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);

				String ul = ((Intent) extra).getStringExtra("userlist");

				ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
				t.setAction("workviewer");
				t.addPostParam("func", "toservlet_customerServlet");
				t.addPostParam("userlist", ul);
				// The company id comes from the host activity, as in updatePlugin.
				t.setCompanyId(((ValvozoBaseActivity) act).getCompanyId());
				t.addPostParam("ticket", d.checkTicket());
				t.execute(0);
				t.showProgress("正在保存汇报关系", "请稍等...");

				break;
			default:
			}
			break;

		}
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {

		// The task must be a ValvozoCompanyAPITask. Its result string is parsed as a JSON object,
		// and a parse failure is printed and skips every branch.
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) task;
		String jstring = t.getResult();
		JSONObject j;
		try {
			j = new JSONObject(jstring);

			if (t.getAction().equals("userinfo")) {
				if (j.has("slogan"))
					slogan = j.getString("slogan");
				// The literal string "null" counts as no slogan, so the placeholder prompt is
				// shown instead of a quoted slogan.
				if (slogan.length() > 0 && !"null".equals(slogan)) {
					((TextView) findViewById(R.id.tv_slogan)).setText("“" + slogan + "”");
				} else {
					((TextView) findViewById(R.id.tv_slogan)).setText("“点击这里添加您的签名”");
				}
				((TextView) findViewById(R.id.tv_position)).setText(j.getString("position"));
				// Syncs the cached role with the server so the next doUserInfo agrees: role 2 is
				// stored and shows the system entry, while role 0 or no role removes the key and
				// hides it.
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);

				JSONObject js = d.getLoginInfo();
				if (j.has("role") && j.getInt("role") > 0) {
					if(js.has("role"))
						js.remove("role");
					js.put("role", j.getInt("role"));
					d.setLoginInfo(js.toString());
					findViewById(R.id.slide_system).setVisibility(View.VISIBLE);
				} else {
					if(js.has("role"))
						js.remove("role");
					d.setLoginInfo(js.toString());
					findViewById(R.id.slide_system).setVisibility(View.GONE);
				}

			} else if (t.getAction().equals("logout")) {
				// Only status 1 counts as success: all local data is cleared before the activity
				// restarts into login, and any other status shows a centred error toast.
				if (j.getLong("status") == 1) {
					DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
					DataCleanManager dcm = new DataCleanManager(act);
					dcm.cleanAll();
					((ValvozoBaseActivity) act).restartWithLogin();
				} else {
					Toast toast = Toast.makeText(act, "系统错误！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if (t.getAction().equals("workviewerlist")) {
				if (j.getLong("status") == 1) {
					Intent i = new Intent();
					try {
						JSONObject jt = new JSONObject();
						// itemlist is copied only when present and non-empty as a string; if it is
						// not an array, getJSONArray throws, which is caught, and the intent then
						// starts without a payload.
						if (j.has("itemlist") && j.getString("itemlist").length() > 0) {
							jt.put("itemlist", j.getJSONArray("itemlist"));
						}
						jt.put("creategroup", 1);
						jt.put("isworkblog", 1);
						jt.put("function", 105);
						i.putExtra("json_object", jt.toString());
					} catch (Exception e) {

					}
					i.setClass(act, ColumnActivity.class);
					act.startActivity(i);
					act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				// The progress dialog is hidden whatever the status, so a failed lookup just
				// closes it.
				t.hideProgress();
			} else if (t.getAction().equals("workviewer")) {
				t.hideProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every path returns 0, including after a JSON parse failure.
		return 0;
	}
}
