/*
 * Runs at launch to make sure a native library copied out of the APK exists in the app's files
 * directory. It then opens the activity named by the game_main_activity string resource and
 * finishes. checkLibrary derives the file name and sets the static mLibraryPath, which
 * getAppLibraryDir tests for existence. If the file is missing, onCreate shows a progress layout
 * and onStart runs unzipTask, which copies the library in the background and then starts the main
 * activity.
 */
package com.zm.aee;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnzipLibraryActivity extends Activity {
	private String mSoName = "";
	private String mFilesDir = "";
	private static String mLibraryPath = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!checkLibrary()){
			 setWindowContentView();
		}
		
	} 
	@Override  
	protected void onStart() {  
	    super.onStart();
	    if(!checkLibrary()){
	    	unzipTask task = new unzipTask();
			task.execute("");
	    }else{
	    	startMainActivity();
	    }
	} 
	/**
	 * For the package com.zm.game, the name is libgame.so and the path is filesDir/libgame.so.
	 * Returns true only when that file already exists.
	 */
	private boolean checkLibrary() {
		String packagename = getApplication().getPackageName();
		int idx = packagename.lastIndexOf(".");
		if (idx > 0) {
			mSoName = packagename.substring(idx + 1, packagename.length());
		}
		mSoName = "lib" + mSoName + ".so";
		File f = getApplicationContext().getFilesDir();
		if( f!= null){
			mFilesDir = f.getAbsolutePath();
			mLibraryPath = mFilesDir + File.separator + mSoName;
			Log.i("aee", "Init LibraryPath:" + mLibraryPath);
		}
		return (!TextUtils.isEmpty(getAppLibraryDir()));
    }
	private void startMainActivity() {
        String className = getResourceString("game_main_activity");  
       
		Intent intent = new Intent();
		intent.setClassName(this, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}
	private String getResourceString(String name) {  
        Resources rc = this.getResources();  
        int rcID = rc.getIdentifier(name, "string", getPackageName());  
        return rcID > 0 ? rc.getString(rcID) : "";  
    }
	/**
	 * Returns "" while mLibraryPath is unset or the file is absent, so callers can test the result
	 * with isEmpty.
	 */
	public static String getAppLibraryDir(){
		File f = new File(mLibraryPath);
		return f.exists()? mLibraryPath : "";
	}
	private void unzipFromApk(String filename,String strOutFileName) throws IOException{
		File f = new File(strOutFileName);
		// An existing output file is kept as it is. Otherwise the library is read from lib/armeabi
		// inside the APK through the class loader and copied in 16 KiB blocks until read returns 0
		// or less.
		if(!f.exists()){
			OutputStream myOutput = new FileOutputStream(strOutFileName);
			InputStream myInput = this.getClass().getClassLoader().getResourceAsStream("lib/armeabi/" + filename);			
			if (myInput != null) {				
			    byte[ ] buffer = new byte[16*1024];
			    int length = myInput.read( buffer);
			    while(length >0)
			    {
			        myOutput.write(buffer, 0, length); 
			        length = myInput.read(buffer);
			        Log.i("aee","unzipFromApk myInput.read:" + length);
			    }
			    myOutput.flush();
			    myInput.close();
			    myOutput.close();
		    }else{
		    	Log.i("aee","unzipFromApk myInput= null");
		    	// No library in the APK: the empty file goes, so no launch takes it as installed.
		    	myOutput.close();
		    	f.delete();
		    }
		}
	}
	public void unzipAppLibrary(){
		String soName = mSoName;
		String soPath = mLibraryPath;
		Log.i("aee","out path:"+ soPath);
		try{
			unzipFromApk(soName,soPath);
		}catch(IOException e){
			Log.i("aee","unzipAppLibrary  IOException") ;
			// A copy that failed partway is deleted, so the next launch finds no library and
			// copies it again.
			File fso = new File(soPath);
			if(fso.exists()){
				fso.delete();
			}
			e.printStackTrace();
		}
	}
	private void setWindowContentView(){
		int layoutid = getResourceID("aee_unziplibrary_progress","layout");
		if( layoutid > 0){
			setContentView(layoutid);
		}
		Log.i("aee","setContentView layoutid:"+layoutid) ;
	}
	private int getResourceID(String name ,String defType){
		// Stays -1 without Resources; getIdentifier gives 0 for an unknown name, and both values
		// fail the caller's > 0 check.
		int resourceID = -1;
		Resources rc = this.getResources();
		if(rc != null){
			resourceID = rc.getIdentifier(name, defType, getPackageName());
		}
		return resourceID;
	}
	public class unzipTask extends AsyncTask<String, Integer, String> {
		  
        @Override
        protected String doInBackground(String... arg0) {
    		Log.i("aee", "doInBackground unzipAppLibrary");
			unzipAppLibrary(); 
            publishProgress(0);
            
            return null;
        }
  
        @Override
        protected void onProgressUpdate(Integer... progress) {
        	// publishProgress moves this call onto the UI thread; the main activity starts whether
        	// or not the copy produced the file.
        	startMainActivity();
        }
    }

}
