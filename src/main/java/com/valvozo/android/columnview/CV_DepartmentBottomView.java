/*
 * Bottom panel for adding, editing or deleting a department, with an add button group and an edit
 * button group that hideEditButton switches between. The add and save handlers read and check the
 * name and rank fields, store them, ask for confirmation, and then call sendDepartmentInfo. That
 * method packs name, ranks, departmentId and an action string into JSON and passes it to the host
 * ValvozoBaseActivity as command 800. Callers load an existing department through the setters
 * before an edit or delete; delete sends the stored values without re-reading the inputs.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_DepartmentBottomView extends RelativeLayout {
	Activity act;
	private LinearLayout add_department, edit_department;
	private EditText et_name, et_ranks;
	
	/**
	 * 0 marks a new department: add resets it to 0, while save and delete send whatever
	 * setDepartmentId last stored.
	 */
	private Long departmentId=0l;
	private String name="";
	private Integer ranks=0;
	
	public CV_DepartmentBottomView(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and sets act. The context must be an Activity, and
	 * must be a ValvozoBaseActivity for sendDepartmentInfo.
	 */
	public CV_DepartmentBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity)context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.department_bottom_view, this);
		add_department = (LinearLayout)findViewById(R.id.add_department);
		edit_department = (LinearLayout)findViewById(R.id.edit_department);
		et_name = (EditText)findViewById(R.id.et_name);
		et_ranks = (EditText)findViewById(R.id.et_ranks);
		
		findViewById(R.id.add_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset so that an add never carries the id of a department loaded earlier with
				// setDepartmentId.
				departmentId = 0l;
				
				// The trimmed text is stored in the field before the check, so the field changes
				// even when the add is rejected.
				name = et_name.getText().toString().trim();				
				if(name.length()<1){
					Toast.makeText(act, "部门名称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// s0 is only used for the emptiness check; the parse below reads and trims the
				// text again.
				String s0 = et_ranks.getText().toString().trim();			
				if(s0.length()<1){
					Toast.makeText(act, "排列序号不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// "  12 " gives ranks 12, while "1.5", "abc" or a value outside the int range
				// throw NumberFormatException, which shows a toast and leaves ranks as it was.
				try {
					ranks = Integer.valueOf(et_ranks.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(act, "排列序号必须是整数", Toast.LENGTH_LONG).show();
					return;
				}
				
				
				// Only the positive button sends the request; the negative button has a null
				// listener and just dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage("新增部门："+name+"?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   sendDepartmentInfo("item_add");
	                   }
	               }).setNegativeButton("取消", null).show();
			}
		});
		
		// Giving up hides the keyboard and the panel but keeps the field contents and the stored
		// values.
		findViewById(R.id.add_giveup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage("放弃此次编辑?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   hideKeyBoard();
	                	   setVisibility(GONE);
	                   }
	               }).setNegativeButton("取消", null).show();
			}
		});
		
		// Same checks as add, but departmentId is kept so the loaded department is the one
		// changed.
		findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				name = et_name.getText().toString().trim();				
				if(name.length()<1){
					Toast.makeText(act, "部门名称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				String s0 = et_ranks.getText().toString().trim();			
				if(s0.length()<1){
					Toast.makeText(act, "排列序号不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					ranks = Integer.valueOf(et_ranks.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(act, "排列序号必须是整数", Toast.LENGTH_LONG).show();
					return;
				}
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage("修改部门:"+name+"?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   sendDepartmentInfo("item_edit");
	                   }
	               }).setNegativeButton("取消", null).show();
			}
		});
		
		// Delete skips the checks and sends the name, ranks and id last stored by a setter or an
		// earlier add or save.
		findViewById(R.id.edit_del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage("删除部门:"+name+"?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   sendDepartmentInfo("item_delete");
	                   }
	               }).setNegativeButton("取消", null).show();
			}
		});
	}
	
	void sendDepartmentInfo(String action){
		hideKeyBoard();
		// If a put fails, the exception is only printed and the partly filled object is still sent
		// as command 800.
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("ranks", ranks);
			json.put("departmentId", departmentId);
			json.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		((ValvozoBaseActivity)act).doCommand(800, json, null);
	}
	
	/**
	 * 1 shows the add group and 0 shows the edit group; any other value leaves both groups as they
	 * are.
	 */
	public void hideEditButton(int i){
		if(i==1){
			edit_department.setVisibility(View.GONE);
			add_department.setVisibility(View.VISIBLE);
		}		
		if(i==0){
			edit_department.setVisibility(View.VISIBLE);
			add_department.setVisibility(View.GONE);
		}
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Also writes the text field, so a following save reads the same name back.
	 */
	public void setName(String name) {
		this.name = name;
		et_name.setText(name);
	}

	public Integer getRanks() {
		return ranks;
	}

	/**
	 * String.valueOf on a null Integer gives "null", which a later save rejects as not an integer.
	 */
	public void setRanks(Integer ranks) {
		this.ranks = ranks;
		et_ranks.setText(String.valueOf(ranks));
	}
	
	void hideKeyBoard(){
	    // peekDecorView returns null before the window's decor view exists, and in that case the
	    // keyboard is left alone.
	    View view = act.getWindow().peekDecorView();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }

	}
}
