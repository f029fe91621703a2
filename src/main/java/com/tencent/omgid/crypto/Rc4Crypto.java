/*
 * Holds one fixed key used both as the RC4 key and as the HMAC-SHA1 key. encrypt and decrypt are
 * the same operation because RC4 XORs the data with a keystream.
 */
package com.tencent.omgid.crypto;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与 OMG id 服务通信用的 RC4 加解密和带密钥的 HMAC-SHA1 校验串
 */
public class Rc4Crypto {
    private static final byte[] KEY = "qqhouse-omgid-2.0".getBytes();

    public static byte[] encrypt(byte[] data) {
        return rc4(data);
    }

    public static byte[] decrypt(byte[] data) {
        return rc4(data);
    }

    /**
     * 服务端随机串的校验值（Base64，末尾换行由调用方去掉）
     */
    public static String hmacSha1(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY, "HmacSHA1"));
            // Base64.DEFAULT appends a line break, which is the trailing newline the caller has to
            // remove.
            return Base64.encodeToString(mac.doFinal(data), Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure, such as the algorithm not being available, gives an empty string
            // instead of an exception.
            return "";
        }
    }

    /**
     * The key schedule is rebuilt on each call, so every message starts at the beginning of the
     * keystream and decrypt(encrypt(x)) returns x.
     */
    private static byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // KEY[i % KEY.length] repeats the key to fill all 256 steps; & 0xff makes signed bytes
            // count as 0 to 255.
            j = (j + s[i] + (KEY[i % KEY.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // The output has the same length as the input; an empty array gives an empty array.
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
