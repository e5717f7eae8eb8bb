/*
 * Builds the client lazily on first call. The method is synchronized, so threads racing at
 * start-up get the same instance. It uses a 10 s connect timeout, a 20 s read timeout, and plain
 * and TLS schemes on their default ports.
 */
package com.zm.download;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One DefaultHttpClient shared by all download tasks. Its pooled connection manager lets the
 * tasks run side by side.
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory
{
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int SOCKET_TIMEOUT = 20 * 1000;
	/**
	 * The same figure caps both the whole pool and each route, so all 100 connections may go to
	 * one host.
	 */
	private static final int MAX_CONNECTIONS = 100;
	
	private static DefaultHttpClient mClient = null;
	
	public static synchronized DefaultHttpClient getThreadSafeClient()
	{
		// These settings apply only when the client is first created; later calls return the
		// existing client unchanged.
		if (mClient == null)
		{
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			
			ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(registry);
			connMgr.setMaxTotal(MAX_CONNECTIONS);
			connMgr.setDefaultMaxPerRoute(MAX_CONNECTIONS);
			mClient = new DefaultHttpClient(connMgr, params);
		}
		return mClient;
	}
}
