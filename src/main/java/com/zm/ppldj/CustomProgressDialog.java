/*
 * A full-screen translucent progress dialog with a message line and a 0-100 progress bar, built
 * from the dialog_progress layout. The static show() creates the dialog, stores the text and
 * displays it. Displaying it runs onCreate, which inflates the layout and finds the text view and
 * the bar. updateProgressPercent only has an effect once onCreate has found those views; before
 * that it does nothing.
 */
package com.zm.ppldj;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-screen progress dialog whose title and message are stored before show(); onCreate shows
 * the message and only logs the title.
 */
public class CustomProgressDialog extends ProgressDialog
{ 
    // 标题、 信息
    private String mStrTitle = "";
    private String mStrMsg = "";

    //信息控件、进度条
    private TextView mTextView = null;
    private ProgressBar 	 mProgressBar = null;
    
    public CustomProgressDialog(Context context) { 
        super(context); 
	}

    public CustomProgressDialog(Context context, int theme) { 
        super(context, theme); 
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.dialog_progress);
        
        mTextView = (TextView)findViewById(R.id.dlgMsgTextView);    
        
        Log.i("aee", "onCreate  title:" + mStrTitle + " msg:" + mStrMsg + " mWaitMsgView:" + mTextView);
        
        // A non-empty message is copied into the text view.
        if(mStrMsg!=null && mStrMsg.length()>0)
        {
        	if(mTextView != null)
        		mTextView.setText(mStrMsg);
        }
        
        // With an empty or null message, the layout background is cleared, so only the progress
        // views show over the translucent theme.
        if(TextUtils.isEmpty(mStrMsg))
        {
        	Log.i("aee", "CustomProgressDialog no title:");
        	
        	LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout01);
        	if(layout!=null)  layout.setBackgroundDrawable(null);
        	
        	if(mStrMsg!=null)
        		mTextView.setText(mStrMsg);
        }
        
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        if (mProgressBar != null)
        {
        	// A maximum of 100 lets percent values map directly onto the bar.
        	mProgressBar.setMax(100);
        }
	}
    
    /**
     * Must run before show(), because onCreate reads these fields as soon as the dialog is
     * displayed.
     */
    private void setText(String title, String msg){
    	mStrTitle = title;
    	mStrMsg = msg;    	
	}
    
    public void updateProgressPercent(int nPercent, String strTip)
    {
    	// A null or empty tip leaves the current text unchanged.
    	if(mTextView != null && strTip != null && !TextUtils.isEmpty(strTip))
    		mTextView.setText(strTip);
    	// Values outside 0-100, such as -1 or 120, are ignored rather than clamped.
    	if (mProgressBar != null && nPercent >= 0 && nPercent <= 100)
    	{
    		Log.i("aee", "updateProgressPercent: " + nPercent);
    		mProgressBar.setProgress(nPercent);
    	}
    }
    
    public static CustomProgressDialog show(Context ctx, String title, String msg){ 
    	CustomProgressDialog d = new CustomProgressDialog(ctx , android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	d.setText(title, msg);
    	d.show();
    	// After this, the back key and outside touches do not dismiss the dialog; the caller must
    	// dismiss it.
    	d.setCancelable(false);
    	return d;
    }
}
