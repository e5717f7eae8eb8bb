/*
 * Static helpers that ask Android system services about connectivity, Wi-Fi and the SIM. The
 * reachability check keeps its answer in a public static flag that other code can read later. The
 * network-type and Wi-Fi helpers each query the services again on every call, and enableWiFi may
 * also switch the radio on. No call order is needed, apart from calling the reachability check
 * before reading the flag.
 */
package com.zm.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkUtil
{
	/**
	 * Holds the last result of checkNetworkAvailable; it stays false until that method runs, and
	 * no other method here updates it.
	 */
	public static boolean isNetConnective=false;
	
	public static boolean checkNetworkAvailable(Context context)
	{
		// The literal service name is the same key as Context.CONNECTIVITY_SERVICE, which the
		// other methods use.
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network and an active network reported as unavailable are both treated as
		// offline, and the cached flag is updated either way.
		if ((networkInfo == null) || (!networkInfo.isAvailable()))
		{
			Log.i("aee", "\ufffd\ufffd\u01f0\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			isNetConnective=false;
		}
		else
			isNetConnective=true;
		return isNetConnective;
	}
    //获取当前网络类型
    public static String getNetWorkType(Context context)
    {
         // This default is returned on every path that cannot name a connected network.
         String netWorkType = "Unknown";
         final PackageManager packageManager = context.getPackageManager();
         // Without the network-state permission the method reports "Unknown" rather than querying.
         if (packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
             return netWorkType;
         final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         if (connectivityManager == null)
             return netWorkType;
         // Wi-Fi is checked first, so a device on both Wi-Fi and mobile reports "WIFI".
         final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         if ((wifiInfo != null) && (wifiInfo.getState() == NetworkInfo.State.CONNECTED))
             return "WIFI";
         // Any connected mobile link is reported as "GPRS" whatever its generation.
         NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         if ((mobileInfo != null) && (mobileInfo.getState() == NetworkInfo.State.CONNECTED))
        	 return "GPRS";
         return netWorkType;
    }
	//判断WiFi是否开启
	public static boolean isWiFiEnabled(Context inContext)
	{
		WifiManager mgr=(WifiManager)inContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Reports only whether the radio is switched on, not whether it is connected; isWiFiActive
		// checks the connection.
		return mgr.isWifiEnabled();
	}
    //判断WiFi是否处于连接状态
    public static boolean isWiFiActive(Context context)
    {
        boolean flag = false;
        ConnectivityManager connManager = 
         (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo[] infos = connManager.getAllNetworkInfo();
        if (infos != null)
        {
         for (NetworkInfo ni : infos)
         {
          // Matches on the type-name string rather than a type constant; the first connected Wi-Fi
          // entry gives true, and a null array or no match gives false.
          if (ni.getTypeName().equals("WIFI") && ni.isConnected())
          {
           flag = true;
           break;
          }
         }
        }
        return flag;
    }
    public static void enableWiFi(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Nothing is requested when Wi-Fi is already on or already turning on, so repeated calls
        // do not issue the request again.
        if (!wifiManager.isWifiEnabled()) 
        {
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING)
            {
            	wifiManager.setWifiEnabled(true);
            }
        }
    }
	private static int wifi=0;
	//IMSI以460开头即中国的SIM卡
	public static boolean judgeChina(Context context)
		{
    		TelephonyManager man = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
    		String imsi = man.getSubscriberId();
    		// A null subscriber ID, for example with no SIM present, gives false.
    		if(imsi!=null&&imsi.startsWith("460"))
    		{
    			return true;
    		}
    		return false;
		}
}
