/*
 * Builds a screen for adding users in two modes: typed rows of name, phone and department, or
 * contacts picked from the phone's address book. The part field selects the mode, and tapping the
 * two tab areas switches it. After a confirm dialog, the title bar's OK button gathers the data of
 * the current mode. Both gathering methods join names, mobiles and department ids into
 * newline-separated strings and post them as one addusers request, whose JSON reply is read in
 * onCommandFinished. Contacts are read on a background thread and handed to ContactHandler, which
 * builds the checkable list adapter.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.android.view.ZSVerticalScrollView;
import com.valvozo.util.ValvozoCompanyBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_UserManagementView extends RelativeLayout implements IColumnView {
	Activity act;
	/**
	 * Count of rows inserted so far; each new row's department label is tagged with the current
	 * value, so it also serves as that row's index into listDepartmentId.
	 */
	int ranks = 0;
	/**
	 * Current mode: 0 for typed rows, 1 for phone contacts; each tab click only acts when it
	 * switches to the other mode.
	 */
	int part = 0;
	//管理者输入
	LinearLayout ll_addview;
	ZSVerticalScrollView sv_usermanagement;
	List<String> listName;
	List<String> listPhone;
	/**
	 * One department id per typed row, kept parallel to the rows in ll_addview; insertView appends
	 * 0, and preCommand replaces an entry when a department is chosen.
	 */
	List<Long> listDepartmentId;
	//手机导入
	ContactHandler contactHandler;
	ListView listview;
	List<Map<String, Object>> list;
	ListViewAdapter adapter;
	TitleBar tb;
	
	public CV_UserManagementView(Context context) {
		super(context);
		act = (Activity)context;
	}
	
	public CV_UserManagementView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity)context;
		// A Handler built with no looper binds to the constructing thread's looper, so contact
		// results are delivered on that thread.
		contactHandler = new ContactHandler();
		listDepartmentId = new ArrayList<Long>();
		list = new ArrayList<Map<String, Object>>();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_usermanagement, this);
		
		//管理员输入
		ll_addview = (LinearLayout)findViewById(R.id.ll_addview);
		sv_usermanagement = (ZSVerticalScrollView)findViewById(R.id.sv_usermanagement);
		findViewById(R.id.v_add).setBackgroundColor(getResources().getColor(R.color.btn_background));
		//手机导入
		listview = (ListView)findViewById(R.id.lv_phoneadd); 
		listview.setDivider(null);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				   // Toggles this position's flag and redraws only the tapped row's checkbox;
				   // getView reads the same flags, so the state survives row recycling.
				   ImageView iv = (ImageView)view.findViewById(R.id.check);
		           if(adapter.hasChecked[position] == 0){
		               adapter.hasChecked[position] = 1;
		               iv.setBackgroundResource(R.drawable.checkbox_checked);
		           }
		           else
		           {
		        	   adapter.hasChecked[position] = 0;
		        	   iv.setBackgroundResource(R.drawable.checkbox_unchecked);
		           }
		           List<Integer> listtest = new ArrayList<Integer>();
		           for(int i=0;i<adapter.hasChecked.length;i++) {
		        	   listtest.add(adapter.hasChecked[i]);
		           }
			}
		});
		
		findViewById(R.id.ll_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when coming from contacts mode: shows the typed-row panel again and
				// highlights its tab.
				if (part == 1) {
		            part = 0;
		            findViewById(R.id.v_add).setBackgroundColor(getResources().getColor(R.color.btn_background));
					findViewById(R.id.v_phoneadd).setBackgroundColor(getResources().getColor(R.color.white));
					findViewById(R.id.lv_phoneadd).setVisibility(View.GONE);
					findViewById(R.id.ll_addview_big).setVisibility(View.VISIBLE);

				}
			}
		});
		
		findViewById(R.id.ll_phoneadd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each switch into contacts mode starts a fresh contact load; the list is shown at
				// once and filled when ContactHandler receives the result.
				if (part == 0) {
					part = 1;
					ContactThread m = new ContactThread();
					new Thread(m).start(); 
					findViewById(R.id.lv_phoneadd).setVisibility(View.VISIBLE);
					findViewById(R.id.v_add).setBackgroundColor(getResources().getColor(R.color.white));
					findViewById(R.id.v_phoneadd).setBackgroundColor(getResources().getColor(R.color.btn_background));
					findViewById(R.id.ll_addview_big).setVisibility(View.GONE);
				}
			}
		});
		
		tb = (TitleBar)findViewById(R.id.titleBar);
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.VISIBLE);
		tb.setRightAsOk();
		tb.title().setText("添加用户");
		tb.right().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button checks part at the moment it is tapped, so it sends the data
				// of whichever mode is showing then.
				new AlertDialog.Builder(act).setMessage("确定添加人员？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						if (part == 0) {
							getInputInfo();
						} else if (part == 1) {
							getContactInfo();
						}
					}
				})
				.setNegativeButton("取消",null)
				.show();
			}
		});
		

		findViewById(R.id.btn_addview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout view = insertView();
				ll_addview.addView(view);
				scrollToBottom();
			}
		});
		// Starts with one empty row, which takes rank 0 and the first listDepartmentId entry.
		LinearLayout view = insertView();
		ll_addview.addView(view);
	}

	@Override
	public void setParams(JSONObject p) {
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
	public int preCommand(int cmdId, Object param1, Object param2) {
		// A department choice is applied only when resultCode is 2, the id is present and not "0",
		// and the rank is non-negative. The entry is replaced by removing and then inserting at
		// the same index. The label is found by its Integer tag; for example, rank 1 finds the
		// second row's label.
		if (cmdId == 690) {
			int resultCode;
			resultCode = (Integer) param1;
			if (resultCode == 2) {
				Intent i = (Intent) param2;
				String departmentid = i.getStringExtra("departmentid");
				int rank = i.getIntExtra("rank",-1);
				String dpname = i.getStringExtra("departmentname");
				if (departmentid != null && !departmentid.equals("0") && rank >= 0) {
					listDepartmentId.remove(rank);
					listDepartmentId.add(rank, Long.valueOf(departmentid));
					TextView tv = (TextView) findViewWithTag(rank);
					tv.setText(dpname);
				}
			}
		}
		return 0;
	}
	
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask task) {
		// The cast assumes the finished task is an API task; its result string is parsed as JSON.
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) task;
		String jstring = t.getResult();
		try{
			JSONObject j = new JSONObject(jstring);
			if(t.getAction().equals("addusers")){
				t.hideProgress();
				// The dialog appears only when status is 1 and a message is present; otherwise the
				// reply is dropped silently once the progress is hidden.
				if(j.getInt("status")==1) { 
					if (j.has("message")) {
						final AlertDialog alert;
		                AlertDialog.Builder builder = new AlertDialog.Builder(act);
		                alert = builder.create();
		                LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                View view = inflater.inflate(R.layout.alertdialog_addusers, null);
		                TextView tv = (TextView)view.findViewById(R.id.tv_message);
		                tv.setText(j.getString("message"));
		                tv.setMovementMethod(ScrollingMovementMethod.getInstance());
						Button btn_message = (Button)view.findViewById(R.id.btn_message);
						Button btn_copy = (Button)view.findViewById(R.id.btn_copy);
						btn_message.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
						// The text is captured once, so the copy button copies exactly what the
						// dialog shows.
						final String content = tv.getText().toString();
						btn_copy.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//Clipboard
				                ClipboardManager copy = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);  
				                copy.setText(content);
				                Toast.makeText(act, "已复制", Toast.LENGTH_SHORT).show();
							}
						});
		                // Zero spacing lets the inflated layout fill the dialog.
		                alert.setView(view, 0, 0, 0, 0);
		                alert.show();
					}
				}
			}
		}catch(Exception e){
			// Any parse, key or cast failure on an addusers reply shows an upload-failure toast
			// instead.
			if ("addusers".equals(t.getAction())) {
				Toast.makeText(act, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		return 0;
	}
	
	/**
	 * Inflates one input row. Tapping its department label opens ColumnActivity with request code
	 * 2000, and the JSON extra carries the label's rank so the result can be matched back to this
	 * row. Each call appends a 0 department id and increments ranks, which keeps the two in step.
	 */
	LinearLayout insertView() {
		LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.columnview_usermanagement_item,null);
		final TextView tv_departmentId = (TextView)view.findViewById(R.id.tv_departmentId);
		tv_departmentId.setTag(ranks);
		tv_departmentId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("function").value(115L);
					js.key("creategroup").value(1L);	
					js.key("rank").value(Integer.valueOf(tv_departmentId.getTag().toString()));
					js.key("category").value(0L);
			    	js.endObject();
		    	} catch (JSONException e) {
		    	}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivityForResult(i, 2000);
				act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		listDepartmentId.add(0L);
		ranks++;
		return view;
	}

	public void scrollToBottom() { 
		// Posting the scroll defers it until after the new row has been laid out, so fullScroll
		// reaches the real bottom.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() { 
			public void run() { 
				sv_usermanagement.fullScroll(View.FOCUS_DOWN); 
				} 
			}); 
	}
	
	/**
	 * Reads every typed row in order. An empty trimmed name or phone becomes a single space, so
	 * each list keeps one line per row and the three strings stay aligned line by line.
	 */
	public void getInputInfo() {
		listName = new ArrayList<String>();
		listPhone = new ArrayList<String>();
		int count = ll_addview.getChildCount();
		for(int i=0;i<count;i++) {
			LinearLayout view = (LinearLayout) ll_addview.getChildAt(i);
			EditText et_name = (EditText) view.findViewById(R.id.et_name);
			EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
			String name = et_name.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			if (name.length() < 1) {
				name = " ";
			}
			if (phone.length() < 1) {
				phone = " ";
			}
			listName.add(name);
			listPhone.add(phone);
		}
		// For example, names Ann and Bo give "Ann\nBo\n"; phones have every hyphen removed, so
		// 138-0000 becomes 1380000.
		StringBuffer sb1 = new StringBuffer();
		for (String name : listName) {
			sb1.append(name).append("\n");
		}
		StringBuffer sb2 = new StringBuffer();
		for (String mobile : listPhone) {
			if (mobile.contains("-")) {
				mobile = mobile.replace("-", "");
			}
			sb2.append(mobile).append("\n");
		}
		StringBuffer sb3 = new StringBuffer();
		// Department ids are sent as stored, with one entry per inserted row, and 0 marks a row
		// with no chosen department.
		for(Long id : listDepartmentId) {
			sb3.append(id).append("\n");
		}
		sendUsersInfo(sb1.toString(), sb2.toString(), sb3.toString());
	}
	
	/**
	 * Collects only checked contacts, in list order, each with department id 0, and returns
	 * without sending if no contact list has loaded yet.
	 */
	public void getContactInfo() {
		List<String> listName_phone;
		List<String> listPhone_phone;
		List<Long> listDpid_phone;
		listName_phone = new ArrayList<String>();
		listPhone_phone = new ArrayList<String>();
		listDpid_phone = new ArrayList<Long>();
		if (adapter == null) {
			return;
		}
		for(int i=0;i<adapter.hasChecked.length;i++) {
			if(adapter.hasChecked[i] == 1)
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(i);
				listName_phone.add((String)map.get("name"));
				listPhone_phone.add((String)map.get("mobile"));
				listDpid_phone.add(0L);
			}
		}
		StringBuffer sb1 = new StringBuffer();
		for (String name : listName_phone) {
			sb1.append(name).append("\n");
		}
		StringBuffer sb2 = new StringBuffer();
		for (String mobile : listPhone_phone) {
			if (mobile.contains("-")) {
				mobile = mobile.replace("-", "");
			}
			sb2.append(mobile).append("\n");
		}
		StringBuffer sb3 = new StringBuffer();
		for(Long id : listDpid_phone) {
			sb3.append(id).append("\n");
		}
		sendUsersInfo(sb1.toString(), sb2.toString(), sb3.toString());
	}
	
	/**
	 * Builds the addusers POST with the company id, the stored login value and the three
	 * newline-separated lists, then passes this view to the task and starts it behind a progress
	 * dialog.
	 */
	void sendUsersInfo(String name, String mobile, String departmentId)
	{
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
		t.setCompanyId(d.getCompanyId());
		t.setAction("addusers");
		
		t.addPostParam("func", "usermanagement");
		t.addPostParam("ticket", d.checkTicket());
		
		t.addPostParam("namelist", name);
		t.addPostParam("mobilelist", mobile);
		t.addPostParam("departmentlist", departmentId);
		
		t.setColumnView(this);
		t.execute(0);
		t.showProgress("正在上传数据", "请稍等。。。");
		
	}
	
	//联系人
    public ArrayList<Map<String, Object>> getContact(Context context) {
    	// Queries phone rows sorted by the primary sort key, so a contact with several numbers
    	// yields one entry per number. Rows whose display name is null are skipped. On any failure
    	// the stack trace is printed and the entries read so far are returned, and the cursor is
    	// closed in every case.
    	ArrayList<Map<String, Object>> listMembers = new ArrayList<Map<String, Object>>();
    	Cursor cursor = null;
    	try {
    		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        	String[] projection = {     
        	ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,       
        	ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,       		
        	ContactsContract.CommonDataKinds.Phone.CONTACT_ID,        
        	ContactsContract.CommonDataKinds.Phone.DATA1       
        	}; 
        	String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        	cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder); 
        	if (cursor.moveToFirst()) {
        		do {
        			String contact_phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
        			// Index 0 is DISPLAY_NAME, the first column of the projection.
        			String name = cursor.getString(0);
        			Map<String, Object> map = new HashMap<String, Object>();
        			map.put("name", name);
        			map.put("mobile", contact_phone);
        			if (name != null) {
        				listMembers.add(map);
        			}
        		} while (cursor.moveToNext());
        	}
    	} catch(Exception e) {
    		e.printStackTrace(); 
    	}finally {
    		if (cursor != null) {
    			cursor.close(); 
    		}
    	}
    	return listMembers;
    }
    
    //使用线程取手机联系人
    class ContactThread implements Runnable {
    	/**
    	 * Runs off the UI thread; the list travels in a Bundle, so it is cast to Serializable,
    	 * which the ArrayList from getContact satisfies.
    	 */
    	public void run() {
    		List<Map<String, Object>> contactList = getContact(act);
	    	Message msg = new Message();
    		Bundle b = new Bundle();
    		b.putSerializable("list", (Serializable) contactList);
	    	msg.setData(b);
	    	contactHandler.sendMessage(msg);
    	}
    }
    
    class ContactHandler extends Handler {
    	public ContactHandler() {
    	}
    	public ContactHandler(Looper looper) {
    		super(looper);
    	}
    	
    	@SuppressWarnings("unchecked")
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		Bundle b = msg.getData();
    		List<Map<String,Object>> contactList = new ArrayList<Map<String,Object>>();
    		contactList = (List<Map<String, Object>>) b.getSerializable("list");
    		// Each delivery replaces the adapter, so checks from an earlier load are cleared.
    		adapter = new ListViewAdapter(act,contactList);
    		listview.setAdapter(adapter);
    	}
    }
    
  //手机联系人列表的数据适配器
    class ListViewAdapter extends BaseAdapter {
    	private List<Map<String, Object>> listItems;
    	private LayoutInflater listContainer;
    	/**
    	 * One flag per contact, 0 for unchecked or 1 for checked, indexed by list position and
    	 * sized once from the list in the constructor.
    	 */
    	private int[] hasChecked;
    	Activity act;
    	public final class ListItemView {
    		public TextView title;
    		public TextView mobile;

    		public ImageView check;
    	}
    	
    	public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
    		act = (Activity)context;
    		this.listContainer = LayoutInflater.from(act);
    		this.listItems = listItems;
    		hasChecked = new int[getCount()];
    		for(int i=0; i<listItems.size(); i++){
    			hasChecked[i] = 0;
    		}
    	}

    	@Override
    	public int getCount() {
    		return listItems.size();
    	}

    	@Override
    	public Object getItem(int arg0) {
    		return listItems.get(arg0);
    	}

    	@Override
    	public long getItemId(int arg0) {
    		return arg0;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup arg2) {
    		ListItemView listItemView = null;
    		// View-holder pattern: the first inflation stores the child views in the tag, and
    		// recycled views reuse them without further lookups.
    		if (convertView == null) {
    			listItemView = new ListItemView();
    			convertView = listContainer.inflate(R.layout.columnview_usermanagement_phoneadd_item,null);
    			//设置文字和图片
    			listItemView.title = (TextView) convertView.findViewById(R.id.title);
    			listItemView.mobile = (TextView) convertView.findViewById(R.id.mobile);
    			listItemView.check = (ImageView) convertView.findViewById(R.id.check);
    			convertView.setTag(listItemView);
    		}
    		else {
    			listItemView = (ListItemView) convertView.getTag();
    		}
    		listItemView.title.setText((String) listItems.get(position).get("name"));
    		listItemView.mobile.setText((String) listItems.get(position).get("mobile"));
			// The checkbox image is reset from hasChecked on every bind, because a recycled row
			// may still show another position's state.
			if(hasChecked[position] == 0){
				listItemView.check.setBackgroundResource(R.drawable.checkbox_unchecked);
			}else{
				listItemView.check.setBackgroundResource(R.drawable.checkbox_checked);
			}
			return convertView;
    	}
    }
}
