/*
 * Gate activity that checks free external storage on every onStart. With more than 2 MiB free it
 * hands off to UnzipLibraryActivity and finishes; otherwise it shows an error dialog that only its
 * button closes, which also finishes the activity.
 */
package com.zm.ppldj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zm.aee.UnzipLibraryActivity;
import com.zm.push.util.SdMemoryStatus;

/**
 * 检测手机存储空间是否足够，决定是否可以启动主Activity
 */
public class StartCheckActivity extends Activity{

	/**
	 * 2*1024*1024 = 2,097,152 bytes.
	 */
	private final int FREE_SPACE_SIZE=2*1024*1024;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        if (sdcardCheck(FREE_SPACE_SIZE)) {
        	startGameMainActivity();
        } else {
        	showErrDialog();
        }
    }
	/**
	 * 启动游戏
	 */
	private void startGameMainActivity()
	{
		Intent intent = new Intent(this, UnzipLibraryActivity.class) ;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// finish() drops this screen, so back from the game does not land on it.
		finish();
	}
	
	/**
	 * 弹出错误提示框
	 */
	private void showErrDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage("手机存储空间不足，请整理后重试。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finish();
			}
		});
		// Not cancelable: the back key cannot close the dialog, and only the button ends the
		// activity.
		builder.setCancelable(false);
		
		Dialog dlg=builder.create();
		dlg.show();
	}
	
	/**
	 * 检查手机存储空间是否够用。
	 * @param minSize byte
	 * @return true: 空间够用。
	 */
	private boolean sdcardCheck(long minSize)
	{
		long freeSize=SdMemoryStatus.getAvailableExternalMemorySize();
		Log.i("aee", "sdcardCheck  :"+freeSize+"  :"+minSize);
		// Strictly greater: exactly 2,097,152 free bytes fails the check.
		return freeSize>minSize;
	}
	
}
