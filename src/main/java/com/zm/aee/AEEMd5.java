package com.zm.aee;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AEEMd5
{
	/** The MD5 of the UTF-8 text as 32 lowercase hex digits. */
	public static String get32MD5(String text)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (int i = 0; i < digest.length; i++)
			{
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
