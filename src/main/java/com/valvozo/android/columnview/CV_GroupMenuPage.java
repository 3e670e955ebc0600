/*
 * Builds a scrolling page of menu sections from the "grouppage" object in the column parameters.
 * setParams reads the column id and its skin, then hands the same JSON to the inner adapter, whose
 * loadJSON turns each entry of "menupages" into one or more list rows. A row is a ready-made view
 * (banner pager or grid), a list of up to two picture items, or a JSON object for a header or item
 * row; getView picks the binding by that type and reuses one inflated item layout for all of them.
 * Item clicks are passed to the activity's itemAction with the item's JSON. setParams must run
 * before the list shows rows, since the adapter is created there.
 */
package com.valvozo.android.columnview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.android.asynctask.ValvozoCompanyTask;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.command.ICommandReactor;
import com.valvozo.android.data.DT_ValvozoDataUtil;
import com.valvozo.android.lib.R;
import com.valvozo.android.utils.ImageLoader;
import com.valvozo.android.view.ProductListItemView;
import com.valvozo.android.view.RedPointView;
import com.valvozo.android.view.TitleBar;
import com.valvozo.util.ColumnViewAttributeSet;
import com.valvozo.util.ValvozoAppUtil;
import com.valvozo.widget.image.SmartImageView;
import com.valvozo.widget.view.AutoPlayViewpager;
import com.valvozo.widget.view.GridMenuView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CV_GroupMenuPage extends RelativeLayout implements IColumnView {
	Activity act;
	/**
	 * Column id taken from the params' "id"; stays 0 when that key is missing.
	 */
	long clientColumnId = 0;

	TitleBar tb;
	ListView listView;
	GroupMenuPageAdapter itemAdapter = null;
	ImageLoader imageLoader;
	/**
	 * Skin of this column; when it is null or has no matching drawable, item rows fall back to
	 * list_button.
	 */
	JSONObject skin;

	/**
	 * Inflates no layout, so tb and listView stay null with this constructor.
	 */
	public CV_GroupMenuPage(Context context) {
		super(context);
	}

	public CV_GroupMenuPage(Context context, AttributeSet attrs) {
		// A ColumnViewAttributeSet is not handed to RelativeLayout, which then gets null
		// attributes.
		super(context, attrs instanceof ColumnViewAttributeSet ? null : attrs);

		// The context must be an Activity, and later casts also need it to be a
		// ValvozoBaseActivity.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.group_menu_page, this);

		listView = (ListView) findViewById(R.id.group_list_view);

		tb = (TitleBar) findViewById(R.id.titleBar);
		tb.setLeftAsBackButton();
		tb.right().setVisibility(View.GONE);

	}

	@Override
	public int onActivite() {
		return 0;
	}

	@Override
	public TitleBar getTitleBar() {
		return tb;
	}

	@Override
	public void setParams(JSONObject js) {
		// A failure here leaves the id at 0 and the skin null but does not stop the list from
		// being built below.
		try {
			clientColumnId = js.getLong("id");
			JSONObject valvozoApp = ((ValvozoBaseActivity) act).getValvozoApp();
			skin = ValvozoAppUtil.getColumnSkin(valvozoApp, clientColumnId);
		} catch (Exception e) {
		}

		imageLoader = new ImageLoader(act);

		try {
			// The adapter survives later calls, so it is created only on the first one.
			if (itemAdapter == null) {
				itemAdapter = new GroupMenuPageAdapter();
			}
			itemAdapter.loadJSON(js);
			listView.setAdapter(itemAdapter);

			JSONObject jp = js.getJSONObject("grouppage");
			if (jp.has("background")) {
				// For a grouppage with id 7 this looks up the drawable "grouppage_7_background" in
				// the app package; getIdentifier gives 0 when none exists, and the background is
				// left unchanged.
				String resName = "grouppage_" + jp.getInt("id") + "_background";
				String packageName = act.getApplicationContext().getPackageName();
				int resId = getResources().getIdentifier(packageName + ":drawable/" + resName, null, null);
				if (resId > 0) {
					listView.setBackgroundResource(resId);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int preCommand(int cmdId, Object param1, Object param2) {
		// Commands 110 and 610 only rebind the visible rows, which refreshes badge counts and
		// product rows; every command returns 0.
		if (cmdId == 110) {
			if (itemAdapter != null) {
				itemAdapter.notifyDataSetChanged();
			}
		} else if (cmdId == 610) {
			if (itemAdapter != null) {
				itemAdapter.notifyDataSetChanged();
			}
		}
		return 0;
	}

	@Override
	public int onCommandFinished(ICommandReactor ic, ValvozoCompanyTask t) {
		return 0;
	}

	/**
	 * Each entry of rows is a View, an ArrayList of JSONObject, or a JSONObject, and isEnabled and
	 * getView branch on exactly these types.
	 */
	class GroupMenuPageAdapter extends BaseAdapter {
		ArrayList<Object> rows = new ArrayList<Object>();

		public void loadJSON(JSONObject js) {
			// One try covers the whole loop, so a missing key in any section stops loading there;
			// rows added before it are kept.
			try {
				JSONObject jp = js.getJSONObject("grouppage");
				JSONArray ja = jp.getJSONArray("menupages");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject ji = ja.getJSONObject(i);
					String menuStyle = ji.getString("pagestyle");
					long menuId = ji.getLong("menuid");

					final JSONArray items = ji.getJSONArray("items");
					final JSONArray itemJ = items;
					// Each banner page gets a click handler that sends the item at its own index
					// to itemAction.
					if (menuStyle.equals("BANNER_1")) {
						AutoPlayViewpager ap = new AutoPlayViewpager(act, null);
						ap.setAdapterListener(new AutoPlayViewpager.BannerAdapterListener() {
							@Override
							public Object onInstantiateItem(ViewGroup container, final int position, final View iv) {
								iv.setClickable(true);
								final int itemIndex = position;
								iv.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											((ValvozoBaseActivity) act).itemAction(itemJ.getJSONObject(itemIndex));
										} catch (Exception e) {
										}
									}
								});
								((ViewPager) container).addView(iv, 0);
								return iv;
							}
						});
						ArrayList<String[]> imgList = new ArrayList<String[]>();
						for (int j = 0; j < items.length(); j++) {
							String[] ss = new String[2];
							ss[0] = items.getJSONObject(j).getString("image");
							ss[1] = items.getJSONObject(j).getString("title");

							imgList.add(ss);
						}
						ap.setImageList(imgList);

						// The banner is half as tall as the screen is wide, e.g. 540 px on a 1080
						// px wide display.
						int hh = act.getWindowManager().getDefaultDisplay().getWidth() / 2;
						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, hh);
						ap.setLayoutParams(lp);

						ap.startPlayBanner();

						rows.add(ap);
					} else if (menuStyle.equals("GRID_3") || menuStyle.equals("GRID_4")) {
						GridMenuView ap = new GridMenuView(act, null);
						if (menuStyle.equals("GRID_4")) {
							ap.setColumnCount(4);
						}

						for (int j = 0; j < items.length(); j++) {
							String packageName = act.getApplicationContext().getPackageName();
							// Icons are named by section and position, e.g. menuid 12, item 0
							// gives "menupage_12_0"; a missing drawable yields 0.
							int resID = getResources()
									.getIdentifier(packageName + ":drawable/menupage_" + menuId + "_" + (j), null, null);

							// put changes the item JSON in place, so the menuid travels with the
							// item to the grid.
							ap.addItem(resID, items.getJSONObject(j).put("menuid", ji.getLong("menuid")));
						}

						AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						ap.setLayoutParams(lp);

						rows.add(ap);
					} else if (menuStyle.equals("LIST_1")) {
						// A header row is added only when "showtitle" is above 0; getView styles
						// its "menuname" type differently from items.
						if (ji.getInt("showtitle") > 0) {
							JSONObject itemObj = new JSONObject();
							itemObj.put("type", "menuname");
							itemObj.put("title", ji.getString("name"));
							itemObj.put("menuid", ji.getLong("menuid"));
							itemObj.put("image_resourceid", R.drawable.doublearrow);
							rows.add(itemObj);
						}

						if ("PICTURE".equals(ji.getString("liststyle"))) {
							// picture items are grouped two per row
							ArrayList<JSONObject> jl = new ArrayList<JSONObject>();
							for (int j = 0; j < items.length(); j++) {
								String packageName = act.getApplicationContext().getPackageName();
								int resID = getResources().getIdentifier(packageName + ":drawable/menupage_" + menuId + "_" + (j),
										null, null);

								String st = "";
								if (ji.has("liststyle")) {
									st = ji.getString("liststyle");
								}
								jl.add(items.getJSONObject(j).put("image_resourceid", resID).put("menuid", ji.getLong("menuid"))
										.put("type", "item").put("liststyle", st));
								// Items are paired, e.g. five items give the rows [0,1], [2,3] and
								// [4]; the last list may hold one item.
								if (jl.size() == 2) {
									rows.add(jl);
									jl = new ArrayList<JSONObject>();
								}
							}
							if (jl.size() > 0) {
								rows.add(jl);
							}
						} else if ("PRODUCT".equals(ji.getString("liststyle"))) {
							// Each product gets its own row; the "liststyle" value PRODUCT makes
							// getView bind it through ProductListItemView.
							for (int j = 0; j < items.length(); j++) {
								String packageName = act.getApplicationContext().getPackageName();
								int resID = getResources().getIdentifier(packageName + ":drawable/menupage_" + menuId + "_" + (j),
										null, null);

								String st = "";
								if (ji.has("liststyle")) {
									st = ji.getString("liststyle");
								}

								rows.add(items.getJSONObject(j).put("image_resourceid", resID).put("menuid", ji.getLong("menuid"))
										.put("type", "item").put("liststyle", st));
							}
						} else {
							// Any other list style gives one button row per item with its icon and
							// title. Page styles other than the four handled ones add no rows.
							for (int j = 0; j < items.length(); j++) {
								String packageName = act.getApplicationContext().getPackageName();
								int resID = getResources().getIdentifier(packageName + ":drawable/menupage_" + menuId + "_" + (j),
										null, null);

								String st = "";
								if (ji.has("liststyle")) {
									st = ji.getString("liststyle");
								}

								rows.add(items.getJSONObject(j).put("image_resourceid", resID).put("menuid", ji.getLong("menuid"))
										.put("type", "item").put("liststyle", st));
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public boolean isEnabled(int position) {
			// Banner and grid rows are not treated as clickable list items; JSON and picture rows
			// are.
			Object o = rows.get(position);
			if (o instanceof View) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The same listitem_menuitem layout serves every row type; a ProductListItemView is
			// made once per inflated layout and kept under product_view_tag.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listitem_menuitem, parent, false);

				ProductListItemView vv = new ProductListItemView(act, null);
				v.setTag(R.id.product_view_tag, vv);
			}
			Object o = rows.get(position);

			// ids 33 and 34 mark views embedded into the row by an earlier binding
			LinearLayout cv = (LinearLayout) v;
			View vv = v.findViewById(33);
			if (vv != null) {
				cv.removeView(vv);
			}
			vv = v.findViewById(34);
			if (vv != null) {
				cv.removeView(vv);
			}
			// Everything a previous binding may have shown is hidden first, so only the parts set
			// below become visible.
			cv.findViewById(R.id.item_layout).setVisibility(View.GONE);
			cv.findViewById(R.id.item_button).setVisibility(View.GONE);
			RedPointView oldBadge = (RedPointView) cv.findViewWithTag("badge");
			if (oldBadge != null) {
				oldBadge.hide();
			}

			if (o instanceof View) {
				vv = (View) o;
				// A section view can still be attached to another recycled row; it is detached
				// first because a view may have only one parent.
				LinearLayout ll = (LinearLayout) vv.getParent();
				if (ll != null) {
					ll.removeView(vv);
				}
				((LinearLayout) v).addView(vv);
				// Id 33 lets the next binding of this layout remove the view again.
				vv.setId(33);
			} else {
				if (o instanceof List) {
					LinearLayout ll = (LinearLayout) cv.findViewById(R.id.item_layout);
					ll.setVisibility(View.VISIBLE);

					// The two image slots, with ids 100 and 101, are created once per layout;
					// their clicks use the tag set during binding and do nothing while it is null.
					if (ll.getChildCount() == 0) {
						int hh = act.getWindowManager().getDefaultDisplay().getWidth() / 2;
						for (int i = 0; i < 2; i++) {
							SmartImageView im1 = new SmartImageView(act, null);
							im1.setMaxHeight(hh);
							im1.setMaxWidth(hh);
							im1.setAdjustViewBounds(true);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(hh, hh);
							lp.setMargins(2, 1, 1, 1);

							ll.addView(im1, lp);
							im1.setId(100 + i);

							im1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (arg0.getTag() != null) {
										((ValvozoBaseActivity) act).itemAction((JSONObject) arg0.getTag());
									}
								}
							});
						}
					}

					ArrayList<JSONObject> jl = (ArrayList<JSONObject>) o;
					for (int i = 0; i < 2; i++) {
						SmartImageView im1 = (SmartImageView) ll.findViewById(100 + i);
						// With a single item, the second slot is cleared to the default image and
						// the row is returned at once.
						if (i >= jl.size()) {
							im1.setTag(null);
							im1.setImageResource(R.drawable.default_image);
							return v;
						}

						JSONObject jo = jl.get(i);
						JSONObject jp = null;
						try {
							// An item holding a "product" object shows that product's image URL;
							// otherwise it shows its image_resourceid drawable.
							jp = jo.getJSONObject("product");
						} catch (Exception e) {
						}

						im1.setTag(jo);
						if (jp != null) {
							try {
								im1.setImageUrl(jp.getString("image"));
							} catch (Exception e) {
							}
						} else {
							try {
								im1.setImageResource(jo.getInt("image_resourceid"));
							} catch (Exception e) {
							}
						}
					}
				} else {
					final JSONObject jo = (JSONObject) o;

					try {
						if (jo.has("liststyle") && "PRODUCT".equals(jo.getString("liststyle"))) {
							// The product view kept for this layout is added with id 34 so the
							// next binding removes it.
							ProductListItemView pv = (ProductListItemView) cv.getTag(R.id.product_view_tag);
							cv.addView(pv);
							pv.setId(34);
							pv.setTag(jo);
							pv.setVisibility(View.VISIBLE);

							pv.applyData(jo);
						} else {
							int resId = 0;
							// Looks for the drawable "skin_<skin id>_item_normal_image"; a null
							// skin or missing drawable leaves resId at 0 and list_button is used.
							try {
								long skinId = skin.getLong("id");
								String resName = "skin_" + skinId + "_item_normal_image";

								String packageName = act.getApplicationContext().getPackageName();
								resId = getResources().getIdentifier(packageName + ":drawable/" + resName, null, null);
							} catch (Exception e) {
							}
							if (resId == 0) {
								resId = R.drawable.list_button;
							}

							JSONObject jt = null;
							if (jo.has("target")) {
								jt = jo.getJSONObject("target");
							}

							if (jt != null && jt.has("type")) {
								int targetType = jt.getInt("type");
								// Only targets of type 1 get a badge: the column id comes from
								// "columnid", else "id", and its function name and category give
								// the count.
								if (1 == targetType) {
									long tid = 0;
									if (jt.has("columnid")) {
										tid = jt.getLong("columnid");
									} else {
										tid = jt.getLong("id");
									}
									JSONObject jc = ((ValvozoBaseActivity) act).getColumnById(tid);

									String functionName = ColumnViewFactory.functionIdToName(jc.getInt("function"));
									long categoryId = 0;
									try {
										categoryId = jc.getLong("category");
									} catch (Exception e) {
									}

									DT_ValvozoDataUtil dt = new DT_ValvozoDataUtil(act);
									int badge = dt.getCompanyColumnBadge(functionName, categoryId);
									// The badge is found by its tag so a recycled row reuses its
									// existing badge.
									RedPointView bv = (RedPointView) cv.findViewWithTag("badge");
									if (bv == null) {
										bv = new RedPointView(act, cv.findViewById(R.id.item_button));
										bv.setTag("badge");
									}
									// The badge is shown only for a count above 0.
									if (badge > 0) {
										bv.setText(String.valueOf(badge));
										bv.show();
									} else {
										bv.hide();
									}
								}
							}

							cv.findViewById(R.id.item_button).setVisibility(View.VISIBLE);
							cv.findViewById(R.id.item_button).setBackgroundResource(resId);
							// The whole row is the click target, and its tag carries the item JSON
							// to itemAction.
							cv.setClickable(true);
							cv.setTag(jo);
							cv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									((ValvozoBaseActivity) act).itemAction((JSONObject) arg0.getTag());
								}
							});

							ImageView iv = (ImageView) v.findViewById(R.id.menu_icon);
							TextView tv = (TextView) v.findViewById(R.id.menu_title);

							String title = jo.getString("title");
							tv.setText(title);

							// loadJSON sets image_resourceid on every item and header row.
							resId = jo.getInt("image_resourceid");
							iv.setImageResource(resId);

							// The layout's own title style is kept on first binding so item rows
							// can get it back.
							if (tv.getTag() == null) {
								tv.setTag(new Object[] { tv.getTextColors(), tv.getTextSize() });
							}
							Object[] titleStyle = (Object[]) tv.getTag();
							// Header rows are grey at 40 sp; other rows get back the saved color
							// and pixel size, hence COMPLEX_UNIT_PX.
							if ("menuname".equals(jo.getString("type"))) {
								tv.setTextColor(Color.GRAY);
								tv.setTextSize(40);
							} else {
								tv.setTextColor((ColorStateList) titleStyle[0]);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) titleStyle[1]);
							}
						}
					} catch (Exception e) {
						// Any JSON error stops the binding at that point and prints the stack
						// trace.
						e.printStackTrace();
					}
				}
			}

			return v;
		}
	}
}
