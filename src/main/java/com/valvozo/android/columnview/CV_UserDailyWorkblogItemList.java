/*
 * Lists the "postlist" items of one category, with like and reply counts, on top of the list view
 * and title bar from CV_FunctionItemListNew. The constructor sets up the list and an add button
 * that opens function 1408 for the same category. It also prepares two like icons: a plain one and
 * one recolored with a matrix taken from the title background. bindItemView builds each row once
 * and fills it from the item JSON. A tap on the like count posts "userlike", and onCommandFinished
 * writes the returned count and flag into the cached item before redrawing. setParams hides the
 * add button when the list belongs to another user.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.image.BitmapColorMatrix;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_UserDailyWorkblogItemList extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate{

	/**
	 * Liked icon, recolored to match the title background. Both icons are bounded to a 25dp
	 * square.
	 */
	private BitmapDrawable img_like;
	private Drawable unlikedIcon;
	public CV_UserDailyWorkblogItemList(Context context) {
		super(context);
	}

	public CV_UserDailyWorkblogItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// functionName must be set before setFunctionList, which receives it together with
		// categoryId.
		functionName="postlist";
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.right().setVisibility(View.VISIBLE);
		tb.setRightAsAdd();
		tb.right().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vh) {
				JSONObject js=new JSONObject();
				Intent i=new Intent();
				try {
					js.put("function", 1408);
					js.put("category", categoryId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i.putExtra("json_object", js.toString());
				i.setClass(act, ColumnActivity.class);
				act.startActivity(i);
		        act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		// The color matrix is read from the title background before that bitmap is recycled. The
		// matrix then recolors the like button bitmap.
		BitmapColorMatrix bcm = new BitmapColorMatrix();
    	float[] color = null;
    	//背景色皮肤
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_background);
        color = bcm.getColorMatrix(mBitmap);
        mBitmap.recycle();
        //按钮换肤
        Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_like);
        Bitmap likedBitmap = bcm.getBitmap(baseBitmap, color);
        baseBitmap.recycle();
        
        // Bounds are in pixels, so 25dp at density 2.0 gives 50 px. setCompoundDrawables uses the
        // drawable's existing bounds, which is why they are set here.
        float dpi=act.getResources().getDisplayMetrics().density;
        img_like = new BitmapDrawable(likedBitmap);
        img_like.setBounds(0, 0, (int)(25*dpi),(int)(25*dpi));
        
        unlikedIcon=getResources().getDrawable(R.drawable.button_like);
        unlikedIcon.setBounds(0, 0, (int)(25*dpi),(int)(25*dpi));

	}
	@Override
	public void setParams(JSONObject p) {
		// The add button is hidden only when a positive "userid" differs from the logged-in user's
		// id. The title becomes "<username>的工作日报" only for a non-empty username. Any exception,
		// including missing login info, leaves the button and title unchanged.
		super.setParams(p);
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		JSONObject js=d.getLoginInfo();
		try{
			if (p.has("userid")&&p.getLong("userid")>0){
				if (js.getLong("userid")!=p.getLong("userid")){
					tb.right().setVisibility(View.GONE);
				}
            	if (p.has("username")&&!"".equals(p.getString("username"))){
            		tb.title().setText(p.getString("username")+"的工作日报");
            	}
			}
		}catch (Exception e) {
		}

	}
	
	/**
	 * No filter buttons; the filter bar is hidden in the constructor.
	 */
	@Override
	public int getFilterButtonCount() {
		return 0;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx) {
		return null;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return null;
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// The tapped item's id is sent as the category of function 1301. If building the JSON
		// fails, the activity still starts, just without the json_object extra.
		Long forumId=vh.itemId;
		Intent i = new Intent();
        try {
            JSONStringer js = new JSONStringer();
            js.object()
            .key("function").value(1301L)
            .key("category").value(forumId)
            
             .endObject();
            i.putExtra("json_object",js.toString());
        } catch (Exception e) {
        }
        i.setClass(act, ColumnActivity.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

	}

	@Override
	public void bindItemView(JSONObject js, com.valvozo.android.view.FunctionItemListViewNew.ViewHolder vh) {
		// An empty objects list marks a new holder. The add order fixes the indexes used below: 0
		// title, 1 content, 2 time, 3 like, 4 reply.
		if (vh.objects.isEmpty()){
	        String inflater = Context.LAYOUT_INFLATER_SERVICE;  
	        LayoutInflater vi;  
	        vi = (LayoutInflater)getContext().getSystemService(inflater);  
	        LinearLayout item1=(LinearLayout) vi.inflate(R.layout.listitem_dailyworkblogitem_item, null, false);
	        TextView tv=(TextView) item1.findViewById(R.id.itemLike);
	        tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item id is read from the view's tag at click time. Each bind resets the
					// tag, so a reused row posts the id of the item it currently shows.
					String strId=(String) v.getTag();
					
					DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
	        		ValvozoCompanyAPITask t=new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
	        		t.addPostParam("ticket", d.checkTicket());
	        		t.addPostParam("itemid", strId);
	        		t.addPostParam("itemtype", "0");
	        		t.setAction("userlike");
	        		t.setCompanyId(d.getCompanyId());
	        		t.setColumnView(CV_UserDailyWorkblogItemList.this);
	        		t.execute(0);
				}
			});
	        vh.objects.add(item1.findViewById(R.id.itemTitle));
	        vh.objects.add(item1.findViewById(R.id.itemContent));
	        vh.objects.add(item1.findViewById(R.id.itemTime));
	        vh.objects.add(tv);
	        vh.objects.add(item1.findViewById(R.id.itemReply));
	        vh.layout.addView(item1);
		}
        try {
            ((TextView) vh.objects.get(0)).setText(js.getString("title"));
            ((TextView) vh.objects.get(1)).setText(js.getString("shortcontent"));
            // createtime is taken as epoch milliseconds and formatted in the device's default time
            // zone.
            Date dt=new Date(js.getLong("createtime"));
            SimpleDateFormat ff=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            ((TextView) vh.objects.get(2)).setText(ff.format(dt).toString());
            ((TextView) vh.objects.get(3)).setText("("+js.getInt("likecount")+")");
            // Any liked value above 0 picks the recolored icon; 0 or less picks the plain one.
            if (js.getInt("liked")>0){
            	((TextView) vh.objects.get(3)).setCompoundDrawables(img_like, null, null, null);
            }else{
            	((TextView) vh.objects.get(3)).setCompoundDrawables(unlikedIcon, null, null, null);
            }
            ((TextView) vh.objects.get(3)).setTag(js.getString("id"));
            ((TextView) vh.objects.get(4)).setText("("+js.getInt("count")+")");
        } catch (Exception e) {
        }
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Command 110 redraws the list before the base class handles the command.
		if (cmdId == 110) {
			
			listView.showResult();
		}
		return super.preCommand(cmdId, param1, param2);
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		ValvozoCompanyAPITask t1=(ValvozoCompanyAPITask) t;
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		String jstring=t1.getResult();
		try {
			JSONObject j=new JSONObject(jstring);
			if (t1.getAction().equals("userlike")){
				// On status 1, the cached item is looked up by the returned id cast to int. Its
				// likecount and liked are replaced from the reply, and it is saved back. The list
				// is redrawn whatever the status.
				if (j.getInt("status")==1){
					long id=j.getLong("itemid");
					JSONObject js = d.getFunctionItemById(functionName, categoryId, (int)id);
	        		js.remove("likecount");
	        		js.remove("liked");
	        		js.put("likecount",j.getInt("likecount"));
	        		js.put("liked",j.getInt("liked"));
	        		d.updateFunctionItem(functionName, categoryId, js);
				}
				listView.showResult();
			}
		} catch (Exception e) {
		}
		// Every action, including ones this class ignores, is still passed to the base class.
		return super.onCommandFinished(ic, t1);
	}
}
