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
			return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			// MD5 is a digest every Java platform must offer. If it is missing, callers get an
			// empty string, not an exception.
			return "";
		}
	}
	
	/** The bytes as lowercase hex digits, two to a byte. */
	static String toHex(byte[] data)
	{
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			// & 0xff keeps a negative byte in 0..255, so -1 prints as ff.
			hex.append(String.format("%02x", data[i] & 0xff));
		}
		return hex.toString();
	}
}
