package com.fendevel.smartcity311.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with AES under the app's key and returns it as Base64.
 */
public class EncryptDecryptUtils {

    private static final String KEY_SEED = "smartcity311";

    public static String encryptIt(String value) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, 16, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogTag.e(e.getMessage());
            return value;
        }
    }
}
