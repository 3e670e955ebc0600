/*
 * Thumbnail grid: each item is a JSONObject whose "image" is a URL or local path, held in
 * imageArray while addImage draws it into horizontal rows of columnCount cells stacked vertically.
 * An add-image button, once created by initAddImage, is kept as the last cell by removing and
 * re-adding it around each new image. Size, delete, browse and click settings are read when a cell
 * is built, so they must be set before items are added, or setupViews called to rebuild from
 * imageArray. saveToJSON and restoreFromJSON keep the items under one key.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ViewPagerActivity;

public class ZSImageTableView extends LinearLayout {
	Activity act;
	/**
	 * Row that receives new cells; null, or holding columnCount children, means the next cell
	 * opens a new row.
	 */
	LinearLayout currentRowView;

	/**
	 * addImage sets the browse listener after the delete one, so with both options on, taps browse
	 * instead of deleting.
	 */
	boolean canBrowse = false;

	public void enableBrowse() {
		this.canBrowse = true;
	}

	boolean addButton = true;

	public void setAddButton(boolean addButton) {
		this.addButton = addButton;
	}

	/**
	 * Replaces any earlier saved state with one array of the current items; a put failure is
	 * swallowed, leaving the key absent.
	 */
	public void saveToJSON(JSONObject json) {
		if (json.has("saved_imagetable_state")) {
			json.remove("saved_imagetable_state");
		}
		List<JSONObject> jl = this.getImageArray();
		JSONArray ja = new JSONArray();
		for (int i = 0; i < jl.size(); i++) {
			try {
				ja.put(i, jl.get(i));
			} catch (JSONException e) {
			}
		}

		try {
			json.put("saved_imagetable_state", ja);
		} catch (JSONException e) {
		}
	}

	/**
	 * Appends to the current items rather than replacing them; a bad entry stops the loop, keeping
	 * entries added before it.
	 */
	public void restoreFromJSON(JSONObject json) {
		if (json.has("saved_imagetable_state")) {
			try {
				JSONArray ja = json.getJSONArray("saved_imagetable_state");
				for (int i = 0; i < ja.length(); i++) {
					addItem(ja.getJSONObject(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	int imageWidth = 80;

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * "dp" converts through dip2px and any other type is taken as pixels; a null type throws.
	 * Example: 80 dp at density 1.5 gives 120 px. Only cells and an add button built afterwards
	 * use the new size.
	 */
	public void setImageWidth(String type, int imageWidth) {
		if (type.equals("dp")) {
			this.imageWidth = dip2px(act, imageWidth);
		} else {
			this.imageWidth = imageWidth;
		}

	}

	int imageHeight = 80;

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(String type, int imageHeight) {
		if (type.equals("dp")) {
			this.imageHeight = dip2px(act, imageHeight);
		} else {
			this.imageHeight = imageHeight;
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel.
	 */
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	boolean canDelete = false;

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete() {
		this.canDelete = true;
	}

	/**
	 * Lets addImage find the add button inside the current row and pull it out before placing a
	 * new cell.
	 */
	static final int ADD_IMAGE_BUTTON_ID = 10001;
	Button addImageButton;

	/**
	 * The count includes the add button when it shares the row.
	 */
	int columnCount = 4;

	ArrayList<JSONObject> imageArray = new ArrayList<JSONObject>();

	/**
	 * Creates the button once; later calls only put it back as the last cell. Its tap sends
	 * command 620 to the activity, which must be a ValvozoBaseActivity. When addButton is false
	 * the button is built but never shown.
	 */
	public void initAddImage() {
		if (addImageButton == null) {
			addImageButton = new Button(act, null);
			addImageButton.setBackgroundResource(R.drawable.btn_addimage);
			addImageButton.setId(ADD_IMAGE_BUTTON_ID);

			addImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((ValvozoBaseActivity) act).doCommand(620, null, null);
				}
			});
			LayoutParams lp = new LinearLayout.LayoutParams(
					this.getImageWidth(),
					this.getImageHeight());
			lp.leftMargin = 10;
			addImageButton.setLayoutParams(lp);
		}
		addAddImageButton();
	}

	void addAddImageButton() {
		if (addImageButton != null && this.addButton) {
			if (currentRowView == null
					|| currentRowView.getChildCount() >= columnCount) {
				currentRowView = new LinearLayout(getContext(), null);
				currentRowView.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = 5;
				lp.bottomMargin = 5;
				currentRowView.setLayoutParams(lp);
				addView(currentRowView);
			}
			// A view can have only one parent, and Android throws if it is added while still
			// attached elsewhere.
			if (addImageButton.getParent() != null) {
				((ViewGroup) addImageButton.getParent()).removeView(addImageButton);
			}
			currentRowView.addView(addImageButton);
		}
	}

	public void setColumnCount(int cnt) {
		this.columnCount = cnt;
	}

	public ZSImageTableView(Context context) {
		super(context);
		// With a non-Activity context act stays null, and the methods that build views from act,
		// pass it to dip2px or cast it have nothing to use.
		if (context instanceof Activity) {
			act = (Activity) context;
		}
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public ZSImageTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public List<JSONObject> getImageArray() {
		return this.imageArray;
	}

	/**
	 * Also removes the add button from view; it returns with the next addImage or initAddImage.
	 */
	public void clear() {
		imageArray.clear();
		currentRowView = null;
		removeAllViews();
	}

	public void addImageFile(String fileName) {
		try {
			addItem(new JSONObject().put("image", fileName));
		} catch (Exception e) {
		}

	}

	public void addItem(JSONObject js) {
		imageArray.add(js);
		addImage(js);
	}

	/**
	 * Example with columnCount 4: a row holding three images and the button has 4 children; the
	 * button is removed (3), the image fits (4), then addAddImageButton finds the row full and
	 * opens a new row for the button.
	 */
	public void addImage(final JSONObject js) {
		if (currentRowView != null) {
			View view = currentRowView.findViewById(ADD_IMAGE_BUTTON_ID);
			if (view != null) {
				currentRowView.removeView(view);
			}
		}

		if (currentRowView == null
				|| currentRowView.getChildCount() >= columnCount) {
			currentRowView = new LinearLayout(getContext(), null);
			currentRowView.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			currentRowView.setLayoutParams(lp);
			addView(currentRowView);
		}
		String imgurl = null;
		try {
			imgurl = js.getString("image");
		} catch (Exception e) {
		}
		SmartImageView iv = new SmartImageView(act, null);
		iv.setTag(js);

		// A value with no http or https scheme is treated as a local file; a missing "image" key
		// leaves null for the loader.
		if (imgurl != null && !imgurl.startsWith("http://")
				&& !imgurl.startsWith("https://")) {
			SmartImageView.loadImageUrl(iv, "file://"
					+ imgurl, R.drawable.default_image);
		} else {
			SmartImageView.loadImageUrl(iv, imgurl, R.drawable.default_image);
		}

		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setMaxHeight(this.getImageHeight());
		iv.setMaxWidth(this.getImageWidth());
		iv.setAdjustViewBounds(true);
		LayoutParams lp = new LinearLayout.LayoutParams(
				this.getImageWidth(),
				this.getImageHeight());
		lp.leftMargin = 10;
		iv.setLayoutParams(lp);

		// 添加图片组件和删除图片到相对布局容器中
		RelativeLayout rl_image = new RelativeLayout(act);
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				this.getImageWidth(),
				this.getImageHeight());

		rl_image.setLayoutParams(rl_lp);
		rl_image.addView(iv);

		// The badge is 10 dp square at the top right and has no handler; deletion is triggered by
		// tapping the image itself.
		if (canDelete) {
			// 构造删除图片组件
			ImageView iv_delete = new ImageView(act);
			iv_delete.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_delete));
			RelativeLayout.LayoutParams lp_iv_delete = new RelativeLayout.LayoutParams(
					dip2px(act, 10),
					dip2px(act, 10));
			lp_iv_delete.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_delete.setLayoutParams(lp_iv_delete);
			rl_image.addView(iv_delete, lp_iv_delete);
		}
		currentRowView.addView(rl_image);

		if (this.isCanDelete()) {
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the cell's wrapper from its row and the item stored as the tag from
					// imageArray; the remaining cells are not reflowed, so the gap stays until
					// setupViews rebuilds.
					ViewGroup vg_1 = (ViewGroup) v.getParent();
					ViewGroup vg = (ViewGroup) vg_1.getParent();

					vg.removeView(vg_1);

					JSONObject path = (JSONObject) v.getTag();
					imageArray.remove(path);

				}
			});
		}

		if (canBrowse) {
			iv.setClickable(true);
			iv.setOnClickListener(onClickImage);
		}

		addAddImageButton();
	}

	OnClickListener onClickImage = new OnClickListener() {

		// Opens ViewPagerActivity for the tapped image with the host's category id and this
		// table's own tag as item id; the activity must be a ColumnActivity and the tag a Long or
		// null, or a cast throws.
		@Override
		public void onClick(View v) {
			SmartImageView iv = (SmartImageView) v;
			JSONObject jo = (JSONObject) iv.getTag();
			String ff = "";
			try {
				ff = jo.getString("image");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			((ColumnActivity) act).getFunctionName();
			long groupId = ((ColumnActivity) act).getCategoryId();

			Long itemid = (Long) getTag();

			Intent itent = new Intent();
			itent.putExtra("category", groupId);
			itent.putExtra("functionName", "postfollow");
			itent.putExtra("itemid", itemid);
			itent.putExtra("cur_image", ff);
			itent.setClass(act, ViewPagerActivity.class);
			act.startActivity(itent);

		}
	};

	/**
	 * Only images built after this call get the new listener, since addImage reads the field then.
	 */
	public void setOnClickImage(View.OnClickListener clk) {
		onClickImage = clk;
	}

	/**
	 * Rebuilds every row from imageArray, for example after changing columnCount or image size.
	 */
	public void setupViews() {
		currentRowView = null;
		removeAllViews();
		for (JSONObject js : imageArray) {

			addImage(js);
		}
	}

	/**
	 * An empty array hides the table and keeps its current items; otherwise it clears and loads
	 * the entries, skipping any that are not objects.
	 */
	public void setImageFromJSONArray(JSONArray jsonArray) {
		if(jsonArray.length() == 0){
			this.setVisibility(android.view.View.GONE);
		}
		else{
			this.setVisibility(android.view.View.VISIBLE);
			clear();

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					addItem(jsonArray.getJSONObject(i));
				} catch (Exception e) {
				}
			}
		}
		
	}

}
