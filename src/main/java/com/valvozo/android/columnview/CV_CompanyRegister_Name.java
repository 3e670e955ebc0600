/*
 * Starts company registration from a company name. The Next button sends an "item_check" request;
 * when the reply has status 1, the name goes to BDMapActivity. Otherwise a dialog offers an
 * appeal, which opens ColumnActivity with function 1420, or a cancel. preCommand refills the name
 * field when command 690 returns an Intent carrying "companyname".
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.BDMapActivity;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyRegister_Name extends RelativeLayout implements IColumnView
{
	TitleBar tb;
	Activity act;
	EditText et_companyname;
	/**
	 * Holds the trimmed name from the last submit; the reply handler and the appeal button read
	 * it, so they use the submitted name, not the field's current text.
	 */
	String companyName = "";
	public CV_CompanyRegister_Name(Context context)
	{
		super(context);
	}

	public CV_CompanyRegister_Name(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_companyregister_name, this);
		
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.title().setText("企业入驻");
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.VISIBLE);
		tb.right().setText("下一步");
		et_companyname = (EditText)findViewById(R.id.et_companyname);
		tb.right().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				goNextView();
			}
		});
	}
	
	/**
	 * An empty or blank name only shows a toast; a non-empty one starts the check, whose reply
	 * goes to onCommandFinished because of setColumnView(this).
	 */
	void goNextView()
	{
		companyName = et_companyname.getText().toString().trim();
		if (companyName.length()<1) {
			Toast toast = Toast.makeText(act, "企业名称不能为空。", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else {
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
			t.setAction("item_check");
			String encName = "";
			try {
				// Encoding keeps non-ASCII names or characters like '&' inside the companyName
				// parameter; if it throws, an empty name is sent.
				encName =  URLEncoder.encode(companyName,"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			t.setTicket(d.checkTicket());
			t.setParams("&func=companylogin&companyName=" + encName);
			t.setColumnView(this);
			t.execute(0);
		}
	}
	@Override
	public int onActivite()
	{
		return 0;
	}

	@Override
	public int preCommand(int cmdId, Object cmdArg, Object cmdData)
	{
		// Only command 690 with argument 1 is handled; then cmdArg must be an Integer and cmdData
		// an Intent, or the casts throw. The name is filled in only if the Intent has the
		// "companyname" extra.
		if (cmdId == 690) {
			if ((Integer) cmdArg == 1) {
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				Intent i = (Intent) cmdData;
				if (i.hasExtra("companyname")) {
					String companyName = i.getStringExtra("companyname");
					et_companyname.setText(companyName);
				}
			}
		}
		return 0;
	}

	@Override
	public void setParams(JSONObject js)
	{
		
	}

	@Override
	public TitleBar getTitleBar()
	{
		return tb;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		try {
			ValvozoCompanyAPITask apiTask = (ValvozoCompanyAPITask) t;
			String jstring = apiTask.getResult();

			JSONObject j = new JSONObject(jstring);
			if (apiTask.getAction().equals("item_check")) {
				// 跳转
				if (j.getLong("status") == 1) {
					Intent i = new Intent();
					JSONObject jt = new JSONObject();
					try {
						if (jt.has("companyname")) {
							jt.remove("companyname");
						}
						jt.put("companyname", companyName); // 企业名称
						i.putExtra("json_object", jt.toString());
					} catch (Exception e) {
					}
					i.setClass(act, BDMapActivity.class);
					act.startActivityForResult(i, 2000);
				} else {
					// On any other status the server message is only logged, and the dialog offers
					// an appeal or a cancel.
					final AlertDialog alertDialog = new AlertDialog.Builder(act).create();
					final LinearLayout view = (LinearLayout) ((LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_appeal, null);

					if (j.has("message")) {
						Log.e("注册企业", j.getString("message"));
					}
					Button shensu = (Button) view.findViewById(R.id.shensu);
					Button quxiao = (Button) view.findViewById(R.id.quxiao);
					shensu.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							JSONObject jt = new JSONObject();
							try {
								jt.put("companyname", companyName);
								// The appeal opens another ColumnActivity step with the submitted
								// name and function 1420; the dialog stays open behind it.
								jt.put("function", 1420);
								intent.putExtra("json_object", jt.toString());
							} catch (JSONException e) {
							}
							intent.setClass(act, ColumnActivity.class);
							act.startActivityForResult(intent, 2000);
							act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
					quxiao.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.setView(view, 0, 0, 0, 0);
					// Tapping outside the dialog closes it, just as the cancel button does.
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

}
