/*
 * Lists companies in a list view without a filter bar. The constructor sets list mode 0, requests
 * the list for its function name and category, and registers itself as delegate. The list view
 * then calls bindItemView to fill each row and onItemSelected when a row is tapped, which opens a
 * column with function 1501 and that row's item id.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_YellowpageList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{

	public CV_YellowpageList(Context context) {
		super(context);
	}

	public CV_YellowpageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//!  初始化的时候
		this.functionName = "yellowpage";
		
		// There are no filter buttons here, since the count is 0 and the items and titles are
		// null.
		filter.setVisibility(View.GONE);
		
		listView.setListMode(0);
		listView.setFunctionList(this.functionName, categoryId);
		
		listView.setDelegate(this);  
	} 
	
	@Override 
	public int getFilterButtonCount() {
		return 0;
	}
	
	public  List<JSONObject> getFilterButtonItem(int idx){
		return null;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return null;
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		Long yellowpageId = vh.itemId;

		Intent i = new Intent();
		try{
			JSONStringer js = new JSONStringer();
			js.object().key("function").value(1501L).key("contentId").value(yellowpageId).endObject();
			i.putExtra("json_object", js.toString());
		}catch(Exception e){
		}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		
	}
	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// Rows are recycled: the layout is inflated only for a new holder, and its views go into
		// objects in a fixed order (image, name, address, phone, vip badge) that the indexes below
		// rely on.
		if(vh.objects.isEmpty()){
			// first layout
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);

			LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_yellowpage_item, null, false);
			vh.objects.add(item1.findViewById(R.id.itemImage));
			vh.objects.add(item1.findViewById(R.id.itemName));
			vh.objects.add(item1.findViewById(R.id.itemText));
			vh.objects.add(item1.findViewById(R.id.itemTel));
			vh.objects.add(item1.findViewById(R.id.itemVip));
			
			vh.layout.addView(item1);
		}
		
		try {
			// An empty image url hides the image view, so a reused row does not show the image of
			// a previous item.
			if(js.getString("image").length()>0){
				((ImageView)vh.objects.get(0)).setVisibility(VISIBLE);
				listView.getImageLoader().loadImage(act, (ImageView)vh.objects.get(0) , js.getString("image"));
			}else{
				((ImageView)vh.objects.get(0)).setVisibility(GONE);
			}
			
			((TextView)vh.objects.get(1)).setText(js.getString("name"));
			((TextView)vh.objects.get(2)).setText(js.getString("address"));
			((TextView)vh.objects.get(3)).setText("电话"+js.getString("telphone"));
			// A viplevel above zero shows the badge. A missing key stops binding at that field,
			// and the exception is ignored.
			if( js.getLong("viplevel")>0 ){
				((ImageView)vh.objects.get(4)).setVisibility(VISIBLE);
			} else{
				((ImageView)vh.objects.get(4)).setVisibility(GONE);
			}
		} catch (Exception e) {}
		
	}
	
}
