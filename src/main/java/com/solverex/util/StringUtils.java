/*
 * String helpers for the UI: blank checks, a byte-based character count, spans for sized decimals
 * and highlighted keywords, postal-code extraction, resource lookups, URL encoding and splitting a
 * duration. The resource-based methods read through the application context, so that context must
 * exist when they are called.
 */
package com.solverex.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.solverex.R;
import com.solverex.app.AngApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isBlank(String string) {
        // Blank means null, empty after trimming, or exactly "null" in any case. " null " with
        // spaces is not blank, because the "null" check uses the untrimmed string.
        return (string == null || "".equals(string.trim()) || "null".equalsIgnoreCase(string));
    }

    /**
     * 按每个字符首字节统计字符数，单字节字符计为1，多字节字符计为2
     */
    public static int getCharCount(String s, String charset) {
        int charCount = 0;

        try {
            byte[] b = s.getBytes(charset);
            int i = 0;
            do {
                // b[i] is promoted to int before masking, so the high nibble comes out as 0 to 240
                // even for bytes above 127.
                short character = (short) (b[i] & 240);
                // With UTF-8, 'a' (0x61) gives 96 and counts 1, while 中 starts with 0xE4, gives
                // 224, advances 3 bytes and counts 2; so "a中" counts 3.
                if (character < 176) {
                    i++;
                    charCount++;
                } else if (character < 192) {
                    i = i + 2;
                    charCount = charCount + 2;
                } else if ((character >= 192 && character < 208)) {
                    i = i + 2;
                    charCount = charCount + 2;
                } else if (character == 224) {
                    i = i + 3;
                    charCount = charCount + 2;
                } else if (character == 208) {
                    i = i + 2;
                    charCount = charCount + 2;
                } else if (character == 240) {
                    // The low nibble of the lead byte decides whether this character advances 4, 5
                    // or 6 bytes; each of these counts 2.
                    short i_4byte_char = (short) ((short) b[i] & 15);

                    if (i_4byte_char == 0) {
                        i = i + 4;
                        charCount = charCount + 2;
                    } else if (i_4byte_char > 0 && i_4byte_char < 12) {
                        i = i + 5;
                        charCount = charCount + 2;
                    } else if (i_4byte_char > 11) {
                        i = i + 6;
                        charCount = charCount + 2;
                    }
                }
            } while (i <= b.length - 1);
        } catch (Exception ex) {
            // The do-while reads b[0] before any length check, so an empty string throws here and
            // the method returns 0.
            ex.printStackTrace();
            charCount = 0;
        }
        return charCount;
    }

    /**
     * 计算字符串的UTF-8长度
     * 
     * @param s
     * @return
     */
    public static int getUtf8Length(String s) {
        // Blank strings return 0 without calling getCharCount.
        return (isBlank(s)) ? 0 : getCharCount(s, "UTF-8");
    }

    /**
     * 构建小数部分与整数部分极为不同字体大小的字符串
     * 
     * @param originStr
     *            如 2.77
     * @param intSize
     *            整数部分字体大小
     * @param decimalSize
     *            小数部分字体大小
     * @return
     */
    public static SpannableString buildDecimalSizeSpan(String originStr, int intSize, int decimalSize) {
        SpannableString spannableString;
        String trimedStr = originStr;
        if (StringUtils.isBlank(originStr)) {
            trimedStr = "";
            spannableString = new SpannableString(trimedStr);
        } else {
            // For "2.77", dotIndex is 1, so "2." gets intSize and "77" gets decimalSize. With no
            // dot, dotIndex is -1, the first span is empty and the whole string gets decimalSize.
            int dotIndex = originStr.lastIndexOf(".");
            spannableString = new SpannableString(trimedStr);
            // The true flag gives the sizes in dip.
            spannableString.setSpan(new AbsoluteSizeSpan(intSize, true), 0, dotIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(decimalSize, true), dotIndex + 1, originStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 文本高亮
     * 
     * @param rawTxt
     *            文本内容
     * @param searchKey
     *            文本需要高亮的关键字
     * @return
     */
    public static SpannableStringBuilder highlightKeyword(final String rawTxt, final String searchKey) {

        if (rawTxt == null) {
            return null;
        }

        if (searchKey == null || searchKey.length() == 0) {
            return new SpannableStringBuilder(rawTxt);
        }

        // Number of characters kept on each side of the first match.
        final int showLength = 20;

        StringBuffer sBuffer = new StringBuffer(rawTxt);

        // Matching compares lower-cased copies, so it ignores case.
        int searchAt = sBuffer.toString().toLowerCase().indexOf(searchKey.toLowerCase());

        // Example: a 4-character key at index 50 of 100 characters. Text before index 30 is
        // dropped and "..." is prefixed, which puts the match at 23. Then 4+23+20=47 is below 73,
        // so the text is cut to 47 characters and "..." is appended. A match at index 20 or
        // earlier keeps its front.
        if (searchAt - showLength > 0) {
            sBuffer = new StringBuffer(sBuffer.subSequence(searchAt - showLength, sBuffer.length()));
            sBuffer.insert(0, "...");
            searchAt = showLength + "...".length();
        }
        // When the key is absent, searchAt is -1. Text longer than the key length plus 19 is then
        // cut to that length plus "...", and no span is set.
        if (searchKey.length() + searchAt + showLength < sBuffer.length()) {
            sBuffer = new StringBuffer(sBuffer.subSequence(0, searchKey.length() + searchAt + showLength));
            sBuffer.append("...");
        }

        SpannableStringBuilder sSpanBuilder = new SpannableStringBuilder(sBuffer);

        searchAt = sBuffer.toString().toLowerCase().indexOf(searchKey.toLowerCase());

        int indexAt = sBuffer.toString().toLowerCase().indexOf(searchKey.toLowerCase());

        // Each pass colours one match, then searches the remainder after it; indexAt is relative
        // to that remainder, which is why it is added to searchAt.
        while (indexAt != -1) {
            sSpanBuilder.setSpan(new ForegroundColorSpan(AngApplication.getContext().getResources()
                    .getColor(R.color.text_color)), searchAt, (searchKey.length() + searchAt),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchAt = searchAt + searchKey.length();
            indexAt = sBuffer.substring(searchAt).toLowerCase().indexOf(searchKey.toLowerCase());
            searchAt = searchAt + indexAt;
        }

        return sSpanBuilder;
    }
    
    /**
     * 从地址中提取6位邮政编码
     */
    public static String extractPostalCode(String address) {
        String postal = null;
        if (!TextUtils.isEmpty(address)) {
            // Matches six digits with no digit directly before or after: "100080" in "Room 12,
            // 100080" is found, but runs of seven digits are skipped. Empty input or no match
            // returns null.
            Pattern pattern = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
            Matcher matcher = pattern.matcher(address);
            if (matcher.find()) {
                postal = matcher.group();
            }
        }
        return postal;
    }
    
    public static String getString(int resId) {
        return AngApplication.getContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object obj){
        // Replaces every "XXXX" in the resource string with obj's string form, which is "null" for
        // a null obj.
        return AngApplication.getContext().getString(resId).replace("XXXX", obj+"");
    }
    /**
     * url地址编码
     * 
     * @param urlString
     * @return
     */
    public static String encodeUrl(String urlString) {
        // If encoding fails, the result stays "".
        String resultStr = "";
        StringBuffer str = new StringBuffer();
        // A null urlString is appended as the text "null" and encoded as that text.
        str.append(urlString);
        try {
            // URLEncoder does form encoding, so a space becomes "+".
            resultStr = URLEncoder.encode(new String(str.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultStr;
    }
    
    public static String[] formatDuration(long duration) {
        String[] result = {"00","00","00"};
        // Any negative duration gives "00" for all three parts.
        if (duration < 0) {
            return result;
        }
        // Converts milliseconds to whole seconds: 3725000 becomes 3725, which gives hour 1, minute
        // 2 and second 5, returned as "01", "02", "05". Hours are not capped, so 100 hours give
        // "100".
        duration /= 1000;// 秒
        long hour = duration / 3600;
        long minute = (duration % 3600) / 60;
        long second = duration % 60;
        String hourStr;
        String minuteStr;
        String secondStr;
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = String.valueOf(second);
        }
        result[0] = hourStr;
        result[1] = minuteStr;
        result[2] = secondStr;
        return result;
    }
}
