/*
 * Drives SMS in-app payments through the SMSPurchase SDK with one shared instance. initSDK reads
 * the app id and key through AEEJNIBridge, registers an MMSmsIAPListener and initialises the SDK.
 * The listener posts SDK callbacks to the inner SmsIAPHandler, which marks init as done and passes
 * each bill result to the ExtendChargeHandler saved by the last pay call. pay refuses to order
 * until that init message has arrived, and otherwise places the order on the UI thread.
 */
package com.zm.charge.mmsms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zm.aee.AEEJNIBridge;
import com.zm.charge.ExtendCharge;
import com.zm.charge.ExtendChargeUtil;
import com.zm.charge.ICharge3th;
import com.zm.push.util.PhoneUtils;

import mm.sms.purchasesdk.SMSPurchase;

public class MMSmsCharge implements ICharge3th{
		
	private static MMSmsCharge mInstance = null;
	
	private SmsIAPHandler mIapHandler = null;
	private MMSmsIAPListener mListener = null;
	private SMSPurchase mPruchase = null;
	
	private String mAppID = "";
	private String mAppKey = "";
	
	private Context mCtx = null;
	private boolean mInitSucc = false;
	private ExtendCharge.ExtendChargeHandler mCharngeHandler = null;
	/**
	 * Skin value passed to setAppInfo; setSkinType accepts only 1 to 3 and must be called before
	 * initSDK to take effect.
	 */
	private int mSkinType = 2;
	
	private String mPayCode = "";
	private String mOrderID = "";

	protected MMSmsCharge(Context ctx)
	{
		mCtx = ctx;
	}
	/**
	 * Creates the shared instance on the first call, and every call replaces its context with ctx,
	 * so toasts and orders use the latest caller's context.
	 */
	public static MMSmsCharge getInstance(Context ctx)
	{
		if (mInstance == null)
		{
			mInstance = new MMSmsCharge(ctx);
		}
		if (mInstance != null )
		{
			mInstance.setContext(ctx);
		}
		return mInstance;
	}	
	
	public void setContext(Context ctx)
	{
		mCtx = ctx;
	}
	
	public void setSkinType(int skin)
	{
		if (skin >= 1 && skin <= 3)
		{
			mSkinType = skin;
		}
	}
	
	public void initSDK(Context ctx)
	{
		mCtx = ctx;
		// Built on the calling thread, so the handler takes that thread's Looper; initSDK must
		// therefore run on a thread that has one, such as the main thread.
		mIapHandler = new SmsIAPHandler(ctx);
		getMMSmsConf(ctx);
		mListener = new MMSmsIAPListener(ctx,mIapHandler);

		mPruchase = SMSPurchase.getInstance();	
		try {
			mPruchase.setAppInfo(mAppID, mAppKey, mSkinType);
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		try {
			mPruchase.smsInit(ctx,mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deInit(Context ctx)
	{
		
	}
	
	public void setNotifyUrl(String Url)
	{
	}
	
	public void pay(Bundle data,ExtendCharge.ExtendChargeHandler handler)
	{
		
	}
	
	public void pay(int money,String payCode,String oderID,String extendData,ExtendCharge.ExtendChargeHandler handler)
	{
		// Saved before the init check so that the failure result below reaches this handler.
		mCharngeHandler = handler;
		Log.i("aee"," MM Lease pay:" + payCode + " order:" + oderID);
		if (!mInitSucc)
		{
			String msg = "支付初始化失败，请重试。"; 
			ExtendChargeUtil.showToast(mCtx, msg);
			if (mIapHandler != null)
			{
				mIapHandler.onPayResult(SmsIAPHandler.MMSMSPayResultCodeFailed, msg);	
			}
			return;
		}
		
		if (mCtx == null)
		{
			return;
		}
		// Kept in fields because the Runnable reads them later on the UI thread; mCtx must be an
		// Activity here, or the cast below throws.
		mPayCode =  payCode;
		mOrderID = oderID;
		PhoneUtils.getInfo(mCtx).getImsi();
		((Activity)mCtx).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (mPruchase != null)
				{										
					mPruchase.smsOrder(mCtx, mPayCode, mListener, mOrderID);	
				}	
			}			
		});
	}
	
	private void getMMSmsConf(Context ctx) {		
		mAppID = AEEJNIBridge.getResourceString("mm_appid");		
        mAppKey = AEEJNIBridge.getResourceString("mm_appkey");        
	}
	
	public class SmsIAPHandler extends Handler {	
		public static final int INIT_FINISH = 10000;
		public static final int BILL_FINISH = 10001;
		public static final int QUERY_FINISH = 10002;
		public static final int UNSUB_FINISH = 10003;				
		
		public static final int MMSMSPayResultCodeSucc = 0;
		public static final int MMSMSPayResultCodeFailed = -1;
		
		public SmsIAPHandler(Context context) {
			mCtx = context;
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int rsid = msg.what;
			switch (rsid) {
			case INIT_FINISH:
				onInitResult(msg);
				break;				
			case BILL_FINISH:
				onPayResult(msg);
				break;
			
			}
		}
		private void onPayResult(Message msg) {
			int retsultCode = SmsIAPHandler.MMSMSPayResultCodeFailed;
			String resultMsg = "";
			if (msg != null)
			{
				retsultCode = msg.arg1;
				resultMsg = (String)msg.obj;
			}
			onPayResult(retsultCode,resultMsg);
		}
		/**
		 * Any init-finish message sets the flag; the status text the listener attached to it is
		 * not read.
		 */
		private void onInitResult(Message msg) {	
			mInitSucc = true;			
		}
		/**
		 * Delivers at most one result per pay: the handler is cleared after the call, so any later
		 * result finds no receiver.
		 */
		public void onPayResult(int code, String msg) {
			if (mCharngeHandler != null)
			{
				mCharngeHandler.result(code, msg);
				mCharngeHandler = null;
			}
		}				
	}

}
