/*
 * Collects static string helpers used across the app: MD5 hashing and hex output, an RC4-based
 * encode and decode with a salt, an expiry field and a checksum, relative and absolute date
 * formatting, URL encoding, number formatting, and checks for phone numbers, digits, URLs and
 * Chinese characters. The only state kept between calls is the shared Random and the grouping
 * DecimalFormat built once in the static block. rc4Crypt builds on md5Padded and bytesToString,
 * and generateLoginHash reads the logged-in user from UserInfoCache.
 */
package com.tencent.qqhouse.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.UserInfoCache;

import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.codec.binary.Base64;

public class StringUtils {

    private static Random random = new Random();
    private static DecimalFormat decimalFormat;

    static {
        // The pattern "#,###" adds thousands separators and shows no fraction digits, so
        // formatNumber rounds; for example, 12345.6 becomes "12,346".
        decimalFormat = new DecimalFormat("#,###");
    }

    /**
     * 获取随机数字字符串
     *
     * @return 随机数字字符串
     */
    public static String randomNumberString() {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the result has 1 to 10 digits and
        // is never negative.
        return random.nextInt(Integer.MAX_VALUE) + "";
    }

    /**
     * MD5 来处理字符串
     *
     * @param string 字符串
     * @return 转换结果
     */
    public static String md5(String string) {
        // This value is returned unchanged when the MD5 algorithm is not available.
        String md5Str = "error";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset. A null string throws NullPointerException.
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();

            // The hex is unpadded: the byte 0x0a gives "a" rather than "0a", so the result can be
            // shorter than 32 chars. md5Padded gives the fixed 32-char form.
            md5Str = toHexString(messageDigest, "");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError("Md5 encode failed!", e.getMessage());
        }
        return md5Str;
    }

    /**
     * Returns a hex String representation of a byte array.
     */
    public static String toHexString(byte[] access, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte anAccess : access) {
            // Masking with 0xFF maps a negative byte to 0 to 255, so (byte) -1 prints as "ff"
            // instead of "ffffffff". The separator is appended after the last byte as well.
            int acc = anAccess & 0xFF;
            sb.append(Integer.toHexString(acc)).append(separator);
        }
        return sb.toString();
    }

    /**
     * 补零的MD5
     *
     * @param string 字符串
     * @return 转换结果
     */
    public static String md5Padded(String string) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();

            return toHexStringPadded(messageDigest, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The result is null, not a string, when MD5 is not available.
        return null;
    }

    /**
     * Returns a zero-padded hex String representation of a byte array.
     */
    public static String toHexStringPadded(byte[] access, String separator) {
        StringBuffer buf = new StringBuffer();
        for (byte anAccess : access) {
            int b = anAccess & 0xFF;
            // Values below 0x10 get a leading zero, so each byte takes exactly two chars and a
            // 16-byte MD5 digest gives 32 chars.
            if (b < 0x10) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(b));
        }
        return buf.toString();
    }

    /**
     * 利用 StringBuffer 转换字符数组转换为字符串
     *
     * @param bytes 字节数组
     * @return 利用 StringBuffer 转换字符数组转换后的字符串
     */
    public static String bytesToString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte aByte : bytes) {
            // Each byte becomes the char with the same value. Only ASCII input, such as base64
            // output, maps back one to one, because a negative byte turns into a char from U+FF80
            // upward.
            stringBuffer.append((char) aByte);
        }
        return stringBuffer.toString();
    }

    /**
     * 对字符串做RC4加密
     *
     * @param expiry 有效期， 例如，86400秒表示1天
     */
    public static String rc4Crypt(String data, String mode, String key, int expiry) {

        if (key.length() == 0) {
            key = "";
        }
        // The key is hashed to 32 hex chars. keyA, the MD5 of the first half, seeds the cipher
        // key, and keyB, the MD5 of the second half, feeds the checksum.
        key = md5Padded(key);
        String keyA = md5Padded(key.substring(0, 16));
        String keyB = md5Padded(key.substring(16, 32));

        // 生成盐
        long nanoTime = System.nanoTime();
        // Only ENCODE uses this value: a microsecond count from nanoTime is hashed, so each
        // encoding gets a new salt and the same input gives different outputs.
        long time = nanoTime / 1000;
        String saltKey = String.valueOf(time);

        String salt = "";
        // This is 32 for md5Padded's output, so the ENCODE salt below is the last 4 hex chars.
        int saltKeyLength = md5Padded(saltKey).length();
        if (mode.equals("DECODE")) {
            // DECODE reads the 4-char salt back from the front of the ciphertext, where ENCODE
            // placed it.
            salt = data.substring(0, 4);
        } else {
            String md5SaltKey = md5Padded(saltKey);
            salt = md5SaltKey.substring(saltKeyLength - 4);
        }

        // rndKey is 64 hex chars, keyA followed by the MD5 of keyA plus salt, so the RC4 key
        // differs for each message.
        String rndKey = keyA + md5Padded(keyA + salt);
        int rndKeyLength = rndKey.length();

        // Only a DECODE input carries the salt and base64 text; an ENCODE input is the plain text.
        String encoded = mode.equals("DECODE") ? data.substring(4) : "";
        int dataLength = encoded.length();

        // 几个=号来补充base64串,为了生成的串是4的倍数
        if (dataLength % 4 != 0) {
            int i;
            // Restores the padding that ENCODE strips: a 10-char input gives n = 2, and two '='
            // are added to make 12.
            int n = 4 - dataLength % 4;
            for (i = 0; i < n; i++) {
                encoded += "=";
            }
        }

        byte[] b64Data = Base64.decodeBase64(encoded.getBytes());
        // The cipher runs over bytes: the decoded base64 for DECODE, the UTF-8 text for ENCODE.
        byte[] dataBytes;
        if (mode.equals("DECODE")) {
            dataBytes = b64Data;
        } else {
            // The plain text gets a 26-char header: 10 digits of expiry (now plus expiry seconds,
            // or 0 for no expiry), then the first 16 hex chars of MD5(data + keyB) as a checksum.
            String code = String.format(Locale.US, "%010d", expiry != 0 ? (expiry + System.currentTimeMillis() / 1000) : 0);
            String md5DataKey = md5Padded(data + keyB).substring(0, 16);
            dataBytes = (code + md5DataKey + data).getBytes(Charset.forName("UTF-8"));
        }
        int dataStringLength = dataBytes.length;

        // Key scheduling: box starts as the identity permutation and is shuffled using 256 key
        // chars, which cycles the 64-char rndKey four times.
        int[] box = new int[256];
        int i, j;
        for (i = 0; i < 256; i++) {
            box[i] = i;
        }

        int[] rndKeyBox = new int[256];
        char[] rndKeys = rndKey.toCharArray();
        for (i = 0; i <= 255; i++) {
            rndKeyBox[i] = rndKeys[i % rndKeyLength];
        }

        j = 0;
        for (i = 0; i < 256; i++) {
            j = (j + box[i] + rndKeyBox[i]) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }

        byte[] result = new byte[dataStringLength];
        int a = 0;
        j = 0;
        // Keystream loop: each step swaps two box entries and XORs one derived byte into the data,
        // so running the same key over the output restores the input.
        for (i = 0; i < dataStringLength; i++) {
            a++;
            a %= 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;

            result[i] = (byte) (dataBytes[i] ^ (box[(box[a] + box[j]) % 256]));
        }

        String retData;
        if ("DECODE".equals(mode)) {
            retData = new String(result, Charset.forName("UTF-8"));

            // Checks the header: chars 10 to 25 must equal the first 16 hex chars of MD5(text
            // after char 26 + keyB). A mismatch, such as a wrong key or damaged input, yields an
            // empty string.
            String md5DataKey = md5Padded(retData.substring(26) + keyB).substring(0, 16);
            String tempKey = retData.substring(10, 26);
            if (tempKey.equals(md5DataKey)) {

                int endTime = Integer.valueOf(retData.substring(0, 10));
                long now = System.currentTimeMillis() / 1000;

                if (endTime - now <= 0 && Integer.valueOf(retData.substring(0, 10)) != 0) {
                    // 已过期时不做处理
                }
                // On a match, only the text after the 26-char header is returned.
                retData = retData.substring(26);
            } else {
                retData = "";
            }
        } else {
            // The output is the 4-char salt followed by base64 with the '=' removed; DECODE adds
            // the padding back before decoding.
            retData = salt + bytesToString(Base64.encodeBase64(result));
            retData = retData.replace("=", "");
        }

        return retData;
    }

    /**
     * 获取当前时间字符串
     *
     * @return 当前时间字符串
     */
    public static String currentTimeString() {
        Calendar calen = Calendar.getInstance();

        return formatDate(calen, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Picks a label by comparing calendar fields of now and the given time. A future time reads as
     * just now, an earlier year as yyyy-MM-dd, three or more days back as MM-dd, and two or one
     * day back as fixed strings. Within the same day the label is in hours or minutes.
     */
    public static String formatRelativeTime(long timeInMillis) {
        Context context = AppManager.getInstance().getContext();
        final Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeInMillis);
        if (now.getTimeInMillis() < timeInMillis) {
            return context.getString(R.string.date_format_just_ago);
        }
        if (then.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
            return formatDate(then, "yyyy-MM-dd");
        } else {
            final int nowDay = now.get(Calendar.DAY_OF_YEAR);
            final int thenDay = then.get(Calendar.DAY_OF_YEAR);
            if (nowDay - thenDay >= 3) {
                return formatDate(then, "MM-dd");
            } else if (nowDay - thenDay == 2) {
                return context.getString(R.string.date_format_two_day_ago);
            } else if (nowDay - thenDay == 1) {
                return context.getString(R.string.date_format_yesterday);
            }

            final int nowHour = now.get(Calendar.HOUR_OF_DAY);
            final int thenHour = then.get(Calendar.HOUR_OF_DAY);
            final int nowMinute = now.get(Calendar.MINUTE);
            final int thenMinute = then.get(Calendar.MINUTE);
            final int nowSecond = now.get(Calendar.SECOND);
            final int thenSecond = then.get(Calendar.SECOND);
            // A whole hour must have passed: 11:05 against 9:10 gives 1 hour, while 10:05 against
            // 9:10 falls through and gives 5 + 60 - 10 = 55 minutes.
            if (nowHour - thenHour >= 1 && nowHour - thenHour <= 24) {
                if (nowMinute >= thenMinute) {
                    return (nowHour - thenHour) + context.getString(R.string.date_format_hour_ago);
                } else {
                    if (nowHour - thenHour > 1) {
                        return (nowHour - thenHour - 1) + context.getString(R.string.date_format_hour_ago);
                    }
                }
            }

            int minuteDiff;
            if (nowMinute >= thenMinute) {
                minuteDiff = nowMinute - thenMinute;
            } else {
                minuteDiff = nowMinute + 60 - thenMinute;
            }
            if (minuteDiff > 1) {
                return minuteDiff + context.getString(R.string.date_format_minute_ago);
            } else if (minuteDiff == 1) {
                // One minute apart on the clock counts only if the seconds have also caught up:
                // 10:05:10 after 10:04:30 gives 1 minute, but after 10:04:50 it gives just now.
                if (nowSecond >= thenSecond) {
                    return "1" + context.getString(R.string.date_format_minute_ago);
                } else {
                    return context.getString(R.string.date_format_just_ago);
                }
            } else {
                return context.getString(R.string.date_format_just_ago);
            }
        }
    }

    /**
     * 将Calendar转换成指定格式的日期字符串
     *
     * @param imputCalendar Calendar
     * @param dateFormat    转换格式
     * @return 转换结果
     */
    public static String formatDate(Calendar imputCalendar, String dateFormat) {
        // Building the format on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; Locale.CHINA fixes the digits and names used.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat,
                Locale.CHINA);
        return format.format(imputCalendar.getTime());
    }

    /**
     * 字符串utf-8转码
     *
     * @param source 源字符串
     * @return utf-8 转码结果
     * @throws java.io.UnsupportedEncodingException if the encoding is not supported
     */
    public static String urlEncode(String source) throws UnsupportedEncodingException {
        // A null source encodes as an empty string.
        if (source == null) {
            source = "";
        }
        source = URLEncoder.encode(source, "utf-8");
        // URLEncoder does form encoding, and these replacements turn it into percent-encoding: "a
        // b*~" becomes "a%20b%2A~".
        source = source.replaceAll("\\+", "%20");
        source = source.replaceAll("%7E", "~");
        source = source.replaceAll("\\*", "%2A");
        return source;
    }

    /**
     * 替换并清理字符串
     *
     * @return 转换结果
     */
    public static String cleanText(String str) {
        try {
            // Full-width 【, 】 and ！ become ASCII [, ] and !. A null str throws
            // NullPointerException here rather than reaching the catch.
            str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");

            Matcher matcher = Pattern.compile("").matcher(str);
            str = matcher.replaceAll("").trim();
            return str;
        } catch (PatternSyntaxException ex) {
            return str;
        }
    }

    /**
     * 格式化数字字符串
     */
    public static String formatNumber(String number) {

        if (!TextUtils.isEmpty(number)) {
            // Only a whole number's trailing zeros go: 1.05 keeps its ".0".
            number = number.replaceAll("\\.00(?!\\d)", "").replaceAll("\\.0(?!\\d)", "");
            try {
                // Text that does not parse as a double comes back as the replacements left it:
                // "12.00 m" returns "12 m", while "1200.00" returns "1,200".
                number = decimalFormat.format(Double.valueOf(number));
            } catch (Exception e) {

            }
        }
        return number;
    }

    /**
     * 判断一个字符是否是中文
     *
     * @param c 字符
     * @return 是否是中文
     */
    public static boolean isChineseChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        // CJK punctuation, general punctuation and full- and half-width forms also count as
        // Chinese, so '，' and '—' return true.
        return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * 获得字符串子串，判断长度防止越界
     */
    public static String substringSafe(String str, int start, int count) {
        // count is used as the end index: ("abcdef", 0, 3) gives "abc", while ("ab", 0, 3) returns
        // "ab" unchanged, as do null and empty input.
        if (!TextUtils.isEmpty(str) && str.length() >= count) {
            return str.substring(start, count);
        }

        return str;
    }

    /**
     * 判断字符串是否符合格式
     *
     * @param str 输入字符串
     * @return 是否符合
     */
    public static boolean matchesFormat(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // 手机号码：1 开头的 11 位数字
        Pattern pattern = Pattern.compile("1\\d{10}");
        // matches() must cover the whole string, so 12 digits or surrounding spaces fail.
        return pattern.matcher(str).matches();
    }

    /**
     * 是否全部由数字组成（空串为否）
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当字符串为空的时候返回空字符串
     *
     * @param str 传入参数
     * @return 返回参数
     */
    public static String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * 空转0
     */
    public static String nullToZero(String str) {
        // A string of only spaces does not count as empty and comes back unchanged.
        if (str == null || "".equals(str)) {
            return "0";
        }
        return str;
    }

    /**
     * 忽略大小写判断一个字符串是否以另一个字符串开始
     *
     * @param full   目标字符串
     * @param prefix 匹配字符串
     * @return 目标字符串是否以匹配字符串前缀开始
     */
    public static boolean startsWithIgnoreCase(String full, String prefix) {
        if (full == null || prefix == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device locale, for example the
        // Turkish dotted and dotless i.
        return full.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
    }

    /**
     * 判断一个字符串是否为一个url
     *
     * @param urlStr 字符串
     * @return 是否为url
     */
    public static boolean isUrl(String urlStr) {
        Pattern pattern = Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(urlStr);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据登录用户的uin和skey（或luin和lskey）生成hash
     */
    public static String generateLoginHash() {
        String hash = "";
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            // A times-33 style hash seeded with 5381 runs over uin plus skey, or over luin plus
            // lskey when the first pair is incomplete; if neither pair is usable, the method
            // returns "".
            int loginHash = 5381;
            String uin = UserInfoCache.getInstance().getUserInfo().getUin();
            uin = String.format(Locale.US, "", Long.parseLong(uin));
            String skey = UserInfoCache.getInstance().getUserInfo().getSkey();
            String luin = UserInfoCache.getInstance().getUserInfo().getLuin();
            String lskey = UserInfoCache.getInstance().getUserInfo().getLskey();
            StringBuilder hashStr = new StringBuilder();

            if (!TextUtils.isEmpty(uin) && !TextUtils.isEmpty(skey)) {
                hashStr.append(uin).append(skey);
            } else if (TextUtils.isEmpty(hashStr.toString())) {
                if (!TextUtils.isEmpty(luin) && !TextUtils.isEmpty(lskey)) {
                    hashStr.append(luin).append(lskey);
                }
            }

            if (TextUtils.isEmpty(hashStr.toString())) {
                return hash;
            }

            // Each step adds the left-shifted value masked to non-negative, plus the char. For "a"
            // (97): 5381 + 172192 + 97 = 177670. The sum can still overflow, which is why the
            // result is masked once more.
            for (int i = 0, len = hashStr.length(); i < len; ++i)
                loginHash += ((loginHash << 5) & Integer.MAX_VALUE) + hashStr.charAt(i);

            hash = String.valueOf(loginHash & Integer.MAX_VALUE);
        } else {
            // With no logged-in user the result is "0", which differs from the "" returned for a
            // user without usable keys.
            hash = String.valueOf(0);
        }
        return hash;
    }

    public static boolean isPositiveNumber(String number) {
        if (!TextUtils.isEmpty(number)){
            double value=0;
            try{
                value=Double.valueOf(number);
            }catch (Exception e){
                e.printStackTrace();
            }

            // A string that fails to parse leaves value at 0 and so returns false, as "abc" does;
            // "0.5" returns true.
            return !(value<=0);
        }
        return false;
    }
}
