/*
 * Shows the signed-in user's profile screen and sends each button to a server request, a dialog or
 * another ColumnActivity screen. onActivite calls doUserInfo, which fills the name and face from
 * cached login info and then asks the server for "userinfo". The "userinfo", "logout",
 * "workviewerlist" and "workviewer" requests report back through onCommandFinished, which branches
 * on the task's action string. preCommand handles command 690 by posting a returned user list as
 * "workviewer". Plugin updates go through ValvozoPluginDownloader instead of the API task.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.DataCleanManager;
import com.valvozo.util.StringUtil;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_UserCenterViewNew extends RelativeLayout implements
		IColumnView {
	/**
	 * Built from the inflated layout and handed out by getTitleBar.
	 */
	TitleBar tb;
	private Button btn_logout,btn_favorite,btn_order,btn_relation,btn_sync;
	private LinearLayout btn_myInfo;
	private TextView tv_nikeName;
    private TextView tv_position;
	private ImageView img_userFace;
	Activity act;
	public CV_UserCenterViewNew(Context context) {
		super(context);
	}
	/**
	 * Only this constructor inflates the layout and attaches the listeners. The context is cast to
	 * Activity here, and the handlers later cast the same object to ValvozoCompanyBase and
	 * ValvozoBaseActivity, so the host activity must be all three.
	 */
	public CV_UserCenterViewNew(final Context context,final AttributeSet attrs) {
		super(context,attrs);
		act=(Activity) context;
		LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.columnview_usercenternew, this);
		tb = (TitleBar)findViewById(R.id.titleBar) ;
		// Both side buttons are hidden, so the bar shows only its title text.
		tb.left().setVisibility(View.GONE);
		tb.right().setVisibility(View.GONE);
		tb.title().setText("个人中心");
		
		btn_myInfo=(LinearLayout)findViewById(R.id.btn_myInfo);
		btn_favorite=(Button)findViewById(R.id.btn_favorite);
		btn_order=(Button)findViewById(R.id.btn_order);
		btn_relation=(Button)findViewById(R.id.btn_relation);
		btn_sync=(Button)findViewById(R.id.btn_sync);
		btn_logout=(Button)findViewById(R.id.btn_logout);
		tv_nikeName=(TextView)findViewById(R.id.tv_nickname);
		tv_position=(TextView)findViewById(R.id.tv_position);
		img_userFace=(ImageView)findViewById(R.id.userinfo_faceurl);
		
        //退出登录按钮
		btn_logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// logout runs only from the positive button; the negative button has a null
				// listener, so it just closes the dialog.
				new AlertDialog.Builder(act)
				.setTitle("退出登录")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("确定退出当前登录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
					 
					 @Override
					 public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
						 logout();
					 }
				}).setNegativeButton("取消",null).show();//在按键响应事件中显示此对话框
				 
			}
		});
        btn_myInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ColumnActivity gets its request as a JSON string under the json_object extra;
				// here it carries only function 1407.
				JSONObject js=new JSONObject();
				Intent i=new Intent();
				try {
					js.put("function", 1407);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i.putExtra("json_object",js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
		        // Must follow startActivity directly so the slide-in animation applies to that
		        // transition.
		        act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
        
		btn_favorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(act, "我的收藏界面还未完成", Toast.LENGTH_LONG).show();
			}
		});
		
		btn_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(act, "设置界面还未完成", Toast.LENGTH_LONG).show();
			}
		});
        
		btn_relation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for "workviewerlist" with func "dailyworkbloglist"; the reply is handled in
				// the workviewerlist branch of onCommandFinished, which also hides this progress
				// dialog.
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
				t.addPostParam("ticket", d.checkTicket());
				t.setAction("workviewerlist");
				t.addPostParam("func", "dailyworkbloglist");
				t.setCompanyId(d.getCompanyId());
				t.setColumnView(CV_UserCenterViewNew.this);
				t.execute(0);
				t.showProgress("获取汇报关系", "请稍等...");
			}
		});
		btn_sync.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText view=new EditText(act);
				
				// setItems lists "确定" first, so which == 0 is the confirm choice and any other
				// index only dismisses.
				new AlertDialog.Builder(act).setTitle("请输入要更新的插件的主id").setView(view).setItems(new String[]{"确定","取消"}, new DialogInterface.OnClickListener() {
					

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which==0){
							// Input is trimmed first, so " 42 " becomes updatePlugin(42), and a
							// blank field becomes updatePlugin(0). Non-numeric text throws
							// NumberFormatException, which is caught, so nothing is downloaded;
							// the dialog is dismissed either way.
							String functionId=view.getText().toString().trim();
							if (functionId.length()>0) {
								try {
									updatePlugin(Integer.valueOf(functionId));
								} catch (NumberFormatException e) {
								}
							} else
								updatePlugin(0);
						}
						dialog.dismiss();
					}
				}).show();
				
			}
		});

	}
	/**
	 * Shows cached values at once and lets the "userinfo" reply overwrite them. The image load
	 * comes first, so a missing "userid" also skips the cached nickname. Position is only filled
	 * from the server reply.
	 */
	void doUserInfo(){
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		JSONObject js=d.getLoginInfo();
		try {
			SmartImageView.loadImageUrl(img_userFace, ValvozoAppUtil.faceSubnailUrl(js.getLong("userid")), R.drawable.defaultface);
			tv_nikeName.setText(StringUtil.checkNull(js.getString("nickname")));
		} catch (Exception e) {
		}
		ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		// This request passes the ticket through setTicket, while the other requests here post it
		// as a "ticket" parameter.
		t.setTicket(d.checkTicket());
		t.setAction("userinfo");
		t.setCompanyId(d.getCompanyId());
		t.setColumnView(this);
		t.execute(0);
		
	}
	/**
	 * Receives 0 when the plugin-id field is left empty. The downloader gets the company id,
	 * ticket and function id before it starts.
	 */
	void updatePlugin(final int id){
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		ValvozoPluginDownloader zpd=new ValvozoPluginDownloader(act);
    	// The company id comes from the host activity here, while the other requests read it from
    	// DT_ValvozoDataUtil.
    	long companyId=((ValvozoBaseActivity) act).getCompanyId();
		zpd.setCompanyId(companyId);
		zpd.setTicket(d.checkTicket());
		zpd.setFunctionId(id);
		zpd.execute(0);

		
	}
	/**
	 * Called only from the confirm button of the logout dialog. The reply goes to the logout
	 * branch of onCommandFinished.
	 */
	void logout(){
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.addPostParam("ticket", d.checkTicket());
		t.setAction("logout");
		t.setCompanyId(d.getCompanyId());
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("退出登录", "正在退出登录");
	}
	/**
	 * Parameters are ignored; the screen depends only on the stored login data.
	 */
	@Override
	public void setParams(JSONObject p) {
		
	}
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	@Override
	public int onActivite() {
		doUserInfo();
		return 0;
	}
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t1) {
		ValvozoCompanyAPITask t=(ValvozoCompanyAPITask) t1;
		String jstring=t.getResult();
		try {
			JSONObject j=new JSONObject(jstring);
			if (t.getAction().equals("userinfo")){
				tv_nikeName.setText(StringUtil.checkNull(j.getString("nickname")));
				SmartImageView.loadImageUrl(img_userFace, ValvozoAppUtil.faceSubnailUrl(j.getLong("userid")), R.drawable.defaultface);
				tv_position.setText(StringUtil.checkNull(j.getString("position")));
				t.hideProgress();
			}else if (t.getAction().equals("logout")){
				// On status 1, all local data is cleared before the host restarts with login. Any
				// other status shows a centered error toast.
				if (j.getLong("status")==1){
					DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
                    DataCleanManager dcm = new DataCleanManager(act);
                    dcm.cleanAll();
				    ((ValvozoBaseActivity) act).restartWithLogin();
				}else{
			    	Toast toast = Toast.makeText(act, "系统错误！", Toast.LENGTH_LONG);
			    	toast.setGravity(Gravity.CENTER, 0, 0);
			    	toast.show();
				}
			}else if (t.getAction().equals("workviewerlist")){
				if (j.getLong("status")==1){
					Intent i=new Intent();
				    try {
					    JSONObject jt=new JSONObject();
				    	// getString returns an array's JSON text, so an empty array "[]" has
				    	// length 2 and is still copied. Only an absent or empty-string value is
				    	// left out.
				    	if (j.has("itemlist")&&j.getString("itemlist").length()>0)
					        jt.put("itemlist", j.getJSONArray("itemlist"));
				    	jt.put("creategroup", 1);
					    jt.put("isworkblog", 1);
						jt.put("function", 105);
					    i.putExtra("json_object", jt.toString());
				    } catch (Exception e) {
				    }
                    i.setClass(act, ColumnActivity.class);
                    // Opened for a result with request code 2000. The progress dialog is hidden
                    // after any status, including failures.
                    act.startActivityForResult(i, 2000);
                    act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
				t.hideProgress();
			}else if (t.getAction().equals("workviewer")){
				t.hideProgress();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Acts only on command 690 with result code 1. param1 must be an Integer and param2 an
		// Intent with a "userlist" extra. The company id comes from the host activity, and the
		// method returns 0 in every case.
		if (cmdId==690){
			int resultCode=(Integer) param1;
			if (resultCode==1){
				DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
				Intent data=(Intent) param2;
				String userIdList=data.getStringExtra("userlist");
				ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
				t.setAction("workviewer");
		        t.addPostParam("func", "toservlet_customerServlet");
		        t.addPostParam("userlist", userIdList);
				t.setCompanyId(((ValvozoBaseActivity) act).getCompanyId());
				t.addPostParam("ticket",d.checkTicket());
		        t.execute(0);
		        t.showProgress("正在保存汇报关系", "请稍等...");
			}
		}
		return 0;
	}

}
