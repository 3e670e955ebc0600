/*
 * A company home screen made of an auto-playing banner pager above a vertical menu container.
 * loadBanner feeds the pager the parsed banner list and starts playback. loadMenu appends one
 * MenuItem per parsed menu entry.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvozo.android.asynctask.APIResultParser;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.widget.view.AutoPlayViewpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CompanyHomepage extends RelativeLayout {

	AutoPlayViewpager mPager;
	LinearLayout mMenuItems;
	Activity act;

	public CompanyHomepage(Context context) {
		super(context);
	}

	public CompanyHomepage(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_company_homepage, this);

		mPager = (AutoPlayViewpager) findViewById(R.id.vPager);
		mMenuItems = (LinearLayout) findViewById(R.id.menuItems);
	}

	public void loadBanner() {
		List<String[]> list = new ArrayList<String[]>();
		APIResultParser p = new APIResultParser(act);
		try {
			// If parsing throws, the empty list is still passed on, so the pager gets no images
			// but still starts.
			list = p.loadBanner();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPager.setImageList(list);
		mPager.startPlayBanner();
	}

	public void loadMenu() {
		DT_ValvozoDataUtil d = new DT_ValvozoDataUtil(act);
		long companyId = d.getCompanyId();
		APIResultParser p = new APIResultParser(act);
		try {
			List<String[]> m = p.loadMenu();
			// In each entry, index 0 is the title and index 1 is the page template. Views are only
			// appended, so calling loadMenu again adds duplicate items.
			for (String[] mi : m) {
				MenuItem cm = new MenuItem(act,null);
				cm.setTitle(mi[0]);
				cm.setAction(230, "http://portal.example/foreground/index.jsp?tempfile="
						+ mi[1] + "&cid=" + companyId, null);
				// Templates containing "prodlist" replace the web-page action 230 with action 290.
				if(mi[1].contains("prodlist"))
					cm.setAction(290, 0, 0);
				mMenuItems.addView(cm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
