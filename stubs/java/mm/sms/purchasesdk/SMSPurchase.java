/*
 * Stand-in for the China Mobile MM SMS billing SDK's SMSPurchase, with only the members this code
 * calls (MMSmsCharge, MMSmsIAPListener). No SMS is sent and nothing is charged: every order is
 * answered unpaid (BILL_UNPAID and no map) unless a test has called setPaid(true), then paid
 * (BILL_OK with Paycode and TradeID). Callbacks are made at once, on the caller's thread.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int BILL_OK = 1001;
	public static final int BILL_UNPAID = 1002;

	private static SMSPurchase mInstance = null;
	private static volatile boolean mPaid = false;

	private int mTradeSeq = 0;
	private String mLastPaycode = null;
	private String mLastOrderID = null;

	private SMSPurchase() {
	}

	public static synchronized SMSPurchase getInstance() {
		if (mInstance == null) {
			mInstance = new SMSPurchase();
		}
		return mInstance;
	}

	/** Test switch: true makes every following order answer paid. */
	public static void setPaid(boolean paid) {
		mPaid = paid;
	}

	/**
	 * Only logs: appkey is dropped and nothing is kept, so smsInit answers INIT_OK whatever was
	 * set here.
	 */
	public void setAppInfo(String appid, String appkey, int skin) {
		Log.i("aee", "SMSPurchase setAppInfo appid:" + appid + " skin:" + skin);
	}

	public void smsInit(Context ctx, OnSMSPurchaseListener listener) {
		Log.i("aee", "SMSPurchase smsInit");
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context ctx, String paycode, OnSMSPurchaseListener listener, String orderid) {
		boolean paid;
		String tradeID;
		synchronized (this) {
			mLastPaycode = paycode;
			mLastOrderID = orderid;
			paid = mPaid;
			tradeID = orderid + "-" + (++mTradeSeq);
		}
		Log.i("aee", "SMSPurchase smsOrder paycode:" + paycode + " order:" + orderid + " paid:" + paid);
		if (paid) {
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("Paycode", paycode);
			result.put("TradeID", tradeID);
			listener.onBillingFinish(BILL_OK, result);
		} else {
			listener.onBillingFinish(BILL_UNPAID, null);
		}
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case BILL_OK:
			return "订购成功";
		case BILL_UNPAID:
			return "订购失败：未付费";
		default:
			return "未知错误：" + code;
		}
	}

	/** The paycode of the last order, or null before any. */
	public synchronized String getLastPaycode() {
		return mLastPaycode;
	}

	/** The order id of the last order, or null before any. */
	public synchronized String getLastOrderID() {
		return mLastOrderID;
	}
}
