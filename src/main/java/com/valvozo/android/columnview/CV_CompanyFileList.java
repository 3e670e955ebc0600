/*
 * Shows a paged list of company files split into two tabs: the left tab sets category 1, the right
 * tab sets category 0, and switching tabs restyles both titles and reloads the list. Each row
 * holder is inflated once and filled from its JSON with a type icon, name, formatted date and
 * size. Tapping a row opens the function activity for that item's id. Command 110 also reloads the
 * list before being passed to the superclass.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CV_CompanyFileList extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {

	public CV_CompanyFileList(Context context) {
		super(context);
	}
	
	
	/**
	 * Only this constructor sets up the list, title bar and tab listeners; the single-argument
	 * constructor just calls super and does none of it.
	 */
	public CV_CompanyFileList(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "companyfile";
		
		// The list is bound at 36 with whatever categoryId holds at that moment, so the category
		// must be set before setFunctionList.
		setCategoryId(1);
		filter.setVisibility(View.GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.leftTitle().setVisibility(View.VISIBLE);
		tb.rightTitle().setVisibility(View.VISIBLE);
		tb.leftTitle().setText("全部");
		tb.rightTitle().setText("我的");
		
		// The starting look marks the left tab as selected: left has a white background, right is
		// blue with white text. The click handlers swap these drawables and colours.
		tb.leftTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_white));
		tb.rightTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_blue));
		tb.rightTitle().setTextColor(getResources().getColor(R.color.white));
		tb.right().setVisibility(View.GONE);
		
		tb.leftTitle().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already active does nothing, so there is no redundant
				// reload.
				if(categoryId!=1) {
					setCategoryId(1);
					tb.leftTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_white));
					tb.rightTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_blue));
					tb.leftTitle().setTextColor(getResources().getColor(R.color.homepageColor1));
					tb.rightTitle().setTextColor(getResources().getColor(R.color.white));
					reloadData(true);
				}
			}
		});
		
		tb.rightTitle().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category 0 is the right-hand tab; this mirrors the left handler with the styling
				// reversed.
				if(categoryId!=0) {
					setCategoryId(0);
					tb.rightTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_white));
					tb.leftTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_blue));
					tb.leftTitle().setTextColor(getResources().getColor(R.color.white));
					tb.rightTitle().setTextColor(getResources().getColor(R.color.homepageColor1));
					//切换全部到我的时，默认reload一次数据
					reloadData(true);
				}
			}
		});
	}
	
	@Override
	public void setParams(JSONObject params) {
	}
	
	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
		// itemData was stored by bindItemView, so this is the JSON of the tapped row.
		JSONObject js = (JSONObject) vh.getItemData();
		long functionId = ColumnViewFactory.functionNameToId(functionName, true);
		// If the row has no numeric id, contentid stays 0 and the activity is still started with
		// it.
		long contentid = 0;
		try {
			contentid = js.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ValvozoBaseActivity) act).startFunctionActivity((int)functionId, 0, categoryId, contentid);
	}
	
	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Command 110 reloads the list and is then still passed to the superclass, whose result is
		// returned.
		if(cmdId == 110) {
			reloadData(true);
		}
		return super.preCommand(cmdId, param1, param2);
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {
		// objects is empty only on a holder's first bind, so the layout is inflated once; indices
		// 0 to 3 are then icon, name, date and size for every later bind.
		if(vh.objects.isEmpty()) {
			
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
			LinearLayout item = (LinearLayout) vi.inflate(R.layout.listitem_file_item, null, false);
			vh.objects.add(item.findViewById(R.id.iv_filetype));
			vh.objects.add(item.findViewById(R.id.tv_filename));
			vh.objects.add(item.findViewById(R.id.tv_filedate));
			vh.objects.add(item.findViewById(R.id.tv_filesize));
			vh.layout.addView(item);
			((LinearLayout) vh.layout).setPadding(0, 0, 0, 0);
			
			
		}
		// Storing the row lets onItemSelected read it. The two defaults reset a recycled holder,
		// so it does not keep another row's date or size.
		vh.itemData = js;
		((TextView)(vh.getObjects().get(2))).setText("未知时间");
		((TextView)(vh.getObjects().get(3))).setText("未知大小");
		try {
			if(js.has("type")) {
				String type = js.getString("type");
				// A jpg entry loads its imageUrl with file_un as the placeholder. Other types look
				// up a drawable named "file_" plus the type, so "pdf" looks up file_pdf;
				// getIdentifier returns 0 when no such drawable exists.
				if("jpg".equals(type)) {
					SmartImageView.loadImageUrl(((SmartImageView)vh.objects.get(0)), js.optString("imageUrl"), R.drawable.file_un);
				}else {
					int resID = getResources().getIdentifier("file_"+type, "drawable", act.getPackageName());
					SmartImageView.loadImage(((SmartImageView)vh.objects.get(0)), null, null, resID);
				}
			}else {
				// Rows with no type get the generic file_un icon.
				SmartImageView.loadImage(((SmartImageView)vh.objects.get(0)), null, null, R.drawable.file_un);
			}
			
			if(js.has("fileName")) {
				((TextView)(vh.getObjects().get(1))).setText(js.getString("fileName"));
			}else {
				((TextView)(vh.getObjects().get(1))).setText("未知名称");
			}
			if(js.has("fileTime")) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// fileTime is in seconds and Date takes milliseconds, so 1,700,000,000 becomes
				// 1,700,000,000,000 ms. The formatter uses the device's default time zone.
				Long fileTime = js.getLong("fileTime")*1000;
				String fileDate = formatter.format(new Date(fileTime));
				((TextView)(vh.getObjects().get(2))).setText(fileDate);
			}else {
				((TextView)(vh.getObjects().get(2))).setText("未知时间");
			}
			// The size is shown as the raw string from the JSON, with no unit conversion.
			if(js.has("fileSize")) {
				((TextView)(vh.getObjects().get(3))).setText(js.getString("fileSize"));
			}else {
				((TextView)(vh.getObjects().get(3))).setText("未知大小");
			}
			
		} catch (Exception e) {
			// An exception at one field leaves the later date and size of this row at their defaults.
			e.printStackTrace();
		}
	}
}
