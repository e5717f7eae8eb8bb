/*
 * Stand-in for the WeChat open SDK's WXTextObject, with only the member this code uses
 * (AEESharetoWX): the text a message carries.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
