/*
 * Builds a product detail page from five fixed sections, namely image banner, favourite and cart
 * buttons, name and prices, code and model, and description, each inflated fresh by position from
 * the item's JSON. Binding the action section stores the product id in a field that both button
 * handlers send later. When a login ticket exists, the buttons start an API task with this view
 * attached, and onCommandFinished shows the server's message from the task's JSON result before
 * deferring to the base class.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.view.AutoPlayViewpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_ProductDetail extends CV_FunctionItemDetail {
	/**
	 * Set when section 1 is bound and read at click time; optString gives '' when itemid is
	 * absent.
	 */
	private String itemid;

	public CV_ProductDetail(Context context) {
		super(context); 

	}
	
	public CV_ProductDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		functionName = "product"; 
		listView.setClickable(false);
		listView.setSelector(android.R.color.transparent);
		tb.title().setText("产品详细"); 
		
	}
	
	@Override 
	int getViewCount() { 
		// Matches the cases in getViewAt: positions 0 to 4 each have a layout, and any other
		// position gets an empty LinearLayout.
		return 5;
	}

	@Override
	View getViewAt(int position, ViewGroup parent, JSONObject itemDetail) {
		View v = null;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (position) {

		case 0:
			v = inflater.inflate(R.layout.productdetail_1_image, null);
			AutoPlayViewpager vp = (AutoPlayViewpager) v.findViewById(R.id.vPager);
			// The banner takes string pairs; here one pair holds the image URL and an empty second
			// entry. A missing imageurl leaves the list empty, but the banner is still set and
			// started.
			List<String[]> list = new ArrayList<String[]>();
			try {
				String imgUrl = itemDetail.getString("imageurl");
				list.add(new String[] {imgUrl, ""});
			} catch (Exception e) {
			}
			vp.setImageList(list);
			vp.startPlayBanner();
			break;
			
		case 1:
			v = inflater.inflate(R.layout.productdetail_2_action, null);
			try {
				itemid = itemDetail.optString("itemid");
				Button btn = (Button) v.findViewById(R.id.button_fav);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DT_ValvozoDataUtil d;
						d= new DT_ValvozoDataUtil(act);
						// Without a login ticket only a prompt is shown and no request is made.
						if(d.getLoginTicket() != null) {
							Toast.makeText(act,"请稍等，正在收藏中...", 2000).show();
							ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
							t.addPostParam("pid", itemid);
							t.addPostParam("ticket", d.checkTicket());
							t.setAction("addcollect"); 
							t.setCompanyId(d.getCompanyId());
							// Attaching this view lets the task report back through
							// onCommandFinished below.
							t.setColumnView(CV_ProductDetail.this);
							t.execute(new Integer[]{0});
						} else {
							Toast.makeText(act, "登录后才可以收藏产品。", 2000).show();
						}
					} 
				});
				Button btn_cart = (Button) v.findViewById(R.id.button_cart);
				btn_cart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DT_ValvozoDataUtil d;
						d= new DT_ValvozoDataUtil(act);
						if(d.getLoginTicket() != null) {
							Toast.makeText(act,"请稍等，正在添加到购物车...", 2000).show();
							ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase)act);
							t.addPostParam("pid", itemid);
							t.addPostParam("ticket", d.checkTicket());
							t.setAction("addcart");
							t.setCompanyId(d.getCompanyId());
							t.setColumnView(CV_ProductDetail.this);
							t.execute(new Integer[]{0});
						} else {
							Toast.makeText(act, "登录后才可以添加产品到购物车。", 2000).show();
						} 
					} 
				});
			} catch (Exception e) {
			}
			 
			break;

		case 2:
			v = inflater.inflate(R.layout.productdetail_3_price, null);

			StringBuffer sb = new StringBuffer();

			try {
				TextView tv = (TextView) v.findViewById(R.id.name);
				tv.setText("商品名称：" + itemDetail.getString("title"));
				TextView tv1 = (TextView) v.findViewById(R.id.price);
				// Prices are stored in hundredths: 1999 becomes 19.99, while 2000 prints as 20.0.
				tv1.setText("优惠价：" + itemDetail.getInt("price") / 100.0);
				TextView tv2 = (TextView) v.findViewById(R.id.markprice);
				// OR-ing the strike-through flag keeps the paint's existing flags.
				tv2.getPaint().setFlags(tv2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tv2.setText("市场价：" + itemDetail.getInt("markprice") / 100.0);
			} catch (Exception e) {
			}
			break;

		case 3:
			v = inflater.inflate(R.layout.productdetail_4_text, null);
			TextView tv = (TextView) v.findViewById(R.id.price_text_view);

			sb = new StringBuffer();

			try {
				// If code is missing, the text holds only the newline and its label, because those
				// appends run before getString throws.
				sb.append("\n").append("编号：").append(itemDetail.getString("code")).append("\n");
				sb.append("型号：").append(itemDetail.getString("model"));
			} catch (Exception e) {}

			tv.setText(sb.toString());
			break;
		case 4:
			v = inflater.inflate(R.layout.productdetail_4_text, null);
			TextView tv1 = (TextView) v.findViewById(R.id.price_text_view);
			
			sb = new StringBuffer();

			try {
				// A missing description leaves this section blank.
				sb.append(itemDetail.getString("description"));
			} catch (Exception e) {}

			tv1.setText(sb.toString());
			break; 
			
		default:
			v = new LinearLayout(getContext(), null);
		}
		return v;
	} 
	
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		// The cast assumes the finished task is an API task; any other task type throws here.
		ValvozoCompanyAPITask t1 = (ValvozoCompanyAPITask)t;
		String jstring = t1.getResult();
		
		try {
			JSONObject j = new JSONObject(jstring);
			// Either status shows the server's message; a result that isn't JSON or lacks status
			// or message is printed and no toast appears.
			if(j.getLong("status") == 1L) {
				Toast.makeText(act, j.getString("message"), 2000).show();
			} else {
				Toast.makeText(act, j.getString("message"), 2000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The base handler runs in every case, after any toast.
		return super.onCommandFinished(ic, t);
	}
}
