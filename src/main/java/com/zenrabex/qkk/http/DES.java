/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the UTF-8 bytes of
 * one key string as both the key material and the IV. encrypt Base64-encodes the ciphertext and
 * returns null on any failure, while decrypt reverses the steps and lets failures throw. The
 * one-argument overloads use PUBLICKEY, and UrlBuild calls encrypt(String) to protect its query
 * string.
 */
package com.zenrabex.qkk.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 对称加密 解密
 */
public class DES {
    /**
     * Default key for the one-argument overloads; text encrypted with it decrypts only with the
     * same string.
     */
    protected static final String PUBLICKEY = "CHANGEME";

    /**
	 * 对称加密方法，密钥同时用作 IV
	 * @param text 需要加密的明文
	 * @param key 密钥
	 */
	public static String encrypt(String text,String key){
		String result=null;
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// 创建密码器  
			DESKeySpec deskey = new DESKeySpec(key.getBytes("UTF-8"));  
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	        SecretKey realKey = keyFactory.generateSecret(deskey);  
	        cipher.init(Cipher.ENCRYPT_MODE, realKey,new IvParameterSpec(key.getBytes("UTF-8")));  
	        // 加密  
	        byte[] bt = cipher.doFinal(text.getBytes("UTF-8"));  
	        // NO_WRAP leaves out line breaks, and decrypt decodes with the same flag.
	        result=new String(Base64.encode(bt, Base64.NO_WRAP));  
		} catch (NoSuchAlgorithmException e) {
			// Every failure is only logged, so result stays null and the caller receives null, not
			// an exception.
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}  
        return result;  
	}
	
	/**
	 * 对称解密方法，密钥同时用作 IV
	 * @param text 需要解密的密文
	 * @param key 密钥
	 */
	public static String decrypt(String text,String key) throws Exception{
        // 初始化  
        byte[] buf = Base64.decode(text,Base64.NO_WRAP);  
        // Unlike encrypt, failures here propagate to the caller, including malformed Base64 and a
        // padding error from a wrong key.
        Cipher cipher;  
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	        // 创建密码器  
	        DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));  
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	        SecretKey realKey = keyFactory.generateSecret(desKey);  
	        cipher.init(Cipher.DECRYPT_MODE, realKey,new IvParameterSpec(key.getBytes("UTF-8")));  
	        // 解密  
	        byte[] bt = cipher.doFinal(buf);  
        // Turns the plaintext bytes back into text with the platform default charset.
        return new String(bt);  
	}
	
	/**
	 * 使用默认密钥进行加密
	 */
	public static String encrypt(String text) {
		// Matching decrypt(String) reverses this, since both use PUBLICKEY.
		return encrypt(text, PUBLICKEY);
	}
	
	/**
	 * 使用默认密钥进行解密
	 */
	public static String decrypt(String text) throws Exception {
		return decrypt(text, PUBLICKEY);
	}
	
}
