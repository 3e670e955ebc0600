/*
 * Shows one news item as a detail list of two fixed rows, built by the inherited detail view
 * through getViewCount and getViewAt. Row 0 holds the title and createtime formatted as a
 * date-time. Row 1 holds an optional image, HTML content with tappable links, and an optional
 * video bar. The video bar's button opens ColumnActivity with a JSON naming function 1409 and the
 * video URL. The list itself is made non-clickable with a transparent selector, so tapping the
 * rows does not highlight them.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ColumnActivity;
import com.valvozo.android.lib.R;
import com.valvozo.widget.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_NewsDetail extends CV_FunctionItemDetail {
	public CV_NewsDetail(Context context) {
		super(context);
	}

	public CV_NewsDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionName = "news";

		listView.setClickable(false);
		listView.setSelector(android.R.color.transparent);

		tb.title().setText("新闻详细");
	}

	@Override
	int getViewCount() {
		// Matches the two cases in getViewAt; any other position would get an empty LinearLayout.
		return 2;
	}

	@Override
	View getViewAt(int position, ViewGroup parent, JSONObject itemDetail) {
		View v;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (position) {
		case 0:
			v = inflater.inflate(R.layout.newsdetail_1_title, null);
			TextView tv = (TextView) v.findViewById(R.id.title_text_view);
			StringBuffer sb = new StringBuffer();
			try {
				tv.setText(itemDetail.getString("title"));
				tv = (TextView) v.findViewById(R.id.time_text_view);
				// createtime is read as milliseconds since the epoch. If title or createtime is
				// missing, the stack trace is printed and the remaining text is left as the layout
				// has it.
				Date dt=new Date(itemDetail.getLong("createtime"));
				SimpleDateFormat ff=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				
				tv.setText(ff.format(dt));
			} catch (Exception e) {
				e.printStackTrace();
			}
			v.setClickable(true);
			break;
		case 1:
			v = inflater.inflate(R.layout.newsdetail_2_content, null);
			sb = new StringBuffer();
			try {
				String imgurl=itemDetail.optString("imageurl", "");
				SmartImageView img = (SmartImageView)v.findViewById(R.id.image_image_view);
				// A missing or empty imageurl hides the image. If a later read fails, content and
				// video are skipped too, since they share this try block.
				if(imgurl.length()>0)
				{
					img.setAdjustViewBounds(true);
					img.setMaxWidth(500);
					img.setMaxHeight(500);
					img.setImageUrl(itemDetail.getString("imageurl"));
				}
				else
				{
					img.setVisibility(View.GONE);
				}

				tv = (TextView) v.findViewById(R.id.content_text_view);
				// Html.fromHtml turns the markup into styled spans, and LinkMovementMethod makes
				// the link spans respond to taps.
				Spanned content = Html.fromHtml(itemDetail.getString("content"));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(content);
				tv.setFocusable(true);
				tv.setClickable(true);

				LinearLayout ll = (LinearLayout) v.findViewById(R.id.video_layout_view);
				ImageView vbt = (ImageView)v.findViewById(R.id.video_button);
				// The bar is shown only when video is present and non-empty; otherwise it keeps
				// the visibility set in the layout.
				if(itemDetail.has("video")&&itemDetail.getString("video").length()>0)
				{
					// Copied into a final local so the click listener can capture it.
					final String videoUrl=itemDetail.getString("video");
					ll.setVisibility(View.VISIBLE);
					ll.setBackgroundResource(R.drawable.title_background);
					vbt.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							try {
								JSONStringer js = new JSONStringer();
								// If building the JSON fails, the activity still starts, just
								// without the json_object extra.
								js.object().key("function").value(1409L).key("video")
								.value(videoUrl).endObject();
								i.putExtra("json_object", js.toString());
							} catch (Exception e) {
							}
							i.setClass(act, ColumnActivity.class);
							act.startActivity(i);
							act.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}});
				}
			} catch (Exception e) {
			}
			v.setClickable(true);
			break;
		default:
			// Fallback for positions beyond getViewCount, so a non-null view is always returned.
			v = new LinearLayout(getContext(), null);
		}
		return v;
	}

}
