/*
 * Filter bar for a product list with two spinners: position 0 picks a sort order and position 1 a
 * category. The constructor seeds both spinners and hooks their selection listeners,
 * setCategoryList later swaps in the real category entries, and getFilterString turns the current
 * selections into a query-string fragment. The category spinner's positions and catList must stay
 * index-aligned, because getFilterString reads catList by spinner position.
 */
package com.valvozo.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valvozo.android.columnview.IColumnView;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.spinner.ButtonSpinner;
import com.valvozo.widget.view.ResultListFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductListFilter extends ResultListFilter {

	public ProductListFilter(Context context) {
		this(context, null);
	}

	/**
	 * Null until setCategoryList runs; getFilterString only reads it for a category position above
	 * 0.
	 */
	List<JSONObject> catList;

	public String getFilterString() {

		// The sort value sent is the spinner position itself, not the entry's "id" field.
		int sort = getSelectedPosition(0);
		int catIdx = getSelectedPosition(1);
		// Example: sort at position 1 and category at position 2 whose entry has id 37 give
		// "&sort=1&catid=37". Position 0, a null catList, an index past its end or a missing "id"
		// all leave catid at 0, since the exception is swallowed.
		Long catId = (long) 0;
		if (catIdx > 0) {
			try {
				catId = catList.get(catIdx).getLong("id");
			} catch (Exception e) {
			}
		}

		return "&sort=" + sort + "&catid=" + catId;
	}

	public void setCategoryList(List<JSONObject> cats) {
		// A fresh copy, so later changes to the caller's list do not shift the indexes
		// getFilterString relies on. It replaces the seeded entry entirely, and position 0 still
		// sends catid 0 whatever entry sits there.
		this.catList = new ArrayList<JSONObject>();
		for (JSONObject jj : cats) {
			catList.add(jj);
		}
		setFilter(1, catList);

	}

	public ProductListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonCount(2);

		try {
			List<JSONObject> ja = new ArrayList<JSONObject>();
			// Any JSONException here is swallowed, leaving the spinners with whatever entries were
			// set before it.
			ja.add(new JSONObject().put("title", "按发布日期").put("id", 0L));
			ja.add(new JSONObject().put("title", "按价格").put("id", 1L));
			setFilter(0, "排序方式", ja);

			List<JSONObject> ja1 = new ArrayList<JSONObject>();
			ja1.add(new JSONObject().put("title", "全部分类").put("id", 0L));
			setFilter(1, "选择分类", ja1);

		} catch (Exception e) {
		}
		// Both spinners send the same command for the current column view. The inherited act must
		// be a ValvozoCompanyBase, or the cast throws.
		setListener(0, new ButtonSpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int id, int position) {
				// The column view is fetched at selection time, so the command targets whichever
				// column is current then.
				IColumnView ic = ((ValvozoCompanyBase) act).getCurrentColumnView();
				((ValvozoCompanyBase) act).doCommand(550, ic, 0);
			}
		});
		setListener(1, new ButtonSpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int id, int position) {
				IColumnView ic = ((ValvozoCompanyBase) act).getCurrentColumnView();
				((ValvozoCompanyBase) act).doCommand(550, ic, 0);

			}
		});

	}

}
