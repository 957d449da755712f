/*
 * Limits an EditText to mMaxLength characters and, when a TextView is given, shows the count as
 * length/max. All the work happens in onTextChanged: it updates the counter first, then cuts
 * overlong text down to its first mMaxLength characters and puts the cursor back, clamped to the
 * new end.
 */
package com.calsalia.ecloud.component;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @describe:输入框长度监听限制类
 */
public class TextWatchEdit implements TextWatcher {

	private int mMaxLength;
	
	private EditText mEditText;
	
	private TextView mTextView;
	
	public TextWatchEdit(int pMaxLength, EditText pEditText) {
		this.mMaxLength = pMaxLength;
		this.mEditText = pEditText;
	}

	public TextWatchEdit(int pMaxLength, EditText pEditText, TextView pTextView) {
		this(pMaxLength , pEditText);
		this.mTextView = pTextView;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count is taken before any trimming, so 12 characters against a limit of 10 shows
		// 12/10 at this point.
		if (this.mTextView != null) {
			StringBuffer tBuffer = new StringBuffer();
			tBuffer.append(s.length());
			tBuffer.append("/");
			tBuffer.append(mMaxLength);
			this.mTextView.setText(tBuffer.toString());
		}
		Editable tEditable = this.mEditText.getText();
		int tOldLength = tEditable.length();
		if (tOldLength > this.mMaxLength) {
			// The cursor end is read before setText replaces the text; a cursor at 12 with a limit
			// of 10 is clamped to 10 below.
			int tSelection = Selection.getSelectionEnd(tEditable);
			String tOldString = tEditable.toString();
			String tNewString = tOldString.substring(0, mMaxLength);
			this.mEditText.setText(tNewString);
			tEditable = this.mEditText.getText();
			int tNewLength = tEditable.length();
			if (tSelection > tNewLength) {
				tSelection = tNewLength;
			}
			Selection.setSelection(tEditable, tSelection);

		}
	}

}
