/*
 * Drives a charge request through a shared singleton. AddChargeTaskEx stores the caller's Bundle
 * and takes an order id from its "expand" JSON. If there is none, it fetches one from the order
 * server on an AsyncTask while a non-cancelable progress dialog and a 60-second timer run. Once an
 * id exists, AddCharge hands the payment to the SMS billing SDK for the MM type, and
 * mChargeHandler forwards each SDK result to native code. mOrderID, mMoney and mBundleData are
 * shared between the UI thread, the AsyncTask worker and the Timer thread.
 */
package com.zm.charge;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zm.aee.AEEJNIBridge;
import com.zm.charge.mmsms.MMSmsCharge;
import com.zm.push.jsonrpc.JsonBean;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendCharge {
	public static final int EXTEND_CHARGESDK_ZM  = 0;
	public static final int EXTEND_CHARGESDK_MM  = 1;
	public static final int EXTEND_CHARGESDK_CMG = 2;
	public static final int EXTEND_CHARGESDK_Baina = 3;
	public static final int EXTEND_CHARGESDK_Unipay = 4;  // 联通点卡
	public static final int EXTEND_CHARGESDK_SKY = 5;
	public static final int EXTEND_CHARGESDK_CTCC_SMS = 12; // 电信短信

	public static final int ChargeType_PhoneFee = 1;
	public static final int ChargeType_PhoneCard = 2;
	public static final int ChargeType_GameCard = 3;
	public static final int ChargeType_AliPay = 4;
	public static final int ChargeType_QuickSms = 9; // 快捷短信
	
	public static final int PayResultSucc = 0;
	public static final int PayResultFailed = -1;
	public static final int PayResultCancel = -2;
	public static final int PayResultWait = 2;
	
	public interface ExtendChargeHandler {
		public void result(int type, String msg);
	}
	
	
	/**
	 * Lazily created singleton. mCtx is static, so each GetInstance or SetContext call replaces
	 * the context used by every later dialog, toast and Handler.
	 */
	static ExtendCharge mExtendCharge = null;
	private static Context mCtx = null;
	private final String mGetOrderIDUrl = "http://orders.example:8989/imorder/OrderReq";
	private Object mMutex = new Object();
	private Object mDialogMutex = new Object();
	private ProgressDialog mProgressDialog = null;
	private String mOrderID = "";
	private String mMZPayConf = "";
	private int mSdkType = EXTEND_CHARGESDK_ZM;
	private Bundle mBundleData = null;
	private String mChannel = "";
	private boolean mReqOrderIng = false;
	/**
	 * Milliseconds the order-id request may take before the timer gives up and shows a retry
	 * toast.
	 */
	private final int mGetOrderIDTimeOut = 60000;
	private int mAppID = 0;
	private int mUID = 0;
	private int mChargeType = 0;
	private int mChargeID = 0;
	private int mMoney = 0;
	private String mOrderStrJson = ""; // 提交计费中心的订单数据

	private Timer mTimer = null;

	private ExtendChargeHandler mChargeHandler = null;

	private ExtendCharge(Context ctx) {
		mCtx = ctx;

		// Every payment result from the billing SDK is logged and passed to the native side with
		// the same message code, together with the result type and text.
		mChargeHandler = new ExtendChargeHandler() {
			@Override
			public void result(int type, String msg) {
				Log.i("aee", "ExtendChargeHandler  type:"+type + "  msg:"+msg);
				AEEJNIBridge.sendMessage(26, type, msg);
			}
		};
	}

	/**
	 * The context is refreshed even when the instance already exists, so callers should pass the
	 * current Activity.
	 */
	public static ExtendCharge GetInstance(Context ctx) {
		if (mExtendCharge == null)
			mExtendCharge = new ExtendCharge(ctx);

		mCtx = ctx;

		return mExtendCharge;
	}

	public void Release() {
		mReqOrderIng = false;
	}

	public void SetContext(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Must run with a Looper-backed context, because the dialog, the Handler and the AsyncTask all
	 * use mCtx's main looper.
	 */
	public void AddChargeTaskEx(int sdktype, String channel, Bundle data) {
		mSdkType = sdktype;
		mChannel = channel;

		setChargeParam(data);

		mOrderID = "";
		mMZPayConf = "";

				// An order id already present in expand skips the server round trip. A missing key
				// leaves both values as "".
				mOrderID = ExtendChargeUtil.getJsonValueString(data.getString("expand"), "orderid");
				mMZPayConf = ExtendChargeUtil.getJsonValueString( data.getString("expand"), "confid");
		

		if (TextUtils.isEmpty(mOrderID)) {
			setTimeOut();
			showWaitDlg();

			// The task is started through the main looper, so AsyncTask.execute runs on the UI
			// thread even if this method was called from another thread.
			Handler pay_handle = new Handler(mCtx.getMainLooper());
			Runnable pay_runnable = new Runnable() {
				@Override
				public void run() {
					ChargeAsyncTask syncTask = new ChargeAsyncTask();
					syncTask.execute(0);
				}
			};

			pay_handle.post(pay_runnable);
		} else {
			AddCharge(mSdkType, mChannel, mBundleData);
		}

	}

	private void setTimeOut() {
		if (mTimer == null)
			mTimer = new Timer();

		// Runs on the Timer's own thread. The dialog and toast helpers post themselves to the main
		// looper, so they work from here.
		TimerTask ttask = new TimerTask() {
			@Override
			public void run() {
				dismissWaitDlg();
				ResetChargeTask();
				ExtendChargeUtil.showToast(mCtx, "创建订单超时，请重试。");
			}
		};

		Log.i("aee", "setTimeOut ");
		mTimer.schedule(ttask, mGetOrderIDTimeOut);
	}

	private void canelTimeout() {
		if (mTimer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped and setTimeOut builds a
			// fresh one on the next request.
			mTimer.cancel();
			mTimer = null;
		}
	}

	private JSONObject getSdkParam(int sdkType) {
		return null;
	}

	// 发送短信时，如果联网获取订单号，建议在分线程做
	private String getOrderId() {
		String orderid = "";

		Log.i("aee", "getOrderId sdktype:" + mSdkType);

		orderid = reqOrderId();

		return orderid;
	}

	private String reqOrderId() {
		String postContent = "";
		String strOrderID = "";
		// The base device fields are extended with the charge parameters stored earlier by
		// setChargeParam, so setChargeParam must run first.
		JSONObject json = OrderData.getOrderBase(mCtx);
		if (json != null) {
			try {
				String strExt = ExtendChargeUtil.getGoldID(mBundleData);

				json.put("uid", mUID);
				json.put("chargetype", mChargeType); // 1-话费,2-充值卡,3-游戏点卡,4-支付宝
				json.put("chargeseq", mChargeID); // 充值档位
				// Money is in yuan and the server expects fen. For example, 6 becomes 600.
				json.put("fee", mMoney * 100);// 乘100以分为单位
				json.put("ext", strExt);
				json.put("sdkindx", mSdkType);
				json.put("appid", mAppID);
				json.put("refer", ExtendChargeUtil.getChargeRefer(mBundleData));

				json.put("sdkparam", getSdkParam(mSdkType));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			postContent = json.toString();

			Log.i("aee", "getorderid post :" + postContent);
		}

		try {

			HttpClient httpClient = new DefaultHttpClient(); // 定义并创建HttpClient对象实例
			HttpPost post = new HttpPost(mGetOrderIDUrl); // 定义并创建一个POST方法

			post.setEntity(new StringEntity(postContent, "UTF-8")); // 将参数填入POST Entity中

			HttpResponse httpResponse = httpClient.execute(post); // 发送POST请求
			int retcode = httpResponse.getStatusLine().getStatusCode(); // 如果响应码为200表示客户机和服务器切换过程没有出错
			// A non-200 status returns "" without resetting. The worker then resets and reports
			// failure.
			if (retcode == HttpStatus.SC_OK) {

				String result = EntityUtils.toString(httpResponse.getEntity());

				Log.i("aee", "getorderid rece:" + result);

				JsonBean retjson = new JsonBean(result); // 把返回的数据装入JsonBean数据对象中
				if (retjson != null) {
					// Only code 1 is success. Any other code yields "", and a code that is not
					// numeric throws into the catch below.
					int code = Integer.parseInt(String.valueOf(retjson.get("code")));
					if (code == 1) {
						strOrderID = (String) retjson.get("orderid");
						String notiUrl = (String) retjson.get("notiurl");
						if (notiUrl != null && notiUrl.length() > 0) {
							setNotifyUrl(notiUrl);
						}
					}
				}

			} 

		} catch (Exception e) {
			// Any failure, including a parse error, stops the timeout so that a late timeout toast
			// does not follow the failure toast.
			ResetChargeTask();
			strOrderID = "";
			e.printStackTrace();
		}

		return strOrderID;
	}

	private void ResetChargeTask() {
		canelTimeout();
		mReqOrderIng = false;
	}

	private void showWaitDlg() {
		Handler wait_handle = new Handler(mCtx.getMainLooper());
		Runnable wait_runnable = new Runnable() {
			@Override
			public void run() {
				// The dialog is reused while it exists and is shown only if it is hidden, so
				// repeated calls do not stack dialogs.
				synchronized (mDialogMutex) {
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(mCtx);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setMessage("订单初始化");
						mProgressDialog.setCancelable(false);
					}
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
			}
		};
		wait_handle.post(wait_runnable);
	}

	public void dismissWaitDlg() {
		Handler dismissHandler = new Handler(mCtx.getMainLooper());
		Runnable dismissRunnable = new Runnable() {
			@Override
			public void run() {
				synchronized (mDialogMutex) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					// Clearing the reference makes the next showWaitDlg build a new dialog on the
					// then-current mCtx.
					mProgressDialog = null;
				}
			}
		};
		dismissHandler.post(dismissRunnable);
	}

	public class ChargeAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			synchronized (mMutex) {
				mOrderID = getOrderId();
			}

			Log.i("aee",  "doInBackground  orderID:"+mOrderID);

			// publishProgress moves the result check to the UI thread, where onProgressUpdate
			// either starts the payment or shows the failure toast.
			publishProgress(params);

			// The timer is cancelled only after the request ends, so a request slower than 60
			// seconds gets the timeout toast as well as its own outcome.
			ResetChargeTask();
			dismissWaitDlg();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mOrderID != null && mOrderID.length() > 0) {
				Log.i("aee",  "onProgressUpdate AddCharge  :"+mOrderID+ "  sdktype:"+mSdkType);
				AddCharge(mSdkType, mChannel, mBundleData);
			} else {
				ExtendChargeUtil.showToast(mCtx, "创建订单失败，请重试。");
			}
		}
	}

	private void AddCharge(int sdktype, String channel, Bundle data) {
		JSONObject jsReserved = null;

		if (data != null) {
			String paycode = ExtendChargeUtil.getJsonValueString( data.getString("expand"), "paycode");

			// Only the MM type starts a payment. Any other sdktype, or a null Bundle, returns
			// without a result.
			switch (sdktype) {
			case EXTEND_CHARGESDK_MM:
				jsReserved = ExtendChargeUtil.getJsonValueObject( data.getString("expand"), "reserved");
				if (jsReserved != null) {
					// These lookups only check that the keys exist. A missing key is logged and
					// the payment still proceeds.
					try {
						jsReserved.getString("appid");
						jsReserved.getString("appkey");

						jsReserved.getInt("count");
						if (!jsReserved.isNull("leasepay"))
							jsReserved.getInt("leasepay");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The amount is passed in yuan, unlike the fee in the order request.
				MMSmsCharge.getInstance(mCtx).pay(mMoney, paycode, mOrderID, mOrderStrJson, mChargeHandler);

				break;
			}
		}
	}
	

	private void setChargeParam(Bundle data) {
		if (data != null) {
			mBundleData = null;
			// The Bundle is copied so later changes by the caller do not alter the stored charge.
			mBundleData = new Bundle(data);

			mMoney = data.getInt("money");
			mUID = data.getInt("userid");
			mAppID = data.getInt("appid");

			int feeid = data.getInt("feeid");

			// feeid packs the charge type into its low 8 bits and the tier into the rest. For
			// example, 769 (0x301) gives type 1 and tier 3.
			mChargeType = feeid & 255;
			mChargeID = feeid >> 8;
			setChargeType(mChargeType);
		}
	}

	private void setChargeType(int chargeType) {
	}

	private void setNotifyUrl(String url) {
	}
}
