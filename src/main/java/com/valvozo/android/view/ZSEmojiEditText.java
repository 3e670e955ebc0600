package com.valvozo.android.view;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valvozo.android.utils.ZSEmojiParser;

/**
 * Input field that shows the emoji names typed or inserted into it as their pictures while the
 * text keeps the names, so what is sent is plain text.
 */
public class ZSEmojiEditText extends EditText {

	public ZSEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!(text instanceof Spannable))
			return;
		// the pictures are laid again over the whole text, as an edit can make or break a name
		Spannable s = (Spannable) text;
		for (ImageSpan old : s.getSpans(0, s.length(), ImageSpan.class))
			s.removeSpan(old);
		try {
			ZSEmojiParser.dealExpression(getContext(), s, ZSEmojiTextView.EMOJI_NAMES, 0, ZSEmojiTextView.emojiSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
