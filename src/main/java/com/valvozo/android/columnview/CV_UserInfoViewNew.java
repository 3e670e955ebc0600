/*
 * Shows one company member's profile and lets the viewer act on it. setParams fills the fields and
 * text views from a JSON record and decides which admin controls appear. preCommand later
 * refreshes the same fields from a JSON string carried in an Intent. The admin buttons confirm in
 * a dialog, then post a usermanagement request; onCommandFinished uses the reply to close the
 * screen or swap the role buttons. Four touch icons start a chat, call, email or SMS with the
 * stored id, phone and address, and every method relies on views that only the two-argument
 * constructor inflates.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyChatToTask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.BitmapColorMatrix;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_UserInfoViewNew extends RelativeLayout implements IColumnView{
	Activity act;
	TitleBar tb;
	TextView tv_name;
	TextView tv_position;
	TextView tv_manager;
	TextView tv_mobile;
	TextView tv_email;
	TextView tv_tele;
	CircularImage img_userface;
	Button btn_delete;
	Button btn_delManager;
	Button btn_setManager;
	LinearLayout ll_manager;
	
	/**
	 * Profile values shared by setParams, preCommand and the action methods: userId goes into the
	 * admin requests, the chat task and the avatar URL, while mobilePhone and email feed the call,
	 * SMS and mail intents.
	 */
	Long userId;
	String userName;
	Long departmentId;
	String department;
	Long employeeId;
	String position;
	String weixin;
	String mobilePhone;
	String tele;
	String email;
	Integer role;
	/**
	 * Starts empty; setParams points it at the caller's params object and preCommand replaces it.
	 * The edit button serializes whatever it holds at tap time.
	 */
	JSONObject jb=new JSONObject();
	
	/**
	 * A value of 1, together with a logged-in role above 0, unlocks the manager row and edit
	 * button in setParams; absent keys keep the default 0.
	 */
	private int type=0;
	
	/**
	 * Only stores the activity; no layout is inflated and no view field is set, unlike the
	 * two-argument constructor.
	 */
	public CV_UserInfoViewNew(Context context) {
		super(context);
		// context must be an Activity. The button handlers also cast it to ValvozoCompanyBase.
		act=(Activity)context;
	}
	
	public CV_UserInfoViewNew(Context context,AttributeSet attrs){
		super(context,attrs);
		act=(Activity)context;
		LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		inflater.inflate(R.layout.columnview_userinfoview, this); // 注意这里传递this作为父节点,很重要！不然不显示  

		tb=(TitleBar)findViewById(R.id.titleBar);
		// The right title button starts hidden; setParams reveals it as an edit button only for
		// managers.
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.GONE);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_position=(TextView)findViewById(R.id.tv_position);
		tv_manager=(TextView)findViewById(R.id.tv_manager);
		tv_mobile=(TextView)findViewById(R.id.tv_mobile);
		tv_email=(TextView)findViewById(R.id.tv_email);
		tv_tele=(TextView)findViewById(R.id.tv_tele);
		img_userface=(CircularImage)findViewById(R.id.img_userface);
		btn_delete=(Button)findViewById(R.id.btn_delete);
		btn_delManager=(Button)findViewById(R.id.btn_delmanager);
		btn_setManager=(Button)findViewById(R.id.btn_setmanager);
		ll_manager=(LinearLayout)findViewById(R.id.ll_manager);
		// Delete posts action item_delete with func, ticket and itemid=userId after confirmation;
		// onCommandFinished reads that action name back through getAction() and finishes the
		// activity on status 1.
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(act).setMessage("删除此用户？(删除后无法恢复相关信息)")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int arg) {
                                DT_ValvozoDataUtil dtu=new DT_ValvozoDataUtil(act);
                                ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
                        		t.setCompanyId(dtu.getCompanyId());
                        		t.setAction("item_delete");
                        		t.addPostParam("func", "usermanagement");
                        		t.addPostParam("ticket", dtu.checkTicket());
                        		t.addPostParam("itemid", String.valueOf(userId));
                        		t.setColumnView(CV_UserInfoViewNew.this);
                        		t.execute(0);
                            }
                        }).setNegativeButton("取消", null)
                .show();
			}
		});
		
		// Same request shape as delete but with action item_edit and role "0", which revokes
		// manager rights; onCommandFinished swaps the buttons only when the reply carries a role.
		btn_delManager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(act).setMessage("取消此用户的管理员权限？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int arg) {
                                DT_ValvozoDataUtil dtu=new DT_ValvozoDataUtil(act);
                                ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
                        		t.setCompanyId(dtu.getCompanyId());
                        		t.setAction("item_edit");
                        		t.addPostParam("func", "usermanagement");
                        		t.addPostParam("ticket", dtu.checkTicket());
                        		t.addPostParam("itemid", String.valueOf(userId));
                        		t.addPostParam("role", "0");
                        		t.setColumnView(CV_UserInfoViewNew.this);
                        		t.execute(0);
                            }
                        }).setNegativeButton("取消", null)
                .show();
			}
		});
		
		// Mirrors the revoke handler except role "1", granting manager rights.
		btn_setManager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(act).setMessage("设置此用户的管理员权限？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int arg) {
                                DT_ValvozoDataUtil dtu=new DT_ValvozoDataUtil(act);
                                ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
                        		t.setCompanyId(dtu.getCompanyId());
                        		t.setAction("item_edit");
                        		t.addPostParam("func", "usermanagement");
                        		t.addPostParam("ticket", dtu.checkTicket());
                        		t.addPostParam("itemid", String.valueOf(userId));
                        		t.addPostParam("role", "1");
                        		t.setColumnView(CV_UserInfoViewNew.this);
                        		t.execute(0);
                            }
                        }).setNegativeButton("取消", null)
                .show();
			}
		});
	
		
		
		
		// Four icon buttons share one press pattern: a faded image while held, then the original
		// drawable and the action on release.
		final CircularImage  send_chat=(CircularImage)this.findViewById(R.id.send_chat);
		final CircularImage send_phone=(CircularImage)this.findViewById(R.id.send_phone);
		final CircularImage send_email=(CircularImage)this.findViewById(R.id.send_email);
		final CircularImage send_message=(CircularImage)this.findViewById(R.id.send_message);
		
		// Returning true consumes every event so the ACTION_UP of the same gesture reaches this
		// listener; there is no click listener, so release is what triggers the chat.
		send_chat.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int i=event.getAction();
				if(i==MotionEvent.ACTION_DOWN){
					BitmapColorMatrix bcm=new BitmapColorMatrix();
					// The drawable is decoded again on each press, so the faded copy is always
					// built from the unmodified resource.
					Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send_chat);
					 // In the 4x5 layout used by Android color matrices, the three identity rows
					 // keep red, green and blue, and 0.5 in the alpha row halves opacity, e.g.
					 // alpha 255 becomes about 127.
					 Bitmap afterBitmap = bcm.getBitmap(baseBitmap, new float[] 
							   {
						   1f, 0, 0, 0, 0,
							0, 1f, 0, 0, 0,
							0, 0, 1f, 0, 0,
							0, 0, 0, .5f, 0  
					   });
					 send_chat.setImageBitmap(afterBitmap);
				}else if(i==MotionEvent.ACTION_UP){
					send_chat.setImageResource(R.drawable.send_chat);
					startChat();
				}
				 return true;
			}
		});
		
			// Same press feedback as the chat icon; release calls callPhone.
			send_phone.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int i=event.getAction();
					if(i==MotionEvent.ACTION_DOWN){
						BitmapColorMatrix bcm=new BitmapColorMatrix();
						Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send_phone);
						 Bitmap afterBitmap = bcm.getBitmap(baseBitmap, new float[] 
								   {
							   1f, 0, 0, 0, 0,
								0, 1f, 0, 0, 0,
								0, 0, 1f, 0, 0,
								0, 0, 0, .5f, 0  
						   });
						 send_phone.setImageBitmap(afterBitmap);
					}else if(i==MotionEvent.ACTION_UP){
						send_phone.setImageResource(R.drawable.send_phone);
						callPhone();
					}
					 return true;
				}
			});
				// Same pattern; release opens an email draft via sendEmail.
				send_email.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int i=event.getAction();
						if(i==MotionEvent.ACTION_DOWN){
							BitmapColorMatrix bcm=new BitmapColorMatrix();
							Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send_email);
							 Bitmap afterBitmap = bcm.getBitmap(baseBitmap, new float[] 
									   {
								   1f, 0, 0, 0, 0,
									0, 1f, 0, 0, 0,
									0, 0, 1f, 0, 0,
									0, 0, 0, .5f, 0  
							   });
							 send_email.setImageBitmap(afterBitmap);
						}else if(i==MotionEvent.ACTION_UP){
							send_email.setImageResource(R.drawable.send_email);
							sendEmail();
						}
						 return true;
					}
				});
				
				// Same pattern; release opens an SMS draft via sendSMS.
				send_message.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int i=event.getAction();
						if(i==MotionEvent.ACTION_DOWN){
							BitmapColorMatrix bcm=new BitmapColorMatrix();
							Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send_message);
							 Bitmap afterBitmap = bcm.getBitmap(baseBitmap, new float[] 
									   {
								   1f, 0, 0, 0, 0,
									0, 1f, 0, 0, 0,
									0, 0, 1f, 0, 0,
									0, 0, 0, .5f, 0  
							   });
							 send_message.setImageBitmap(afterBitmap);
						}else if(i==MotionEvent.ACTION_UP){
							send_message.setImageResource(R.drawable.send_message);
							sendSMS();
						}
						 return true;
					}
				});
		
		
	}
	
	/**
	 * Everything runs in one try, so a missing required key (userid, nickname, id, weixin,
	 * department, title, mobile, email, or userid in the login info) throws and silently skips
	 * every later step.
	 */
	@Override
	public void setParams(JSONObject params) {
		try{
			userId=params.getLong("userid");
			
			if(params.has("type"))
				type=params.getInt("type");
			Long myId=0l;
			DT_ValvozoDataUtil dtu=new DT_ValvozoDataUtil(act);
			JSONObject js=dtu.getLoginInfo();
			myId=js.getLong("userid");
			// Manager controls need both conditions: type 1 with a stored login role of 2 shows
			// them, while type 0 hides them whatever the role.
			if(type==1&&js.has("role")&&(js.getInt("role")>0)){
				ll_manager.setVisibility(View.VISIBLE);
				tb.right().setVisibility(View.VISIBLE);
				tb.setRightAsEdit();
				// Assignment shares the caller's object, so the puts in the click handler below
				// also change the params passed in.
				jb=params;
				tb.right().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens ColumnActivity with the profile JSON, its function set to 1407 and
						// category to 0, as the json_object extra, using request code 2000 and a
						// right-to-left slide.
						Intent i=new Intent();
							try {
								if(jb.has("function"))
									jb.remove("function");
								if(jb.has("category")){
									jb.remove("category");
								}
								jb.put("function", 1407);
								jb.put("category", 0);
							} catch (JSONException e) {
								
							}
							i.putExtra("json_object", jb.toString());
							i.setClass(act, ColumnActivity.class);
							act.startActivityForResult(i, 2000);
							act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							
					}
				});
			}else{
				ll_manager.setVisibility(View.GONE);
				tb.right().setVisibility(View.GONE);
			}
			
			// The viewed user's role picks the controls: above 0 shows the manager tag and revoke
			// button, otherwise the grant button; without a role key the layout defaults stay.
			if(params.has("role")){
				role=params.getInt("role");
				if(role>0){
					tv_manager.setVisibility(View.VISIBLE);
					btn_delManager.setVisibility(View.VISIBLE);
					btn_setManager.setVisibility(View.GONE);
				}else{
					tv_manager.setVisibility(View.GONE);
					btn_delManager.setVisibility(View.GONE);
					btn_setManager.setVisibility(View.VISIBLE);
				}
			}
			
			SmartImageView.loadImageUrl(img_userface, ValvozoAppUtil.faceSubnailUrl(userId),R.drawable.defaultface_man);
			userName=params.getString("nickname");
			tv_name.setText(userName);
			tb.title().setText(userName+"的个人资料");
			employeeId=params.getLong("id");
			weixin=params.getString("weixin");
			department=params.getString("department");
			position=params.getString("title");
			// Department id is optional; the inner catch keeps a missing or non-numeric value from
			// aborting the rest, leaving departmentId unchanged.
			try{
			departmentId=params.getLong("departmentid");
			}catch(Exception e){
				
			}
			// Joins department and title with a dash, e.g. "Sales" and "Lead" show as
			// "Sales-Lead".
			tv_position.setText(department+"-"+position);
			// org.json's getString returns the text "null" for a JSON null, so this turns that
			// case into an empty number instead of showing or dialling "null".
			if(params.getString("mobile").equals("null"))
				mobilePhone="";
			else
				mobilePhone=params.getString("mobile");
			tv_mobile.setText(mobilePhone);
			email=params.getString("email");
			tv_email.setText(email);
			
			// tele is optional; when absent the field and view keep their previous contents.
			if(params.has("tele")){
				tele=params.getString("tele");
				tv_tele.setText(tele);	
			}
			
			
			
			
		}catch(Exception e){
			
		}
	}

	@Override
	public TitleBar getTitleBar() {
		return this.tb;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	/**
	 * Acts only for command 690 with para1 equal to 1, where para2 must be an Intent; the &&
	 * short-circuit means para1 is only cast for that command. Other commands fall through to
	 * return 0.
	 */
	@Override
	public int preCommand(int commandId, Object para1, Object para2) {
		if(commandId==690&&(Integer)para1==1){
			try{
			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
			Intent i=(Intent)para2;
			if(i.hasExtra("json_object")){
				String jStr=i.getStringExtra("json_object");
				
				// Replacing jb means the next edit-button tap serializes this refreshed record,
				// with function and category overwritten there.
				jb=new JSONObject(jStr);
				// Every key is optional here: a missing key keeps the earlier value, yet each view
				// is still re-set from the field, so e.g. a record without title still shows the
				// old department-title pair.
				if(jb.has("userid"))
				userId=jb.getLong("userid");
				SmartImageView.loadImageUrl(img_userface, ValvozoAppUtil.faceSubnailUrl(userId),R.drawable.defaultface_man);
				if(jb.has("nickname"))
				userName=jb.getString("nickname");
				tv_name.setText(userName);
				tb.title().setText(userName+"的个人资料");
				if(jb.has("id"))
				employeeId=jb.getLong("id");
				if(jb.has("weixin"))
				weixin=jb.getString("weixin");
				if(jb.has("department"))
				department=jb.getString("department");
				if(jb.has("title"))
				position=jb.getString("title");
				tv_position.setText(department+"-"+position);
				// A literal "null" mobile becomes empty as in setParams; a missing mobile keeps
				// the old number.
				if(jb.has("mobile")&&jb.getString("mobile").equals("null"))
					mobilePhone="";
				else if(jb.has("mobile"))
					mobilePhone=jb.getString("mobile");
				tv_mobile.setText(mobilePhone);
				if(jb.has("email"))
				email=jb.getString("email");
				tv_email.setText(email);
				
				if(jb.has("tele"))
				tele=jb.getString("tele");
				tv_tele.setText(tele);
				
				// type is refreshed but the manager controls are not re-evaluated; their
				// visibility changes only in setParams.
				if(jb.has("type"))
				type=jb.getInt("type");
			}	
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		return 0;
	}

	/**
	 * Parses the task's result as JSON: a successful item_delete closes the activity, and a
	 * successful item_edit with a role swaps the buttons. Any message is toasted for every action,
	 * including failures; a parse error skips everything, including the toast.
	 */
	@Override
	public int onCommandFinished(ICommandReactor icommandreactor,
			ValvozoCompanyTask task) {
		ValvozoCompanyAPITask t=(ValvozoCompanyAPITask)task;
		String jstring=t.getResult();
		JSONObject j;
		try {
			j = new JSONObject(jstring);
			if(t.getAction().equals("item_delete")&&j.getInt("status")==1){
				act.finish();
			}
			if(t.getAction().equals("item_edit")&&j.getInt("status")==1&&j.has("role")){
					// Role above 0 shows the manager state and role 0 the non-manager state; a
					// negative role leaves the controls as they were.
					if(j.getInt("role")>0){
						btn_setManager.setVisibility(View.GONE);
						btn_delManager.setVisibility(View.VISIBLE);
						tv_manager.setVisibility(View.VISIBLE);
					}else{
						if(j.getInt("role")==0){
							btn_setManager.setVisibility(View.VISIBLE);
							btn_delManager.setVisibility(View.GONE);
							tv_manager.setVisibility(View.GONE);
						}
					}
				}
			if(j.has("message")){
				Toast.makeText(act, j.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			
		}
		return 0;
	}	
	
	/**
	 * Refuses to chat with oneself by comparing the login's userid with the viewed userId; equals
	 * compares the Long values, where == would compare the boxed objects.
	 */
	public void startChat(){
		try{
			
			Long userid=this.userId;
			DT_ValvozoDataUtil dtu=new DT_ValvozoDataUtil(act);
			Long myUserId=dtu.getLoginInfo().getLong("userid");
			
			if(!myUserId.equals(userid)){
				// The touch listeners already run on the UI thread, where runOnUiThread executes
				// the runnable at once.
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DT_ValvozoDataUtil data = new DT_ValvozoDataUtil(act);
						// The company id comes from the hosting ValvozoBaseActivity here, whereas
						// the admin handlers read it from DT_ValvozoDataUtil.
						Long companyId = ((ValvozoBaseActivity)act).getCompanyId();
						ValvozoCompanyChatToTask t=new ValvozoCompanyChatToTask((ValvozoCompanyBase)act);
						t.setAction("chatto");
						t.setCompanyId(companyId);
						t.setTicket(data.checkTicket());
						t.setUserId(userId);
						t.execute(0);
					}
				});
				
			}else{
				Toast.makeText(act, "给自己发消息虽然是个不错的想法，但这是被禁止的行为。", Toast.LENGTH_SHORT).show();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which Android permits
	 * only with the CALL_PHONE permission; an empty mobilePhone yields the bare "tel:" URI.
	 */
	public void callPhone(){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mobilePhone));
				act.startActivity(phoneIntent);
			}
		});
		
	}
	
	//发送短信
	public void sendSMS(){
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to mobilePhone without
		// sending anything itself.
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+mobilePhone));
				act.startActivity(it);	
			}
		});
		
	}
	
	//写邮件
	public void sendEmail(){
		// ACTION_SENDTO with a mailto: URI lets only email apps handle the draft, addressed to the
		// stored email.
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent it = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+email));
				act.startActivity(it);	
			}
		});
		
	}

}
