/*
 * A pull-to-refresh list that shows a function's items either one per row or several per row as a
 * grid. It reads the item count and each item on demand from DT_ValvozoDataUtil, keyed by function
 * name and category id. setFunctionList and setListMode set that key and the layout. showResult
 * then adds or refreshes the optional banner header and creates or refreshes the adapter. Each row
 * view carries a ViewHolders tag; the adapter stores each slot's item index and id and hands the
 * JSON to the delegate, which also receives taps. Editing shows a delete button in single-column
 * rows.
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
import com.valvozo.widget.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionItemListView extends PullToRefreshListView{

	/**
	 * Implemented by the screen that uses this list. bindItemView runs after itemId is set, and
	 * onItemSelected receives taps from both whole rows and grid cells.
	 */
	public interface FunctionItemListViewDelegate {
		//绑定ViewHolder和item数据
		void bindItemView(JSONObject j, ViewHolder holder);
		//item按下
		void onItemSelected(ViewHolder holder);
	}
	JSONObject skin;
	Activity act;
	ImageLoader imageLoader;// 异步图片加载
	
	boolean editing=false;
	int listMode = 2;			// 列表模式，小于2是列表式样，每行一个item；
								// 2以上是grid式样，每行显示listMode个item
	String functionName;
	long categoryId;
	
	FunctionItemListViewDelegate delegate;

	
	public FunctionItemListView(Context context) {
		super(context);
	}
	public FunctionItemListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		// The Activity must be a ValvozoCompanyBase, because load-more and delete send commands
		// through it.
		act=(Activity) context;
		imageLoader=new ImageLoader((Activity)getContext());
		setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				IColumnView ic=((ValvozoCompanyBase)act).getCurrentColumnView();
				((ValvozoCompanyBase)act).doCommand(530, ic, null);
			}
		});
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o=view.getTag();
				// Whole-row clicks count only when the tag holds exactly one holder, which is
				// single mode. Grid cells report their own clicks instead.
				if (o==null || !(o instanceof ViewHolders)) return;
				ViewHolders vhs=(ViewHolders)o;
				if (vhs.holders==null) return;
				if (vhs.holders.length!=1) return;
				FunctionItemListView.this.onItemSelected(vhs.holders[0]);
			}
		});
	}
	void onItemSelected(ViewHolder vh) {
		if (delegate!=null)	delegate.onItemSelected(vh);
	}
	
	public ImageLoader getImageLoader()	{
		return imageLoader;
	}
	public void setEditing(boolean e)	{
		editing=e;
		// Refreshing through showResult makes getView update the delete button of each visible
		// row.
		showResult();
	}
	public boolean getEditing()	{
		return editing;
	}
	public void setSkin(JSONObject skin) {
		this.skin = skin;
	}
	public void setFunctionList(String func,long catId) {
		functionName=func;
		categoryId=catId;
	}
	public int getRowCount()	{
		// Counts rows, not items: in grid mode with 3 columns, 7 items give 3 rows.
		return itemAdapter==null?0:itemAdapter.getCount();
	}
	
	public void showResult()
	{
		// The banner is hidden first and reappears only when the stored information has at least
		// one flashheader entry.
		if (headerView!=null) headerView.setVisibility(View.GONE);
		DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
		JSONObject functionItemListInfomation = d.getFunctionItemListInfomation(functionName, categoryId);
		try {
			// Each entry needs both "image" and "title". A missing key or missing information
			// object skips the banner step silently, and the adapter below is still refreshed.
			JSONArray ja = functionItemListInfomation.getJSONArray("flashheader");
			ArrayList<String[]> itemArray=new ArrayList<String[]>();
			for (int i=0;i<ja.length();i++)	{
				JSONObject jo = ja.getJSONObject(i);
				String[] ss={jo.getString("image"),jo.getString("title")};
				itemArray.add(ss);
			}
			if (itemArray.size()>0)
				initFlashHeader(itemArray);
			
		} catch (Exception e1) {
		}

		
		// Created and attached on the first call; later calls only notify it, so the list re-reads
		// the count and items.
		if (itemAdapter == null) {
			itemAdapter = new FunctionItemListAdapter();
			setAdapter(itemAdapter);
		} else {
			itemAdapter.notifyDataSetChanged();
		}
	}
	public void scrollToBottom() {
		if (itemAdapter!=null)	{
			clearFocus();
			// Deferred with post so the selection runs after pending layout work, with selection
			// re-enabled just before it moves to the end.
			post(new Runnable() {
				@Override
				public void run() {
					int cnt = itemAdapter.getCount();
					setDisableSelection(false);					
					setSelection(cnt);
				}
			});
		}
	}
	public void setListMode(int i) {
		listMode=i;
		// Grid mode removes the divider between rows.
		if (i>=2) setDivider(null);
	}
	public void setDelegate(FunctionItemListViewDelegate d) {
		delegate=d;
	}
	
	class ViewHolders
	{
		ViewHolder[] holders;
		ViewHolders()
		{
			// The array length follows listMode at construction time: listMode 3 gives three
			// slots, and any value below 2 gives one.
			if (listMode>=2) holders=new ViewHolder[listMode];
			else holders=new ViewHolder[1];
		}
	}
	/**
	 * Per-slot state: itemIndex is the flat item index, itemId comes from the item's "id", and
	 * itemData and objects are not set in this class.
	 */
	public class ViewHolder {
		public int itemIndex;
		public long itemId;
		public ViewGroup layout;
		public Object itemData;
		public ArrayList<Object> objects=new ArrayList<Object>();
	}
	View headerView=null;
	class FunctionItemListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
			int totalCount = d.getFunctionItemCount(functionName,categoryId);
			// Rounds up so a partial last row still appears: 7 items in 3 columns give 7/3+1 = 3
			// rows, and 6 items give 2 rows.
			if (listMode>=2)	{
				if (totalCount%listMode>0)
					return totalCount/listMode+1;
				else
					return totalCount/listMode;
			}else{
				return totalCount;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		View createSingleItemView(ViewGroup parent)	{
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(infService);
			// Inflated against the parent but not attached to it, so the list can add it with its
			// own layout params.
			LinearLayout itemView = (LinearLayout) vi.inflate(R.layout.functionlist_listitem, parent, false);
			ImageButton ib=(ImageButton)itemView.findViewById(R.id.delete_button);
			
			LinearLayout lv=(LinearLayout)itemView.findViewById(R.id.layout_product_item);
			
			final ViewHolder hh=new ViewHolder();
			hh.layout=lv;
			
			ViewHolders vh=new ViewHolders();
			vh.holders[0]=hh;
			
			itemView.setTag(vh);

			ib.setVisibility(editing?View.VISIBLE:View.GONE);
			ib.setOnClickListener(new OnClickListener()	{
				@Override
				public void onClick(View v) {
					IColumnView ic=((ValvozoCompanyBase)act).getCurrentColumnView();
					// itemId is read at click time, so the command carries the id last bound into
					// this recycled row, boxed as a Long.
					Long itemId=hh.itemId;
					((ValvozoCompanyBase)act).doCommand(570, ic,itemId);
				}
			});
			return itemView;
		}
		
		View createGridItemView(ViewGroup parent)	{
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(infService);
			LinearLayout itemView = (LinearLayout) vi.inflate(R.layout.functionlist_griditem, parent, false);
			
			ViewHolders vh=new ViewHolders();

			for (int i=0;i<listMode;i++)	{
				LinearLayout item = (LinearLayout) vi.inflate(R.layout.functionlist_gridframe, null, false);

				ViewHolder holder=new ViewHolder();
				holder.layout=item;
				// The cell's own tag is its holder, so a cell tap reports the item currently bound
				// to that slot.
				item.setTag(holder);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object o=v.getTag();
						if (o==null || !(o instanceof ViewHolder)) return;
						ViewHolder vh=(ViewHolder)o;
						FunctionItemListView.this.onItemSelected(vh);
					}
				});
				vh.holders[i]=holder;
				// Weight 1 with 20-pixel side margins lets all cells share the row width equally.
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,1);
				lp.leftMargin=20;
				lp.rightMargin=20;
				item.setLayoutParams(lp);
				itemView.addView(item);
			}
			itemView.setTag(vh);

			return itemView;
		}
		
		void bindFunctionItem(JSONObject j,ViewHolder holder)	{
			try {
				// A missing id leaves the recycled holder's previous itemId, and the delegate is
				// still called.
				holder.itemId=j.getLong("id");
			} catch (Exception e) {
			}
			if (FunctionItemListView.this.delegate!=null) 
				FunctionItemListView.this.delegate.bindItemView(j, holder);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (listMode<2)
					convertView=createSingleItemView(parent);
				else
					convertView=createGridItemView(parent);
			}
			if (listMode<2)
				convertView.findViewById(R.id.delete_button).setVisibility(editing?View.VISIBLE:View.GONE);
			int cc=listMode;
			if (cc<2) cc=1;
			// The flat index is position*cc+i: with 3 columns, row 2 binds items 6, 7 and 8.
			ViewHolders vh = (ViewHolders)convertView.getTag();
			for (int i=0;i<cc;i++)	{
				ViewHolder h=vh.holders[i];
				bindView(position*cc+i,h);
			}
			return convertView;
		}

		void bindView(int itemIndex,ViewHolder h)
		{
			
			DT_ValvozoDataUtil d=new DT_ValvozoDataUtil(act);
			JSONObject js=d.getFunctionItemAtIndex(functionName, categoryId, itemIndex);
			h.itemIndex=itemIndex;
			// Slots past the last item become INVISIBLE rather than GONE, so a short last grid row
			// keeps its cell widths.
			if (js==null)	{
				h.layout.setVisibility(View.INVISIBLE);
				return;
			}else{
				h.layout.setVisibility(View.VISIBLE);
			}
			bindFunctionItem(js, h);
		}
	}
	FunctionItemListAdapter itemAdapter=null;
	public void initFlashHeader(List<String[]> itemArray) {
		AutoPlayViewpager vp=null;
		// The banner is created once and added as a list header; later calls reuse it and only
		// swap the image list.
		if (headerView!=null)
		{
			headerView.setVisibility(View.VISIBLE);
			vp=(AutoPlayViewpager)headerView;
		}else{
			WindowManager wm=act.getWindowManager();
			// The banner height is half the screen width, for example 360 pixels on a
			// 720-pixel-wide display.
			int hh=wm.getDefaultDisplay().getWidth()/2;
			vp=new AutoPlayViewpager(act,null);
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,hh);
			vp.setLayoutParams(lp);
			addHeaderView(vp);
			vp.startPlayBanner();
			headerView=vp;
		}
		if (vp!=null)
			vp.setImageList(itemArray);
	}
}
