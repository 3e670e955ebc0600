/*
 * Three flags drive the widget: isExpression, isVoiceMessage and isRecording. The click, focus and
 * touch listeners flip them, and they decide which of the emoji panel, soft keyboard, text field
 * and record button can be seen. A TextWatcher swaps the image-picker button for the send button
 * as the text becomes non-empty or empty again. Text, images and recorded voice are each wrapped
 * in a ChatItemData and sent with command 600. Command 620 is used for the image picker. The emoji
 * pages come from ZSEmojiParser.DapterList as 7-column GridViews in a ViewPager, with one
 * indicator dot per page. Only the two-argument constructor sets anything up.
 */
package com.valvozo.android.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.VoiceFileRecord;
import com.valvozo.android.columnactivity.ValvozoBaseActivity;
import com.valvozo.android.lib.R;
import com.valvozo.android.service.ChatItemData;
import com.valvozo.android.utils.ZSEmojiParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A chat input bar that switches between text entry with an emoji panel and a hold-to-record voice
 * button. The context must be an Activity that is a ValvozoBaseActivity, because messages are
 * passed on through its doCommand.
 */
public class ChatInputView extends RelativeLayout {

	/**
	 * This is set only by the two-argument constructor. Every doCommand call casts it to
	 * ValvozoBaseActivity.
	 */
	Activity act;
	private ViewPager emojiViewPage;// 表情部件
	private LinearLayout emoji_point; // 表情下的点
	private ImageButton emoji_del;// 删除键
	private ArrayList<ImageView> pointViews;
	private ZSEmojiEditText et;
	private RelativeLayout emojiLayout;
	/**
	 * This is true while the emoji panel is shown and the keyboard is hidden.
	 */
	boolean isExpression = false;
	/**
	 * isVoiceMessage is true in voice mode. isRecording is true from a successful startRecording
	 * until the press is released or cancelled.
	 */
	boolean isVoiceMessage = false, isRecording = false;
	Mp3Recorder recorder = new Mp3Recorder();
	/**
	 * Release compares against this time to enforce the 1000 ms minimum recording length.
	 */
	long startRecordTime = 0;
	private LinearLayout ll_edittext;
	TextWatcher myWatcher = new TextWatcher() {
		private CharSequence cs;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			cs = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// cs is the text saved by onTextChanged, which TextWatcher calls before
			// afterTextChanged for the same edit.
			if (cs.length() > 0) {
				findViewById(R.id.select_image).setVisibility(View.GONE);
				setSendTextVisiable();
			} else {
				findViewById(R.id.select_image).setVisibility(View.VISIBLE);
				setSendTextGone();
			}
		}
	};
	private Button sendText;
	private Animation animation_Rotate;
	/**
	 * When true, the next showing of the send button plays the rotate animation. setSendTextGone
	 * sets it back, so the button spins once each time it appears.
	 */
	private boolean isAnimation = true;

	public ChatInputView(Context context) {
		super(context);
	}

	public ChatInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This cast fails if the view is inflated with a context that is not an Activity.
		act = (Activity) context;
		animation_Rotate = AnimationUtils.loadAnimation(act,
				R.anim.rotate_action);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout is inflated into this view, so the findViewById calls below search its
		// children.
		inflater.inflate(R.layout.chat_bottom_view, this);
		sendText = (Button) findViewById(R.id.sendText);
		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		et = (ZSEmojiEditText) findViewById(R.id.editText);
		et.addTextChangedListener(myWatcher);

		emojiLayout = (RelativeLayout) findViewById(R.id.emoji_layout);
		emojiViewPage = (ViewPager) findViewById(R.id.emoji_viewpage);
		// This must run before setAdapter and Init_Point, because both read gridViews.
		createPageViewList();
		emojiViewPage.setAdapter(new ViewPagerAdapter(gridViews));

		emojiViewPage.setVerticalScrollBarEnabled(true);

		emoji_point = (LinearLayout) findViewById(R.id.emoji_point);
		Init_Point();

		emojiViewPage.setOnPageChangeListener(pageChanged);

		emoji_del = (ImageButton) findViewById(R.id.emoji_del);
		emoji_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with "hi[smile]" and the cursor at 9, the last char is "]" and the "["
				// is found at 2, so "[smile]" is tested. A known emoji name deletes all 7 chars,
				// and anything else deletes only the "]". With the cursor at 0 nothing happens.
				int selection = et.getSelectionStart();
				String text = et.getText().toString();
				Editable editable = et.getText();
				if (selection > 0) {
					String text2 = text.substring(selection - 1, selection);
					String text3 = text.substring(0, selection);
					if ("]".equals(text2)) {
						int start = text3.lastIndexOf("[");
						int end = selection;
						String str = start >= 0 ? text.substring(start, end) : "";
						if (start >= 0 && ZSEmojiParser.emojiNameList.contains(str))
							editable.delete(start, selection);
						else
							editable.delete(selection - 1, selection);
					} else {
						editable.delete(selection - 1, selection);
					}
				}
			}
		});

		et.setOnClickListener(new OnClickListener() {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public void onClick(View v) {
				// Tapping the field while the emoji panel is open closes the panel and brings the
				// keyboard back.
				if (isExpression) {
					emojiLayout.setVisibility(View.GONE);
					imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
					isExpression = false;
				}
			}
		});
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The same switch happens when the field gains focus, for example by other means
				// than a tap.
				if (hasFocus && isExpression) {
					emojiLayout.setVisibility(View.GONE);
					imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
					isExpression = false;
				}
			}
		});
		findViewById(R.id.textOrVoice).setOnClickListener(new OnClickListener() {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public void onClick(View v) {
				// Leaving voice mode shows the send button again if text is still waiting to be
				// sent.
				if (isVoiceMessage) { // 语音
					findViewById(R.id.ll_edittext).setVisibility(View.VISIBLE);
					findViewById(R.id.recordVoice).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.textOrVoice))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.chat_toolviewinputvoice));
					if (et.getText().length() > 0) {
						setSendTextVisiable();
						findViewById(R.id.select_image).setVisibility(View.GONE);
					} else {
						setSendTextGone();
					}
					isVoiceMessage = false;
				} else { // 文字与表情
					// Entering voice mode closes both the emoji panel and the keyboard.
					// isExpression is cleared so the next emoji tap opens the panel.
					if (isExpression) {
						emojiLayout.setVisibility(View.GONE);
					}
					findViewById(R.id.ll_edittext).setVisibility(View.GONE);
					setSendTextGone();
					findViewById(R.id.select_image).setVisibility(View.VISIBLE);
					findViewById(R.id.recordVoice).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.textOrVoice))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.chat_toolviewinputtext));
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					isExpression = false;
					isVoiceMessage = true;
				}
			}
		});
		sendText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local et hides the field, but findViewById returns the same editText view.
				EditText et = (EditText) findViewById(R.id.editText);
				String ss = et.getText().toString();
				if (ss != null) {
					ss = ss.trim();
					// Input made only of whitespace sends nothing and leaves the field as it is.
					if (ss.length() > 0) {
						ChatItemData cd = new ChatItemData();
						cd.setText(ss);
						((ValvozoBaseActivity) act).doCommand(600, cd, null);
						// Clearing the text fires myWatcher, which hides the send button and shows
						// the picker again.
						et.setText("");
					}
				}
			}
		});
		// Command 620 carries no data. A chosen image can later be sent through sendImageFile.
		findViewById(R.id.select_image).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((ValvozoBaseActivity) act).doCommand(620, null, null);
					}
				});
		findViewById(R.id.expression).setOnClickListener(new OnClickListener() {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			@Override
			public void onClick(View v) {
				// The emoji panel and the keyboard are toggled as opposites of each other.
				if (isExpression) {
					emojiLayout.setVisibility(View.GONE);
					imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
					isExpression = false;
				} else {
					emojiLayout.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					isExpression = true;
				}
			}
		});
		// 录音
		btn = (Button) findViewById(R.id.recordVoice);
		// onTouch returns false, so the Button still handles the press itself.
		btn.setOnTouchListener(new OnTouchListener() {
			Vibrator vibrator = (Vibrator) act
					.getSystemService(Context.VIBRATOR_SERVICE);
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// While the button is held its label changes. Up, cancel and a failed start
					// put the normal label back.
					btn.setText("\u677e \u5f00 \u7ed3 \u675f");
					if (!isRecording) {
						// The valid flag is cleared before each recording, so an earlier valid
						// flag cannot cause a send.
						recorder.setRecordValid(false);
						try {
							VoiceFileRecord vfr = new VoiceFileRecord();
							String name = vfr.setLastMP3RecordName();
							recorder.startRecording(name);
							isRecording = true;
							// The vibration starts with no delay, lasts 50 ms and does not repeat
							// (-1).
							long[] pattern = { 0, 50 };
							vibrator.vibrate(pattern, -1);
							startRecordTime = System.currentTimeMillis();
						} catch (IOException e) {
							// When the start fails, isRecording stays false, so the release that
							// follows sends nothing.
							e.printStackTrace();
							btn.setText("\u6309 \u4f4f \u8bf4 \u8bdd");
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled press stops the recorder and sends nothing.
					btn.setText("\u6309 \u4f4f \u8bf4 \u8bdd");
					if (isRecording) {
						isRecording = false;
						try {
							recorder.stopRecording();
						} catch (IOException e) {
							e.printStackTrace();
						}
						vibrator.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
					btn.setText("\u6309 \u4f4f \u8bf4 \u8bdd");
					if (isRecording) {
						isRecording = false;
						try {
							recorder.stopRecording();
							vibrator.cancel();
							// Only recordings longer than 1000 ms become valid. Shorter ones show
							// a toast and are not sent.
							if (System.currentTimeMillis() - startRecordTime > 1000) {
								recorder.setRecordValid(true);
							} else {
								Toast.makeText(act, "\u5f55\u97f3\u65f6\u95f4\u8fc7\u77ed\u3002", Toast.LENGTH_SHORT).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						// If stopRecording throws, the flag is still false from ACTION_DOWN, so
						// nothing is sent.
						if (recorder.getRecordValid()) {
							recorder.setRecordValid(false);
							ChatItemData cd = new ChatItemData();
							cd.setVoice(recorder.getMp3File());
							MediaPlayer mp = MediaPlayer.create(act,
									Uri.parse(recorder.getMp3File()));
							// The duration is in milliseconds and is stored on the item as a
							// string.
							int duration = mp.getDuration();
							mp.release();
							cd.setVoicetime(String.valueOf(duration));
							((ValvozoBaseActivity) act).doCommand(600, cd, null);
						}
					}
					break;
				}
				return false;
			}
		});
	}

	private Button btn;

	/**
	 * The file path is wrapped as an image item and goes out with command 600, like text and
	 * voice.
	 */
	public void sendImageFile(String f) {
		ChatItemData cd = new ChatItemData();
		cd.addImage(f);
		((ValvozoBaseActivity) act).doCommand(600, cd, null);
	}

	void setSendTextVisiable() {
		sendText.setVisibility(View.VISIBLE);
		if (isAnimation) {
			sendText.startAnimation(animation_Rotate);
			isAnimation = false;
		}
	}

	/**
	 * Clearing the animation stops a rotation that is still running before the button is hidden.
	 */
	void setSendTextGone() {
		sendText.clearAnimation();
		sendText.setVisibility(View.GONE);
		isAnimation = true;
	}

	// 表情页面列表
	private List<View> gridViews = new ArrayList<View>();

	// 初始化表情页面
	private void createPageViewList() {
		// Each list in DapterList becomes one grid page, in order.
		for (List<Map<String, Object>> listItems : ZSEmojiParser.DapterList) {
			final SimpleAdapter simpleAdapter = new SimpleAdapter(act,
					listItems, R.layout.team_layout_single_expression_cell,
					new String[] { "image" }, new int[] { R.id.image });

			GridView gridView = new GridView(act);
			gridView.setAdapter(simpleAdapter);
			gridView.setNumColumns(7);
			gridView.setGravity(Gravity.CENTER);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each earlier page counts as 20 entries of emojiNameList: page 2, cell 3
					// gives index 43.
					int page = emojiViewPage.getCurrentItem();
					String str = ZSEmojiParser.emojiNameList
							.get(page * 20 + position);
					// The emoji name is inserted at the cursor as bracketed text.
					et.getText().insert(et.getSelectionStart(), str);
				}
			});
			gridViews.add(gridView);
		}
	}

	/**
	 * One dot is made per page, and the first is highlighted to match the ViewPager's starting
	 * page 0.
	 */
	private void Init_Point() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < gridViews.size(); i++) {
			imageView = new ImageView(act);
			imageView.setBackgroundResource(R.drawable.emoji_point_1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			// These fixed pixel sizes override the WRAP_CONTENT values given above.
			layoutParams.width = 8;
			layoutParams.height = 8;
			emoji_point.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.emoji_point_2);
			}
			pointViews.add(imageView);
		}
	}

	/**
	 * The dot at index is highlighted and every other dot is reset. An index out of range leaves
	 * all dots plain.
	 */
	public void draw_Point(int index) {
		for (int i = 0; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(
						R.drawable.emoji_point_2);
			} else {
				pointViews.get(i).setBackgroundResource(
						R.drawable.emoji_point_1);
			}
		}
	}

	ViewPager.OnPageChangeListener pageChanged = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			draw_Point(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * The adapter serves the prebuilt grid views themselves, so the same view object is added and
	 * removed as pages scroll.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view as its key, so checking identity is enough
			// here.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}
}
