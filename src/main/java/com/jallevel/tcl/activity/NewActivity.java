/*
 * Loads one news page into a WebView by appending the "id" int extra to NEWS_URL. A back image
 * finishes the activity and returns to the list that started it.
 */
package com.jallevel.tcl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jallevel.tcl.R;

/**
 * One news item: the server's page for the "id" extra (an int) that NewsActivity passes.
 */
public class NewActivity extends Activity {

	private static final String NEWS_URL = "http://www.towapp.example/index.php/Mobile/newsInfo?id=";

	ImageView back;
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);

		back = (ImageView) findViewById(R.id.back);
		mWebView = (WebView) findViewById(R.id.web_view);
		// 在本页面内打开链接
		mWebView.setWebViewClient(new WebViewClient());
		// A missing extra gives 0, so the page for id 0 is requested instead of the call failing.
		// For example, id 15 loads NEWS_URL followed by 15.
		mWebView.loadUrl(NEWS_URL + getIntent().getIntExtra("id", 0));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewActivity.this.finish();
			}
		});
	}
}
