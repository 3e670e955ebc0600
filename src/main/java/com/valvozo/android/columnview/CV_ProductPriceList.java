/*
 * Shows a product price list that can be sorted by publish time or by price, and opens a web page
 * for the tapped product. The constructor sets the function name and a zero category, styles the
 * filter bar, and binds the list to that function. It then registers this object as the list's
 * delegate and adds the login ticket to the extra request parameters. The filter methods supply
 * one button with two sort choices. bindItemView fills a recycled row holder with the image, the
 * title and a price line. onItemSelected builds the product page URL from the row's item id.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CV_ProductPriceList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {
    public CV_ProductPriceList(Context context) {
        super(context);
    }

    public CV_ProductPriceList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView.setListMode(0);
        functionName="productpricelist";
        // The category is zero and must be set before setFunctionList below, which receives it
        // together with functionName.
        this.categoryId=0L;
    	// The style comes from a ColumnViewAttributeSet when the view is created with one;
    	// otherwise the filter gets a null style.
    	if(attrs!=null&&attrs instanceof ColumnViewAttributeSet){
    		ColumnViewAttributeSet as2=(ColumnViewAttributeSet)attrs;
        	initFilterStyle(FunctionItemListFilter.ST_NORMAL,as2.getColumnViewStyle());
    	}else{
    		initFilterStyle(FunctionItemListFilter.ST_NORMAL,null);
    	}

        listView.setFunctionList(functionName, categoryId);
        listView.setDelegate(this);
        DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		// The ticket is read once here, so every later list request carries the ticket that was
		// current when the view was built.
		moreParams="&ticket="+d.checkTicket();
    }

    @Override
    public int getFilterButtonCount(){
    	return 1;
    }

    @Override
    public List<JSONObject> getFilterButtonItem(int idx) {
    	List<JSONObject> m=new ArrayList<JSONObject>();
    	try{
    		JSONObject mi=new JSONObject();
    		mi.put("title", "按发布时间");
    		mi.put("value","sort=1");
    		m.add(mi);

    		mi=new JSONObject();
    		mi.put("title", "按价格");
    		mi.put("value","sort=2");
    		m.add(mi);
    	}catch(Exception e){}
    	return m;
    }

    @Override
    public String getFilterButtonTitle(int i){
    	return "排序方式";
    }

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// The row's itemId becomes the pid query value of the product price page.
		Long productId=vh.itemId;
		((ValvozoBaseActivity)act).startWebActivity("http://so.example/phone/productPrice.jsp?pid="+productId);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		vh.itemData = js;
		// An empty objects list marks a new holder, so the row layout is inflated only once. Its
		// child views are cached by index 0 to 3 for reuse on later binds.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) vi.inflate(
					R.layout.listitem_productprice_item, null, false);

			vh.objects.add(item.findViewById(R.id.productImage));// 0
			vh.objects.add(item.findViewById(R.id.itemName));// 1
			vh.objects.add(item.findViewById(R.id.itemMarkPrice));// 2
			vh.objects.add(item.findViewById(R.id.itemPrice));// 3

			vh.layout.addView(item);
		}

		// One try covers all fields, so a missing "image" key also leaves the title and price
		// unset. For example, price 2550 with unit "件" shows "报价: 25.5元/件". The market price text
		// is always cleared.
		try {
			listView.getImageLoader().loadImage(act,
					(ImageView) vh.objects.get(0), js.getString("image"));
			((TextView) vh.objects.get(1)).setText(js.getString("title"));
			((TextView) vh.objects.get(2)).setText("");
			((TextView) vh.objects.get(3)).setText("报价: "+String.valueOf(js.getInt("price")/100.0+"元/"+js.getString("unit")));
		} catch (Exception e) {
		}
	}
}
