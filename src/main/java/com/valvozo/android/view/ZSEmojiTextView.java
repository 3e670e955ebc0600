package com.valvozo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvozo.android.utils.ZSEmojiParser;

import java.util.regex.Pattern;

/**
 * Text that shows the emoji names it holds, such as "[开心]", as their pictures, one line high.
 * The text itself keeps the names, so getText().toString() gives them back for copying.
 */
public class ZSEmojiTextView extends TextView {

	/** Matches exactly the names ZSEmojiParser knows, so no unknown name stops the parsing. */
	static final String EMOJI_NAMES = emojiNames();

	public ZSEmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text != null && text.length() > 0)
			text = ZSEmojiParser.getExpressionString(getContext(), text.toString(), EMOJI_NAMES, 0, emojiSize(this));
		super.setText(text, type);
	}

	static int emojiSize(TextView tv) {
		return (int) (tv.getTextSize() * 1.3f);
	}

	private static String emojiNames() {
		StringBuilder sb = new StringBuilder();
		for (String name : ZSEmojiParser.emojiNameList) {
			if (sb.length() > 0)
				sb.append('|');
			sb.append(Pattern.quote(name));
		}
		return sb.toString();
	}
}
