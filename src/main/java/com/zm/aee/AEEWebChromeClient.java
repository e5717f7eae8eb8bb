/*
 * Passes a WebView's page-load progress to mloadingProgress whenever that field is non-null; the
 * constructor keeps nothing from the context it gets.
 */
package com.zm.aee;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AEEWebChromeClient extends WebChromeClient {

	public AEEWebChromeClient(Context context) {
	}
	
	private ProgressDialog mloadingProgress = null;
	public void onProgressChanged(WebView view, int newProgress){
		if(mloadingProgress != null){
			mloadingProgress.setProgress(newProgress);
		}
	}

}
