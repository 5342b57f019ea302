/*
 * DES encryption and decryption of raw byte arrays. Both methods build the key from the same
 * literal, so encrypt's output can be passed back to decrypt; they differ only in how they report
 * failure.
 */
package com.lanvavio.android.hk591new.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ByteCodec {

    public static byte[] decrypt(byte[] data) throws Exception {
        SecureRandom random = new SecureRandom();
        DESKeySpec deskeySpec = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(deskeySpec);
        Cipher cipher = Cipher.getInstance("DES");
        // 2 is Cipher.DECRYPT_MODE. A wrong key or bad padding makes doFinal throw, and that
        // exception reaches the caller.
        cipher.init(2, secretKey, random);
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data) {
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec deskeySpec = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(deskeySpec);
            Cipher cipher = Cipher.getInstance("DES");
            // 1 is Cipher.ENCRYPT_MODE. Unlike decrypt, any failure is logged and turned into a
            // null return, so callers must check for null.
            cipher.init(1, secretKey, random);
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
