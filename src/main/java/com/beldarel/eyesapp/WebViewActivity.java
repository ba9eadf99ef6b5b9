/*
 * Opens a web page whose address arrives as the "url" intent extra, and keeps any tapped links
 * inside the same WebView.
 */
package com.beldarel.eyesapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在WebView中加载通过Intent传入的URL，页面内的链接也在该WebView中打开。
 */

public class WebViewActivity extends Activity {

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		
		url = getIntent().getStringExtra("url");
		
		WebView web_view = (WebView)findViewById(R.id.wv_webview);
		web_view.loadUrl(url);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
