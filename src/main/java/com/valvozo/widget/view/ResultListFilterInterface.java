/*
 * Contract for a set of indexed dropdown filters: fix the count, fill each by index with JSON
 * items and an optional prompt, attach listeners, and read or set selections.
 */
package com.valvozo.widget.view;

import com.valvozo.widget.spinner.ButtonSpinner;

import java.util.List;

import org.json.JSONObject;

public interface ResultListFilterInterface {
    public int getButtonCount();
    public void setButtonCount(int count);
    public void setFilter(int i, String prompt, List< JSONObject> items);
    public void setFilter(int i, List<JSONObject>  items);
    public void setListener(int i,ButtonSpinner.OnItemSelectedListener listener);

    public int getSelectedPosition(int i);
    
    /**
     * j is the item position within button i.
     */
    public void setSelectedPosition(int i,int j);
}
