/*
 * Reuses one shared Toast while calls pass the same context, only updating its text and duration;
 * a different context cancels the old toast and makes a new one.
 */
package com.zm.aee;

import android.content.Context;
import android.widget.Toast;

public class AEEToast{
	private static Context context=null;
	private static Toast toast=null;
	
	public static Toast getToast(Context context,String hint,int duration){
		if(AEEToast.context==context){
			toast.setText(hint);
			toast.setDuration(duration);
		}else{
			AEEToast.context=context;
			if(toast!=null){
				toast.cancel();
			}
			toast=Toast.makeText(context, hint, duration);
		}
		return toast;
	}
}
