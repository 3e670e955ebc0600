/*
 * Shows the user's favorites as a list with no filter buttons. The constructor sets the list's
 * function name to "collect" and registers this view as the list's delegate. The list view then
 * calls bindItemView for each row and onItemSelected when a row is tapped. Binding fills four
 * views that are created once per view holder. Selecting a row opens ColumnActivity with a small
 * JSON request that carries the item's id.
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
import android.widget.Toast;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_UserFavorite extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate {

	public CV_UserFavorite(Context context) {
		super(context);

	}

	public CV_UserFavorite(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The function name must be assigned before setFunctionList, which receives it together
		// with categoryId.
		functionName = "collect";
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		tb.title().setText("收藏夹");

	}

	/**
	 * Returns zero because the filter bar is hidden in the constructor; the two filter callbacks
	 * below return null to match.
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
		Long productId = vh.itemId;
		Intent intent = new Intent();
		try {
			JSONStringer js = new JSONStringer();
			// Builds {"function":1002,"contentId":<itemId>}; if building fails, the extra is
			// skipped and the activity still opens without it.
			js.object().key("function").value(1002).key("contentId")
					.value(productId).endObject();
			intent.putExtra("json_object", js.toString());
		} catch (Exception e) {

		}
		intent.setClass(act, ColumnActivity.class);
		act.startActivity(intent);
		// Has to follow startActivity so the slide-in-from-right transition applies to that
		// launch.
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// A reused holder already has its four views, so only an empty holder inflates the layout;
		// they are stored in the fixed order image, name, text, time, which the indexes 0 to 3
		// below rely on.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout itemView = (LinearLayout) vi.inflate(
					R.layout.listitem_favorite_item, null, false);
			vh.objects.add((ImageView) itemView.findViewById(R.id.itemImage));
			vh.objects.add((TextView) itemView.findViewById(R.id.itemName));
			vh.objects.add((TextView) itemView.findViewById(R.id.itemText));
			vh.objects.add((TextView) itemView.findViewById(R.id.itemTime));
			vh.layout.addView(itemView);
		}
		try {
			// A status of 0 shows a login prompt and leaves the row's views unchanged; a missing
			// status throws, and the catch clears the three text views.
			if(js.getLong("status")==0){
				//未登录
				Toast.makeText(act, "请先登录", 2000).show();
			}else{
			((ImageView) vh.objects.get(0)).setVisibility(View.GONE);
			((TextView) vh.objects.get(1)).setText(js.optString("title"));
			((TextView) vh.objects.get(2)).setText(js.optString("shortcontent"));
			// optLong yields 0 when favtime is absent, so the time is formatted only when the key
			// exists and is blank otherwise; the value is read as epoch milliseconds and shown in
			// the device's default time zone.
			Date date = new Date(js.optLong("favtime"));
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			((TextView) vh.objects.get(3)).setText(js.has("favtime") ? formatter.format(date) : "");
			}
		} catch (Exception e) {
			((TextView) vh.objects.get(1)).setText("");
			((TextView) vh.objects.get(2)).setText("");
			((TextView) vh.objects.get(3)).setText("");
		}
	}

}
