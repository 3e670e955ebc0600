/*
 * Feedback screen with one text field and an upload button. A tap first asks for confirmation;
 * only then is the text checked for emptiness and handed to publishFeedBack. That method builds a
 * ValvozoCompanyAPITask with action "feedback", the company id and the ticket from
 * DT_ValvozoDataUtil, attaches this view and runs it. onCommandFinished then shows the server's
 * message and closes the activity when status is 1.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoCompanyBase;

import org.json.JSONObject;

public class CV_FeedBackView extends RelativeLayout implements IColumnView{
	Activity act;
	TitleBar tb;
	
	EditText et_content;
	Button btn_upload;
	
	public CV_FeedBackView(Context context) {
		super(context);
	}

	/**
	 * The context must be an Activity that is also a ValvozoCompanyBase, because publishFeedBack
	 * casts it.
	 */
	public CV_FeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity)context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_feedback, this);
		
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);
		tb.title().setText("意见反馈");
		
		et_content = (EditText)findViewById(R.id.et_content);
		
		btn_upload = (Button)findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage("确定提交？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read only after confirmation, so an empty field is reported
						// after the user has already pressed the positive button.
						String content = et_content.getText().toString().trim();
						if(content.length()<1){
							Toast.makeText(act, "提交内容不能为空。", Toast.LENGTH_LONG).show();
							return;
						}
						
						publishFeedBack(content);						
					}
				}).setNegativeButton("取消", null).show();
			}
		});
	}
	
	void publishFeedBack(String content){
		DT_ValvozoDataUtil d =new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.setCompanyId(d.getCompanyId());
		t.setAction("feedback");
		t.addPostParam("ticket", d.checkTicket());
		t.addPostParam("content", content);
		// onCommandFinished casts the task it receives to ValvozoCompanyAPITask and reads its
		// action, so results meant for this view must come from this kind of task.
		t.setColumnView(this);
		t.execute(0);	
	}
	
	@Override
	public void setParams(JSONObject tempParam) {
		
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public int preCommand(int command_id, Object param1, Object param2) {
		return 0;
	}

	/**
	 * Any parse failure or missing field shows a generic failure toast.
	 */
	@Override
	public int onCommandFinished(ICommandReactor ic,ValvozoCompanyTask t1) {
		// The cast sits outside the try, so a task of another type throws instead of showing the
		// failure toast.
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask)t1;
		String jstring = t.getResult();
		try{
			JSONObject j = new JSONObject(jstring);
			String action = t.getAction();
			// Results for any other action are ignored without a toast.
			if(action.equals("feedback")){
				Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG).show();
				// The message toast is shown first; with status 0 the screen stays open, and if
				// "status" is missing the catch adds the generic failure toast after it.
				if(j.getInt("status")==1){
					act.finish();
				}
			}
		}catch(Exception e){
			Toast.makeText(act, "提交失败，请稍后重试。", Toast.LENGTH_LONG).show();
		}
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}
}
