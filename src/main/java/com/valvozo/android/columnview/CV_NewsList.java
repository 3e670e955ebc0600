/*
 * Lists news from the inherited "news" list with an article-style filter and opens a detail screen
 * when a row is tapped. The constructor reads the filter style from the skin named by the
 * attribute set's column view style, but only when that style parses as a number; otherwise the
 * style is null. Rows show an image, a title and short content. When the skin's listStyle is
 * "BUTTON", new rows also get a skin drawable as background, margins, and hidden text, time and
 * arrow. Selecting a row starts ColumnActivity with function 1001 and the row id as contentId.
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
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListFilter;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoAppUtil;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_NewsList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	public CV_NewsList(Context context) {
		super(context);
	}

	public CV_NewsList(Context context, AttributeSet attrs) {
		super(context, attrs);

		functionName = "news";

		// The style string is parsed as a skin id: "12" picks skin 12's filterStyle. A non-numeric
		// style, an unknown skin or a missing key throws, and filterStyle stays null.
		if (attrs != null && attrs instanceof ColumnViewAttributeSet) {
			String style = ((ColumnViewAttributeSet) attrs).getColumnViewStyle();
			String filterStyle = null;
			try {
				long skinId = Long.parseLong(style);
				filterStyle = ValvozoAppUtil.getSkinById(((ValvozoBaseActivity) act).getValvozoApp(), skinId).getString("filterStyle");
			} catch (Exception e) {

			}
			initFilterStyle(FunctionItemListFilter.ST_ARTICLE, filterStyle);

		} else {
			initFilterStyle(FunctionItemListFilter.ST_ARTICLE, null);
		}

		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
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
		Long newsId = vh.itemId;
		// 启动活动转到详细界面
		Intent i = new Intent();
		try {
			JSONStringer js = new JSONStringer();
			// A row whose itemId is 42 produces {"function":1001,"contentId":42}.
			js.object().key("function").value(1001L).key("contentId").value(newsId).endObject();
			i.putExtra("json_object", js.toString());
		} catch (Exception e) {

		}
		i.setClass(act, ColumnActivity.class);
		act.startActivity(i);
		act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// The skin styling runs only when a holder is first built, so reused holders keep their
		// background and hidden views.
		if (vh.objects.isEmpty()) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item1 = (LinearLayout) vi.inflate(R.layout.listitem_news_item, null, false);
			vh.objects.add(item1.findViewById(R.id.itemImage));
			vh.objects.add(item1.findViewById(R.id.itemName));
			vh.objects.add(item1.findViewById(R.id.itemText));
			vh.layout.addView(item1);

			try {
				String listStyle = skin.getString("listStyle");
				if ("BUTTON".equals(listStyle)) {
					StringBuilder sb = new StringBuilder();
					// For skin id 3 this builds "<package>:drawable/skin_3_item_normal_image";
					// getIdentifier returns 0 when no such drawable exists.
					sb.append(((ValvozoBaseActivity) act).getApplicationPackageName()).append(":drawable/skin_").append(skin.getLong("id")).append("_item_normal_image");
					int resId = getResources().getIdentifier(sb.toString(), null, null);
					// Without the drawable, the background and margins are skipped, but text, time
					// and arrow are still hidden below.
					if (resId != 0) {

						LinearLayout lv = (LinearLayout) item1.findViewById(R.id.item_frame);

						lv.setBackgroundResource(resId);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv.getLayoutParams();
						// Margins are in pixels: 30 on the left and right, 20 on the top and
						// bottom.
						lp.setMargins(30, 20, 30, 20);
						lv.setLayoutParams(lp);
					}
					item1.findViewById(R.id.itemText).setVisibility(View.GONE);
					item1.findViewById(R.id.itemTime).setVisibility(View.GONE);
					item1.findViewById(R.id.arrowImage).setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}
		}
		try {
			// getString throws when image is absent, which skips the title and short-content
			// updates too, because they share this try block.
			if (js.getString("image").length() > 0) {
				((ImageView) vh.objects.get(0)).setVisibility(View.VISIBLE);
				// Images are fetched through the list view's image loader instead of being set
				// directly.
				listView.getImageLoader().loadImage(act, ((ImageView) vh.objects.get(0)), js.getString("image"));
			} else {
				((ImageView) vh.objects.get(0)).setVisibility(View.GONE);
			}

			((TextView) vh.objects.get(1)).setText(js.getString("title"));
			((TextView) vh.objects.get(2)).setText(js.getString("shortcontent"));
		} catch (Exception e) {

		}
	}
}
