/*
 * Shows a row of up to ten ButtonSpinner filters inflated from a layout. setButtonCount shows the
 * first count spinners, hides the rest and records the shown ones in filterButtons, which the
 * index-based methods (setFilter, setListener, getSelectedPosition, setSelectedPosition) then use.
 * setButtonCount must come first, since filterButtons starts empty.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvozo.android.lib.R;
import com.valvozo.widget.spinner.ButtonSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 一组按钮，生成的时候，可以一次性指定按钮的个数，同时为每个按钮多动指定内容，再加上一次监听器。
 * @see ResultListFilterInterface
 *
 */
public class ResultListFilter extends LinearLayout implements ResultListFilterInterface {

    LinearLayout lv = null;
    /**
     * Index i here is the i-th visible spinner.
     */
    private ArrayList<ButtonSpinner> filterButtons = new ArrayList<ButtonSpinner>();
    int buttonCount=0;
    protected Activity act;
    public ResultListFilter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.result_list_filter, this);
    }

    public ResultListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        act = (Activity) context;
        LayoutInflater myinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myinflater.inflate(R.layout.result_list_filter, this);
    }

    @Override
    public int getSelectedPosition(int i) {
        return filterButtons.get(i).getSelectedPosition();
    }

    @Override
    public void setSelectedPosition(int i,int p){
    	// An out-of-range button or item index is ignored, whereas the other index methods throw
    	// from ArrayList.get.
    	if(filterButtons.size()>i && filterButtons.get(i).getItemCount()>p){
    		filterButtons.get(i).setSelectedItem(p);
    	}
    }
    @Override
    public int getButtonCount() {
        return buttonCount;
    }

    @Override
    public void setButtonCount(int size) {
        // Size 12 gives a count of 10 with all ten shown; size 3 shows three and hides seven.
        buttonCount=Math.min(size, 10);
        // Cleared so a repeated call rebuilds the list instead of appending to it.
        filterButtons.clear();
        for(int i=0;i<10;i++){

            if(i<size) {
                // Relies on the layout's ten spinner ids being consecutive integers starting at
                // R.integer.button_spinner_id_1.
                ButtonSpinner b = (ButtonSpinner) findViewById(R.integer.button_spinner_id_1 + i);
                b.setVisibility(VISIBLE);
                filterButtons.add(b);
            }else findViewById(R.integer.button_spinner_id_1 + i).setVisibility(GONE);

        }
    }




    @Override
    public void setFilter(int i, String prompt, List< JSONObject> items) {
        filterButtons.get(i).setPrompt(prompt);
        filterButtons.get(i).setItems(items);
    }

    @Override
    public void setFilter(int i, List<JSONObject>  items) {
        filterButtons.get(i).setItems(items);
    }



    @Override
    public void setListener(int i,ButtonSpinner.OnItemSelectedListener listener) {
        filterButtons.get(i).setOnItemSelectedListener(listener);
    }





}
