/*
 * Lists a company's products in list mode 2 with a single filter button offering two sort options,
 * whose values are sort=1 and sort=2. The constructor sets the function name and category 0 before
 * styling the filter, then requests the list and registers itself as delegate. The list view calls
 * bindItemView for each row and onItemSelected on a tap, which opens a column with function 1002
 * and the product id.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_YellowpageProductList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate{

	public CV_YellowpageProductList(Context context) {
		super(context);
	}

	public CV_YellowpageProductList(Context context, AttributeSet attrs) {
		super(context, attrs);
		//!  初始化的时候
		listView.setListMode(2);
		this.functionName = "yellowpageproduct";
		categoryId = 0L;
		// A ColumnViewAttributeSet supplies its column view style; any other attribute set gets a
		// null style.
		if (attrs instanceof ColumnViewAttributeSet) {
			initFilterStyle(FunctionItemListFilter.ST_NORMAL,((ColumnViewAttributeSet)attrs).getColumnViewStyle() );
		} else {
			initFilterStyle(FunctionItemListFilter.ST_NORMAL,null );
		}
		
		listView.setFunctionList(this.functionName, categoryId);
		
		listView.setDelegate(this);  
	}
	
	@Override 
	public int getFilterButtonCount() {
		return 1;
	}
	
	@Override
	public  List<JSONObject> getFilterButtonItem(int idx){
		// The same two entries are built whatever idx is passed, since there is only one button;
		// each entry pairs a display title with a value string.
		List<JSONObject> items = new ArrayList<JSONObject>();
		
		try{
			JSONObject mi;
			
			mi = new JSONObject();
			mi.put("title", "按发布时间");
			mi.put("value", "sort=1");
			items.add(mi);
			
			mi = new JSONObject();
			mi.put("title", "按价格");
			mi.put("value", "sort=2");
			items.add(mi);
			
		}catch(Exception e){}
		return items;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return "排序方式";
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		Long productId = vh.itemId;

		Intent i = new Intent();
		try{
			JSONStringer js = new JSONStringer();
			js.object().key("function").value(1002L).key("contentId").value(productId).endObject();
			i.putExtra("json_object", js.toString());
		}catch(Exception e){
		}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		
	}
	
	
	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// Views are stored in the order image, name, market price, price, and the indexes below
		// depend on that order.
		if(vh.objects.isEmpty()){
			// first layout
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);

			LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_product_grid_item, null, false);
			vh.objects.add(item1.findViewById(R.id.productImage));
			vh.objects.add(item1.findViewById(R.id.itemName));
			vh.objects.add(item1.findViewById(R.id.itemMarkPrice));
			vh.objects.add(item1.findViewById(R.id.itemPrice));
			
			vh.layout.addView(item1);
		}
		
		// Prices come as integers and are divided by 100.0, so 12950 shows as 129.5 and 100 as
		// 1.0. The strike-through flag is OR-ed in, so a reused row that already has it stays the
		// same. A missing key stops binding at that field, and the exception is ignored.
		try {
			listView.getImageLoader().loadImage(act, (ImageView)vh.objects.get(0) , js.getString("image"));
			((TextView)vh.objects.get(1)).setText(js.getString("title"));
			((TextView)vh.objects.get(2)).setText("市场价："+String.valueOf(js.getInt("markprice")/100.0));
			((TextView)vh.objects.get(2)).getPaint().setFlags(((TextView)vh.objects.get(2)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView)vh.objects.get(3)).setText("优惠价："+String.valueOf(js.getInt("price")/100.0));
		} catch (Exception e) {}
		
	}
	
}
