/*
 * Stand-in for the WeChat open SDK's SendMessageToWX, with only the members this code uses
 * (AEESharetoWX): the request and its timeline scene.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
