/*
 * Builds a fixed five-row product quote detail screen from one product JSON object, with a
 * non-clickable list and a Chinese title. getViewCount fixes the number of rows. getViewAt
 * inflates a fresh view for each position and fills it from the item's fields: position 0 is an
 * auto-playing image pager, 1 is name and prices, 3 is code and model, and 4 is the description.
 * Any other position gets an empty LinearLayout. Missing JSON keys are swallowed, so a row may be
 * left partly filled instead of failing.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.widget.view.AutoPlayViewpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CV_ProductPriceDetail extends CV_FunctionItemDetail {

	public CV_ProductPriceDetail(Context context) {
		super(context);
	}

    public CV_ProductPriceDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        functionName="product";
        // Rows are only for display, so clicking is turned off and the selector is transparent so
        // a tap leaves no highlight.
        listView.setClickable(false);  
        listView.setSelector(android.R.color.transparent);
    	tb.title().setText("产品报价详细");
    }

    @Override
    int getViewCount(){
    	// Positions run 0 to 4, and position 2 has no case, so it falls to the default and shows
    	// as a blank row.
    	return 5;
    }

	@Override
	View getViewAt(int position, ViewGroup parent, JSONObject itemDetail) {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                  (Context.LAYOUT_INFLATER_SERVICE);
		View v=null;
		StringBuffer sb=new StringBuffer();
		switch(position){
    	case 0:
    		v=inflater.inflate(R.layout.productdetail_1_image, null);
    		AutoPlayViewpager vp=(AutoPlayViewpager)v.findViewById(R.id.vPager);
    		List<String[]> list=new ArrayList<String[]>();
    		// If "imageurl" is missing, the list stays empty and the pager is started with no
    		// images.
    		try{
    			String imgUrl=itemDetail.getString("imageurl");
    			list.add(new String[]{imgUrl,""});
    		}catch(Exception e){}
    		
    		vp.setImageList(list);
    		vp.startPlayBanner();
    		break;
    	case 1:
    		v=inflater.inflate(R.layout.productdetail_3_price, null);
    		sb=new StringBuffer();
    		// All three fields share one try, so a missing "title" leaves both price texts at
    		// their layout defaults.
    		try{
    			TextView tv=(TextView) v.findViewById(R.id.name);
    			tv.setText("商品名称："+itemDetail.getString("title"));
    			tv=(TextView) v.findViewById(R.id.price);
    			// Prices arrive as integers in hundredths and are divided by 100.0 for display,
    			// e.g. price 12990 shows as "优惠价：129.9".
    			tv.setText("优惠价："+itemDetail.getInt("price")/100.0);
    			tv=(TextView) v.findViewById(R.id.markprice);
    			// The existing paint flags are OR-ed with strike-through, so the market price is
    			// crossed out without losing other flags.
    			tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG ); 
    			tv.setText("市场价："+itemDetail.getInt("markprice")/100.0);
    		}catch(Exception e){}
    		break;
    	case 3:
    		v=inflater.inflate(R.layout.productdetail_4_text, null);
    		TextView tv=(TextView) v.findViewById(R.id.price_text_view);
    		sb=new StringBuffer();
    		try{
    			// Code and model share one text view, with a leading blank line and a newline
    			// between the two lines.
    			sb.append("\n").append("编号：").append(itemDetail.getString("code")).append("\n");
    			sb.append("型号：").append(itemDetail.getString("model"));
    		}catch(Exception e){}
    		tv.setText(sb.toString());
    		break;
    	case 4:
    		v=inflater.inflate(R.layout.productdetail_4_text, null);
    		tv=(TextView) v.findViewById(R.id.price_text_view);
    		sb=new StringBuffer();
    		try{
    			sb.append(itemDetail.getString("description"));
    		}catch(Exception e){}
    		tv.setText(sb.toString());
    		break;
    	default:
    		v=new LinearLayout(getContext(),null);
    	}
		return v;
	}
}
