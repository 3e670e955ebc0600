/*
 * Builds a row of dropdown filter buttons for a function list and turns their selections into a
 * query fragment and a saved preference. setMoreFilter must come before init. init picks a
 * ResultListFilter or ArticleListFilter, gives the first c buttons the choices supplied by the
 * MoreFunctionItemFilter, and reserves the last button for categories, which setCategoryList fills
 * later. getFilterString reads the category selection. saveFilterState and restoreFilterState
 * store every button's position as one pipe-separated string per function and category.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.widget.spinner.ButtonSpinner;
import com.valvozo.widget.view.ArticleListFilter;
import com.valvozo.widget.view.ResultListFilter;
import com.valvozo.widget.view.ResultListFilterInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionItemListFilter extends LinearLayout {
	public static final int ST_NORMAL = 0;
	public static final int ST_ARTICLE = 1;
	public static final int ST_NONE = 2;
	
	List<JSONObject> catList;
	MoreFunctionItemFilter moreFilter;
	/** 当前界面的分类按钮序号 */
	int categoryButton = 0;
	ResultListFilterInterface filter;
	protected Activity act;
	
	public FunctionItemListFilter(Context context) {
		this(context, null);
	}

	public FunctionItemListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		act=(Activity)context;
	}

	//设置过滤接口
	public void setMoreFilter(MoreFunctionItemFilter mf) {
		moreFilter=mf;
	}

	public String getFilterString() {
		if (filter == null)
			return "";
		// Position 0 leaves catId at 0. Position p reads catList.get(p-1), so position 3 reads
		// catList.get(2), the second entry of "categories", because index 0 holds the parent
		// object.
		int catIdx = filter.getSelectedPosition(categoryButton);
		long catId = 0;
		if (catIdx > 0)
			try {
				catId = catList.get(catIdx-1).getLong("id");
			} catch (Exception e1) {
			}
		// A failed lookup also leaves catId at 0, giving "&catid=0".
		return "&catid=" + catId;
	}

	//设定一级分类数据
	public void setCategoryList(JSONObject catJSON) {
		try {
			if (catList == null)
				catList = new ArrayList<JSONObject>();
			catList.clear();
			// Index 0 holds the parent object itself, ahead of its "categories" children.
			catList.add(catJSON);
			JSONArray ja = catJSON.getJSONArray("categories");
			for (int i = 0; i < ja.length(); i++) {
				catList.add(ja.getJSONObject(i));
			}

			// Needs init to have run, since filter is created there; before that this throws, and
			// the catch leaves catList already rebuilt.
			filter.setFilter(categoryButton,catList);

		} catch (Exception e) {
		}
	}
	
	//初始化视图
	public void init(int ss,String style) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		//设置视图
		if (ss == ST_NORMAL)	{
			ResultListFilter rf = new ResultListFilter(act, null);
			addView(rf, lp);
			filter = rf;
		}else{
			ColumnViewAttributeSet cvs=null;
			if (style!=null)
			{
				cvs=new ColumnViewAttributeSet();
				cvs.setAttribureValue("style", style);
			}
			ArticleListFilter rf = new ArticleListFilter(act, cvs);
			addView(rf, lp);
			filter = rf;
		}
		// With c = 2, buttons 0 and 1 are filters and button 2 is the category button, so
		// categoryButton becomes 2 and the count is 3.
		int c = moreFilter.getFilterButtonCount();
		categoryButton = c;
		filter.setButtonCount(c + 1);

		//前c个是过滤按钮，最后一个是分类按钮
		for (int i = 0; i < c; i++) {
			List<JSONObject> js = moreFilter.getFilterButtonItem(i);
			String title=moreFilter.getFilterButtonTitle(i);
			filter.setFilter(i, title,js);
		}
		
		List<JSONObject> sa = new ArrayList<JSONObject>();
		JSONObject object = new JSONObject();
		try {
			object.put("title", "全部列表");
		} catch (Exception e) {
		}
		// The category button starts with an empty list; setCategoryList supplies its entries
		// later.
		filter.setFilter(c, "选择分类", sa);

		//设置按钮动作
		for (int i = 0; i < c+1; i++) {
			// Every button, the category button included, forwards its index and the chosen
			// position to moreFilter.
			filter.setListener(i, new ButtonSpinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int buttonId, int index) {
					moreFilter.filterButtonSelected(buttonId, index);
				}
			});
		}		
	}

	//获取分类按钮的选择序号
	public int getSelectedCategoryIndex() {
		if (filter == null)
			return 0;
		return filter.getSelectedPosition(categoryButton);
	}
	public int getSelectedPosition(int i)	{
		if (filter==null)	return 0;
		return filter.getSelectedPosition(i);
	}
	
	//保存筛选条件
	public void saveFilterState(String functionName, long categoryId) {
		if (filter == null)
			return;
		// A hidden bar neither saves nor restores, so the stored state stays as it was.
		if (getVisibility() == View.VISIBLE) {
			StringBuffer ss = new StringBuffer();
			for (int i = 0; i < filter.getButtonCount(); i++) {
				int pos = filter.getSelectedPosition(i);
				// Positions 2, 0 and 1 are stored as "2|0|1" under the key
				// func_filter_<function>_<category>.
				if (i > 0)
					ss.append("|").append(pos);
				else
					ss.append(pos);
			}

			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			d.setPropertyValue("func_filter_" + functionName + "_"	+ categoryId, ss.toString());
		}
	}

	//读取筛选条件
	public void restoreFilterState(String functionName, long categoryId) {
		if (getVisibility() == View.VISIBLE) {
			DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
			String ss = d.getPropertyValue("func_filter_" + functionName + "_"+ categoryId);
			if (ss == null || ss.length() < 1)
				return;
			String[] sa = ss.split("\\|");
			for (int i = 0; i < sa.length; i++) {
				// Entries map to buttons by index. An empty or non-numeric entry skips that button
				// and keeps its current position.
				if (sa[i]==null || sa[i].length() == 0)
					continue;
				try {
					int p = Integer.valueOf(sa[i]);
					filter.setSelectedPosition(i, p);
				} catch (Exception e1) {
				}
			}
		}
	}

	
}
