/*
 * Encrypts strings with DES in ECB mode and PKCS5 padding and writes the ciphertext as lowercase
 * hex. decryptDES parses that hex back into bytes and decrypts them. Every call builds a fresh
 * Cipher, so the static methods share no mutable state.
 */
package com.sdk.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 账号文件里用户名、密码的编码：DES/ECB（同一明文总得到同一密文，按加密后的用户名查找账号），
 * 输出为十六进制字符串，可直接保存与提交表单。
 */
public class DES {

    private static final String KEY = "bpsdk#86";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encryptDES(String plain) throws Exception {
        // PKCS5 padding rounds up to the next multiple of 8 bytes and always adds at least one. A
        // 5-byte UTF-8 input gives 8 bytes (16 hex characters), and an 8-byte input gives 16 bytes
        // (32 characters).
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift undoes sign extension. Byte 0xA3 is -93, -93 >> 4 is -6,
            // and -6 & 0xf is 10, which gives 'a'. Then 0xA3 & 0xf gives '3'.
            out[2 * i] = HEX[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    public static String decryptDES(String encrypted) throws Exception {
        // Each byte takes two hex characters, so an odd length cannot be valid. A pair that is not
        // hex makes parseInt throw NumberFormatException.
        if (encrypted.length() % 2 != 0) {
            throw new IllegalArgumentException("not a DES hex string");
        }
        byte[] data = new byte[encrypted.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
    }

    private static Cipher cipher(int mode) throws Exception {
        // DESKeySpec takes the first 8 bytes of the key material, and both modes derive the same
        // key from KEY.
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(UTF8)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }
}
