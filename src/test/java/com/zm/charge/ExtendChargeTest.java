/*
 * Runs charging end to end against stub servers. AddChargeTaskEx on the MM SDK asks the order
 * server for an id, then passes that id and the paycode to the SMSPurchase stub. The result
 * reaches the engine as message type 26, which paid() reads back from the "engine" log tag. setUp
 * starts the stubs, marks the stub as unpaid, mounts external storage and only then builds the
 * activity. A second test stops the order server to show the failure toast and that no payment
 * starts. The third test posts a charge report to a local HttpServer. It decodes the body: the
 * info encrypted with DES/ECB under the key's first eight bytes, hex-encoded then Base64-encoded,
 * plus an MD5 sign of info&key.
 */
package com.zm.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.zm.Await;
import com.zm.ppldj.NewpplActivity;
import com.zm.stubs.StubServers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Charging as the engine starts it on the game screen: order id, MM SMS pay, message 26; and the charge report. */
@RunWith(RobolectricTestRunner.class)
public class ExtendChargeTest {
	private NewpplActivity game;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		// setPaid is a static switch that one test turns on, so each test starts it at unpaid.
		SMSPurchase.setPaid(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the unzip flag goes there
		game = Robolectric.buildActivity(NewpplActivity.class).setup().get();
	}

	/**
	 * Keeps only type-26 engine messages, in log order, so index 0 is the first charge result.
	 */
	private static List<String> paid() {
		return ShadowLog.getLogsForTag("engine").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("message type=26 ")).collect(Collectors.toList());
	}

	private void charge() {
		Bundle data = new Bundle();
		// A money value of 2 reaches the order server as fee 200.
		data.putInt("money", 2);
		data.putInt("userid", 77);
		data.putInt("appid", 9000);
		// feeid packs the sequence above bit 8 and the charge type in the low byte: (3 << 8) |
		// type, which the order records as chargeseq 3 and chargetype 1.
		data.putInt("feeid", (3 << 8) | ExtendCharge.ChargeType_PhoneFee);
		// The expand JSON carries the paycode that must reach SMSPurchase unchanged.
		data.putString("expand", "{\"paycode\":\"30000000000001\",\"goldid\":\"5\"}");
		ExtendCharge.GetInstance(game).AddChargeTaskEx(ExtendCharge.EXTEND_CHARGESDK_MM, "1000", data);
	}

	@Test
	public void chargeGetsAnOrderIdPaysByMmSmsAndTellsTheEngine() throws Exception {
		charge();
		// The charge finishes on another thread, so the test polls for up to 10 s until the
		// message arrives.
		Await.until(10000, () -> paid().size() == 1);
		// An unpaid result gives wparam -1, with the stub's BILL_UNPAID reason text as lparam.
		assertEquals("message type=26 wparam=-1 lparam=" + SMSPurchase.getReason(SMSPurchase.BILL_UNPAID), paid().get(0));
		JSONObject order = new JSONObject(StubServers.getLastOrder());
		assertEquals(200, order.getInt("fee"));
		assertEquals(77, order.getInt("uid"));
		assertEquals(3, order.getInt("chargeseq"));
		assertEquals(1, order.getInt("chargetype"));
		assertEquals(ExtendCharge.EXTEND_CHARGESDK_MM, order.getInt("sdkindx"));
		// The id the order server created is the one handed to the SMS purchase.
		assertEquals(StubServers.getLastOrderID(), SMSPurchase.getInstance().getLastOrderID());
		assertEquals("30000000000001", SMSPurchase.getInstance().getLastPaycode());

		// The same charge with payment on gives wparam 0 and the success text.
		SMSPurchase.setPaid(true);
		charge();
		Await.until(10000, () -> paid().size() == 2);
		assertEquals("message type=26 wparam=0 lparam=支付成功", paid().get(1));
	}

	@Test
	public void aFailingOrderServerShowsTheToastAndStartsNoPayment() throws Exception {
		// SMSPurchase.getInstance keeps its last order id across tests, so the test compares with
		// the value from before the charge.
		String lastPaid = SMSPurchase.getInstance().getLastOrderID();
		// With the stubs stopped, creating the order fails; finally restarts them so later tests
		// find the servers running.
		StubServers.stop();
		try {
			charge();
			Await.until(10000, () -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			StubServers.start();
		}
		assertEquals("创建订单失败，请重试。", ShadowToast.getTextOfLatestToast());
		// An unchanged last order id shows the SMS purchase never started.
		assertEquals(lastPaid, SMSPurchase.getInstance().getLastOrderID());
		assertEquals(0, paid().size());
	}

	@Test
	public void chargeReportPostsTheDesCallbackAndTheMd5Sign() throws Exception {
		AtomicReference<String> body = new AtomicReference<>();
		// Port 0 takes any free port. The handler stores the body and answers 200 with no body
		// (length -1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/notify", ex -> {
			body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		String info = "orderid=20260101&fee=200&result=0&msg=支付成功", key = "cp-key-0123";
		try {
			ChargeReport.report("http://127.0.0.1:" + server.getAddress().getPort() + "/notify", info, key);
			Await.until(10000, () -> body.get() != null);
		} finally {
			server.stop(0);
		}
		// The body has the form callback=...&sign=..., so splitting on "&sign=" separates the two
		// values.
		String[] parts = body.get().split("&sign=");
		assertTrue(parts[0].startsWith("callback="));
		// substring(9) drops "callback=" (9 characters); the Base64 decodes to ASCII hex of the
		// ciphertext.
		String hex = new String(Base64.getDecoder().decode(parts[0].substring(9)), StandardCharsets.US_ASCII);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// A DES key is 8 bytes, so only the key's first eight characters are used.
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
		assertEquals(info, new String(des.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8));
		// The sign is the lowercase hex MD5 of the info, "&" and the key.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((info + "&" + key).getBytes(StandardCharsets.UTF_8));
		assertEquals(HexFormat.of().formatHex(md5), parts[1]);
	}
}
