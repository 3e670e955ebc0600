/*
 * Builds a grid of tappable menu cells from vertical rows, appending each cell to the current
 * horizontal row until that row holds columnCount cells, then opening a new row. Each cell is
 * inflated from a layout, tagged with its JSON object, shows the given icon and, if enabled, the
 * JSON "title". A click hands that JSON to the host activity's itemAction. columnCount and the
 * title flag are read on every addItem call, so setColumnCount and setShowName must come before
 * the items they should affect.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;

import org.json.JSONObject;

public class GridMenuView extends LinearLayout {

    /**
     * Cells per row; a row counts as full once its child count reaches this value.
     */
    int columnCount = 3;
    /**
     * Row that receives new cells; null until the first addItem.
     */
    LinearLayout currentRowView;
    boolean bShowTitle = true;
    Activity act;

    public GridMenuView(Context context) {
        this(context, null);
    }

    public GridMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);

        // act is set only by this constructor; the click listener in addItem casts it to
        // ValvozoBaseActivity.
        act = (Activity) context;

    }

    /**
     * 设置每行多少列，默认是3
     * @param columnCount
     */
    public void setColumnCount(int columnCount){
        this.columnCount = columnCount;
    }

    public void addItem(int imageResource, JSONObject js) {

        // With 3 columns, items 1 to 3 land in the first row; item 4 finds 3 children and opens a
        // second row.
        if (currentRowView == null
                || currentRowView.getChildCount() >= columnCount) {
            // 本行不存在，或者本行已经满了
            currentRowView = new LinearLayout(getContext(), null);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.topMargin = 20;
            llp.bottomMargin = 20;
            currentRowView.setLayoutParams(llp);
            this.addView(currentRowView);
        }
        LayoutInflater myinflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout myinflate_1 = (LinearLayout) myinflater.inflate(
                R.layout.gridmenuitem, null);
        // The tag carries the item's JSON; the click listener reads it back from the clicked view.
        myinflate_1.setTag(js);

        myinflate_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ValvozoBaseActivity)act).itemAction((JSONObject) v.getTag());
            }

        });
        TextView textView = (TextView) myinflate_1.findViewById(R.id.itemText);
        if(!bShowTitle){
            textView.setVisibility(GONE);
        }
        else {
            // The title stays empty when "title" is absent or can't be read as a string; the
            // exception is swallowed so the cell is still added.
            String title = "";
            try {
                title = js.getString("title");
            } catch (Exception e) {

            }
            textView.setText(title);
        }
        ImageView imageView = (ImageView) myinflate_1.findViewById(R.id.itemIcon);
        imageView.setImageResource(imageResource);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Weight 1 on every cell splits the row's leftover width evenly, so a short last row
        // spreads its cells wider.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.weight = 1;
        myinflate_1.setLayoutParams(llp);
        currentRowView.addView(myinflate_1);
    }

    /**
     * Affects only items added after this call.
     */
    public void setShowName(boolean show) {
        bShowTitle =show;

    }

}
