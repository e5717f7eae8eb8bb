/*
 * Contract for a third-party billing SDK: initialise, pay from a Bundle or from explicit order
 * fields, set the callback URL, and release.
 */
package com.zm.charge;

import android.content.Context;
import android.os.Bundle;

public interface ICharge3th {
	public void initSDK(Context ctx);
	public void pay(Bundle data, ExtendCharge.ExtendChargeHandler handler);
	public void pay(int money, String key, String orderid,  String orderinfo, ExtendCharge.ExtendChargeHandler handler);
	public void setNotifyUrl(String url);//向第三方设置订单回调地址
	public void deInit(Context ctx);
}
