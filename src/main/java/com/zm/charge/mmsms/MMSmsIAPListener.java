/*
 * Receives the SMS SDK callbacks and turns each into a message on the SmsIAPHandler, which handles
 * it on that handler's thread. Init finish becomes INIT_FINISH carrying a status text. Billing
 * finish becomes BILL_FINISH, with arg1 holding the success or failure code and obj holding the
 * result text.
 */
package com.zm.charge.mmsms;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class MMSmsIAPListener implements OnSMSPurchaseListener {
	private final String TAG = "IAPListener";
	private MMSmsCharge.SmsIAPHandler mIAPHandler = null;
	
	public MMSmsIAPListener(Context context, MMSmsCharge.SmsIAPHandler iapHandler) {
		mIAPHandler = iapHandler;
	}
	
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);

		Message message = mIAPHandler.obtainMessage(MMSmsCharge.SmsIAPHandler.INIT_FINISH);
		String result = "初始化结果：" + SMSPurchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
	}
	
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "支付失败";
		Message message = mIAPHandler.obtainMessage(MMSmsCharge.SmsIAPHandler.BILL_FINISH);		
		message.arg1 = MMSmsCharge.SmsIAPHandler.MMSMSPayResultCodeFailed;
		
		// 1001: order succeeded
		if (code == 1001) {
			// Success needs both code 1001 and a non-null detail map; a 1001 with a null map keeps
			// the failure code and the default failure text.
			if (arg1!=null) {
				String paycode = (String) arg1.get("Paycode");
				String tradeID = (String) arg1.get("TradeID");
				result = "支付成功";
				message.arg1 = MMSmsCharge.SmsIAPHandler.MMSMSPayResultCodeSucc;
			}
		} else {
			result = SMSPurchase.getReason(code);	
			message.arg1 = MMSmsCharge.SmsIAPHandler.MMSMSPayResultCodeFailed;
		}
		message.obj = result;
		message.sendToTarget();
	}

}
