/*
 * Stand-in for the WeChat open SDK's WXMediaMessage, with only the members this code uses
 * (AEESharetoWX). Of the media objects only WXTextObject is known here.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public Object mediaObject;
	public String description;
}
