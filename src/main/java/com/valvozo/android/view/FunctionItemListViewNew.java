/*
 * Shows function items read from DT_ValvozoDataUtil, either one per row or listMode items per grid
 * row, with an optional auto-playing image banner as the list header. setFunctionList picks the
 * data set. showResult then reloads the banner, creates the adapter on its first call and notifies
 * it on later calls. The adapter asks the data util for the count and each item on every call
 * instead of keeping them. Each row carries a ViewHolders tag whose ViewHolder slots hold the item
 * id and index for the delegate. Delete taps and load-more requests go to the hosting
 * ValvozoCompanyBase activity as commands.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valvozo.android.columnview.IColumnView;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.utils.ImageLoader;
import com.valvozo.util.ValvozoCompanyBase;
import com.valvozo.widget.view.AutoPlayViewpager;
import com.valvozo.widget.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能列表页面（通用）
 * 
 */
public class FunctionItemListViewNew extends LoadMoreListView {
	/**
	 * functionName and categoryId select which data set DT_ValvozoDataUtil reads for the count, the
	 * items and the header.
	 */
	String functionName;
	long categoryId;
	/**
	 * When true, single-column rows show a delete button. Change it through setEditing so the
	 * visible rows are rebuilt.
	 */
	boolean editing = false;

	public void setSkin(JSONObject skin) {
	    this.skin = skin;
    }

    FunctionItemListAdapter itemAdapter = null;
	Activity act;
	View headerView = null;

	JSONObject skin;
	ImageLoader imageLoader;
	public ImageLoader getImageLoader() {
		return imageLoader;
	}


	/**
	 * Calls showResult to redraw the list. getView then drops recycled rows whose delete button
	 * state no longer matches.
	 */
	public void setEditing(boolean isEditing) {
		this.editing = isEditing;
		showResult();
	}
	public boolean getEditing() {
		return editing;
	}

	public interface FunctionItemListViewDelegate {
		public void bindItemView(JSONObject json, ViewHolder holder);

		public void onItemSelected(ViewHolder vh);
	}

	/**
	 * The selection is posted so it runs after pending layout, when the adapter count matches the
	 * latest data. Without an adapter nothing happens.
	 */
	public void scrollToBottom() {
		if (itemAdapter == null)
			return;
		this.clearFocus();
		this.post(new Runnable() {

			@Override
			public void run() {
				// The count is in rows, so in grid mode this selects the last row, not the last
				// item.
				int cnt = itemAdapter.getCount();
				FunctionItemListViewNew.this.setSelection(cnt - 1);
			}

		});

	}

	FunctionItemListViewDelegate delegate;

	public void setDelegate(FunctionItemListViewDelegate delegate) {
		this.delegate = delegate;
	}
	/**
	 * Reached from the list's item click listener for single-column rows and from each grid cell's
	 * own click listener.
	 */
	void onItemSelected(ViewHolder vh) {
		if (delegate != null) {
			delegate.onItemSelected(vh);
		}
	}

	/**
	 * Has one slot per cell in a row: listMode slots in grid mode, otherwise one. listMode is read
	 * at construction, so arrays built earlier keep their old size.
	 */
	class ViewHolders {
		ViewHolder[] holders;

		ViewHolders() {
			if (listMode >= 2)
				holders = new ViewHolder[listMode];
			else
				holders = new ViewHolder[1];
		}
	}

	/**
	 * Per-cell state passed to the delegate. itemId comes from the item JSON's "id", itemIndex is
	 * the flat item index, and layout is the cell container whose visibility bindView switches.
	 */
	public class ViewHolder {
		public Object getItemData() {
			return itemData;
		}

		public void setItemData(Object itemData) {
			this.itemData = itemData;
		}

		public long itemId;
		public int itemIndex;
		public Object itemData;
		public ArrayList<Object> objects = new ArrayList<Object>();
		public ViewGroup layout;

		public ArrayList<Object> getObjects() {
			return objects;
		}

		public ViewGroup getLayout() {
			return layout;
		}

		public void setItemId(long itemId) {
			this.itemId = itemId;
		}

		public long getItemId() {
			return itemId;
		}

		public void setItemIndex(int itemIndex) {
			this.itemIndex = itemIndex;
		}

		public int getItemIndex() {
			return itemIndex;
		}
	}

