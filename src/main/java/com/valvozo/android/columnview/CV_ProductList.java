/*
 * Shows products in grid mode with one sort filter offering publish time or price, binding each
 * product's image, name, struck-through market price and discounted price. The attribute
 * constructor takes the filter style from a ColumnViewAttributeSet when one is passed, then sets
 * the product function with category 0 and registers itself as delegate. Binding stores each row's
 * JSON in the holder so a later tap can read the product's extra properties and open it through
 * the hosting activity.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CV_ProductList extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate {

	public CV_ProductList(Context context) {
		super(context);

	}

	public CV_ProductList(Context context, AttributeSet attrs) {
		super(context, attrs); 

		listView.setListMode(2);
		functionName = "product";
		categoryId = 0L;
		// Any other attribute set, or null, falls back to the default style.
		if(attrs != null && attrs instanceof ColumnViewAttributeSet)
			initFilterStyle(FunctionItemListFilter.ST_NORMAL, ((ColumnViewAttributeSet)attrs).getColumnViewStyle());
		else
			initFilterStyle(FunctionItemListFilter.ST_NORMAL, null);
		
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
	}

	@Override
	public int getFilterButtonCount() {

		return 1;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx) {
		// The same two options come back for any index; each value is a sort parameter, sort=1 or
		// sort=2.
		List<JSONObject> m = new ArrayList<JSONObject>();
		try {
			JSONObject mi = new JSONObject();
			mi.put("title", "按发布时间");
			mi.put("value", "sort=1");
			m.add(mi);

			JSONObject mi1 = new JSONObject();
			mi1.put("title", "按价格");
			mi1.put("value", "sort=2");
			m.add(mi1);
		} catch (Exception e) {
		}
		return m;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return "排序方式";
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) { 
		Long productId = vh.itemId;
		Long taobaoId = 0L;
		JSONObject js = (JSONObject)vh.itemData;
		try {
			// moreprop is a JSON string; when it, its taobao object or tbid is missing, taobaoId
			// stays 0 and the product still opens.
			taobaoId = new JSONObject(js.getString("moreprop")).getJSONObject("taobao").getLong("tbid");
		} catch (Exception e) { }
		((ValvozoBaseActivity)act).startProduct(productId, taobaoId);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		
		// Stored before anything can throw, so onItemSelected finds this row's data even if the
		// rest of binding fails.
		vh.itemData = js;
		
		// A fresh holder inflates the grid cell once and caches four views in the order the
		// indices below use.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) vi.inflate(
					R.layout.listitem_product_grid_item, null, false);
			vh.objects.add((ImageView) item.findViewById(R.id.productImage));
			vh.objects.add((TextView) item.findViewById(R.id.itemName));
			vh.objects.add((TextView) item.findViewById(R.id.itemMarkPrice));
			vh.objects.add((TextView) item.findViewById(R.id.itemPrice));
	 
			vh.layout.addView(item);
		}

		// Prices are in hundredths, e.g. price 4990 shows 49.9; the strike-through is OR-ed into
		// the existing paint flags on each bind.
		try {

			listView.getImageLoader().loadImage(act,
					(ImageView) vh.objects.get(0), js.getString("image"));
			((TextView) vh.objects.get(1)).setText(js.getString("title"));
			((TextView) vh.objects.get(2)).setText("市场价："
					+ String.valueOf(js.getInt("markprice") / 100.0));
			((TextView) vh.objects.get(2)).getPaint().setFlags(
					((TextView) vh.objects.get(2)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView) vh.objects.get(3)).setText("优惠价："
					+ String.valueOf(js.getInt("price") / 100.0));

		} catch (Exception e) {
		}

	}
}
