/*
 * Shows a paged list of followed company feed items and lets the user like, follow, comment on,
 * expand and open each one. The list view calls bindItemView to fill each row from one JSON item,
 * and onItemSelected when a row is tapped. Click handlers read their data from tags that
 * bindItemView stores on the row's views, then start either an API task or another activity. When
 * a like or follow task finishes, onCommandFinished writes the server's new counters into the
 * locally stored item and redraws the list. Rows and the "more comments" link open details through
 * startDetailView, which parses the item's url query string.
 */
package com.valvozo.android.columnview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.AnimationMenuItem;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.android.view.ZSEmojiTextView;
import com.valvozo.android.view.ZSImageTableView;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.CircularImage;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ViewPagerActivity;

/*
 * 我关注的
 */
public class CV_CompanyTalk_CollectList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	
	/**
	 * One formatter is shared by every row, giving "yyyy-MM-dd HH:mm" strings. The date logic
	 * below relies on this fixed layout: characters 0 to 10 hold the day, 11 onward hold "HH:mm",
	 * and 5 onward hold "MM-dd HH:mm".
	 */
	static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	RelativeLayout rl;
	AnimationMenuItem[] arr = new AnimationMenuItem[5];
	
	/**
	 * Only calls the superclass; none of the list, title bar or animation setup in the
	 * two-argument constructor runs here.
	 */
	public CV_CompanyTalk_CollectList(Context context) {
		super(context);
	}

	/**
	 * Sets up the list view for layout inflation. It fixes the function name used for local
	 * storage and API parameters, hides the filter, and makes this class the list delegate so
	 * binding and selection come back here. It also turns on automatic loading of more rows and
	 * shows the title "我关注的" with only the left title-bar button.
	 */
	@SuppressLint("ResourceAsColor")
	public CV_CompanyTalk_CollectList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.functionName="companyhomedynamic";
		this.filter.setVisibility(GONE);
		this.listView.setListMode(0);
		this.listView.setFunctionList(this.functionName, categoryId);
		this.listView.setDelegate(this);
		this.listView.setDivider(null);
		this.listView.enableAutoLoadMore();
		this.tb.left().setVisibility(View.VISIBLE);
		this.tb.right().setVisibility(View.GONE);
		this.tb.title().setText("我关注的");

		
		// The like and follow click handlers share this one animation and play it when an item
		// changes to liked or followed.
		animation_rotate = AnimationUtils.loadAnimation(act, R.anim.down_like);
	}  

	/**
	 * Converts density-independent pixels to pixels, rounding to nearest. For example, 16 dip at
	 * density 1.5 gives 16 × 1.5 + 0.5 = 24.5, which truncates to 24.
	 */
	public int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
    }
	
	/**
	 * Lets the base class apply the parameters, then sets the category to 2. The same category id
	 * is later used to look up and update the stored items in onCommandFinished.
	 */
	@Override 
	public void setParams(JSONObject p) {
		super.setParams(p);
		this.setCategoryId(2);
	} 
	
	
	
	
	
	
	/**
	 * 当用户选择某项后，显示详情
	 */
	 @Override
	 public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
	   // bindItemView stores the whole JSON item in itemData, so a tap opens the detail view from
	   // that item's "url". An item without "url" only prints the exception.
	   JSONObject itemData = (JSONObject) vh.itemData;
	   
	   try { 
	     String url = itemData.getString("url"); 
	     startDetailView(url); 
	   } catch (JSONException e) { 
	     e.printStackTrace(); 
	   } 
	 }
	 
	 /**
	  * Loaded in the two-argument constructor; it is null when the one-argument constructor is
	  * used.
	  */
	 private Animation animation_rotate;
	 
	 /**
	  * Shared by every row's image table. Each image view's tag is the JSONObject built in
	  * bindItemView with "image" and "itemid", and the listener forwards both to the full-screen
	  * image pager together with this list's category and function name. Any failure, such as a
	  * missing tag key, is silently ignored, so nothing opens.
	  */
	 OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				// The cast result is not used further, but a view that is not a SmartImageView
				// throws here and ends the handler before the pager starts.
				SmartImageView view = (SmartImageView)v;
				JSONObject jo = (JSONObject)v.getTag();
				String ff = jo.getString("image");
				long id = Long.valueOf(jo.getLong("itemid"));
				 Intent itent = new Intent();
				 itent.putExtra("category", CV_CompanyTalk_CollectList.this.categoryId);
				 itent.putExtra("functionName", CV_CompanyTalk_CollectList.this.functionName);
				 itent.putExtra("cur_image", ff);
				 itent.putExtra("itemid", id);
				 itent.setClass(act, ViewPagerActivity.class);
				act.startActivity(itent);
				 
				
				 
			}catch(Exception e){
				
			}
		}
	};
	 
	 @Override
	 public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		    // A holder's object list is empty only on its first bind. The layout is inflated and
		    // the listeners are attached only once per holder; later binds reuse the cached views
		    // and just refresh their contents and tags.
		    if (vh.objects.isEmpty()) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
				LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_homepage_item, null, false);
		     // 为了节省反复查找UI的时间，先把相应的UI组装到对象中存储起来，再以后的装载过程中，这些对象就可以直接引用。
		     // UI 必须为0开始顺序加入，以方便后面的数据与UI绑定
		      vh.objects.add(item1.findViewById(R.id.img_face));//0
		      // Stored as a TextView below, although the list holds it only as a View. Each later
		      // cast by index must match the element type in the inflated layout.
		      vh.objects.add(item1.findViewById(R.id.img_status));//1
		      vh.objects.add(item1.findViewById(R.id.tv_username));//2
		      vh.objects.add(item1.findViewById(R.id.tv_datetime));//3
		      vh.objects.add(item1.findViewById(R.id.tv_content));//4
		      LinearLayout ll_like = (LinearLayout)item1.findViewById(R.id.ll_like);
		      vh.objects.add(ll_like);//5
		      LinearLayout ll_comment = (LinearLayout)item1.findViewById(R.id.ll_comment);
		      vh.objects.add(ll_comment);//6
		      vh.objects.add(item1.findViewById(R.id.iv_like));//7
		      vh.objects.add(item1.findViewById(R.id.tv_like));//8
		      vh.objects.add(item1.findViewById(R.id.iv_comment));//9
		      vh.objects.add(item1.findViewById(R.id.tv_comment));//10
		      vh.objects.add(item1.findViewById(R.id.iv_commenter));//11
		      vh.objects.add(item1.findViewById(R.id.tv_commenter));//12
		      vh.objects.add(item1.findViewById(R.id.tv_person_1));//13
		      vh.objects.add(item1.findViewById(R.id.tv_comment_1));//14
		      vh.objects.add(item1.findViewById(R.id.tv_person_2));//15
		      vh.objects.add(item1.findViewById(R.id.tv_huifu_1));//16
		      vh.objects.add(item1.findViewById(R.id.tv_person_3));//17
		      vh.objects.add(item1.findViewById(R.id.tv_comment_2));//18
		      vh.objects.add(item1.findViewById(R.id.tv_person_4));//19
		      vh.objects.add(item1.findViewById(R.id.tv_huifu_2));//20
		      vh.objects.add(item1.findViewById(R.id.tv_person_5));//21
		      vh.objects.add(item1.findViewById(R.id.tv_comment_3));//22
		      TextView tv_more_comment = (TextView)item1.findViewById(R.id.tv_more_comment);
		      vh.objects.add(tv_more_comment);//23
		      vh.objects.add(item1.findViewById(R.id.iv_addr));//24
		      vh.objects.add(item1.findViewById(R.id.tv_addr));//25
		      
		      // Index 26 is the image table. It gets the shared image click listener below, and
		      // each bind clears and refills it.
		      vh.objects.add(item1.findViewById(R.id.layout_filelist));//26
		      
		      vh.objects.add(item1.findViewById(R.id.img_face_1));//27
		      vh.objects.add(item1.findViewById(R.id.iv_lines_1_2));//28
		      vh.objects.add(item1.findViewById(R.id.tv_time_1));//29
		      vh.objects.add(item1.findViewById(R.id.tv_content_1));//30
		      
		      vh.objects.add(item1.findViewById(R.id.img_face_2));//31
		      vh.objects.add(item1.findViewById(R.id.tv_time_2));//32
		      vh.objects.add(item1.findViewById(R.id.tv_content_2));//33
		      
		      vh.objects.add(item1.findViewById(R.id.img_face_3));//34
		      vh.objects.add(item1.findViewById(R.id.tv_time_3));//35
		      vh.objects.add(item1.findViewById(R.id.tv_content_3));//36
		      
		      vh.objects.add(item1.findViewById(R.id.rl_1));//37
		      vh.objects.add(item1.findViewById(R.id.rl_2));//38
		      vh.objects.add(item1.findViewById(R.id.rl_3));//39
		      // Indexes 37 to 41 are containers whose visibility is switched per item: the three
		      // progress rows, the like and comment block, and the block that wraps the progress
		      // rows.
		      vh.objects.add(item1.findViewById(R.id.ll_comment_like));//40
		      vh.objects.add(item1.findViewById(R.id.ll_partlist));//41
		      
		      vh.objects.add(item1.findViewById(R.id.tv_headline));//42
		      LinearLayout ll_attention = (LinearLayout)item1.findViewById(R.id.ll_attention);
		      vh.objects.add(ll_attention);//43
		      vh.objects.add(item1.findViewById(R.id.iv_attention));//44
		      vh.objects.add(item1.findViewById(R.id.tv_attention));//45
			  vh.objects.add(item1.findViewById(R.id.ll_imagetable));//46
			  vh.objects.add(item1.findViewById(R.id.tv_imagetable));//47
			  // The inflated item becomes the only content of the holder's layout, and the
			  // holder's own padding is cleared so the item's layout controls spacing.
			  vh.layout.addView(item1);
			  ((LinearLayout)vh.layout).setPadding(0, 0, 0, 0);
			  
			  
			  ((ZSImageTableView)vh.objects.get(26)).setOnClickImage(click);
			  // These listeners are attached once, but holders are recycled across items. That is
			  // why every value they use comes from view tags that bindItemView rewrites on each
			  // bind, not from variables captured here.
			  ll_attention.setOnClickListener(new OnClickListener() {
				  
				@Override
				public void onClick(View paramView) {
					 // The clicked layout's children must stay in this order in the row layout:
					 // child 0 is the icon, which holds the function-name tag, and child 1 is the
					 // label, which holds the id and state tags.
					 ImageView iv = (ImageView)(((ViewGroup)paramView).getChildAt(0));
				      TextView tv = (TextView)(((ViewGroup)paramView).getChildAt(1));
				      long eventId = (Long)paramView.getTag();
				      String funcName =(String)iv.getTag();
				      // The keyed tags on the label are set in bindItemView. "id" is the local
				      // item id, and the value under the ispraise key holds "isfocus" for this
				      // button.
				      int itemId = (Integer)tv.getTag(R.integer.R_id_homepage_id);
				      int isfocus = (Integer)tv.getTag(R.integer.R_id_homepage_ispraise);
				      
				      // The icon changes at once only when following an item not yet followed; an
				      // already followed item keeps its icon until the reload that follows the
				      // server reply.
				      if(isfocus==0){
				    	  iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned));
				    	  iv.startAnimation(animation_rotate);
				      }
				      
				      DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act); 
						ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
						t.setTicket(d.checkTicket());
						t.setAction("item_focus");
						t.setCompanyId(d.getCompanyId());
						// The local item id goes in as command parameter 1, and onCommandFinished
						// reads it back as a Long to find the stored item. The server itself gets
						// the event id and function name through the query parameters.
						t.setCommand(0,Long.valueOf(itemId), null);
						t.setParams("&func=companyhomedynamic&itemid="+eventId+"&funcName="+funcName);
						t.setColumnView(CV_CompanyTalk_CollectList.this);
						t.execute(0);	
				}
			});
		      
		      // Same tag layout as the follow button. Here the ispraise tag holds "isPraise", and
		      // the action sent is "item_praise".
		      ll_like.setOnClickListener(new OnClickListener() {
				  
				@Override
				public void onClick(View v) {
					
					      ImageView iv = (ImageView)(((ViewGroup)v).getChildAt(0));
					      TextView tv = (TextView)(((ViewGroup)v).getChildAt(1));
					      long eventId = (Long)v.getTag();
					      String funcName =(String)iv.getTag();
					      int itemId = (Integer)tv.getTag(R.integer.R_id_homepage_id);
					      int isPraise = (Integer)tv.getTag(R.integer.R_id_homepage_ispraise);
					      
					      // As with follow, the icon changes at once only for an item not yet
					      // liked. The count and liker names change only after onCommandFinished
					      // stores the server's reply and redraws the list.
					      if(isPraise==0){
					    	  iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike));
					    	  iv.startAnimation(animation_rotate);
					      }
					      DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act); 
						   ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
							t.setTicket(d.checkTicket());
							t.setAction("item_praise");
							t.setCommand(0,Long.valueOf(itemId), null);
							t.setCompanyId(d.getCompanyId());
							t.setParams("&func=companyhomedynamic&itemid="+eventId+"&funcName="+funcName);
							t.setColumnView(CV_CompanyTalk_CollectList.this);
							t.execute(0);
							
				}
			});
		      
		      // Opens the comment screen in a new column activity. Function 1421 with category 0
		      // is passed as a JSON string, along with the event id and function name that
		      // bindItemView tagged on this layout.
		      ll_comment.setOnClickListener(new OnClickListener() {

		          @Override
		          public void onClick(View v) {
		            Intent i = new Intent();
		            
		            JSONObject jt = new JSONObject();
		              
		              try {
		                
		                
		                // Both keyed tags must exist. If the item-id tag is missing, unboxing it
		                // throws, the catch prints the error, and the activity starts without the
		                // "json_object" extra.
		                String funcName =(String)v.getTag(R.integer.R_id_homepage_comment_funcname);
		                long itemId = (Long)v.getTag(R.integer.R_id_homepage_comment_itemid);;
		                
		                jt.put("function", 1421); 
		                jt.put("category", 0);
		                jt.put("itemid", itemId);
		                jt.put("funcname", funcName); 

		                i.putExtra("json_object", jt.toString());
		                
		              } catch (Exception e) {
		                e.printStackTrace();
		              } 

		            
		            
		            i.setClass(act, ColumnActivity.class);
		            act.startActivity(i);
		            // The slide-in transition must be set right after startActivity to apply to
		            // that launch.
		            act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);   
		          }
		        });
		      // The tag is the item's url. bindItemView sets it only when there are more than
		      // three comments, and it is the only case where the link is visible, so an empty or
		      // null tag does nothing.
		      tv_more_comment.setOnClickListener(new OnClickListener() {
				  
					@Override
					public void onClick(View v) {
						
						 String url =  (String)v.getTag();
						 if(url != null && url.length()>0){
							 startDetailView(url);
						 }
						 
					}
			});
		      
		     
		      
		    }

			
		    // Set before the field reads below. If a required key is missing, the catch at the end
		    // stops the rest of this bind, but a tap still opens the current item.
		    vh.itemData = js;

		    try{
		    	  List <String>imageList = new ArrayList<String>();
		      // The icon lookup for items of types other than "2" builds a resource name under
		      // this package.
		      String packageName = act.getClass().getPackage().getName();
		      String title = "";
		      if(js.has("title")){
			      title = js.getString("title");
			      }
			  // The title falls back to "userName" when "title" is missing, empty, or the literal
			  // string "null".
			  if("null".equals(title)||title.length()==0)  {title = js.getString("userName");}
		      CircularImage.loadImageUrl((CircularImage)(vh.objects.get(0)), 
		    	        ValvozoAppUtil.faceSubnailUrl(js.getLong("userID")), 
		    	        R.drawable.defaultface);
		      
			  // For type "2", the avatar is a fixed work icon when "dynamiccategory" is 1, and
			  // otherwise the poster's face thumbnail. Other types instead show a drawable named
			  // "img_" plus the item's "func". If no such drawable exists, getIdentifier returns
			  // 0.
			  if(js.has("type")&&"2".equals(js.getString("type"))){
				  if(js.has("dynamiccategory")&&js.getLong("dynamiccategory")==1){
					  CircularImage.loadImage((CircularImage)(vh.objects.get(0)), null, null , R.drawable.img_worktalk);  
				  }else{
					  CircularImage.loadImageUrl((CircularImage)(vh.objects.get(0)), 
				    	    		ValvozoAppUtil.faceSubnailUrl(js.getLong("userID")),
				    	    		R.drawable.defaultface);  
				  }
				  ((TextView)vh.objects.get(2)).setText(title);
			  }else{
				  int resID = this.getResources().getIdentifier(packageName + ":drawable/img_"+ js.getString("func"), null, null);
	  		      CircularImage.loadImage((CircularImage)(vh.objects.get(0)), null, null , resID);
					((TextView)vh.objects.get(2)).setText(title);
			  }
		   
		      
		      // The status badge appears only for type "0". For "companyevent" it shows the status
		      // value as a percentage, for example "60" shows "60%". Other functions map status 1
		      // to 4 onto the four approval labels, and any other value hides the badge.
		      String dynamicstatus = js.getString("dynamicstatus");
		      if("0".equals(js.getString("type"))){
		    	  ((TextView)vh.objects.get(1)).setVisibility(View.VISIBLE);
		    	  if("companyevent".equals(js.getString("func"))){
		    		  ((TextView)vh.objects.get(1)).setBackgroundResource(android.R.color.transparent);
		    		  ((TextView)vh.objects.get(1)).setTextColor(this.getResources().getColor(R.color.red));
		    		  ((TextView)vh.objects.get(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		    		  ((TextView)vh.objects.get(1)).setGravity(Gravity.RIGHT);
		    		  ((TextView)vh.objects.get(1)).setText(dynamicstatus+"%");
		    		  ((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_white);
		    	  }else{
		    		  ((TextView)vh.objects.get(1)).setTextColor(this.getResources().getColor(R.color.white));
		    		  ((TextView)vh.objects.get(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		    		  ((TextView)vh.objects.get(1)).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			  
					  if("1".equals(dynamicstatus)){
						  ((TextView)vh.objects.get(1)).setText("待审批");
						  ((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_unapprove);
					  }else if("2".equals(dynamicstatus)){
						  ((TextView)vh.objects.get(1)).setText("审批中");
						  ((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_ing);
					  }else if("3".equals(dynamicstatus)){
						  ((TextView)vh.objects.get(1)).setText("已通过");
						  ((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_up);
					  }else if("4".equals(dynamicstatus)){
						  ((TextView)vh.objects.get(1)).setText("未通过");
						  ((TextView)vh.objects.get(1)).setBackgroundResource(R.drawable.img_approve_down);
					  }else{
						  ((TextView)vh.objects.get(1)).setVisibility(View.GONE);
					  }
		    	  }
		      }else{
		    	  ((TextView)vh.objects.get(1)).setVisibility(View.GONE);
		      }
		      // Times are in seconds, so they are multiplied by 1000 before formatting. If the
		      // item was posted on today's date, the line shows only "HH:mm"; otherwise it shows
		      // "MM-dd HH:mm". A non-empty "lookname" other than "null" adds the recipients either
		      // way.
		      String today = sf.format(new Date());
		      String dateStr =sf.format(new Date(js.getLong("submitTime")*1000));
		      StringBuffer sb = new StringBuffer();
		      // The poster's name leads the line for every type except "2". For type "2" it
		      // appears only when "dynamiccategory" is 1. An item with no "type" key gets no name
		      // prefix.
		      if(js.has("type") && !"2".equals(js.getString("type"))){
	    	    	sb.append(js.getString("userName"));
	    	    	sb.append("，");
		      }else if(js.has("type")&&"2".equals(js.getString("type"))){
		    	  if(js.has("dynamiccategory")&&js.getLong("dynamiccategory")==1){
		    		  sb.append(js.getString("userName"));
			    	   sb.append("，");
		    	  }
		      }
		      if(today.substring(0, 10).equals(dateStr.substring(0, 10))){
			      sb.append(dateStr.substring(11, dateStr.length()));
			      if(js.has("lookname") && !"null".equals(js.getString("lookname")) && js.getString("lookname").length()>0){
			    	  sb.append("，发送至："+js.getString("lookname") );
			      }
			      
		      }else{
		    	  sb.append(dateStr.substring(5, dateStr.length()));
		    	  if(js.has("lookname") && !"null".equals(js.getString("lookname")) && js.getString("lookname").length()>0){
		    		  sb.append("，发送至："+js.getString("lookname") );
			      }
		      }
		      ((TextView)vh.objects.get(3)).setText(sb.toString());
		      // Any content, even a single character, shows the text view. An empty string hides
		      // it.
		      if(js.getString("content").length()>0){
		    	  ((ZSEmojiTextView)vh.objects.get(4)).setVisibility(View.VISIBLE);
		        ((ZSEmojiTextView)vh.objects.get(4)).setText(js.getString("content"));
		      }else{
		    	  ((ZSEmojiTextView)vh.objects.get(4)).setVisibility(View.GONE);
		      }
		      
		      
		      ((LinearLayout)vh.objects.get(5)).setTag(js.getLong("eventID"));
		      ((ImageView)vh.objects.get(7)).setTag(js.getString("func"));
		      ((TextView)vh.objects.get(8)).setTag(R.integer.R_id_homepage_id, js.getInt("id"));
		      ((TextView)vh.objects.get(8)).setTag(R.integer.R_id_homepage_ispraise, js.getInt("isPraise"));
		      
		      ((LinearLayout)vh.objects.get(43)).setTag(js.getLong("eventID"));
		      ((ImageView)vh.objects.get(44)).setTag(js.getString("func"));
		      ((TextView)vh.objects.get(45)).setTag(R.integer.R_id_homepage_id, js.getInt("id"));
		      ((TextView)vh.objects.get(45)).setTag(R.integer.R_id_homepage_ispraise, js.optInt("isfocus"));
		      
		      
		      
		      
		      ((LinearLayout)vh.objects.get(6)).setTag(R.integer.R_id_homepage_comment_itemid, js.getLong("eventID"));
		      ((LinearLayout)vh.objects.get(6)).setTag(R.integer.R_id_homepage_comment_funcname, js.getString("func"));
		      

		      // Both states show the same label; only the icon and the text color tell followed
		      // items from the rest.
		      if(js.has("isfocus") && js.getInt("isfocus") > 0){                             
		    	  ((ImageView)vh.objects.get(44)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attentioned));
		    	  ((TextView)vh.objects.get(45)).setText("关注");
		    	  ((TextView)vh.objects.get(45)).setTextColor(getResources().getColor(R.color.fonts_blue));
		      }else{
		    	  ((ImageView)vh.objects.get(44)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_attention));
		    	  ((TextView)vh.objects.get(45)).setText("关注");
		    	  ((TextView)vh.objects.get(45)).setTextColor(getResources().getColor(R.color.fonts_grey));
		      }	
		      
		      

		      
		      
		      // "isPraise" must exist here, unlike "isfocus". A missing key throws and skips
		      // everything after this line for the row.
		      if(js.getInt("isPraise") > 0){                             
		    	  ((ImageView)vh.objects.get(7)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_minelike));
		    	  ((TextView)vh.objects.get(8)).setTextColor(getResources().getColor(R.color.fonts_blue));
		      }else{
		    	  ((ImageView)vh.objects.get(7)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_like));
		    	  ((TextView)vh.objects.get(8)).setTextColor(getResources().getColor(R.color.fonts_grey));
		      } 
		      if(js.getInt("iscomment") == 1){
		    	  ((ImageView)vh.objects.get(9)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_commented));
		    	  ((TextView)vh.objects.get(10)).setTextColor(getResources().getColor(R.color.fonts_blue));
		      }else{
		    	  ((ImageView)vh.objects.get(9)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_comment));
		    	  ((TextView)vh.objects.get(10)).setTextColor(getResources().getColor(R.color.fonts_grey));
		      }
		     
		      // The counts are compared as strings, so only exactly "0" counts as zero. Any other
		      // value, including "00", shows the count and the liker names.
		      if("0".equals(js.getString("praisetotal"))){
		    	  ((TextView)vh.objects.get(8)).setText("赞  ");
		    	  ((ImageView)vh.objects.get(11)).setVisibility(View.GONE);
			      ((TextView)vh.objects.get(12)).setVisibility(View.GONE);
		      }else{
		    	  ((TextView)vh.objects.get(8)).setText("赞 "+js.getString("praisetotal"));
			      ((ImageView)vh.objects.get(11)).setVisibility(View.VISIBLE);
			      ((TextView)vh.objects.get(12)).setVisibility(View.VISIBLE);
			      ((TextView)vh.objects.get(12)).setText(js.getString("praiseUserName").substring(0, js.getString("praiseUserName").length()));
		      }
		      
		      
		      if("0".equals(js.getString("commenttotal"))){
		    	  ((TextView)vh.objects.get(10)).setText("评论  ");
		      }else{
		    	  ((TextView)vh.objects.get(10)).setText("评论 "+js.getString("commenttotal"));
		      }
		      
		      
		      ((TextView)vh.objects.get(13)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(14)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(15)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(16)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(17)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(18)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(19)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(20)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(21)).setVisibility(View.GONE);
		      ((TextView)vh.objects.get(22)).setVisibility(View.GONE);
		      
		      int j =0;
		      JSONArray ja = js.getJSONArray("commentlist");
		      
		      if(js.getLong("commenttotal") > 0){
			      for(int n=0;n<ja.length() && j<=2;n++){
			    	  JSONObject jsonItem = (JSONObject)ja.get(n);
			    	  
			    	  if(j==0 ){
				    	  ((TextView)vh.objects.get(13)).setVisibility(View.VISIBLE);
				    	  ((ZSEmojiTextView)vh.objects.get(14)).setVisibility(View.VISIBLE);
				    	  ((TextView)vh.objects.get(13)).setText(jsonItem.getString("commentName")+"：");
				    	  ((ZSEmojiTextView)vh.objects.get(14)).setText(jsonItem.getString("commentContent"));
				      }else if(j==1){
				    	  ((TextView)vh.objects.get(15)).setVisibility(View.GONE);
				    	  ((TextView)vh.objects.get(16)).setVisibility(View.GONE);
				    	  
				    	  ((TextView)vh.objects.get(17)).setVisibility(View.VISIBLE);
				    	  ((TextView)vh.objects.get(18)).setVisibility(View.VISIBLE);
				    	  ((TextView)vh.objects.get(17)).setText(jsonItem.getString("commentName")+"："); 
				    	  ((ZSEmojiTextView)vh.objects.get(18)).setText(jsonItem.getString("commentContent"));
				      }else if(j==2){
				    	  ((TextView)vh.objects.get(19)).setVisibility(View.GONE);
				    	  ((TextView)vh.objects.get(20)).setVisibility(View.GONE);
				    	  
				    	  ((TextView)vh.objects.get(21)).setVisibility(View.VISIBLE);
				    	  ((TextView)vh.objects.get(22)).setVisibility(View.VISIBLE);
				    	  ((TextView)vh.objects.get(21)).setText(jsonItem.getString("commentName")+"："); 
				    	  ((ZSEmojiTextView)vh.objects.get(22)).setText(jsonItem.getString("commentContent"));
				      }
			    	 
			    	  
			    	  j++;
			    	  
			    	  if(jsonItem.has("replylist")){
			    		  JSONArray jaa = jsonItem.getJSONArray("replylist");
			    		  if(jaa.length()>0){
				    	    		int m=0;
				    	    		// Replies share the same three-line limit, so a comment's
				    	    		// replies can use up the lines that later comments would
				    	    		// otherwise fill.
				    	    		while(m<jaa.length() && j<=2){
				    	                JSONObject jsonItem2 =  jaa.getJSONObject(m);
				    	                if(j==1){
				    	                	((TextView)vh.objects.get(15)).setVisibility(View.VISIBLE);
				    	                	((TextView)vh.objects.get(16)).setVisibility(View.VISIBLE);
				    	                	((TextView)vh.objects.get(17)).setVisibility(View.VISIBLE);
				    	                	((TextView)vh.objects.get(18)).setVisibility(View.VISIBLE); 
				    	                	((TextView)vh.objects.get(15)).setText(jsonItem2.getString("replyFromUserName")); 
				    	                	((TextView)vh.objects.get(17)).setText(jsonItem2.getString("replyToUserName")+"："); 
				    	                	((ZSEmojiTextView)vh.objects.get(18)).setText(jsonItem2.getString("replyComtent"));
				    	                }else if(j==2){
				    	                	((TextView)vh.objects.get(19)).setVisibility(View.VISIBLE);
				    	                	((TextView)vh.objects.get(20)).setVisibility(View.VISIBLE);
				    	                	((TextView)vh.objects.get(21)).setVisibility(View.VISIBLE);
				    	                	((TextView)vh.objects.get(22)).setVisibility(View.VISIBLE); 
				    	                	((TextView)vh.objects.get(19)).setText(jsonItem2.getString("replyFromUserName")); 
				    	                	((TextView)vh.objects.get(21)).setText(jsonItem2.getString("replyToUserName")+"："); 
				    	                	((ZSEmojiTextView)vh.objects.get(22)).setText(jsonItem2.getString("replyComtent"));
				    	                }
				    	                
				    	                j++;
				    	                
				    	                m++;
				    	    		}
					      }
			    	  }
			      }
		      }
		      
		      // The "more comments" link appears only when the total is above the three lines that
		      // can be shown, and its tag gets the url its click handler opens.
		      if(js.getLong("commenttotal") >3){
		    	  ((TextView)vh.objects.get(23)).setVisibility(View.VISIBLE);
			      ((TextView)vh.objects.get(23)).setTag(js.getString("url"));
		      }else{
		    	  ((TextView)vh.objects.get(23)).setVisibility(View.GONE);
		      }
		      if(js.has("address") && !"null".equals(js.getString("address")) && js.getString("address").length()>0){
		    	  ((ImageView)vh.objects.get(24)).setVisibility(View.VISIBLE);
			      ((TextView)vh.objects.get(25)).setVisibility(View.VISIBLE);
			      ((TextView)vh.objects.get(25)).setText(js.getString("address"));
		      }else{
		    	  ((ImageView)vh.objects.get(24)).setVisibility(View.GONE);
			      ((TextView)vh.objects.get(25)).setVisibility(View.GONE);
		      }
			  
		      // The image table is cleared before filling, because a recycled holder may still
		      // hold the previous item's images.
		      ZSImageTableView ztv = ((ZSImageTableView)vh.objects.get(26));
		      ztv.enableBrowse();
			  if(ztv.getChildCount()>0) ztv.clear();
			  if(js.getInt("imageTotal")>0&&js.getString("imageID").length()>0){
				  String urlStr = js.getString("imageID");
				  String[] urlArr = urlStr.split(",");
				  // At most the first three ids are shown. If three are shown, a counter gives the
				  // full number; for example, ids "a,b,c,d" show three thumbnails and "共 4 张图片".
				  for (int i=0;i<urlArr.length && i<=2;i++) {
					  imageList.add(urlArr[i]);
				  }
				  ((LinearLayout)vh.objects.get(46)).setVisibility(View.VISIBLE);
				  if(imageList.size()>2){
					  ((TextView)vh.objects.get(47)).setVisibility(View.VISIBLE);
					  ((TextView)vh.objects.get(47)).setText("共 "+urlArr.length+" 张图片");
				  }else{
					  ((TextView)vh.objects.get(47)).setVisibility(View.GONE);
				  }
				  // Each thumbnail is a square one third of the screen width after a 16 dip
				  // margin. For example, a width of 1080 at density 3 gives a margin of 48.5, and
				  // (1080 − 48.5) / 3 truncates to 343 pixels.
				  WindowManager wm = act.getWindowManager(); 
			      int width = wm.getDefaultDisplay().getWidth();
			    	final float scale = act.getResources().getDisplayMetrics().density; 
			    	float marginPx = (16.0f * scale + 0.5f); 
			    	ztv.setImageWidth("", (int) ((width-marginPx)/3));
			    	ztv.setImageHeight("",(int)((width-marginPx)/3));
			    	for(String imgFile:imageList){
			    		// Each image's JSON becomes the tag that the shared click listener reads:
			    		// the image id plus the item's local id.
			    		ztv.addImage(new JSONObject().put("image", imgFile).put("itemid", js.getLong("id")));
			    	}
			      
			  }else{
				  ((LinearLayout)vh.objects.get(46)).setVisibility(View.GONE);
			  }
			 
			 // The like and comment block is hidden only when both totals are zero or less.
			 if(js.getLong("commenttotal") <=0 && js.getLong("praisetotal") <=0){
				 ((LinearLayout)vh.objects.get(40)).setVisibility(View.GONE);
			 }else{
				 ((LinearLayout)vh.objects.get(40)).setVisibility(View.VISIBLE);
			 }
			 JSONArray jsonA = null;
			 if(js.has("partlist")){
				 jsonA = js.getJSONArray("partlist");
			 
			 }
			 
			 // Progress entries are shown only for type 0. One entry uses row 1, two entries use
			 // rows 1 and 3 with row 2 hidden, and three or more fill rows 1, 2 and 3 from entries
			 // 0, 1 and 2. Each entry's time is "HH:mm" if it is from today and "MM-dd" otherwise.
			 if(js.getInt("type")==0 && jsonA!=null && jsonA.length()!=0){
				 if(jsonA.length()==1){
					 ((LinearLayout)vh.objects.get(41)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(37)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(38)).setVisibility(View.GONE);
					 ((RelativeLayout)vh.objects.get(39)).setVisibility(View.GONE);
					 
					 JSONObject j1 = (JSONObject)jsonA.get(0);
	 	    		 CircularImage.loadImageUrl((CircularImage)(vh.objects.get(27)), 
		    	         ValvozoAppUtil.faceSubnailUrl(j1.getLong("partuser")), 
	    	    		 R.drawable.defaultface);
	 	    		 ((ImageView)vh.objects.get(28)).setImageResource(R.drawable.verticle_white_column);
	 	    		((TextView)vh.objects.get(30)).setText(j1.getString("partcontent"));
	 	    		j1.getLong("parttime");
	 	    		String date1 = sf.format(new Date(j1.getLong("parttime")*1000));
	 	    		if(today.substring(0, 10).equals(date1.substring(0, 10))){
	 	    			((TextView)vh.objects.get(29)).setText(date1.substring(11, date1.length()));
	 			      }else{
	 			    	 ((TextView)vh.objects.get(29)).setText(date1.substring(5, 10));
	 			      }
	 	    		
				 }else if(jsonA.length()==2){
					 ((LinearLayout)vh.objects.get(41)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(37)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(38)).setVisibility(View.GONE);
					 ((RelativeLayout)vh.objects.get(39)).setVisibility(View.VISIBLE);
					 
					 JSONObject j1 = (JSONObject)jsonA.get(0);
	 	    		 CircularImage.loadImageUrl((CircularImage)(vh.objects.get(27)), 
		    	         ValvozoAppUtil.faceSubnailUrl(j1.getLong("partuser")), 
	    	    		 R.drawable.defaultface);
	 	    		 ((ImageView)vh.objects.get(28)).setImageResource(R.drawable.verticle_blue_column);
	 	    		((TextView)vh.objects.get(30)).setText(j1.getString("partcontent"));
	 	    		String date1 = sf.format(new Date(j1.getLong("parttime")*1000));
	 	    		if(today.substring(0, 10).equals(date1.substring(0, 10))){
	 	    			((TextView)vh.objects.get(29)).setText(date1.substring(11, date1.length()));
	 			      }else{
	 			    	 ((TextView)vh.objects.get(29)).setText(date1.substring(5, 10));
	 			      }
	 	    		JSONObject j2 = (JSONObject)jsonA.get(1);
	 	    		CircularImage.loadImageUrl((CircularImage)(vh.objects.get(34)), 
		    	         ValvozoAppUtil.faceSubnailUrl(j2.getLong("partuser")), 
	    	    		 R.drawable.defaultface);
	 	    		((TextView)vh.objects.get(36)).setText(j2.getString("partcontent"));
	 	    		j2.getLong("parttime");
	 	    		String date2 = sf.format(new Date(j2.getLong("parttime")*1000));
	 	    		if(today.substring(0, 10).equals(date2.substring(0, 10))){
	 	    			((TextView)vh.objects.get(35)).setText(date2.substring(11, date2.length()));
	 			      }else{
	 			    	 ((TextView)vh.objects.get(35)).setText(date2.substring(5, 10));
	 			      }
	 	    		
	 	    		
					 
				 }else if(jsonA.length()>2){
					 ((LinearLayout)vh.objects.get(41)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(37)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(38)).setVisibility(View.VISIBLE);
					 ((RelativeLayout)vh.objects.get(39)).setVisibility(View.VISIBLE);
					 
					 JSONObject j1 = (JSONObject)jsonA.get(0);
	 	    		 CircularImage.loadImageUrl((CircularImage)(vh.objects.get(27)), 
		    	         ValvozoAppUtil.faceSubnailUrl(j1.getLong("partuser")), 
	    	    		 R.drawable.defaultface);
	 	    		 ((ImageView)vh.objects.get(28)).setImageResource(R.drawable.verticle_blue_column);
	 	    		((TextView)vh.objects.get(30)).setText(j1.getString("partcontent"));
	 	    		String date1 = sf.format(new Date(j1.getLong("parttime")*1000));
	 	    		if(today.substring(0, 10).equals(date1.substring(0, 10))){
	 	    			((TextView)vh.objects.get(29)).setText(date1.substring(11, date1.length()));
	 			      }else{
	 			    	 ((TextView)vh.objects.get(29)).setText(date1.substring(5, 10));
	 			      }
	 	    		JSONObject j3 = (JSONObject)jsonA.get(1);
	 	    		CircularImage.loadImageUrl((CircularImage)(vh.objects.get(31)), 
		    	         ValvozoAppUtil.faceSubnailUrl(j3.getLong("partuser")), 
	    	    		 R.drawable.defaultface);
	 	    		((TextView)vh.objects.get(33)).setText(j3.getString("partcontent"));
	 	    		String date3 = sf.format(new Date(j3.getLong("parttime")*1000));
	 	    		if(today.substring(0, 10).equals(date3.substring(0, 10))){
	 	    			((TextView)vh.objects.get(32)).setText(date3.substring(11, date3.length()));
	 			      }else{
	 			    	 ((TextView)vh.objects.get(32)).setText(date3.substring(5, 10));
	 			      }
	 	    		JSONObject j2 = (JSONObject)jsonA.get(2);
	 	    		CircularImage.loadImageUrl((CircularImage)(vh.objects.get(34)), 
		    	         ValvozoAppUtil.faceSubnailUrl(j2.getLong("partuser")), 
	    	    		 R.drawable.defaultface);
	 	    		((TextView)vh.objects.get(36)).setText(j2.getString("partcontent"));
	 	    		j2.getLong("parttime");
	 	    		String date2 = sf.format(new Date(j2.getLong("parttime")*1000));
	 	    		if(today.substring(0, 10).equals(date2.substring(0, 10))){
	 	    			((TextView)vh.objects.get(35)).setText(date2.substring(11, date2.length()));
	 			      }else{
	 			    	 ((TextView)vh.objects.get(35)).setText(date2.substring(5, 10));
	 			      }
	 	    		
					 
				 }
			 }else{
				 ((LinearLayout)vh.objects.get(41)).setVisibility(View.GONE);
			 }
			 
			 // A headline other than the literal "null" replaces the progress block, hiding it
			 // even if it was just filled above.
			 if(js.has("headline") && !"null".equals(js.getString("headline"))){
				 ((LinearLayout)vh.objects.get(41)).setVisibility(View.GONE);
				 ((ZSEmojiTextView)vh.objects.get(42)).setVisibility(View.VISIBLE);
				 ((ZSEmojiTextView)vh.objects.get(42)).setText(js.getString("headline"));
			 }else{
				 ((ZSEmojiTextView)vh.objects.get(42)).setVisibility(View.GONE);
			 }
			
			 
		    }catch (Exception e) {
		      // Every field read above is inside this one try, so a missing key or a wrong view
		      // type stops the bind at that point and leaves the rest of the row as it was.
		      e.printStackTrace();
		    }
		 }
	 
	/**
	 * Handles the replies to the like and follow tasks started by the row buttons. On status 1, it
	 * loads the stored item by the local id sent as command parameter 1, replaces the returned
	 * fields, saves the item, and redraws the list so the row binds the new values. A follow reply
	 * also reloads the list, even when the status is not 1. The base class handles every task
	 * afterwards.
	 */
	@Override
	 public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t1) { 
	   ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) t1;
	   String jstring;
	   jstring = t.getResult();
	   JSONObject j;
	   try {
	     j = new JSONObject(jstring);
	     if ("item_praise".equals(t.getAction())) {
	       if (j.has("status") && j.getInt("status") == 1) {
	         // 查看item的praise是否有属性，并保存
	         int itemId = ((Long) t.getParam1()).intValue();

	         DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
	         // Each field is removed before put. put on its own would also replace the value, so
	         // removal changes nothing when the reply holds the key. If the reply lacks one of the
	         // fields, the put fails and the item is saved with that field removed, along with any
	         // later ones.
	         JSONObject jo = d.getFunctionItemById(functionName, categoryId, itemId);

	         if (jo.has("isPraise")) {
	           jo.remove("isPraise");
	         }
	         if (jo.has("praisetotal")) {
	           jo.remove("praisetotal");
	         }
	         if (jo.has("praiseUserName")) {
	           jo.remove("praiseUserName");
	         }
	         try {
	           jo.put("isPraise", j.getInt("isPraise"));
	           jo.put("praisetotal", j.getInt("praisetotal"));
	           jo.put("praiseUserName", j.getString("praiseUserName"));
	         } catch (JSONException e) {
	           e.printStackTrace();
	         }

	         d.updateFunctionItem(functionName, categoryId, jo);

	         this.listView.showResult();
	       }
	     } else if ("item_focus".equals(t.getAction())) {
	       if (j.has("status") && j.getInt("status") == 1) {
	         // 查看item的focus是否有属性，并保存
	         int itemId = ((Long) t.getParam1()).intValue();

	         DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
	         JSONObject jo = d.getFunctionItemById(functionName, categoryId, itemId);

	         if (jo.has("isfocus")) {
	           jo.remove("isfocus");
	         }

	         try {
	           jo.put("isfocus", j.getInt("isfocus"));
	         } catch (JSONException e) {
	           e.printStackTrace();
	         }

	         d.updateFunctionItem(functionName, categoryId, jo);

	         this.listView.showResult();
	       }
	       // This reload runs for any follow reply that parses as JSON, whatever its status.
	       this.reloadData(true);
	     }
	   } catch (JSONException e) {
	     e.printStackTrace();
	   }
	   return super.onCommandFinished(ic, t1);
	 }
	/**
	 * Adds nothing to the base class's pre-command handling.
	 */
	@Override
	 public int preCommand(int cmdId, Object param1, Object param2) {
	   return super.preCommand(cmdId, param1, param2);
	 }
	 
	 
	 /**
	  * Opens an item's detail by reading functionName, catid, contentid and pcatid from the url's
	  * query string. The url must contain '?', and contentid must be numeric, because it is parsed
	  * without a fallback. A missing or unparseable pcatid becomes 0. catid is read but not used.
	  */
	 void startDetailView(String url){
		 String[] mm = url.split("\\?");
		 String[] paramArray = mm[1].split("&");

		 String functionName ="";
		 String catid ="";
		 String contentid="";
		 String pcatid="";
		 for (int i = 0; i < paramArray.length; i++) {
			// The -1 limit keeps trailing empty strings, so "key=" gives an empty value instead of
			// a one-element array.
			String[] pair = paramArray[i].split("=", -1); 
			if ("functionName".equals(pair[0])) {
				functionName = pair[1];
			} else if ("catid".equals(pair[0])) {
				catid = pair[1];
			} else if ("contentid".equals(pair[0])) {
				contentid = pair[1];
			} else if ("pcatid".equals(pair[0])) {
				pcatid = pair[1];
			}
	     }
		 long pCatId = 0;
		 try {
			 pCatId = Long.valueOf(pcatid);
		} catch (Exception e) {
			// a missing or malformed pcatid leaves the parent category at 0
		}
		 long functionId;
		 
		 // A content id of "0" asks for the function's list id; any other id asks for its detail
		 // id.
		 if("0".equals(contentid)){
			 functionId = ColumnViewFactory.functionNameToId(functionName, false);
		 }else{
			 functionId = ColumnViewFactory.functionNameToId(functionName, true);
		 }
		 DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act); 
		 // The stored detail for this content id is deleted before the activity starts.
		 d.deleteFunctionItemDetail(functionName, Long.valueOf(contentid));
		 // Ids above 10000 go in the second slot of startFunctionActivity, and ids from 1 to 9999
		 // go in the first. An id of exactly 10000, or 0 or below, opens nothing.
		 if(functionId>10000 && functionId > 0){
			 ((ValvozoBaseActivity)act).startFunctionActivity(0, (int)functionId, pCatId, Long.valueOf(contentid));
		 }else if(functionId < 10000 && functionId > 0){
			 ((ValvozoBaseActivity)act).startFunctionActivity((int)functionId, 0, pCatId, Long.valueOf(contentid));
		 }
	 }
}
