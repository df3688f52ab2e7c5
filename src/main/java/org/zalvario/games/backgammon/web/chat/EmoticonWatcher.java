/*
 * Keeps emoticon image spans in an EditText whole. insert puts a smile code at the selection and
 * covers it with a scaled ImageSpan. The constructor registers the watcher on the editor, so
 * editing any part of that code deletes all of it. beforeTextChanged records the spans hit by the
 * pending change in mEmoticonsToRemove; afterTextChanged removes those spans and their text, then
 * clears the list.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;

/**
 * This class watches for deletions in a wrapped EditText and removes any
 * spannables if they get deleted.
 * 
 */
public class EmoticonWatcher implements TextWatcher {
	private final EditText mEditor;
	private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();
	/**
	 * Scale factor read from a float dimen resource: a drawable 32 px wide with a factor of 1.5 is
	 * drawn 48 px wide.
	 */
	private final float mSmileSizeKoef;

	public EmoticonWatcher(EditText editor, Resources resources) {
		mEditor = editor;
		editor.addTextChangedListener(this);
		TypedValue value = new TypedValue();
		resources.getValue(R.dimen.smile_size_koef, value, true);
		mSmileSizeKoef = value.getFloat();
	}

	/**
	 * Adds a spannable with a drawable with the given {@code resourceId} to the
	 * {@link EditText} at the current cursor position.
	 */
	public void insert(String smile, int resourceId) {
		Drawable smileDrawable = mEditor.getResources().getDrawable(resourceId);
		smileDrawable.setBounds(0, 0,
				(int) (smileDrawable.getIntrinsicWidth() * mSmileSizeKoef),
				(int) (smileDrawable.getIntrinsicHeight() * mSmileSizeKoef));
		ImageSpan span = new ImageSpan(smileDrawable, ImageSpan.ALIGN_BASELINE);
		// Selection start can exceed end after a backward selection, so the pair is ordered before
		// the selected text is replaced by the smile code.
		int start = Math.min(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
		int end = Math.max(mEditor.getSelectionStart(), mEditor.getSelectionEnd());
		Editable editable = mEditor.getEditableText();
		editable.replace(start, end, smile);
		// Exclusive on both ends, so text typed right beside the emoticon does not join its span.
		editable.setSpan(span, start, start + smile.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (count > 0) {
			int end = start + count;
			Editable source = mEditor.getEditableText();
			ImageSpan[] spans = source.getSpans(start, end, ImageSpan.class);
			for (ImageSpan span : spans) {
				int spanStart = source.getSpanStart(span);
				int spanEnd = source.getSpanEnd(span);
				// getSpans also returns spans that only touch the range, so the strict test keeps
				// only real overlap. With a span at 3..7, deleting 6..7 qualifies, while deleting
				// 7..8 does not.
				if (spanStart < end && spanEnd > start) {
					// Add to remove list
					mEmoticonsToRemove.add(span);
				}
			}
		}
	}

	public void afterTextChanged(Editable s) {
		// Remove from the text the emoticons saved for removal.
		Editable source = mEditor.getEditableText();
		for (ImageSpan span : mEmoticonsToRemove) {
			int spanStart = source.getSpanStart(span);
			int spanEnd = source.getSpanEnd(span);
			source.removeSpan(span);
			// A span whose text is already gone covers no characters, so only the span itself is
			// removed.
			if (spanStart != spanEnd) {
				source.delete(spanStart, spanEnd);
			}
		}
		mEmoticonsToRemove.clear();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
