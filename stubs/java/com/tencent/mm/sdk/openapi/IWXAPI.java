/*
 * Stand-in for the WeChat open SDK's IWXAPI, with only the members this code calls
 * (AEESharetoWX). Made by WXAPIFactory.createWXAPI; the WeChat app is the installed package
 * com.tencent.mm.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** 0 while com.tencent.mm is not installed, else that package's version code. */
	public int getWXAppSupportAPI();

	/** Hands the request's text and scene to com.tencent.mm; true when it could. */
	public boolean sendReq(SendMessageToWX.Req req);
}
