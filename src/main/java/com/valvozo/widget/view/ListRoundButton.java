/*
 * Builds a group of list-style buttons whose backgrounds depend on their position in the group.
 * addItem restyles the earlier buttons as each new one arrives: a lone button gets a single-button
 * background, the first of several a top background, middle ones a middle background, and the
 * newest always the end background. The items list mirrors the child views in add order, and
 * removeAllItems clears both together. Each Button_ImageText draws an optional left icon and a
 * right arrow, then shifts its text right before the normal button drawing.
 */
package com.valvozo.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvozo.android.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 这一组按钮的容器
 * @see Button_ImageText
 *
 */
public class ListRoundButton extends LinearLayout {
    int button_image;
    /**
     * Kept in step with the child views; addItem relies on it to find the previous buttons, so
     * buttons should be added and cleared only through this class.
     */
    List<Button_ImageText> items = new ArrayList<Button_ImageText>();

    public ListRoundButton(Context context) {
        super(context);
    }

    public ListRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button_ImageText addItem() {
        return addItem(null);
    }

    public Button_ImageText addItem(Object tag) {

        Button_ImageText button = new Button_ImageText(this.getContext());

        if (tag != null)
            button.setTag(tag);
        // Density turns dp into pixels: at 2.0 each button is 600 x 120 px with 20 px left
        // padding.
        float factor = getContext().getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (300 * factor), (int) (60 * factor));
        button.setLayoutParams(params);
        button.setTextSize(18);
        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // With no items the button takes dish_button; with one, the existing button becomes
        // dish_button_0 and the new one dish_button_2; with two or more, the previous last becomes
        // dish_button_1 and the new one dish_button_2.
        if (items.isEmpty()) {
            button.setBackgroundResource(R.drawable.dish_button);
        } else if(items.size()==1) {
            LinearLayout.LayoutParams bparam = (LinearLayout.LayoutParams) items
                    .get(0).getLayoutParams();
            // The -1 bottom margin is given to a button only once another follows it.
            bparam.setMargins(0, 0, 0, -1);
            items.get(0).setBackgroundResource(R.drawable.dish_button_0);
            items.get(0).invalidate();
            items.get(0).setPadding((int) (10 * factor), 0, 0, 0);
            button.setBackgroundResource(R.drawable.dish_button_2);
        } else{
            Button lastOne =  items.get(items.size() - 1);
            lastOne.setBackgroundResource(R.drawable.dish_button_1);
            LinearLayout.LayoutParams bparam = (LinearLayout.LayoutParams) lastOne
                    .getLayoutParams();
            bparam.setMargins(0, 0, 0, -1);
            lastOne.setPadding((int) (10 * factor), 0, 0, 0);
            button.setBackgroundResource(R.drawable.dish_button_2);
        }
        // params is the object already set on the button, so these zero margins take effect on the
        // newest button.
        params.setMargins(0, 0, 0, 0);
        button.setPadding((int) (10 * factor), 0, 0, 0);
        items.add(button);
        this.addView(button);
        return button;
    }

    public int size() {
        return items.size();
    }

    /**
     * No range check; an index outside 0..size()-1 throws from List.get.
     */
    public Button_ImageText get(int i) {
        return items.get(i);
    }
    public void removeAllItems(){
    	items.clear();
    	this.removeAllViews();
    }
    /**
     * 显示箭头和图标的Button
     *
     */
    public class Button_ImageText extends Button {

        /**
         * Left icon; null means none is drawn.
         */
        private android.graphics.Bitmap bitmap;
        /**
         * Arrow drawn at the right edge; every constructor decodes it.
         */
        Bitmap rightBmp;

        public Button_ImageText(Context context, AttributeSet attrs,
                                int defStyle) {
            super(context, attrs, defStyle);
            this.setClickable(true);
            rightBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_expend_right);
        }

        public Button_ImageText(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setClickable(true);
            rightBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_expend_right);
        }

        public Button_ImageText(Context context) {
            super(context);
            this.setClickable(true);
            rightBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_expend_right);
        }

        /**
         * Unlike setIcon, this does not invalidate, so the new icon shows on the next redraw.
         */
        public void setButtonImage(int resId) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        }

        @Override
        protected void onDraw(final Canvas canvas) {

            if (bitmap != null) {
                int x = 20;
                // Centres vertically: height 120 and bitmap height 48 give (72) >> 1 = 36.
                int y = (this.getHeight() - bitmap.getHeight()) >> 1;
                canvas.drawBitmap(bitmap, x, y, null);
            }
            if (rightBmp != null) {
                // Places the arrow 20 px in from the right edge.
                int x = this.getWidth() - rightBmp.getWidth() - 20;
                int y = (this.getHeight() - rightBmp.getHeight()) >> 1;
                canvas.drawBitmap(rightBmp, x, y, null);
            }
            // Shifts only the text drawn by super.onDraw 100 px right so it clears the icon; both
            // bitmaps are already drawn untranslated.
            canvas.translate(100, 0);
            super.onDraw(canvas);
        }

        public void setIcon(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.invalidate();
        }

        public void setIcon(int resourceId) {
            this.bitmap = BitmapFactory.decodeResource(getResources(),
                    resourceId);
            this.invalidate();
        }
        
    }

}
