/*
 * Stand-in for the two servers the code names, on 127.0.0.1 (stubs/hosts maps their hosts there):
 * - the order server, orders.example:8989/imorder/OrderReq (ExtendCharge): takes the order JSON
 *   and answers {"code":1,"orderid":"..."} with a new id each time;
 * - the login-report server, report.example:4874/loginrpt/LoginData (ZMPayUserHelper): takes the
 *   body as Base64 of the hex text of the DES/ECB/PKCS5 cipher of "imsi=..&channel=..&..", keyed
 *   by the first 8 bytes of the code's key, and answers {"aossdk":A,"mmconfirmtip":M} with the
 *   flags it was started with (0 unless told).
 * Plain JDK (com.sun.net.httpserver), no Android: tests call start in process, a person runs
 *   java com.zm.stubs.StubServers [aossdk [mmconfirmtip]]
 */
package com.zm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServers {
	public static final int ORDER_PORT = 8989;
	public static final int REPORT_PORT = 4874;
	public static final String ORDER_PATH = "/imorder/OrderReq";
	public static final String REPORT_PATH = "/loginrpt/LoginData";
	/** The key of ZMPayUserHelper; DES takes its first 8 bytes. */
	public static final String DES_KEY = "PLACEHOLDER_DES_KEY";

	private static HttpServer mOrderServer = null;
	private static HttpServer mReportServer = null;
	private static volatile int mAossdk = 0;
	private static volatile int mConfirmTip = 0;
	private static final AtomicInteger mOrderSeq = new AtomicInteger();
	private static volatile String mLastOrder = null;
	private static volatile String mLastOrderID = null;
	private static volatile Map<String, String> mLastReport = null;

	public static void main(String[] args) throws IOException {
		int aossdk = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int confirmTip = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		start(aossdk, confirmTip);
	}

	public static void start() throws IOException {
		start(0, 0);
	}

	/** Starts both servers, or only sets the report answer when they already run. */
	public static synchronized void start(int aossdk, int mmconfirmtip) throws IOException {
		mAossdk = aossdk;
		mConfirmTip = mmconfirmtip;
		if (mOrderServer == null) {
			mOrderServer = serve(ORDER_PORT, ORDER_PATH, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					onOrder(ex);
				}
			});
		}
		if (mReportServer == null) {
			mReportServer = serve(REPORT_PORT, REPORT_PATH, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					onReport(ex);
				}
			});
		}
		log("report answers aossdk=" + mAossdk + " mmconfirmtip=" + mConfirmTip);
	}

	public static synchronized void stop() {
		if (mOrderServer != null) {
			mOrderServer.stop(0);
			mOrderServer = null;
		}
		if (mReportServer != null) {
			mReportServer.stop(0);
			mReportServer = null;
		}
		log("stopped");
	}

	/** The body of the last order request, or null before any. */
	public static String getLastOrder() {
		return mLastOrder;
	}

	/** The order id answered last, or null before any. */
	public static String getLastOrderID() {
		return mLastOrderID;
	}

	/** The decoded fields of the last login report in their order, or null before any. */
	public static Map<String, String> getLastReport() {
		return mLastReport;
	}

	private static HttpServer serve(int port, String path, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, handler);
		server.start();
		log("listening on 127.0.0.1:" + port + path);
		return server;
	}

	private static void onOrder(HttpExchange ex) throws IOException {
		String body = readBody(ex);
		mLastOrder = body;
		log("order " + body);
		String orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", mOrderSeq.incrementAndGet());
		mLastOrderID = orderid;
		answer(ex, "{\"code\":1,\"orderid\":\"" + orderid + "\"}");
	}

	private static void onReport(HttpExchange ex) throws IOException {
		String body = readBody(ex);
		try {
			String plain = decode(body);
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					fields.put(pair, "");
				} else {
					fields.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			mLastReport = Collections.unmodifiableMap(fields);
			log("report " + ex.getRequestURI().getQuery() + " " + fields);
		} catch (Exception e) {
			log("report undecodable body \"" + body + "\": " + e);
			answer(ex, 400, "{}");
			return;
		}
		answer(ex, "{\"aossdk\":" + mAossdk + ",\"mmconfirmtip\":" + mConfirmTip + "}");
	}

	/** Base64 -> hex text -> DES/ECB/PKCS5 with the first 8 bytes of DES_KEY -> UTF-8 text. */
	static String decode(String body) throws Exception {
		String hex = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.US_ASCII);
		byte[] cipherBytes = new byte[hex.length() / 2];
		for (int i = 0; i < cipherBytes.length; i++) {
			cipherBytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] key = new byte[8];
		System.arraycopy(DES_KEY.getBytes(StandardCharsets.UTF_8), 0, key, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		return new String(cipher.doFinal(cipherBytes), StandardCharsets.UTF_8);
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange ex, String json) throws IOException {
		answer(ex, 200, json);
	}

	private static void answer(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
		log("answer " + status + " " + json);
	}

	private static void log(String msg) {
		System.out.println("StubServers: " + msg);
	}
}
