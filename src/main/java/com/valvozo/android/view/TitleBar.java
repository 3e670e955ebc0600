/*
 * Title bar that inflates its layout, caches each child view in fields through initialize, and
 * hands them out by accessor. The preset methods restyle the left or right button by background,
 * text, visibility and click handler; each touches only the properties it sets, so a later preset
 * combines with what earlier ones left. The context must be an Activity, and presets whose
 * handlers call startChangeCity or doCommand need a ValvozoBaseActivity.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.widget.image.CircularImage;

public class TitleBar extends RelativeLayout {
	Button btnLeft, btnRight;
	TextView title;
	CircularImage imgLeft;
	Activity act;
	TextView rightTitle;
	TextView leftTitle;
	ImageView logo;

	/**
	 * Neither inflates nor runs initialize, so every accessor returns null and every preset throws
	 * a NullPointerException on a bar built this way.
	 */
	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_title_bar, this);

		initialize();
	}

	/**
	 * Must run after the inflate call, since it looks the children up by id inside the inflated
	 * layout.
	 */
	void initialize() {
		title = (TextView) findViewById(R.id.myTitle);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		logo=(ImageView) findViewById(R.id.logo_image);
		imgLeft = (CircularImage) findViewById(R.id.imgLeft);
		rightTitle = (TextView) findViewById(R.id.rightTitle);
		leftTitle = (TextView) findViewById(R.id.leftTitle);
	}

	public TextView title() {
		return title;
	}

	public TextView leftTitle() {
		return leftTitle;
	}

	public TextView rightTitle() {
		return rightTitle;
	}

	public Button left() {
		return btnLeft;
	}

	public CircularImage imgLeft() {
		return imgLeft;
	}

	public Button right() {
		return btnRight;
	}

	public ImageView logo() {
		return logo;
	}

	/**
	 * Text is cleared so only the icon background shows; the click handler is left as it was.
	 */
	public void setLeftAsAdd() {
		this.left().setBackgroundResource(R.drawable.button_add);
		this.left().setText("");
	}

	public void setLeftAsSlideMenu() {
		this.left().setBackgroundResource(R.drawable.button_slidemenu);
		this.left().setText("");
	}

	public void setRightAsDel() {
		this.right().setBackgroundResource(R.drawable.button_del);
		this.right().setText("");
	}
	
	public void setLeftAsCancel(){
		this.left().setBackgroundResource(R.drawable.button_cancel);
		this.left().setText("");
	}
	
	public void setLeftAsOk(){
		this.left().setBackgroundResource(R.drawable.button_ok);
		this.left().setText("");
	}

	public void setRightAsAdd() {
		this.right().setBackgroundResource(R.drawable.button_add);
		this.right().setText("");
	}
	
	public void setRightAsCancel(){
		this.right().setBackgroundResource(R.drawable.button_cancel);
		this.right().setText("");
	}
	
	/**
	 * Only the text changes here; the background from the layout or an earlier preset stays.
	 */
	public void setRightAsOk(){
		this.right().setText("完成");
	}
	
	public void setRightAsEdit(){
		this.right().setText("编辑");
	}

	public void setRightAsSettings() {
		this.right().setBackgroundResource(R.drawable.button_settings);
		this.right().setText("");

		// Converts 30 dp and 10 dp to pixels: at density 2.0, 30 * 2 + 0.5 = 60.5 truncates to a
		// 60 px square with 20 px top and bottom margins.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		int px1 = (int) (30 * scale + 0.5f);
		// The cast assumes the right button's parent is a RelativeLayout; the params are edited in
		// place and take effect on the next layout pass.
		LayoutParams lp = (LayoutParams) this.right()
				.getLayoutParams();

		lp.height = px1;
		lp.width = px1;
		lp.topMargin = lp.bottomMargin = (int) (10 * scale + 0.5f);
	}

	/**
	 * Closes the host activity on tap; unlike setLeftAsCustomBack it leaves visibility and text
	 * unchanged.
	 */
	public void setLeftAsBackButton() {
		this.left().setBackgroundResource(R.drawable.icon_pop_return);
		left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();

			}
		});
	}

	public void setLeftAsChangeCityButton() {
		left().setVisibility(View.VISIBLE);
		left().setBackgroundResource(R.drawable.navigation_bar_normal_button);

		// A stored name ending in "市" loses that last character and one ending in "地区" loses those
		// two; with no stored name the button shows "城市".
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		String cn = d.getCurrentCityName();
		if (cn != null) {
			if (cn.endsWith("市")) {
				cn = cn.substring(0, cn.length() - 1);
			} else if (cn.endsWith("地区")) {
				cn = cn.substring(0, cn.length() - 2);
			}

		}
		if (cn == null)
			cn = "城市";
		left().setText(cn);

		left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ValvozoBaseActivity) act).startChangeCity();

			}
		});
	}

	public void setRightAsMenuButton() {
		right().setVisibility(View.VISIBLE);
		right().setBackgroundResource(R.drawable.button_menu);

		right().setText("");
		// Tapping sends command 680 with both arguments 0 to the activity.
		right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ValvozoBaseActivity) act).doCommand(680, 0,
						0);
			}
		});
	}

	/**
	 * The handler set here does nothing and replaces any earlier one, so a caller wanting back
	 * behaviour must set its own listener after this call.
	 */
	public void setLeftAsCustomBack() {
		left().setVisibility(View.VISIBLE);
		left().setBackgroundResource(R.drawable.icon_pop_return);

		left().setText("");
		left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}
}
