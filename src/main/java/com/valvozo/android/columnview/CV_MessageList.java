/*
 * Lists messages from the inherited "message" list, with the filter hidden and row dividers
 * removed. bindItemView inflates a row layout once per holder and caches five of its views. On
 * each bind it shows or hides the image box, title and short text depending on whether each field
 * is non-empty, then formats createtime as a date-time. Selecting a row does nothing.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CV_MessageList extends CV_FunctionItemListNew implements
		FunctionItemListViewNew.FunctionItemListViewDelegate {
	public CV_MessageList(Context context) {
		super(context);
	}

	public CV_MessageList(Context context, AttributeSet attrs) {
		super(context, attrs);

		functionName = "message";

		// The filter is hidden, so the list shows every message the request returns.
		filter.setVisibility(GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		listView.setDivider(null);
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {

	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// Cache order is 0 image, 1 name, 2 text, 3 time, 4 image box, and the indexes below rely
		// on it.
		if (vh.objects.isEmpty()) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout item1 = (RelativeLayout) vi.inflate(
					R.layout.listitem_message_item, null, false);
			vh.objects.add(item1.findViewById(R.id.itemImage));
			vh.objects.add(item1.findViewById(R.id.itemName));
			vh.objects.add(item1.findViewById(R.id.itemText));
			vh.objects.add(item1.findViewById(R.id.itemTime));

			// The box at index 4 is shown or hidden instead of the image itself, so its frame goes
			// away along with the picture.
			vh.objects.add(item1.findViewById(R.id.itemImage_box));
			vh.layout.addView(item1);
		}
		// A missing field is treated as empty, so every view of a reused holder is still set.
		try {
			// optString returns an empty string for a missing key, so one length check covers both
			// an absent and an empty image.
			String imgurl=js.optString("image");
			SmartImageView img = ((SmartImageView) vh.objects.get(0));
			if(imgurl.length()>0)
			{
				img.setAdjustViewBounds(true);
				img.setMaxWidth(500);
				img.setMaxHeight(500);
				img.setImageUrl(js.getString("image"));
				((View)vh.objects.get(4)).setVisibility(View.VISIBLE);	
			}
			else
				{
				((View)vh.objects.get(4)).setVisibility(View.GONE);	
				}							
			
			// createtime is read as milliseconds since the epoch. optLong gives 0 when the key is
			// absent, but then the time view gets an empty string instead of this formatted value.
			Date dt=new Date(js.optLong("createtime"));
			SimpleDateFormat ff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(js.optString("title").length()>0)
			{
				((TextView) vh.objects.get(1)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(1)).setText(js.optString("title"));
			}
			else
			{
				((TextView) vh.objects.get(1)).setVisibility(View.GONE);	
			}
			if(js.optString("shortcontent").length()>0)
			{
				((TextView) vh.objects.get(2)).setVisibility(View.VISIBLE);
				((TextView) vh.objects.get(2)).setText(js.optString("shortcontent"));
			}
			else
			{
				((TextView) vh.objects.get(2)).setVisibility(View.GONE);	
			}
			((TextView) vh.objects.get(3)).setText(js.has("createtime") ? ff.format(dt) : "");

		} catch (Exception e) {

		}
	}

}
