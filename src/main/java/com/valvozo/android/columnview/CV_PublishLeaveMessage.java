/*
 * Provides a form for leaving a message with a nickname, message text and optional contact.
 * Submitting checks the two required fields, disables the button and sends a "leavemessage" API
 * task. The reply comes back in onCommandFinished. Status 1 sets result 1 and closes the activity.
 * Any other status, or a reply that cannot be parsed, shows a failure toast and enables the button
 * again. setParams only reads a category id from its parameters.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CV_PublishLeaveMessage extends RelativeLayout implements IColumnView {
	Activity act;
	TitleBar tb;
	String action;
	private long categoryId;
	private EditText txtTitle;
	private EditText txtContent;

	public CV_PublishLeaveMessage(Context context) {
		super(context);
	}

    public CV_PublishLeaveMessage(Context context, AttributeSet attrs) {
        super(context, attrs);       
        // The context must be an Activity. doPublish also casts it to ValvozoCompanyBase.
        act=(Activity) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
        	      (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.columnview_publishleavemessage, this);
        	
		tb=(TitleBar)this.findViewById(R.id.titleBar);
		// The title bar shows only its title; both side buttons are hidden.
		tb.left().setVisibility(GONE);
		tb.right().setVisibility(GONE);
		tb.title().setText("发表留言");

        final Button btnPublish=(Button)findViewById(R.id.btn_submit);
        btnPublish.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		doPublish();
        	}
        });
    }
    
    void doPublish(){
    	DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
    	EditText txt= (EditText) findViewById(R.id.txt_username);
    	String username=txt.getText().toString();
    	txt= (EditText) findViewById(R.id.txt_content);
    	String content=txt.getText().toString();
    	txt= (EditText) findViewById(R.id.txt_contact);
    	String contact=txt.getText().toString();

    	// Nickname and message text are required, while contact may be sent as an empty string.
    	if(username==null||username.length()<1){
    		Toast.makeText(act, "请输入昵称", 1000).show();
    		return;
    	}
    	if(content==null||content.length()<1){
    		Toast.makeText(act, "请输入留言内容", 1000).show();
    		return;
    	}
    	((Button)findViewById(R.id.btn_submit)).setClickable(false);
    	ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
    	t.addPostParam("username", username);
    	t.addPostParam("contact", contact);
    	t.addPostParam("text", content);
    	t.addPostParam("func", "leavemessage");
    	t.setAction("userinput");
    	t.setCompanyId(d.getCompanyId());
    	// Registering this view sends the task's reply to onCommandFinished below.
    	t.setColumnView(this); 
    	t.execute(0);
    }
	@Override   
	public int onCommandFinished(ICommandReactor ic,ValvozoCompanyTask t1) {
		ValvozoCompanyAPITask t=(ValvozoCompanyAPITask)t1;
		String jstring=t.getResult();
		try{
			JSONObject j=new JSONObject(jstring);
			// A reply without "status" or with invalid JSON goes to the catch block and is handled
			// the same as a failure.
			if(j.getLong("status")==1){ 
				Toast.makeText(act, "发表成功", 2000).show();
				act.setResult(1);
				act.finish();
			}else{
				Toast.makeText(act, "发表帖子失败", 1000).show();
				((Button)findViewById(R.id.btn_submit)).setClickable(true);
			}
		}catch(JSONException e){
			e.printStackTrace();
			Toast.makeText(act, "发表帖子失败", 1000).show();
			((Button)findViewById(R.id.btn_submit)).setClickable(true);
		}   
		return 0;
	} 
	@Override
	public int preCommand(int cmdId,Object command,Object tag) {
		return 0;
	}
	@Override
	public int onActivite() {
		return 0;
	}
	@Override
	public TitleBar getTitleBar() {
		return tb;
	}
	@Override
	public void setParams(JSONObject p) {
		try {
			// "category" is required. If it is missing, the stack trace is printed and categoryId
			// keeps its default of 0.
			categoryId=p.getLong("category");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
