/*
 * A compound input widget that inflates a label, an edit field and a clear button into itself,
 * then sets them up from android-namespace attributes in the layout XML. Construction must inflate
 * the children before the attributes are read, because the attribute step writes into the found
 * label and edit views. After construction, callers read and write the field's text, and the clear
 * button empties it.
 */
package com.jallevel.tcl.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.tcl.R;

public class LabelEditView extends LinearLayout implements View.OnClickListener {
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

	private TextView mTextView = null;
	private EditText mEditText = null;

	public LabelEditView(Context context) {
		this(context, null);
	}

	public LabelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView has to run first, since readAttrs uses mTextView and mEditText, which are only
		// set after inflation.
		initView();
		readAttrs(attrs);
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true puts the layout's children directly under this LinearLayout, so
		// findViewById on this finds them.
		layoutInflater.inflate(R.layout.view_label_edit, this, true);
		mTextView = (TextView) findViewById(R.id.text_view);
		mEditText = (EditText) findViewById(R.id.edit_text);

		View clearButton = findViewById(R.id.clear_button);
		clearButton.setOnClickListener(this);
	}

	private void readAttrs(AttributeSet attrs) {
		if (attrs == null)
			return;

		// The raw value is read as a string, and a value starting with "@" is taken as a decimal
		// resource id after the sign and resolved with getString.
		String text = attrs.getAttributeValue(NAMESPACE, "text");
		if (text != null && text.startsWith("@")) {
			// Integer.valueOf throws NumberFormatException if the part after "@" is not a decimal
			// number.
			int resId = Integer.valueOf(text.substring(1));
			text = getContext().getString(resId);
		}
		mTextView.setText(text);

		// With no enabled attribute, the field stays enabled.
		boolean enabled = attrs.getAttributeBooleanValue(NAMESPACE, "enabled", true);
		mEditText.setEnabled(enabled);

		String hint = attrs.getAttributeValue(NAMESPACE, "hint");
		if (hint != null && hint.startsWith("@")) {
			int resId = Integer.valueOf(hint.substring(1));
			hint = getContext().getString(resId);
		}
		// With no hint attribute, hint is null and the field shows no hint.
		mEditText.setHint(hint);

		String inputType = attrs.getAttributeValue(NAMESPACE, "inputType");
		if (inputType != null && inputType.startsWith("@")) {
			int resId = Integer.valueOf(inputType.substring(1));
			inputType = getContext().getString(resId);
		}
		// The value is parsed as a number, read as hex after a "0x" prefix; for example "0x21"
		// becomes 33.
		if (inputType != null) {
			int radix = 10;
			if (inputType.startsWith("0x")) {
				inputType = inputType.substring(2);
				radix = 16;
			}
			int type = Integer.valueOf(inputType, radix);
			mEditText.setInputType(type);
		}

		String maxLength = attrs.getAttributeValue(NAMESPACE, "maxLength");
		if (maxLength != null && maxLength.startsWith("@")) {
			int resId = Integer.valueOf(maxLength.substring(1));
			maxLength = getContext().getString(resId);
		}
		if (maxLength != null) {
			int radix = 10;
			if (maxLength.startsWith("0x")) {
				maxLength = maxLength.substring(2);
				radix = 16;
			}
			int length = Integer.valueOf(maxLength, radix);
			// This replaces any existing filters with a single length limit; for example "10"
			// allows at most 10 characters.
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		}
	}

	@Override
	public void onClick(View v) {
		// Only the clear button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.clear_button:
			mEditText.setText(null);
			break;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEditText.setEnabled(enabled);
		findViewById(R.id.clear_button).setEnabled(enabled);
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setLabelText(String text) {
		mTextView.setText(text);
	}

	public String getText() {
		// Returns an empty string after the field is cleared.
		return mEditText.getText().toString();
	}

	public EditText getEditText() {
		return mEditText;
	}
	
	public void setEditBackground(int resId) {
		mEditText.setBackgroundResource(resId);
	}
}
