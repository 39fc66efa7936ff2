/*
 * Turns a text into DES ciphertext carried as URL-safe Base64, and back again. Each call builds a
 * fresh cipher from the fixed key. Any failure is logged and returns the input unchanged.
 */
package com.belnelia.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encodes the titles that screens hand to each other: DES, then URL-safe Base64.
 */
public class DESCoder {

    private static final String TAG = "DESCoder";

    /**
     * DESKeySpec uses the first 8 bytes of this text as the key, and rejects a key shorter than 8
     * bytes.
     */
    private static final String KEY = "belnelia";

    private static final DESCoder INSTANCE = new DESCoder();

    public static DESCoder getInstance() {
        return INSTANCE;
    }

    /**
     * A new Cipher is built on each call, so concurrent callers never share cipher state.
     */
    private Cipher cipher(int mode) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8)));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }

    public String ebotongEncrypto(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // PKCS5 pads a 5-byte title to 8 cipher bytes, which encode to 12 characters ending in
            // one '='. URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP leaves out line
            // breaks.
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            // On failure the plain input comes back, after the error is logged.
            return text;
        }
    }

    /**
     * The text that {@link #ebotongEncrypto} encoded; text it did not encode comes back as it is.
     */
    public String ebotongDecrypto(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A malformed Base64 string or a text that never went through encryption fails here
            // and falls through to the catch below.
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.URL_SAFE));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return text;
        }
    }
}
