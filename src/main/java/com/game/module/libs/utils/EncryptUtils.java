/*
 * Encrypts and decrypts UTF-8 text with the JDK's DES cipher under a key given as text, and
 * carries the ciphertext as BASE64 text; each call builds a fresh Cipher.
 */
package com.game.module.libs.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密，密文以 BASE64 文本保存
 */
public class EncryptUtils {

    private static final String ALGORITHM = "DES";

    private static Cipher cipher(int mode, String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // DESKeySpec uses the first 8 bytes of the key's UTF-8 form and throws when there are
        // fewer than 8.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    public static String encryptDES(String data, String key) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return new String(BASE64.encode(encrypted));
    }

    /**
     * Reverses encryptDES: BASE64 text becomes bytes, which are decrypted with the same key and
     * read back as UTF-8 text.
     */
    public static String decryptDES(String data, String key) throws Exception {
        byte[] raw;
        try {
            raw = BASE64.decode(data.toCharArray());
        } catch (Error e) {
            // BASE64 signals text that is not BASE64 with an Error; callers catch Exception
            throw new IllegalArgumentException("not BASE64 text", e);
        }
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(raw);
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
