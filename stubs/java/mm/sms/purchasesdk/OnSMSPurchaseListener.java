/*
 * Stand-in for the China Mobile MM SMS billing SDK's listener, with only the callbacks this code
 * implements (MMSmsIAPListener). See SMSPurchase for the codes.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	/** Reported by SMSPurchase.smsInit. */
	public void onInitFinish(int code);

	/** Reported by SMSPurchase.smsOrder; the map ("Paycode", "TradeID") comes only with a paid order. */
	public void onBillingFinish(int code, HashMap arg1);
}