	/**
	 * Each position is a row. Data is fetched again from DT_ValvozoDataUtil on every call, so the
	 * adapter keeps no copy.
	 */
	class FunctionItemListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
			int totalCount = dataUtil.getFunctionItemCount(functionName,
					categoryId);
			// In grid mode the item count is rounded up to whole rows. For example, 7 items with
			// listMode 3 gives 7/3 = 2, plus 1 for the remainder, so 3 rows.
			if (listMode >= 2) {
				if (totalCount % listMode > 0)
					totalCount = totalCount / listMode + 1;
				else
					totalCount = totalCount / listMode;
			}
			return totalCount;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. Row data is reached through the ViewHolders tag rather
			// than getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a one-item row. Its single ViewHolder wraps the product item layout, and the
		 * ViewHolders tag lets getView and the list click listener find it.
		 */
		View createSingleItemView(ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout itemView = (LinearLayout) vi.inflate(
					R.layout.functionlist_listitem, parent, false);
			final ImageButton ib = (ImageButton) itemView
					.findViewById(R.id.delete_button);
			final LinearLayout lv = (LinearLayout) itemView
					.findViewById(R.id.layout_product_item);
			
			final ViewHolder hh = new ViewHolder();
			hh.layout = lv;
			ViewHolders vh = new ViewHolders();
			vh.holders[0] = hh;
			itemView.setTag(vh);
			// The delete button state is fixed when the row is built, so getView must rebuild
			// recycled rows whose state no longer matches.
			if (editing) {
				ib.setVisibility(View.VISIBLE);
				ib.setOnClickListener(new OnClickListener() { // 编辑模式时，出现删除按钮

							@Override
							public void onClick(View v) {
								IColumnView ic = ((ValvozoCompanyBase) act).getCurrentColumnView();
								// itemId is read at click time, so it belongs to whichever item
								// was last bound into this recycled row.
								Long itemId = hh.itemId;
								((ValvozoCompanyBase) act).doCommand(570, ic, itemId);
							}

						});
			} else
				ib.setVisibility(View.GONE);
			return itemView;
		}
		/**
		 * Builds a grid row of listMode cells, each with its own ViewHolder tag and click
		 * listener. The list's item click listener only handles rows with a single holder.
		 */
		View createGridItemView(ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout itemView = (LinearLayout) vi.inflate(
					R.layout.functionlist_griditem, parent, false);
			final ViewHolders vh = new ViewHolders();
			for (int i = 0; i < listMode; i++) {
				LinearLayout item1 = (LinearLayout) vi.inflate(
						R.layout.functionlist_gridframe, null, false);
				final ViewHolder holder = new ViewHolder();
				holder.layout = item1;
				item1.setTag(holder);
				item1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Object o = v.getTag();
						if (o != null && o instanceof ViewHolder) {
							ViewHolder vh = (ViewHolder) o;
							onItemSelected(vh);
						}

					}

				});

				vh.holders[i] = holder;
				// Width FILL_PARENT with weight 1 splits the row width equally among the cells,
				// and each cell gets 20-pixel side margins.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						1.0f);
				lp.leftMargin = 20;
				lp.rightMargin = 20;
				item1.setLayoutParams(lp);
				itemView.addView(item1);
			}
			itemView.setTag(vh);
			return itemView;
		}

		/**
		 * Indexes past the end return null, and those cells become INVISIBLE rather than GONE. A
		 * partial last row therefore keeps its other cells at grid width.
		 */
		void bindView(int itemIndex, ViewHolder holder) {
			DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);

			JSONObject js = dataUtil.getFunctionItemAtIndex(functionName,
					categoryId, itemIndex);
			holder.itemIndex = itemIndex;
			if (js == null) {
				holder.layout.setVisibility(View.INVISIBLE);
			} else {
				holder.layout.setVisibility(View.VISIBLE);
				bindFunctionItem(js, holder);
			}
		}

		void bindFunctionItem(JSONObject json, ViewHolder holder) {

			// If "id" is missing or not numeric, the ignored exception leaves the holder's
			// previous itemId in place.
			try {
				holder.itemId = json.getLong("id");
			} catch (Exception e) {
			}
			if (delegate != null)
				delegate.bindItemView(json, holder);

		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cc;
			// Only single-column rows have a delete button, so grid rows are reused as they are.
			if (convertView != null && listMode < 2) {
				// A recycled row whose delete button does not match the editing state is rebuilt.
				View ib = convertView.findViewById(R.id.delete_button);
				if (ib != null && (ib.getVisibility() == View.VISIBLE) != editing)
					convertView = null;
			}
			if (convertView == null) {

				if (listMode < 2) {
					convertView = createSingleItemView(parent);
				} else {
					convertView = createGridItemView(parent);
				}

			}
			// cc is the number of items per row: 1 in single mode, listMode in grid mode.
			cc = listMode < 2 ? 1 : listMode;
			ViewHolders vh = (ViewHolders) convertView.getTag();
			for (int i = 0; i < cc; i++) {

				ViewHolder holder = vh.holders[i];

				// Each row covers cc consecutive items. For example, row 2 with listMode 3 binds
				// items 6, 7 and 8.
				bindView(position * cc + i, holder);
			}

			return convertView;
		}

	}

	/**
	 * Only the attribute constructor sets act, the image loader and the listeners, and showResult
	 * and the adapter use act.
	 */
	public FunctionItemListViewNew(Context context) {
		super(context);

	}

	public FunctionItemListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity. The load-more and delete handlers also cast it to
		// ValvozoCompanyBase.
		act = (Activity) context;
		imageLoader = new ImageLoader((Activity)this.getContext());
		// On load-more, sends command 530 with the current column view to the activity.
		this.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				IColumnView ic = ((ValvozoCompanyBase) act).getCurrentColumnView();
				((ValvozoCompanyBase) act).doCommand(530, ic, null);
			}
		});
		// Handles only rows with one holder. Grid cells are handled by the listeners set in
		// createGridItemView.
		this.setOnItemClickListener(new AdapterView.OnItemClickListener()   {  
	        @Override  
	        public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {  
	        	Object o = view.getTag();
	        	if (o != null && o instanceof ViewHolders) {
	        		ViewHolders vhs = (ViewHolders) o;
	        		if (vhs.holders != null && vhs.holders.length == 1) {
	        			onItemSelected(vhs.holders[0]);
	        		}
	        	}
	        } 
	    }); 
	}

	/**
	 * Only stores the keys. Call showResult afterwards to reload the header and rows.
	 */
	public void setFunctionList(String func, long catId) {
		functionName = func;
		categoryId = catId;
	}

	public int getRowCount() {
		return itemAdapter == null ? 0 : itemAdapter.getCount();
	}

	/**
	 * The banner is hidden first and reappears only when the data has a non-empty "flashheader"
	 * array. Any JSON failure, including missing information, skips the header but the list is
	 * still refreshed.
	 */
	public void showResult() {
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
		DT_ValvozoDataUtil dataUtil = new DT_ValvozoDataUtil(act);
		JSONObject functionItemListInfomation = dataUtil
				.getFunctionItemListInfomation(functionName, categoryId);
		try {
			JSONArray ja = functionItemListInfomation
					.getJSONArray("flashheader");
			ArrayList<String[]> itemArray = new ArrayList<String[]>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);

				// Each header entry becomes an {image, title} pair in that order for
				// initFlashHeader.
				String[] pair = { jo.getString("image"), jo.getString("title") };
				itemArray.add(pair);
			}
			if (itemArray.size() > 0)
				initFlashHeader(itemArray);
		} catch (Exception e) {
		}

		// The adapter is set only once. Later calls just notify it, because it rereads its data on
		// demand.
		if (itemAdapter == null) {
			itemAdapter = new FunctionItemListAdapter();
			setAdapter(itemAdapter);
		} else
			itemAdapter.notifyDataSetChanged();

		/* 刷新 */
		invalidateViews();
	}

	int listMode = 2; // 0 ~ 1: 单列 >= 2: 网格模式，每行显示 listMode 个

	/**
	 * Grid mode also removes row dividers. Rows built before a mode change keep holder arrays
	 * sized for the old mode.
	 */
	public void setListMode(int mode) {
		listMode = mode;
		if (mode >= 2)
			this.setDivider(null);
	}

	/**
	 * Creates the banner once and reuses it. Its height is half the display width, for example 360
	 * pixels on a 720-pixel-wide screen, and it starts auto-playing when added as the list header.
	 * Later calls only show it again and replace its images.
	 */
	public void initFlashHeader(List<String[]> itemArray) {
		AutoPlayViewpager vp;
		if (headerView != null) {
			headerView.setVisibility(View.VISIBLE);
			vp = (AutoPlayViewpager) headerView;
		} else {
			WindowManager wm = act.getWindowManager();
			int hh = wm.getDefaultDisplay().getWidth() / 2;
			vp = new AutoPlayViewpager(act, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.WRAP_CONTENT, hh);
			vp.setLayoutParams(lp);
			this.addHeaderView(vp);
			vp.startPlayBanner();
			headerView = vp;
		}
		vp.setImageList(itemArray);
	}

}
