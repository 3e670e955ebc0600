/*
 * An article filter whose first filter column lists categories, and which turns the current choice
 * into a query-string fragment.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.valvozo.widget.view.ArticleListFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsListFilter extends ArticleListFilter {
    Long categoryId = 0L;
    Activity act;
    List<JSONObject> catList;
	public NewsListFilter(Context context) {
		super(context);
	}

	public NewsListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
	}
	
	public void setCategoryId(Long catId) {
		categoryId = catId;
	}
	
	/**
	 * Sort is always 0. Position 0, or an id that cannot be read, gives catid 0, for example
	 * "&sort=0&catid=0"; otherwise the id of the selected category is used.
	 */
	public String getFilterString() {		
		int sort = 0;
		
		int catIdx = this.getSelectedPosition(0);
		long catId = 0;
		if (catIdx > 0) {
			try {
				catId = catList.get(catIdx).getLong("id");
			} catch (Exception e) {
			}
		}
		return "&sort=" + sort + "&catid=" + catId;
	}

	/**
	 * Keeps its own copy of the list, so later changes to the caller's list do not shift the
	 * indexes getFilterString reads.
	 */
	public void setCategoryList(List<JSONObject> jsonList) {
		catList = new ArrayList<JSONObject>();
		for (JSONObject jj : jsonList)
			catList.add(jj);
		this.setFilter(0, catList);
		
	}
}
