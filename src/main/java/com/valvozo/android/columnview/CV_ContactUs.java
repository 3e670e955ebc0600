/*
 * Shows the company's contact details as four list rows: a header with the logo and company name,
 * then telephone, email and address. getViewAt builds each row from the item detail, and
 * isRowEnabled makes the header row inert. A tap on the telephone row opens the dialer, and a tap
 * on the email row opens a chooser for sending mail; taps on the address row do nothing. setParams
 * replaces the item id with the current company id, so the detail shown is always the company's
 * own.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.utils.ImageLoader;

import org.json.JSONObject;

public class CV_ContactUs extends CV_FunctionItemDetail {
	public CV_ContactUs(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image loader needs an Activity, so the context must be one.
		imageLoader = new ImageLoader((Activity)context);
		functionName = "contactus";
		listView.setSelector(android.R.color.transparent);
		tb.title().setText("联系我们");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is passed on unchanged and decides which action onItemClicked
				// runs.
				onItemClicked(arg2);
			}

		});
	}

	ImageLoader imageLoader;

	@Override
	boolean isRowEnabled(int position) {
		// Only the header row at position 0 is disabled.
		return position == 0 ? false : true;
	}

	void onItemClicked(int position) {
		// A missing field or a failed activity start is swallowed, so the tap simply does nothing.
		try {
			switch (position) {
			case 1:
				String phone = itemData.getString("telphone");
				// A telphone value of "12345" gives the URI tel:12345, which the dialer opens
				// pre-filled without placing the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phone));
				// NEW_TASK is set so the activity can start from a context outside the current
				// task stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
				break;
			case 2:
				String email = itemData.getString("email");
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				// The generic binary type widens the chooser to apps that accept any send action,
				// not only mail apps.
				i.setType("application/octet-stream");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(Intent.createChooser(i, "发送邮件"));
				break;
			}
		} catch (Exception ex) {

		}
	}

	@Override
	View getViewAt(int position, ViewGroup parent, JSONObject itemDetail) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		switch (position) {
		case 0:
			// Inflated without a parent, so the layout's root parameters are not applied from a
			// container.
			v = inflater.inflate(R.layout.contactus_1_logo, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.logo_view);
			try {
				// The image and the name each have their own try block, so a missing image still
				// lets the name be set.
				String imgUrl = itemDetail.getString("image");
				imageLoader.loadImage(act, imageView, imgUrl);
			} catch (Exception e) {
			}
			TextView tv = (TextView) v.findViewById(R.id.company_name);
			try {
				tv.setText(itemDetail.getString("name"));
			} catch (Exception e) {

			}
			break;
		case 1:
			v = inflater.inflate(R.layout.contactus_1_item, null);
			ImageView itemIcon = (ImageView) v.findViewById(R.id.item_icon);
			TextView itemTitle = (TextView) v.findViewById(R.id.item_title);
			TextView itemText = (TextView) v.findViewById(R.id.item_text);
			try {
				itemIcon.setImageResource(R.drawable.icon_telphone);
				itemTitle.setText("拨打电话");
				// Row 1 matches the dial action in onItemClicked and shows the same telphone
				// field.
				itemText.setText(itemDetail.getString("telphone"));
			} catch (Exception e) {

			}
			break;
		case 2:
			v = inflater.inflate(R.layout.contactus_1_item, null);
			itemIcon = (ImageView) v.findViewById(R.id.item_icon);
			itemTitle = (TextView) v.findViewById(R.id.item_title);
			itemText = (TextView) v.findViewById(R.id.item_text);
			try {
				itemIcon.setImageResource(R.drawable.icon_mail);
				// Row 2 matches the email action in onItemClicked.
				itemText.setText(itemDetail.getString("email"));
				itemTitle.setText("电子邮箱");
			} catch (Exception e) {

			}
			break;
		case 3:
			v = inflater.inflate(R.layout.contactus_1_item, null);
			itemIcon = (ImageView) v.findViewById(R.id.item_icon);
			itemTitle = (TextView) v.findViewById(R.id.item_title);
			itemText = (TextView) v.findViewById(R.id.item_text);
			try {
				itemIcon.setImageResource(R.drawable.icon_address);
				// Row 3 has no tap action in onItemClicked.
				itemText.setText(itemDetail.getString("address"));
				itemTitle.setText("公司地址");
			} catch (Exception e) {

			}
			break;
		}
		return v;
	}

	@Override
	int getViewCount() {
		// Must match cases 0 to 3 in getViewAt; any higher position would return a null view.
		return 4;
	}

	@Override
	public void setParams(JSONObject js) {
		// super.setParams runs first, then itemId is overwritten with the company id, replacing
		// whatever id the superclass set.
		super.setParams(js);
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		itemId = d.getCompanyId();
	}
}
