/*
 * Shows the user's cart as a list, with a bottom bar that holds the cart total and a checkout
 * button. Tapping a row reads the item's stored count and opens a dialog to edit it. Confirming
 * the dialog posts an item_prop request, and checkout posts userCartOrder with the user's ticket.
 * Both tasks report back through onCommandFinished. It refreshes the list after a quantity change
 * and opens ColumnActivity after checkout. In every case it then recomputes the total from stored
 * cart data.
 */
package com.valvozo.android.columnview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.asynctask.ValvozoCompanyAPITask;
import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ValvozoCompanyBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_UserCart extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	/**
	 * No filter buttons exist, and the constructor also hides the filter bar.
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
		// The row id is narrowed to int for the stored-item lookup. If the lookup or the count
		// read fails, the dialog opens with 0.
		int itemId = (int) vh.itemId;
		int count = 0;
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		try{
			JSONObject js = d.getFunctionItemById(functionName, categoryId, itemId);
			count = js.getInt("count");
		}catch(Exception e){
		}
		showAlert(String.valueOf(itemId), count);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// Views are inflated once per holder and cached by index: image 0, title 1, unit price 2,
		// line total 3, time 4.
		if (vh.objects.isEmpty()) {
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_cart_item, null, false);
			vh.objects.add(item1.findViewById(R.id.itemImage));
			vh.objects.add(item1.findViewById(R.id.itemTitle));
			vh.objects.add(item1.findViewById(R.id.itemPrice));
			vh.objects.add(item1.findViewById(R.id.itemTotalprice));
			vh.objects.add(item1.findViewById(R.id.itemTime));
			vh.layout.addView(item1);
		}
		// Prices are stored in cents. For example, price 1250 and count 3 show a unit price of
		// 12.5 and a total of 1250*3/100.0 = 37.5. Multiplying by getLong makes the product a
		// long.
		try {
			// A missing key makes the JSON getter throw, which leaves the later fields as the
			// recycled row had them.
			if(js.getString("image").length()>0){
				((ImageView)vh.objects.get(0)).setVisibility(View.VISIBLE);
				listView.getImageLoader().loadImage(act, (ImageView)vh.objects.get(0), js.getString("image"));
			}else{
				((ImageView)vh.objects.get(0)).setVisibility(View.GONE);
			}
			((TextView)vh.objects.get(1)).setText(js.getString("title"));
			((TextView)vh.objects.get(2)).setText("单价："+js.getInt("price")/100.0+"元");
			((TextView)vh.objects.get(3)).setText(js.getString("count")+"件，合计："+js.getInt("price") * js.getLong("count")/100.0+"元");
			// createtime is read as epoch milliseconds and formatted in the device's time zone.
			Date dt = new Date(js.getLong("createtime"));
			SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			((TextView)vh.objects.get(4)).setText(ff.format(dt));

		}catch(Exception e){
		}
	}

	/**
	 * onitemId and num hold the dialog's item and input field so the confirm listener can read
	 * them. Each showAlert call replaces both.
	 */
	public String onitemId;
	public EditText num;

	/**
	 * The dialog starts with the current count, fully selected and limited to numeric input.
	 */
	public void showAlert(String itemId,int count) {
		onitemId = itemId;
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		alert.setTitle("购物车");
		alert.setMessage("修改购买数量");
		num = new EditText(getContext(),null);
		num.setText(String.valueOf(count));
		num.setInputType(InputType.TYPE_CLASS_NUMBER);
		num.setFocusable(true);
		num.setSelectAllOnFocus(true);
		alert.setView(num);
		alert.setCancelable(true);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "破定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The quantity is sent as raw text as the item's count property. The task reports
				// to this view, whose onCommandFinished then refreshes the list.
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
                Toast.makeText(act, "请稍等，正在提交修改...",2000).show();
				ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
				t.addPostParam("func", "usercart");
				t.addPostParam("itemid",onitemId);
				t.addPostParam("propname","count");
				t.addPostParam("propvalue",num.getText().toString());
				t.setAction("item_prop");
				t.setCompanyId(d.getCompanyId());
				t.setColumnView(CV_UserCart.this);
				t.execute(0);
				alert.dismiss();

			}
		});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});

		alert.show();

	}

	/**
	 * TotalPrice is kept in currency units, not cents.
	 */
	public double TotalPrice = 0;
	public TextView itemTotalPrice;
	
	public CV_UserCart(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "usercart";
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		// The ticket from checkTicket is appended as a query-string fragment through moreParams.
		moreParams = "&ticket="+d.checkTicket();
		
		tb.title().setText("我的购物车");
		tb.left().setVisibility(View.VISIBLE);
		tb.right().setVisibility(View.VISIBLE);
		tb.right().setText("编辑");
		tb.right().setPadding(10, 0, 10, 0);
		
		LinearLayout ly = (LinearLayout) findViewById(R.id.linear_content);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The content area gets an 80 px bottom margin while the cart bar is shown in add_view.
		lp.setMargins(0, 0, 0, 80);
		ly.setLayoutParams(lp);
		
		LinearLayout addview = (LinearLayout) findViewById(R.id.add_view);
		addview.setVisibility(View.VISIBLE);
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
		LinearLayout cartbot = (LinearLayout) vi.inflate(R.layout.cart_bot_view, null, false);
		addview.addView(cartbot);
		
		// These lookups come after cart_bot_view is attached, so views it adds to the hierarchy
		// can be found.
		itemTotalPrice = (TextView) findViewById(R.id.itemTotalPrice);
		// The cart total is converted from cents from the stored cart; onCommandFinished reads it
		// again after each load and quantity change.
		TotalPrice = d.getUserCartTotalPrice(functionName, categoryId)/100.0;
		itemTotalPrice.setText("购物车总价："+String.valueOf(TotalPrice)+"元");
		Button toorder = (Button) findViewById(R.id.btn_toorder);
		toorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(act, "请稍等，正在提交结算请求...",2000).show();
				DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
				ValvozoCompanyAPITask t = new ValvozoCompanyAPITask((ValvozoCompanyBase) act);
				// Checkout sends only the ticket and no list of items.
				t.addPostParam("ticket", d.checkTicket());
				t.setAction("userCartOrder");
				t.setCompanyId(d.getCompanyId());
				t.setColumnView(CV_UserCart.this);
				t.execute(0);
			}
		});
	}
	
	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t1) {
		ValvozoCompanyAPITask t = (ValvozoCompanyAPITask) t1;
		// Responses are told apart by the action name that was set on the task.
		if ("item_prop".equals(t.getAction())) {
			listView.showResult();
		}else if("userCartOrder".equals(t.getAction())){
			Intent i = new Intent();
			try {
				JSONStringer js = new JSONStringer();
				// After checkout the app moves to a ColumnActivity screen given function 16 and
				// category 0.
				js.object().key("function").value(16).key("category").value(0).endObject();
				i.putExtra("json_object", js.toString());
			} catch (Exception e) {
			}
			i.setClass(act, ColumnActivity.class);
			act.startActivity(i);
			act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		// The base handler runs for both actions. The total is then recomputed from stored cart
		// data so the bar matches the latest load or quantity change.
		int ret = super.onCommandFinished(ic, t1);
		TotalPrice = new DT_ValvozoDataUtil(act).getUserCartTotalPrice(functionName, categoryId)/100.0;
		itemTotalPrice.setText("购物车总价："+String.valueOf(TotalPrice)+"元");
		return ret;
	}
	
	public CV_UserCart(Context context) {
		super(context);
	}

}
