package com.zm.download;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Redirects are never followed: the 3xx response comes back to AEEDownloadTasksMgr with its
 * Location header, and the download code makes the request to that address itself.
 */
@SuppressWarnings("deprecation")
public class AppooleRedirectHandler implements RedirectHandler
{
	public boolean isRedirectRequested(HttpResponse response, HttpContext context)
	{
		// With false, every 3xx response reaches the caller as it is, Location header included,
		// for the next request to use.
		return false;
	}
	
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException
	{
		// Only asked for when isRedirectRequested says yes, which it never does.
		return null;
	}
}
