/*
 * Builds a "More" page by inflating columnview_more into this RelativeLayout, with a title bar
 * whose side buttons are hidden. initialize fills a round-button list from column JSON objects and
 * picks each icon by a numbered drawable name. Each button either passes its column to checkLogin
 * on the base activity when function is 7, or opens ColumnActivity with the column JSON. The
 * IColumnView hooks return 0 and do nothing else.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.TitleBar;
import com.valvozo.widget.view.ListRoundButton;

import java.util.List;

import org.json.JSONObject;

public class CV_MoreList extends RelativeLayout implements IColumnView {

	/**
	 * Set only by the two-argument constructor; the click listeners in initialize use it to start
	 * activities.
	 */
	Activity act;
	TitleBar tb;

	public CV_MoreList(Context context) {
		super(context);
	}

	public CV_MoreList(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.columnview_more, this);
		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.left().setVisibility(GONE);
		tb.right().setVisibility(GONE);
		tb.title().setText("更多");

	}

	@Override
	public void setParams(JSONObject params) {

	}

	@Override
	public int onCommandFinished(ICommandReactor reactor, ValvozoCompanyTask task) {
		return 0;
	}

	/**
	 * index shifts the icon numbering: with index 4, the first column (i = 0) uses drawable
	 * column_image_5. getIdentifier returns 0 when no such drawable exists.
	 */
	public void initialize(int index, String packageName, List<JSONObject> cols) {
		ListRoundButton rb = (ListRoundButton) findViewById(R.id.list_round_button);
		for (int i = 0; i < cols.size(); i++) {
			ListRoundButton.Button_ImageText b = rb.addItem();
			JSONObject js = cols.get(i);
			try {
				int resId = getResources().getIdentifier(
						packageName + ":drawable/column_image_"
								+ (i + index + 1), null, null);
				b.setButtonImage(resId);
				b.setText(cols.get(i).getString("title"));
				b.setTag(cols.get(i));
				// The value is discarded, but a missing or non-integer function throws here and
				// reaches the catch, so that button is left with no click listener.
				cols.get(i).getInt("function");
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// If the read fails, function stays 0 and the tap takes the ColumnActivity
						// branch.
						int function = 0;
						try {
							function = js.getInt("function");
						} catch (Exception e) {

						}
						if (function == 7) {
							((ValvozoBaseActivity) act).checkLogin(js
									.toString());
						} else {
							Intent i = new Intent();
							i.setClass(act, ColumnActivity.class);
							i.putExtra("json_object", js.toString());
							act.startActivity(i);
							// Slides the new screen in from the right while the current one leaves
							// to the left.
							act.overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);

						}

					}
				});
			} catch (Exception e) {
			}
		}

	}

	@Override
	public int preCommand(int cmdId, Object param, Object extra) {
		return 0;
	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

}
