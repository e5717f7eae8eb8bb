package com.zm.aee;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AEEDesUtils
{
	/**
	 * Empty until setDesKEY is called, and encrypt needs at least 8 key bytes.
	 */
	private String mDesKey = "";
	
	public void setDesKEY(String key)
	{
		mDesKey = key;
	}
	
	/**
	 * DES in ECB mode with PKCS5 padding, keyed by the first 8 bytes of the key; the cipher text
	 * comes back as hex digits. A key shorter than 8 bytes throws.
	 */
	public String encrypt(String text) throws Exception
	{
		DESKeySpec keySpec = new DESKeySpec(mDesKey.getBytes(StandardCharsets.UTF_8));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// PKCS5 always adds padding: 8 bytes of text become 16 bytes of cipher text, which is 32
		// hex digits.
		return AEEMd5.toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
