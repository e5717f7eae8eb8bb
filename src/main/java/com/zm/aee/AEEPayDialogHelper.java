/*
 * Shows a modal pay-confirmation dialog whose layout, buttons and tip view are looked up by name
 * at run time, and dismisses it. showDialog stores the context, both listeners and the tip text in
 * static fields, then builds the dialog on the Activity's UI thread. OwnerAlertDialog.onCreate
 * reads those same statics to set the layout, attach the listeners and fill the tip. Because the
 * state is static, each call dismisses the dialog it last made and replaces the listeners the next
 * dialog will use.
 */
package com.zm.aee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AEEPayDialogHelper {
	private static AlertDialog mDialog = null;
	private static View.OnClickListener mOKListener = null;
	private static View.OnClickListener mCancelListener = null;
	private static Context mActivityCtx = null;
	private static String mConfirmTip = "";
	
	/**
	 * ctx must be an Activity, since it is cast to one to reach its UI thread; a null ctx still
	 * stores the arguments but shows nothing.
	 */
	public static void showDialog(Context ctx,View.OnClickListener payOnClickListener,View.OnClickListener cancelOnClickListener,String payTip) {
		if(mDialog!=null) 
			mDialog.dismiss();
		mActivityCtx = ctx;
		mOKListener=payOnClickListener;
		mCancelListener = cancelOnClickListener;
		mConfirmTip = payTip;
		
		if(mActivityCtx!=null)
		{
			((Activity)mActivityCtx).runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	int layoutid = getResourceID(mActivityCtx,"aee_paydialog","layout");
		            	// mDialog is assigned before show() because show() runs onCreate, which
		            	// finds the buttons and tip view through mDialog.
		            	mDialog = new OwnerAlertDialog(mActivityCtx,layoutid);
		            	mDialog.setCancelable(false);
		            	mDialog.show();   	
		            } 
		        }); 
		}
	}
	
	
	public static void dismissDialog() {
		if(mDialog!=null) 
			mDialog.dismiss();
		mDialog = null;
	}
	
	/**
	 * Returns -1 when there is no context or resources; getIdentifier itself returns 0 for an
	 * unknown name, so every caller tests for a value above zero.
	 */
	private static int getResourceID(Context ctx,String name,String defType) {
		int resourceID=-1;
		if(ctx!=null) {
			Resources rc = ctx.getResources();
			if(rc!=null) 
				resourceID = rc.getIdentifier(name, defType, ctx.getPackageName());
		}
		return resourceID;
	}
	
	public static class OwnerAlertDialog extends AlertDialog {
		public OwnerAlertDialog(Context context, int contentviewid) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int resID = getResourceID(mActivityCtx, "aee_paydialog",
					"layout");
			if (resID > 0) {
				setContentView(resID);
			}

			resID = getResourceID(mActivityCtx, "aee_paydialog_btn_on", "id");
			if (resID > 0) {
				Button btnOK = (Button) mDialog.findViewById(resID);
				if (btnOK != null) {
					if (mOKListener != null) {
						btnOK.setOnClickListener(mOKListener);
					}
				}
			}
			
			resID = getResourceID(mActivityCtx, "aee_paydialog_btn_cancel", "id");
			if (resID > 0) {
				Button btnCancel = (Button) mDialog.findViewById(resID);
				if (btnCancel != null) {
					if (mCancelListener != null) {
						btnCancel.setOnClickListener(mCancelListener);
					}
				}
			}
			
			resID = getResourceID(mActivityCtx, "aee_paydialog_tip", "id");
			if (resID > 0) {
				TextView tipview = (TextView) mDialog.findViewById(resID);
				if (tipview != null) {
					if (!TextUtils.isEmpty(mConfirmTip)) {
						tipview.setText(mConfirmTip);
					}
				}
			}
		}
	}
	
}
