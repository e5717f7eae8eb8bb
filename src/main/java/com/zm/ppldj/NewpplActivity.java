/*
 * Hosts the game on top of AEEActivity. On each create it first compares the installed versionCode
 * with the one saved in default preferences, and after an upgrade or fresh install it writes a
 * flag file holding the previous version. It then starts the status service and sets up the
 * charging, crash-report and pay-user SDKs. The other methods answer base-class callbacks: integer
 * resources by name, icons and app name, a text-input screen, and a single progress dialog held in
 * mCustromDlg. firstStart must run before writeUnzipFlag, because it fills mLastVersion.
 */
package com.zm.ppldj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.chinaMobile.MobileAgent;
import com.zm.aee.AEEActivity;
import com.zm.aee.AEEJNIBridge;
import com.zm.charge.mmsms.MMSmsCharge;
import com.zm.user.ZMPayUserHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewpplActivity extends AEEActivity {

	CustomProgressDialog mCustromDlg = null;
	/**
	 * Preference key under which the last seen versionCode is kept; a different key reads as 0 on
	 * the next start, so the flag is written again.
	 */
	private final String VERSION_KEY = "version_key_mm_ppldj_b6";
	private Context mCtx = null;
	/**
	 * Saved version read by firstStart; 0 when nothing was saved yet.
	 */
	private int		mLastVersion = 0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate, so the flag file and saved version are in place before the
		// base activity sets itself up.
		checkNeedUnzipPkg();
		
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NewpplStatusService.class));
        MMSmsCharge.getInstance(this).setSkinType(1);
        MMSmsCharge.getInstance(this).initSDK(this);
        
        MobileAgent.setAutoListenCrash(true);
        
        // 初始化SDK
        int nAppid = AEEJNIBridge.getResourceInteger("ppl_appid");
        // The id is read as a resource integer and passed on as its decimal string, so 1234
        // becomes "1234".
        String appid = String.valueOf(nAppid);
        ZMPayUserHelper.getInstance(this).init(appid, "");
    }
	
	@Override
	protected void onDestroy()
	{
	    // The dialog is dismissed while the activity window still exists; the pay helper is
	    // released only after the base teardown.
	    hideCustomWaitDialog();
		super.onDestroy();
		ZMPayUserHelper.getInstance(this).deInit();
	}
	
	/**
	 * 记录游戏开始时间
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    MobileAgent.onResume(this);
	}

	/**
	 * 记录游戏结束时间
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    MobileAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void settag() {
	}
	@Override
	public int getInteger(String name)
	{
		int id = -1;
		// Known names map straight to R.integer ids; compareTo == 0 is plain string equality, and
		// a null name throws.
		if(name.compareTo("app_id") == 0) id = R.integer.app_id;
		else if(name.compareTo("screen_width") == 0) id = R.integer.screen_width;
		else if(name.compareTo("screen_height") == 0) id = R.integer.screen_height;
		else if(name.compareTo("screen_depth") == 0) id = R.integer.screen_depth;
		else if(name.compareTo("font_small") == 0) id = R.integer.font_small;
		else if(name.compareTo("font_normal") == 0) id = R.integer.font_normal;
		else if(name.compareTo("font_large") == 0) id = R.integer.font_large;
		else if(name.compareTo("price") == 0) id = R.integer.price;
		else
		{
			// Other names are looked up at run time; getIdentifier gives 0 when no such integer
			// exists, and this method then returns -1.
			id = getApplicationContext().getResources().getIdentifier(name, "integer", getApplicationContext().getPackageName());
			if(id <= 0) return -1;
		}
		return getApplicationContext().getResources().getInteger(id);
	}
	
	@Override
	public int getAppIcon(int len)
	{
		return R.drawable.ic_launcher;
	}
	
	@Override
	public void showInputDialog(Bundle dlgInput)
	{
		// Bundle.getInt yields 0 for absent keys, so a missing type or maxlen reaches
		// InputActivity as 0.
		String strTitle = dlgInput.getString("title");
		String strInit = dlgInput.getString("inittext");
		int nType = dlgInput.getInt("type");
		int nMaxLen = dlgInput.getInt("maxlen");
		int nOrientation = dlgInput.getInt("orientation");
		
		Intent intent = new Intent(this, InputActivity.class); 
        Bundle b = new Bundle();
        b.putInt("type", nType);
        b.putInt("maxlen", nMaxLen);
        // The initial text moves from key inittext to strInit, the key InputActivity receives.
        b.putString("strInit", strInit);
        b.putString("title", strTitle);
        b.putInt("orientation", nOrientation);
        intent.putExtras(b);
        startActivity(intent);
        Log.i("aee", "startActivity showInputDialogEx");
    }

	@Override
	public int getAppIconID() {
		return R.drawable.apk;
	}

	@Override
	public String getAppName() {
		return getApplicationContext().getString(R.string.app_name);
	}
	
	@Override
	public String getChargeCpKey() {
		return "YOUR_CHARGE_CP_KEY";
	}
	
	@Override
	public void showCustomWaitDialog(String strTitle, String strText)
	{
		// A title such as "percent=45" is a progress update, not a new dialog: the text after the
		// first '=' (here "45") is parsed and sent with strText to the open dialog. With no dialog
		// open the update is dropped, and a non-numeric tail makes parseInt throw.
		if (strTitle != null && strTitle.contains("percent=")) {
			if(mCustromDlg != null){
				int idx = strTitle.indexOf("=");
				if(idx>=0){
					String strPercent = strTitle.substring(idx+1, strTitle.length());
					mCustromDlg.updateProgressPercent(Integer.parseInt(strPercent), strText);
				}
			}
		} else {
			// Any open dialog is closed first, so at most one is tracked in mCustromDlg.
			hideCustomWaitDialog();
			mCustromDlg = CustomProgressDialog.show(this, strTitle, strText);
			Log.i("aee", "show custom progress");
		}
	}
	
	@Override
	public void hideCustomWaitDialog() {
		// A dialog that exists but is not showing keeps its reference.
		if (mCustromDlg != null && mCustromDlg.isShowing()) {
			mCustromDlg.dismiss();
			mCustromDlg = null;
		}
	}
	
	/**
	 * 是否需要解压资源
	 */
	private void checkNeedUnzipPkg() {
		// mLastVersion was just filled by firstStart, so it holds the version from before this
		// upgrade.
		if (firstStart()) {
			writeUnzipFlag(mLastVersion);
		}
	}
	
	/**
	 * Returns true only when the installed versionCode is above the saved one, and then saves the
	 * new one at once. For example, saved 3 and installed 5 gives true and stores 5, while an
	 * equal or lower version gives false. If the package lookup fails it returns false and leaves
	 * preferences alone.
	 */
	private boolean firstStart() {
		boolean ret = false;
		int lastVersion = 0;
		int currentVersion = 0;
		
        try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			currentVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return ret;
		}
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lastVersion = prefs.getInt(VERSION_KEY, 0);
        mLastVersion = lastVersion;
        Log.i("aee", "firstStart:" + currentVersion + " old:" + lastVersion);
        if(currentVersion > lastVersion) {
        	prefs.edit().putInt(VERSION_KEY, currentVersion).commit();
        	ret = true;
        }
        
		return ret;
	}
	
	/**
	 * 写解压标记
	 */
	private void writeUnzipFlag(int lastVersion) {
		// 1. 确认dir
		String strDir = null;
		// With external storage mounted the flag goes under <external>/zmaee/<base_subdir or
		// MGame>/0000232f; otherwise it goes under the package's data folder, given as a relative
		// path.
		boolean ckCard = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (ckCard) {
			strDir = Environment.getExternalStorageDirectory().toString();
			strDir += "/zmaee/";
			String subdir = getResource("base_subdir");
			// getResource returns "" for an unknown name, so the MGame default applies then.
			if(TextUtils.isEmpty(subdir)){
				subdir = "MGame";
			} 
			strDir += subdir + "/0000232f";
		} else {
			strDir = "data/data/" + this.getPackageName();
			strDir += "/0000232f";
		}
		
		File dir = new File(strDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		strDir += "/0000232f.upd";
		Log.i("aee", "writeUnzipFlag:" + strDir + " version:" + lastVersion);

		File uf = new File(strDir);
		// An existing flag file is left as is; nothing is written, and the saved version stays at
		// the new value.
		if(!uf.exists()) {
			try {
				if (uf.createNewFile()) {
					FileOutputStream fOut = new FileOutputStream(uf);
					if (fOut != null) {
						// write(int) stores a single byte, the low 8 bits of lastVersion.
						fOut.write(lastVersion);
						fOut.flush();
						fOut.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// No flag written: the previous version goes back, so the next start tries again (a file
				// made but left empty stays, and is not written again).
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(VERSION_KEY, lastVersion).commit();
			}
		}
	}

	/**
	 * 获取资源
	 * 
	 * @param rn 资源名
	 * @return 成功返回资源值,失败返回“”
	 */
	private String getResource(String rn) {
		Resources rc = this.getResources();
		// getIdentifier returns 0 for an unknown name, which yields "".
		int rcId = rc.getIdentifier(rn, "string", this.getPackageName());
		if (rcId <= 0) {
			return "";
		} else {
			return rc.getString(rcId);
		}
	}
}
