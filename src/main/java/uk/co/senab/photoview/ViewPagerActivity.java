package uk.co.senab.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.widget.image.SmartImageView;

import java.util.List;

/**
 * Full-screen pictures, one page each. The extras "functionName" and "category" name the cached
 * list the tapped picture came from; its pictures are paged, starting at "cur_image". A picture
 * the list does not hold (or no cached list) is shown alone.
 */
public class ViewPagerActivity extends Activity {
	List<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String functionName = i.getStringExtra("functionName");
		long category = i.getLongExtra("category", 0);
		String curImage = i.getStringExtra("cur_image");

		// The application context makes the data util open its own database.
		images = new DT_ValvozoDataUtil(getApplicationContext()).getFunctionImageArray(functionName, category);
		int index = 0;
		if (curImage != null) {
			index = images.indexOf(curImage);
			if (index < 0) {
				images.clear();
				images.add(curImage);
				index = 0;
			}
		}

		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(index);
		setContentView(pager);
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SmartImageView iv = new SmartImageView(ViewPagerActivity.this);
			iv.setImageUrl(images.get(position));
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
