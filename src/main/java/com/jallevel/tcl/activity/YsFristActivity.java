/*
 * Shows a consent dialog whose message has two tappable regions, one opening LicenseActivity and
 * one opening YsLicenseActivity. Accepting writes isFirstRun as false into the "share" preferences
 * and moves on to MyActivity. Cancelling just closes the screen and leaves that preference
 * unchanged.
 */
package com.jallevel.tcl.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jallevel.tcl.R;

public class YsFristActivity extends Activity implements View.OnClickListener {
	static final int LOAD_OK = 0;
	static final int LOAD_FALL = 1;
	TextView mCancel;
	TextView mOk;
	TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		initMain();
		setOnClicks();
	}

	private void setOnClicks() {
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	private void initMain() {
		mCancel = (TextView) findViewById(R.id.negativeTextView);
		mOk = (TextView) findViewById(R.id.positiveTextView);
		mMessage = (TextView) findViewById(R.id.message);
		// The span offsets below index into this string, so it must be at least 133 characters
		// long or setSpan throws IndexOutOfBoundsException. If the text changes, the offsets must
		// change with it.
		String str = getResources().getString(R.string.info);
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(YsFristActivity.this, LicenseActivity.class);
				startActivity(i);
			}
			
			// Colours the link text blue and removes the default underline.
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ContextCompat.getColor(YsFristActivity.this, R.color.blue));
				ds.setUnderlineText(false);
			}
		}, 120, 125, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(YsFristActivity.this, YsLicenseActivity.class);
				startActivity(i);
			}
			
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ContextCompat.getColor(YsFristActivity.this, R.color.blue));
				ds.setUnderlineText(false);
			}
		}, 127, 133, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// These colour spans cover the same ranges as the two links, so those regions are drawn
		// blue as well as through the click spans.
		ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue)), 120, 125, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue)), 127, 133, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mMessage.setText(ss);
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		mMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negativeTextView:
			finish();
			break;
		case R.id.positiveTextView:
			SharedPreferences settings = getSharedPreferences("share", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstRun", false);
			// commit writes synchronously, so the flag is stored before MyActivity starts.
			editor.commit();
			Intent intent = new Intent(getBaseContext(), MyActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
