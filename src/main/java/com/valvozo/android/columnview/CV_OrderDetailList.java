/*
 * Lists an order's line items from the inherited "orderdetaillist" list, sending the user's ticket
 * with each request, and adds a bottom bar that shows the order total. Each bind reads the stored
 * list information's amount into TotalPrice and the bottom bar text, then fills the row's image,
 * title, unit price and line total. All money values arrive in hundredths and are divided by 100.0
 * for display. Selecting a row does nothing, and there are no filter buttons.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.util.List;

import org.json.JSONObject;

public class CV_OrderDetailList extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate {
	/**
	 * Assigned in getBottomView. bindItemView writes the total here, so if the bottom view has not
	 * been built yet, that write fails inside its try block and only the total is skipped.
	 */
	public TextView itemTotalPrice;
	public EditText num;
	public String onitemId;
	/**
	 * Holds amount divided by 100.0 and is recomputed on every row bind.
	 */
	public double TotalPrice = 0;

	public CV_OrderDetailList(Context context) {
		super(context);

	}

	public CV_OrderDetailList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "orderdetaillist";
		filter.setVisibility(GONE);

		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);

		listView.setDelegate(this);

		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// Sets the query suffix directly, so every list request carries the ticket returned by
		// checkTicket.
		moreParams = "&ticket=" + d.checkTicket();
		tb.title().setText("订单详情");
		tb.left().setVisibility(VISIBLE);

	}

	@Override
	View getBottomView() {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout cartbot = (LinearLayout) vi.inflate(
				R.layout.order_bot_view, null, false);
		itemTotalPrice = (TextView) cartbot.findViewById(R.id.itemTotalPrice);

		Button toorder = (Button) cartbot.findViewById(R.id.btn_toorder);
		toorder.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}

		});

		return cartbot;
	}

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

	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		JSONObject functionItemListInfomation = d
				.getFunctionItemListInfomation(functionName, categoryId);
		try {
			// An amount of 12345 gives 123.45. Every row bind repeats this with the same stored
			// amount, so the total text is rewritten once per bound row.
			TotalPrice = functionItemListInfomation.getInt("amount") / 100.0;
			itemTotalPrice.setText("总金额：：" + TotalPrice + "元");
		} catch (Exception e1) {

		}

		// Cache order is 0 image, 1 title, 2 unit price, 3 line total, 4 time, and the indexes
		// below rely on it.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item1 = (LinearLayout) vi.inflate(
					R.layout.listitem_orderdetail_item, null, false);
			vh.objects.add(item1.findViewById(R.id.itemImage));// 0
			vh.objects.add(item1.findViewById(R.id.itemTitle));// 1
			vh.objects.add(item1.findViewById(R.id.itemPrice));// 2
			vh.objects.add(item1.findViewById(R.id.itemTotalprice));// 3
			vh.objects.add(item1.findViewById(R.id.itemTime));// 4

			vh.layout.addView(item1);

		}
		// The line total multiplies price by count as longs before dividing: price 1999 and count
		// 3 give 5997 / 100.0 = 59.97. A missing field skips the rest of the row's updates.
		try {

			if (js.getString("image").length() > 0) {
				((ImageView) vh.objects.get(0)).setVisibility(View.VISIBLE);
				listView.getImageLoader().loadImage(act,
						((ImageView) vh.objects.get(0)),
						js.getString("image"));
			} else {
				((ImageView) vh.objects.get(0)).setVisibility(View.GONE);
			}

			((TextView) vh.objects.get(1)).setText(js.getString("title"));
			((TextView) vh.objects.get(2)).setText("单价："
					+ js.getInt("price") / 100.0 + "元");
			((TextView) vh.objects.get(3)).setText(js.getString("count") + "件，"
					+ "共：" + (js.getLong("price") * js.getLong("count"))
					/ 100.0 + "元");

		} catch (Exception e) {

		}
	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {

		// Passes straight to the inherited handling with no extra work.
		return super.onCommandFinished(reactor, task);
	}

}
