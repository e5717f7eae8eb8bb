/*
 * A WebView whose back key walks back through its page history and, once no history is left, moves
 * focus to the AEEView instance.
 */
package com.zm.aee;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class AEEWebView extends WebView {

	public AEEWebView(Context context) {
		super(context);
	}

	public boolean onKeyUp (int keyCode, KeyEvent msg){
		// Back always reports the key as handled, so it never reaches the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(canGoBack()){
	            goBack();
	            Log.i("aee", "onKeyUp goback");
			}else{
				AEEView.getInstance(getContext()).requestFocus();
			}
        }else{
        	ret = super.onKeyUp(keyCode, msg);
        }
		return ret;
	}
	
}
