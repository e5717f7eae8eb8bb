/*
 * Holds two configuration flags fetched from a server and exposes them, along with network and
 * channel lookups, through static helpers. init sets the app id and channel, falling back to
 * resource strings, then starts initTask. On a background thread, logincheck posts an encrypted
 * device report and, on HTTP 200, onCheckResp sets the flags from the JSON reply. The flags are
 * volatile because that thread writes them while other threads read them through useMZPay and
 * showConfirmTip; before a reply arrives, or after deInit, both read false.
 */
package com.zm.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zm.aee.AEEDesUtils;
import com.zm.aee.AEEJNIBridge;
import com.zm.push.util.PhoneUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZMPayUserHelper {
	/**
	 * Lazily created single instance; getInstance(null) returns it without replacing the stored
	 * context, since setContext ignores null.
	 */
	private static ZMPayUserHelper mInstance = null;
	private volatile boolean mForceUseMZPay = false;
	private volatile boolean mForceConfirmTip = false;
	private String mInitUrl = "http://report.example:4874/loginrpt/LoginData?type=1";
	private String mChannel = "";
	private String mZMAppid = "";
	private final String mDeskey = "PLACEHOLDER_DES_KEY";
	private Context mCtx = null;
	private String TAG = "USER_HELPER";
	protected ZMPayUserHelper()
	{
	}
	public static ZMPayUserHelper getInstance(Context ctx)
	{
		if (mInstance == null)
			mInstance = new ZMPayUserHelper();
		if (mInstance != null)
			mInstance.setContext(ctx);
		return mInstance;
	}
	/**
	 * Resets both flags; a check still in flight can set them again when its reply arrives.
	 */
	public void deInit()
	{
		mForceUseMZPay = false;
		mForceConfirmTip = false;
	}
	/**
	 * Returns 1 when the server's reply turned aossdk on, otherwise 0.
	 */
	public static int forceUserMZPay()
	{
		int ret = 0;
		ZMPayUserHelper obj=ZMPayUserHelper.getInstance(null);
		if (obj != null)
			ret = obj.useMZPay() == true ? 1 : 0;
		return ret;
	}
	public static int getNetwork()
	{
		int ret = 0;
		if(ZMPayUserHelper.getInstance(null) != null)
			ret = ZMPayUserHelper.getInstance(null).networkCheck();
		return ret;
	}
	public static String getChannel()
	{
		String channel = "";
		if(ZMPayUserHelper.getInstance(null) != null)
			channel = ZMPayUserHelper.getInstance(null).getChannelID();
		return channel;
	}
	public static String getResourceString(String name)
	{
		return AEEJNIBridge.getResourceString(name);		
	}
	/**
	 * An empty appid or channel falls back to the mz_appid resource string or to getChannelID; the
	 * check runs on an AsyncTask, so the flags are not set yet when this returns.
	 */
	public void init(String appid, String channel)
	{
		if(!TextUtils.isEmpty(appid))
			mZMAppid = appid;
		else
			mZMAppid = getResourceString("mz_appid");
		if( !TextUtils.isEmpty(channel))
			mChannel = channel;
		else
			mChannel = getChannelID();
		initTask task = new initTask();
		task.execute(new String[]{""});
	}
	public void setContext(Context ctx)
	{
		if (ctx != null)
			mCtx = ctx;
	}
	protected Context getContext()
	{
		return mCtx;
	}
	protected boolean useMZPay()
	{
		return mForceUseMZPay;
	}
	public boolean showConfirmTip()
	{
		return mForceConfirmTip;
	}
	protected int networkCheck()
	{ 
		int type = 0;
		String imsi = PhoneUtils.getInfo(mCtx).getImsi();
		// 1 when the IMSI prefix belongs to the listed operator codes, otherwise 0
		if (imsi != null && imsi.trim().length() > 0)
		{
			// Only the first five characters are compared, so an IMSI starting "46002" gives 1; a
			// null or blank IMSI skips this block and gives 0.
			imsi = imsi.substring(0, 5);
			if ("46000".equals(imsi) || "46002".equals(imsi) || "46007".equals(imsi) || "898600".equals(imsi))
				type = 1;
			else
				type = 0;
		}
		return type;
	}
	protected String getChannelID()
	{
		String channel = "";
		// Without a context the channel stays empty.
		if (mCtx != null){
			channel = AEEJNIBridge.getResourceString("channel");
		}
		return channel;
	}
	private void logincheck()
    {
        String content = "";
        // Builds a query string of IMSI, channel, app id, IMEI, ICCID, client IP and version 10,
        // which is encrypted to form the request body.
        String unsign = "imsi=" + PhoneUtils.getInfo(mCtx).getImsi();
        unsign+="&channel="+mChannel;
        unsign+="&appid="+mZMAppid;
        unsign+="&imei="+PhoneUtils.getInfo(mCtx).getImei();
        unsign+="&iccid="+PhoneUtils.getInfo(mCtx).getIccid();
        unsign+="&clientip="+PhoneUtils.getInfo(mCtx).getClientIp();
        unsign+="&version="+10;
		AEEDesUtils des = new AEEDesUtils();
		String deskey = "";
		// DES uses only the first 8 characters of the key, and only when the key is longer than 8
		// characters.
		if (!TextUtils.isEmpty(mDeskey) && mDeskey.length() > 8)
			deskey = mDeskey.substring(0, 8);
		des.setDesKEY(deskey);
		String url = mInitUrl;
		try {
			String desStr = des.encrypt(unsign);
			if (!TextUtils.isEmpty(desStr)) {
				// The encrypted string's bytes are Base64 encoded without line breaks; if
				// encryption throws, content stays empty and the empty body is still posted.
				byte[] base64 = Base64.encode(desStr.getBytes(), Base64.NO_WRAP);
				if (base64.length > 0)
					content += new String(base64);
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception:" + e.getStackTrace().toString());
			e.printStackTrace();
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		try {
			Log.i(TAG,"ZMPayUserHelper init url:"+ url);
			post.setEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse resp = httpclient.execute(post);
			if (resp != null) {
				int statuscode = resp.getStatusLine().getStatusCode();
				String respContent = "";
				// Only a 200 reply is read and applied; any other status leaves the flags
				// unchanged.
				if (statuscode == 200){
					respContent = EntityUtils.toString(resp.getEntity());
					onCheckResp(respContent);
				}
				Log.i(TAG,"logincheck status:"+ statuscode+ "content:"+respContent);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after a normal response or a caught I/O error, so the connection manager is shut
		// down on those paths.
		httpclient.getConnectionManager().shutdown();

    }
	
	private void onCheckResp(String result)
	{
		Log.i("aee", "onCheckResp:" + result);
		if(!TextUtils.isEmpty(result))
		{
			try {
				JSONObject obj = new JSONObject(result);
				// Each flag changes only when its key is present; 1 sets it true and any other
				// integer sets it false, while a non-integer value throws JSONException and leaves
				// later keys unread.
				if (obj != null && obj.has("aossdk"))
					mForceUseMZPay =  obj.getInt("aossdk") == 1 ? true : false;
				if (obj != null && obj.has("mmconfirmtip"))
					mForceConfirmTip = obj.getInt("mmconfirmtip") == 1 ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs logincheck off the main thread, because it does blocking network I/O.
	 */
	public class initTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			logincheck();
			return null;
		}
	}
	
}
