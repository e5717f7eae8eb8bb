/*
 * Shows the address from the "url" intent extra in a full-screen AEEWebView. The plain
 * WebViewClient keeps followed links inside this view.
 */
package com.zm.aee;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebViewClient;

public class AEEWebViewActivity extends Activity {
	private AEEWebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strUrl = getIntent().getStringExtra("url");
		Log.i("aee", "AEEWebViewActivity url:" + strUrl);
		mWebView = new AEEWebView(this);
		mWebView.setWebChromeClient(new AEEWebChromeClient(this));
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		mWebView.requestFocus();
		mWebView.loadUrl(strUrl);
	}
}
