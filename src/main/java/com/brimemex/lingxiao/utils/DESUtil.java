/*
 * Builds a DES signature from a slash-joined record of uuid, gift id, gift count, current time in
 * seconds and a random UUID, then hex-encodes the ciphertext. The key depends only on the game id,
 * while the timestamp and salt make every output differ.
 */
package com.brimemex.lingxiao.utils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
	
	/**DES算法，加密
	 * @return 签名
	 */
	public static String getSign(String gameId, String uuid, String giftId, String giftCount) {
        
        String password = gameId + "KEY_SUFFIX_PLACEHOLDER";
        
        byte[] b = password.getBytes();
        // DESKeySpec needs 8 key bytes; copyOf truncates a longer password and pads a shorter one
        // with zero bytes.
        byte[] key = Arrays.copyOf(b, 8);
        
        long stamp = System.currentTimeMillis()/1000;
        String salt = UUID.randomUUID().toString();
        // The fields are joined in this fixed order: uuid, gift id, count, seconds, salt.
        String tmp = uuid + "/" + giftId + "/" + giftCount +"/" + stamp + "/" + salt;
        
        return encrypt(key, tmp);
    }

    private static final String DES = "DES";
    
    /**
     * Description 根据键值进行加密
     */
    private static String encrypt(byte[] key, String data) {
        // Stays null if any step below throws, so callers of getSign can receive null.
        String result = null;
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(key); 
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey secretKey = keyFactory.generateSecret(dks);
            
            // using DES in ECB mode
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);  
            byte[] encryptedData = cipher.doFinal(data.getBytes());
            
            result = byte2String(encryptedData);
        } catch(Exception e) {
        	
        }
        return result;
	}
    
    private static String byte2String(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp = "";
        for (int n = 0; b != null && n < b.length; n++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; one-digit
            // values get a leading zero, so 10 becomes "0a".
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1) {
                hs.append('0');
            }
            hs.append(stmp);
        }
        return hs.toString();
    }  
}
