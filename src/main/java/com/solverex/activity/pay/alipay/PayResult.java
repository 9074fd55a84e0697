package com.solverex.activity.pay.alipay;

import android.text.TextUtils;

/**
 * Result string of the Alipay PayTask, "resultStatus={9000};memo={...};result={...}", split into
 * its three values (each without its braces; a missing one is null). resultStatus 9000 means
 * paid, 8000 still being confirmed, 6001 cancelled by the user.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
        memo = getValue(rawResult, "memo");
    }

    /**
     * The text between "key={" and the "}" that ends its part: the next "};", or the last "}" for
     * the final part. Values may hold ";" or braces of their own.
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf("}");
        }
        if (end < start) {
            return null;
        }
        return rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
