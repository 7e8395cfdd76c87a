/*
 * Mainly DES helpers. A key is derived from a string, and text is encrypted as UTF-8 and returned
 * as Base64; decryption reverses those steps. Plain Base64 and hex conversions and a time-based
 * string generator sit alongside, and both main methods only run the encrypt-decrypt round trip.
 */
package com.solnevio.gamecenter.utils;

import com.solnevio.encoder.BASE64Decoder;
import com.solnevio.encoder.BASE64Encoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Base64 {


    // 取字符串中偶数位的字符，前 8 个作为 DES 密钥
    public static SecretKey getKey(String strKey) throws Exception {
		// E.g. abcdefghijklmnop yields acegikmo. A key shorter than 15 characters gives fewer than
		// 8, and substring then throws.
		char[] charArray = strKey.toCharArray();
		String temp = "";
		for(int i=0 ; i<charArray.length ; i=i+2){		
				temp = temp + charArray[i];
		}
		
	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
	DESKeySpec des=new DESKeySpec(temp.substring(0, 8).getBytes());  
	return keyFactory.generateSecret(des);
    }
     
    public static String getEncryptedString(String key,String strMing) {
	// Stays empty if any step fails, so callers get an empty string rather than an exception.
	String strMi = "";
    	try { 
			// PKCS5 padding fills the bytes up to a multiple of 8, so an 11-byte text becomes 16
			// bytes before Base64 encoding.
			Cipher   cipher   =   Cipher.getInstance( "DES/ECB/PKCS5Padding");   		
			cipher.init(Cipher.ENCRYPT_MODE,getKey(key));
			byte[]   pasByte   =   cipher.doFinal(strMing.getBytes( "UTF8" ));
			BASE64Encoder base64Encoder =new BASE64Encoder();
			strMi=base64Encoder.encode(pasByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMi;
    }
	
	
    public static String getDecryptedString(String key,String strMi) {       
	// Any failure, such as a bad key or corrupt input, returns the literal err instead of
	// throwing.
	String strDecrypted = "";
    	try {         		  
    		Cipher   cipher   =   Cipher.getInstance( "DES/ECB/PKCS5Padding");   
    		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
    		BASE64Decoder base64Decoder=new BASE64Decoder();
    		
    		
    		byte[]   pasByte = base64Decoder.decodeBuffer(strMi);
    		byte[]   stringBytes = cipher.doFinal(pasByte);
    		
    		return new String(stringBytes , "UTF-8");
    	} catch (Exception e) {      	    	    	    	
	    	e.printStackTrace();
	    	e.getMessage();   

    		strDecrypted="err";
		}
	return   strDecrypted;
    }
     
    
    
    public static String decodePasswordByBASE64(String passStr) {
        BASE64Decoder dec = new BASE64Decoder();
		byte[] bt = null;
        try {
            bt = dec.decodeBuffer(passStr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String res = null;
        try {
            res = new String(bt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

	
    public static String encodePasswordByBASE64(String passStr) {
        BASE64Encoder encoder = new BASE64Encoder();
        // Uses the platform default charset for the bytes, while decodePasswordByBASE64 reads them
        // back as UTF-8.
        return encoder.encode(passStr.getBytes());
    }

	
    /**
     * Returns null for null or odd-length input. Otherwise each pair of hex digits becomes one
     * byte, e.g. 0AFF gives {10, -1}, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexTobyte(String hexString) {
        byte[] by = null;
        if (hexString != null) {
            int lenStr = hexString.length();
            if (lenStr % 2 == 1) 
                return by;
            int index = lenStr / 2;
            by = new byte[index];

            for (int i = 0; i != index; i++) {
                by[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
            }
        }
        return by;
    }

	
    /**
     * Masks each byte with 0xff so negatives map to 0-255, pads single digits with a 0, and
     * upper-cases the result, e.g. {10, -1} gives 0AFF.
     */
    public static String byteTohex(byte[] by) {
        String hexStr = "";
        for (int i = 0; i < by.length; i++) {
            String tempStr = Integer.toHexString(by[i] & 0xff);
            if (tempStr.length() == 1)
                hexStr = hexStr + "0" + tempStr;
            else
                hexStr = hexStr + tempStr;
        }
        return hexStr.toUpperCase();
    }
	
    /**
     * Encrypts a sample string with a fixed key, prints it, then decrypts it with the same key and
     * prints the result.
     */
    public static void main(String[] args) {
	Base64 base64 = new Base64();	
	
	
	try {
		String channel = "a(9)123.txt";
		String encodeString = 	getEncryptedString("DES_KEY_PLACEHOLDER_0000000000",channel);
			
			System.out.println(encodeString);
		
	String decodeString = getDecryptedString("DES_KEY_PLACEHOLDER_0000000000", encodeString);
	
	
	System.out.println("decode after string ==" + decodeString);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
    }
    

    /**
     * Repeats up to 100 times with time-based keys and stops early once the Base64 output contains
     * a slash.
     */
    public static void main_baks(String[] args) throws UnsupportedEncodingException {

	Base64 base64 = new Base64();

	String str = "a(9)123.txt";
	
	
	for(int i=0 ; i<100 ;i++) {		
	System.out.println("key ==" + getRandomNumber());
	String encodeString = 	getEncryptedString(getRandomNumber(),str);
	
	String decodeString = getDecryptedString(getRandomNumber(), encodeString);
	
	System.out.println("decode after string ==" + encodeString);
	
	if(encodeString.contains("/")){
		break;
	}
	}
	
    }
    
    /**
     * Joins the current time in milliseconds with twice that value, e.g. 1000 gives 10002000.
     */
    public static String getRandomNumber(){
  	  
  	  long systemTime = System.currentTimeMillis();
  	  
  	  String nowSystemTime = String.valueOf(systemTime);
  	  
  	  return nowSystemTime +String.valueOf(systemTime*2);
    }
}
