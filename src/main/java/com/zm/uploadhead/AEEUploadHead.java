/*
 * Runs a translucent activity that gets a square avatar image, from the camera or from the
 * gallery. It crops the image through the system crop activity, scales it and saves it under the
 * requested directory and name. onCreate reads the request from the Intent extras and starts the
 * camera or the gallery. In onActivityResult a camera capture (request 1) or a gallery pick
 * (request 2) starts a crop (request 3), and the crop's bitmap is written to disk. The outcome
 * goes to native code through AEEJNIBridge.sendMessage with message 29, and the activity finishes
 * after a cancel or after a save attempt.
 */
package com.zm.uploadhead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.zm.aee.AEEJNIBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AEEUploadHead extends Activity { 
	/**
	 * NONE equals RESULT_CANCELED and is compared with resultCode; the three request codes tell
	 * onActivityResult which step's result has arrived.
	 */
	public static final int NONE = Activity.RESULT_CANCELED; 
	public static final int PHOTO_TO_CROP = 1; 
	public static final int PHOTO_TO_ZOOM = 2; 
	public static final int PHOTO_TO_SAVE = 3; 
	public static final String IMAGE_UNSPECIFIED = "image/*"; 
	
	/* 头像大小定义 */ 
	private int mSizeWidth = 64;
	/**
	 * Target size in pixels; onCreate replaces each value only with a positive extra, so a missing
	 * or zero value keeps 64.
	 */
	private int mSizeHeight = 64; 
	
	/**
	 * Set only on the camera path, as a slash plus a timestamp plus ".jpg"; it is appended
	 * directly to mOutPutDir, whose trailing slash the helper strips, so the join has one
	 * separator.
	 */
	private String ImageName = ""; 
	private String mOutPutDir = "";
	private String mOutPutName = "";
	/**
	 * Full path of the camera capture, set only on the camera path and deleted after a successful
	 * save.
	 */
	private String mTempImage = "";
	
	/**
	 * Formats the current local time as yyyyMMddHHmmss, 14 digits to the second, for use as the
	 * camera file name.
	 */
	public static String  getStringToday() { 
		Date currentTime = new Date(); 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
		String dateString = formatter.format(currentTime); 
		return dateString; 
	} 
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// AEEUploadHeadHelper writes the extras under these same keys; getInt returns 0 for a
		// missing key, which the checks below treat as keeping the default.
		Bundle data = getIntent().getExtras(); 
		mOutPutDir= data.getString("savedir"); 
		mOutPutName = data.getString("imagename"); 
		boolean bCamera = data.getBoolean("usecamera"); 
		int nSize = data.getInt("width");
		if( nSize > 0 )
			mSizeWidth = nSize; 
		nSize = data.getInt("height");
		if( nSize > 0 )
			mSizeHeight = nSize; 
		if( bCamera )
			takeHeadFromCamera();
		else
			takeHeadFromPhotos(); 
	} 
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		Log.i("aee", "onActivityResult " + " request:" + requestCode + " ret:" + resultCode);
		// A cancel at any step (capture, pick or crop) ends the flow: finish, then report
		// TAKE_PHOTORESULT_CANCEL.
		if( resultCode == NONE ) 
		{ 
			finish();
			AEEJNIBridge.sendMessage(29, AEEUploadHeadHelper.TAKE_PHOTORESULT_CANCEL, null);
			return; 
		} 
		// 拍照 
		if( requestCode == PHOTO_TO_CROP ){
				// The camera was told to write to this file, so its result may carry no Intent
				// data, which is why this branch comes before the null check; a missing file is
				// only logged and crop is still started.
				File file = new File(mOutPutDir + ImageName); 
				if( !file.exists()) { 
					Log.i("aee", "PHOTO_TO_CROP noexists:" + mOutPutDir + ImageName);
				} 
				startPhotoZoom(Uri.fromFile(file)); 
		} 
		// Gallery and crop results need the returned Intent; without it the method returns early,
		// skipping super and finish.
		if( data == null ) 
			return; 
		// 读取相册缩放图片 
		if( requestCode == PHOTO_TO_ZOOM ) 
		{ 
			startPhotoZoom(data.getData()); 
		} 
		// 处理结果 
		if( requestCode == PHOTO_TO_SAVE) 
		{ 
			Bundle extras = data.getExtras(); 
			if( extras != null ) 
			{ 
				// The crop was requested with return-data, so the cropped bitmap arrives in the
				// "data" extra.
				Bitmap photo = extras.getParcelable("data"); 
				FileOutputStream fos = null;
				Bitmap nBitmap = null;
			/* 输出到文件 */ 
				try
				{ 
					String savePath = mOutPutDir + "/" + mOutPutName;
					File temp = new File(savePath);
					if (temp.exists()) {
						temp.delete();
					}
					fos = new FileOutputStream(savePath);
					if( fos != null && photo != null )
					{
						// Shrinks only when a side exceeds the target and scales to exactly the
						// target size: 128x96 with a 64x64 target becomes 64x64, while 48x48 is
						// kept as it is.
						if (photo.getWidth() > mSizeWidth || photo.getHeight() > mSizeHeight ) {
							Log.i("aee", "AEEUploadHead createScaledBitmap "+ photo.getWidth() + mSizeWidth );
							nBitmap = Bitmap.createScaledBitmap(photo, mSizeWidth, mSizeHeight, true);
						} else {
							Log.i("aee", "AEEUploadHead "+ photo.getWidth() + mSizeWidth );
							nBitmap = photo;
						}
						// The format follows the output name: ".jpg" gives JPEG at quality 90,
						// otherwise ".png" gives PNG, where the quality value has no effect.
						if (mOutPutName.contains(".jpg"))
							nBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						else if (mOutPutName.contains(".png"))
							nBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.flush(); 
						fos.close(); 
						// Success is reported with the saved path, and then the camera capture is
						// removed.
						AEEJNIBridge.sendMessage(29, AEEUploadHeadHelper.TAKE_PHOTORESULT_SUCC, savePath);
						deleteTempPhoto();
					}
				} 
				catch( FileNotFoundException e )
				{ 
					e.printStackTrace(); 
					// A write failure sends -1, the same value as TAKE_PHOTORESULT_CANCEL.
					AEEJNIBridge.sendMessage(29, -1, null);
				} 
				catch(IOException e)
				{ 
					e.printStackTrace(); 
					AEEJNIBridge.sendMessage(29, -1, null);
				} 
				finally
				{
					try { if (fos != null) fos.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				// Finishes after success or failure, but only when the crop result had extras.
				finish();
			} 
		} 
		super.onActivityResult(requestCode, resultCode, data); 
	} 
	
	public void startPhotoZoom(Uri uri)
	{ 
		Log.i("aee", "startPhotoZoom :"+ uri );
		// Asks the system crop activity for a 1:1 crop at mSizeWidth x mSizeHeight, returned
		// inline as a bitmap; the result comes back as PHOTO_TO_SAVE.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		// crop为true是设置在开启的intent中设置显示的view可以剪裁 
		intent.putExtra("crop", "true"); 
		// aspectX aspectY 是宽高的比例 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", mSizeWidth); 
		intent.putExtra("outputY", mSizeHeight); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, PHOTO_TO_SAVE); 
	} 
	
	private void takeHeadFromPhotos(){
	
		// Picks one image from external media storage; the result arrives as PHOTO_TO_ZOOM and its
		// content Uri goes to crop.
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null); 
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED); 
		startActivityForResult(innerIntent, PHOTO_TO_ZOOM); 
	}
	
	private void takeHeadFromCamera()
	{ 
		// 调用系统的拍照功能 
		ImageName = "/" + getStringToday() + ".jpg";
		// Records the capture path for deletion after the save; the camera writes to this same
		// file through EXTRA_OUTPUT.
		mTempImage = mOutPutDir + ImageName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// 指定调用相机拍照后照片的储存路径 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, 
		Uri.fromFile(new File(mOutPutDir, ImageName))); 
		startActivityForResult(intent, PHOTO_TO_CROP); 
	} 
	
	private void deleteTempPhoto()
	{
		File temp = new File(mTempImage);
		if (temp != null && temp.exists()) 
			temp.delete();
	}
}
