/*
 * Builds a feedback-page URL that packs the user's fields into one DES-encrypted, hex-encoded data
 * parameter, followed by plain device and client query parameters. buildSupportUrl assembles the
 * form text, adds a token from md5(ID + key) and passes the whole form to encryptDes, which
 * hex-encodes the ciphertext through toHexString and byteToHex. md5 hex-encodes its digest through
 * bytesToHex instead; both hex paths give two lowercase characters per byte. Failures are caught
 * and printed, so callers get a partial URL, null or an empty string rather than an exception.
 */
package com.tencent.qqhouse.utils;

import android.annotation.SuppressLint;

import com.tencent.qqhouse.login.UserInfoCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class UrlBuilder {

    private static final String[] hexDigitStrings = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 用于建立十六进制字符的输出的小写字符数组
     */
    private static final char hexDigit[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * avatar and nickName are URL-encoded inside the form text, but ID is not. If encoding fails,
     * only the base path, accId and '?' are returned. The user info from UserInfoCache is expected
     * to be non-null, because a NullPointerException there is not caught.
     */
    public static String buildSupportUrl(String accId, String key, String avatar, String nickName, String ID) {
        StringBuilder url = new StringBuilder();
        url.append("https://support.qq.com/embed/app/");
        url.append(accId).append("?");
        try {
            StringBuilder dataBuilder = new StringBuilder();
            dataBuilder.append("headimgurl=").append(URLEncoder.encode(avatar, "UTF-8")).append("&");
            dataBuilder.append("nickname=").append(URLEncoder.encode(nickName, "UTF-8")).append("&");
            // The token is the 32-character lowercase MD5 hex of ID followed by key. For example,
            // ID "a" and key "b" hash the string "ab".
            dataBuilder.append("token=").append(UrlBuilder.md5(ID + key)).append("&");
            dataBuilder.append("openid=").append(ID).append("&");

            final String data = dataBuilder.toString();

            // The whole form, including its trailing '&', is encrypted with the same key. If
            // encryptDes fails it returns null, and StringBuilder then appends the text
            // "data=null".
            String encodeData = UrlBuilder.encryptDes(data.getBytes(), key);
            url.append("data=").append(encodeData);

            url.append("&clientInfo=QQHouse&osVersion=").append(DeviceInfoUtils.getOsVersion())
                    .append("&clientVersion=").append("3.6.5")
                    .append("&os=").append(DeviceInfoUtils.getOsName())
                    .append("&netType=").append(DeviceInfoUtils.getNetworkType())
                    .append("&imei=").append(DeviceInfoUtils.getDeviceId())
                    .append("&customInfo=").append("QQ:").append(UserInfoCache.getInstance().getUserInfo().getAccount());

            url.append("&d-wx-push=1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url.toString();
    }

    /**
     * Uses DES in ECB mode with PKCS5 padding, so the output is a whole number of 8-byte blocks
     * and 16 hex characters per block. For example, 20 input bytes pad to 24 and become 48 hex
     * characters. DESKeySpec takes the first 8 bytes of key.getBytes(), and a shorter key makes it
     * throw. That exception, like any other failure here, is caught, and the method returns null.
     */
    @SuppressLint("TrulyRandom")
    public static String encryptDes(byte[] src, String key)  {
        String result = null;
        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密匙数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            // 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            javax.crypto.SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            // 现在，获取数据并加密
            byte[] enc = cipher.doFinal(src);
            result = toHexString(enc);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 将一个字节转为两位十六进制字符串
     */
    private static String byteToHex(final byte byteValue) {
        // 对byteValue进行转码;
        int readbyteValue = byteValue;
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For example, -1
        // becomes 255, which prints as "ff".
        if (byteValue < 0) {
            readbyteValue += 256;
        }
        // Division gives the high nibble and the remainder gives the low one. For example, 171
        // gives 10 and 11, which print as "ab".
        final int a = readbyteValue / 16;
        final int b = readbyteValue % 16;
        return hexDigitStrings[a] + hexDigitStrings[b];
    }

    /**
     * java二进制转为可读的十六进制字符串
     */
    private static String toHexString(final byte[] data) {
        final StringBuilder results = new StringBuilder();
        for (final byte element : data) {
            results.append(byteToHex(element));
        }
        return results.toString();
    }

    /**
     * 将字节数组转换为十六进制字符串
     */
    public static String bytesToHex(final byte[] byteArray) {
        // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
        final char[] resultCharArray = new char[byteArray.length * 2];
        // 遍历字节数组，通过位运算，转换成字符放到字符数组中去
        int index = 0;
        // b >>> 4 first widens the signed byte to an int, so a negative byte keeps sign bits above
        // bit 3. The & 0xf keeps only the nibble: (byte)0xab yields 0xa and then 0xb.
        for (final byte b : byteArray) {
            resultCharArray[index++] = hexDigit[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigit[b & 0xf];
        }

        // 字符数组组合成字符串返回
        return new String(resultCharArray);

    }

    /**
     * Hashes the string's default-charset bytes and returns 32 lowercase hex characters. If the
     * MD5 algorithm is unavailable, it returns an empty string.
     */
    public static String md5(String sourceStr) {
        String result = "";
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            result = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
