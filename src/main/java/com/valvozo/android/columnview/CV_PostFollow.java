/*
 * Shows a post followed by its replies as an auto-loading list: the first row renders the post
 * with title, summary and reply count, and every later row renders a reply numbered by its
 * position. Binding the first row records the post title and id in fields, and the title bar's
 * right button uses the title to build a comment request handed to the hosting activity's login
 * check. Each row shows the author avatar when a face URL is present, the nickname or else the
 * username, a time, and an optional image table.
 */
package com.valvozo.android.columnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.view.FunctionItemListViewNew;
import com.valvozo.android.view.ZSImageTableView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

public class CV_PostFollow extends CV_FunctionItemListNew implements FunctionItemListViewNew.FunctionItemListViewDelegate {
	/**
	 * Both are set only when row 0 is bound; until then posttitle is null.
	 */
	private long postId;
	private String posttitle;

	/**
	 * Only calls the base constructor, so the function, list setup and comment button are left
	 * unset.
	 */
	public CV_PostFollow(Context context) {
		super(context);
		
	}
	
	public CV_PostFollow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		functionName = "postfollow";
		filter.setVisibility(GONE);
		listView.setListMode(0);
		listView.setFunctionList(functionName, categoryId);
		listView.setDelegate(this);
		listView.enableAutoLoadMore();
		tb.title().setText("日报详情");
		tb.right().setVisibility(View.VISIBLE);
		tb.right().setText("评论");
		tb.right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				JSONStringer js;
				// The request is a JSON object with function 1302, request code 1000 and isComment
				// set to 1; posttitle comes from the latest bind of row 0, and if building throws,
				// no login check runs.
				try {
					js = new JSONStringer();
					js.object().key("function")
							.value(1302L).key("category")
							.value(categoryId).key("activity_request_code")
							.value(1000L).key("postid")
							.value(categoryId).key("posttitle")
							.value(posttitle).key("isComment").value(1L).endObject();
					((ValvozoBaseActivity)act).checkLogin(js.toString());
				} catch (Exception e) {				}
			}
		});
	}
	
	@Override
	public int getFilterButtonCount() {
		return 0;
	}

	@Override
	public List<JSONObject> getFilterButtonItem(int idx) {
		return null;
	}

	@Override
	public String getFilterButtonTitle(int i) {
		return null;
	}

	@Override
	public void onItemSelected(FunctionItemListViewNew.ViewHolder vh) {
	}

	@Override
	public void bindItemView(JSONObject js, FunctionItemListViewNew.ViewHolder vh) {

		// A fresh holder inflates the row once and caches eleven child views in this order; every
		// index used below depends on it.
		if(vh.objects.isEmpty()){
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) vi.inflate(
					R.layout.listitem_postfollow_item, null, false);
			vh.objects.add((ImageView)item.findViewById(R.id.itemImage));
			vh.objects.add((TextView)item.findViewById(R.id.itemUserName));
			vh.objects.add((TextView)item.findViewById(R.id.itemCount));
			vh.objects.add((TextView)item.findViewById(R.id.itemTime));
			vh.objects.add((TextView)item.findViewById(R.id.itemTitle));
			vh.objects.add((TextView)item.findViewById(R.id.itemText));
			vh.objects.add(item.findViewById(R.id.itemPostTextBox));
			vh.objects.add(item.findViewById(R.id.itemLine));
			vh.objects.add(item.findViewById(R.id.itemPostText));
			vh.objects.add((TextView)item.findViewById(R.id.itemNum));
			vh.objects.add((ZSImageTableView)item.findViewById(R.id.itemImageArray));
			
			vh.layout.addView(item);
		}
		
		try {
			Date dt = new Date(js.getLong("createtime"));
			SimpleDateFormat ff = new SimpleDateFormat("yy年MM月dd HH:mm");

			// An empty userface hides the avatar instead of leaving a blank slot; a missing key
			// throws and skips the rest of the binding.
			if (js.getString("userface").length() > 0) {
				((ImageView) vh.objects.get(0))
						.setVisibility(View.VISIBLE);
				listView.getImageLoader().loadImage(
						act, (ImageView) vh.objects
								.get(0),
						js.getString("userface"));
			} else {
				((ImageView) vh.objects.get(0))
						.setVisibility(View.GONE);
			}
			// Nickname is used only when present and non-empty; otherwise username is required.
			if(js.has("nickname") && !js.getString("nickname").equals(""))
				((TextView)vh.objects.get(1)).setText(js.getString("nickname"));
			else
				((TextView)vh.objects.get(1)).setText(js.getString("username"));
		    ((TextView)vh.objects.get(3)).setText(ff.format(dt));
			// the first item is the post itself, the rest are replies
			if(vh.itemIndex==0){
				((TextView)vh.objects.get(4)).setText(js.getString("title"));
				((TextView)vh.objects.get(8)).setText(js.getString("shortcontent"));
				((TextView)vh.objects.get(2)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get(2)).setText("回复："+js.getString("count")+" 时间:");
				((TextView)vh.objects.get(4)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get(5)).setVisibility(View.GONE);
				((View)vh.objects.get(6)).setVisibility(View.VISIBLE);
				((View)vh.objects.get(7)).setVisibility(View.VISIBLE);
				((View)vh.objects.get(8)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get(9)).setVisibility(View.GONE);
				// Captured for the comment button; binding row 0 again refreshes both.
				posttitle=js.getString("title");
				postId=js.getLong("id");
			}else{
				((TextView)vh.objects.get(5)).setText(js.getString("shortcontent"));
				((TextView)vh.objects.get(2)).setVisibility(View.GONE);
				((TextView)vh.objects.get(4)).setVisibility(View.GONE);
				((TextView)vh.objects.get(5)).setVisibility(View.VISIBLE);
				((View)vh.objects.get(6)).setVisibility(View.GONE);
				((View)vh.objects.get(7)).setVisibility(View.GONE);
				((View)vh.objects.get(8)).setVisibility(View.GONE);
				((TextView)vh.objects.get(9)).setVisibility(View.VISIBLE);
				((TextView)vh.objects.get(9)).setText("#"+vh.itemIndex);
			}
			// Hidden on every bind so a reused holder drops an earlier row's images; only items
			// with imagelist get browse mode, their id as tag and the new images.
			ZSImageTableView imgTable=(ZSImageTableView)vh.objects.get(10);
			imgTable.setVisibility(View.GONE);
			if(js.has("imagelist")){
				imgTable.enableBrowse();
				imgTable.setTag(js.getLong("id"));
				imgTable.setImageFromJSONArray(js.getJSONArray("imagelist"));
			}
		} catch (Exception e) {}


	}
}
