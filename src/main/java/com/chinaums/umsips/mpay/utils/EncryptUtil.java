/*
 * Produces a Base64 HMAC-SHA256 signature over app id, timestamp, random data and a SHA-256 digest
 * of the message body, keyed by the app key.
 */
package com.chinaums.umsips.mpay.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptUtil {
	/**
	 * Signs appid+timestr+randdata+hex(SHA-256 of the UTF-8 body) with the US-ASCII bytes of
	 * appkey. Any caught failure, including an empty key rejected by SecretKeySpec, is logged and
	 * yields "" instead of an exception, so callers must check for an empty result.
	 */
	public static String getSignatureContent(String appid,String appkey,String messagebody,String timestr,String randdata){
		String signatrueContent = "";
		MessageDigest md = null;
		try {
			byte[] cleanBytes = messagebody.getBytes("UTF-8");
			md = MessageDigest.getInstance("SHA-256");
			md.update(cleanBytes);
			byte[] hashedBytes = md.digest();
			// Any change to this order or to the hex form changes the signature for the same
			// inputs.
			String strTmp = appid+timestr+randdata+StringUtil.bytesToHexString(hashedBytes);
			// get an hmac_sha256 key from the raw key bytes
			byte[] keyByte = appkey.getBytes("US-ASCII");
			// US-ASCII encoding turns each non-ASCII character in the ids or key into '?', so such
			// inputs sign as if those characters were question marks.
			byte[] messageBytes = strTmp.getBytes("US-ASCII");
			SecretKeySpec signingKey = new SecretKeySpec(keyByte, "HmacSHA256");
			// get an hmac_sha256 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			// compute the hmac on input data bytes

			byte[] hashmessage = mac.doFinal(messageBytes);

			// The 32-byte MAC becomes a 44-character Base64 string.
			signatrueContent = new String(Base64.encodeBase64(hashmessage));


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"EncryptUtil e:" + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"EncryptUtil e:" + e.getMessage());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"EncryptUtil e:" + e.getMessage());
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"EncryptUtil e:" + e.getMessage());
		}catch (SecurityException e) {
			e.printStackTrace();
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
					FileTools.getFileName(), FileTools.getLineNumber(),
					"EncryptUtil e:" + e.getMessage());
		}
		return signatrueContent;
	}
}
