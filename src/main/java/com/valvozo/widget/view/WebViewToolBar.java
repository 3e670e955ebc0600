/*
 * Bottom bar inflated from a layout with four image buttons (btnNext, btnPrevious, btnNavigator,
 * btnRefresh). Each click sends its own fixed command code to the host activity's doCommand with
 * null arguments, so the bar itself performs no action. showButtons toggles the inner operation
 * layout rather than the bar view.
 */
package com.valvozo.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valvozo.android.lib.R;
import com.valvozo.util.ValvozoCompanyBase;

/**
 * 底部栏，包含下一个、上一个、导航和刷新按钮
 *
 */
public class WebViewToolBar extends RelativeLayout {
    Activity act;
    /**
     * Inner layout that showButtons shows or hides.
     */
    View lay;

    public WebViewToolBar(Context context) {
        this(context, null);
    }

    public WebViewToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // act and lay are set only by this constructor. The handlers cast act to
        // ValvozoCompanyBase, so the host activity must be one.
        act = (Activity) context;
        LayoutInflater myinflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views, so the lookups below search
        // them.
        myinflater.inflate(R.layout.bottom_map_bar, this);
        lay = findViewById(R.id.layout_bottom_operation);

        ImageButton nextButton = (ImageButton) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ValvozoCompanyBase) act).doCommand(380, null,
                        null);

            }
        });
        ImageButton previousButton = (ImageButton) findViewById(R.id.btnPrevious);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ValvozoCompanyBase) act).doCommand(
                        390, null, null);

            }

        });

        ImageButton navigatorButton = (ImageButton) findViewById(R.id.btnNavigator);

        navigatorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ValvozoCompanyBase) act).doCommand(400,
                        null, null);

            }
        });

        ImageButton refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ValvozoCompanyBase) act).doCommand(
                        410, null, null);

            }
        });
    }

    /**
     * 显示或者隐藏底部栏
     * @param show
     */
    public void showButtons(boolean show) {
        // GONE rather than INVISIBLE, so the hidden layout takes no space.
        if (show)
            lay.setVisibility(View.VISIBLE);
        else
            lay.setVisibility(View.GONE);
    }
}
