/*
 * Sends a charge report in the background. report builds the body with getEncrypt and hands the
 * URL and body to postTask, whose worker thread posts it and ignores the reply. The body has the
 * form callback=<Base64 of the DES-encrypted info>&sign=<32-character MD5 of "info&key">.
 */
package com.zm.charge;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.zm.aee.AEEDesUtils;
import com.zm.aee.AEEMd5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChargeReport {
    public static void report(String posturl, String chargeinfo, String postKey){
    	String postContent = getEncrypt(chargeinfo, postKey);
        postTask task = new postTask();
        if(task != null )
        	task.execute(new String[]{posturl, postContent});
    }
    
    public static class postTask extends AsyncTask<String, Integer, String> {
		/**
		 * params[0] is the URL and params[1] the body, in the order report passes them.
		 */
		protected String doInBackground(String... params) {
			dopost(params[0], params[1]);
			return null;
		}
		
		private void dopost(String url, String content){
			// An empty or null URL skips the request without any notice, and network or encoding
			// failures are only logged, so the caller never learns whether the report arrived.
			if(!TextUtils.isEmpty(url)) {
	            HttpClient httpclient = new DefaultHttpClient();  
	            HttpPost httppost = new HttpPost(url);
	            
	            try {
					httppost.setEntity(new StringEntity(content, "UTF-8")); // 将参数填入POST Entity中
		            try {
						httpclient.execute(httppost); // 发送POST请求
		            } catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
			}
		}
    }
    
	private static String getEncrypt(String src,  String md5key){
		String dst = "";
		String result = "";
		String temp = "";
		
		// Without both text and key, callback stays empty but a sign is still computed. For
		// example, src "a=1" with key "k" signs the string "a=1&k".
		if(!TextUtils.isEmpty(src) && !TextUtils.isEmpty(md5key)) {
			AEEDesUtils des = new AEEDesUtils();
			des.setDesKEY(md5key);
			try {
				temp = des.encrypt( src );
				if( !TextUtils.isEmpty(temp) ) 
					dst = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		result = "callback=" + dst;
		result += "&sign=";
		temp = src+"&"+md5key;
		result += AEEMd5.get32MD5(temp);
		
		return result;
	}
}
