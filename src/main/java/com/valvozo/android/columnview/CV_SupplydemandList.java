/*
 * Shows a list of supply-and-demand entries. The constructor points the shared list view at the
 * "supplydemand" function and registers this view as its delegate. The list then calls
 * bindItemView to fill each row and onItemSelected when a row is tapped. Rows show an optional
 * image, a title, short text and a creation time. Tapping a row opens ColumnActivity with a JSON
 * payload that carries the entry's id.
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
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_SupplydemandList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	/**
	 * No filter buttons are offered, and the two lookups below return null for any index.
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
		// The selected row's id becomes contentId in the JSON extra that ColumnActivity receives
		// under json_object.
		Long supplyId = vh.itemId;
		Intent i = new Intent();

		try {
			JSONStringer js = new JSONStringer();
			js.object().key("function").value(1401).key("contentId").value(supplyId).endObject();
			i.putExtra("json_object", js.toString());
		} catch (Exception e) {
		}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// A holder's views list is empty only on its first bind, so the row layout is inflated
		// once and its views are cached in fixed order: image 0, name 1, text 2, time 3.
		if (vh.objects.isEmpty()) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_supplydemand_item, null, false);
			vh.objects.add(item1.findViewById(R.id.itemImage));
			vh.objects.add(item1.findViewById(R.id.itemName));
			vh.objects.add(item1.findViewById(R.id.itemText));
			vh.objects.add(item1.findViewById(R.id.itemTime));
			vh.layout.addView(item1);
		}
		try {
			// An empty image string hides the image view. If a key is missing, the JSON getter
			// throws and the later fields keep whatever the recycled row showed.
			if(js.getString("image").length()>0){
				((ImageView)vh.objects.get(0)).setVisibility(View.VISIBLE);
				listView.getImageLoader().loadImage(act, (ImageView)vh.objects.get(0), js.getString("image"));
			}else{
				((ImageView)vh.objects.get(0)).setVisibility(View.GONE);
			}
			((TextView)vh.objects.get(1)).setText(js.getString("title"));
			((TextView)vh.objects.get(2)).setText(js.getString("shortcontent"));
			// createtime is read as epoch milliseconds and formatted in the device's time zone.
			Date dt = new Date(js.getLong("createtime"));
			SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			((TextView)vh.objects.get(3)).setText(ff.format(dt));

		}catch(Exception e){
		}
		
	}

	public CV_SupplydemandList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// functionName must be set before setFunctionList, which receives it.
		functionName = "supplydemand";
		if(attrs!=null && attrs instanceof ColumnViewAttributeSet)
			initFilterStyle(FunctionItemListFilter.ST_ARTICLE, ((ColumnViewAttributeSet)attrs).getColumnViewStyle());
		else
			initFilterStyle(FunctionItemListFilter.ST_ARTICLE, null);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
	}
	
	public CV_SupplydemandList(Context context) {
		super(context);
	}

}
