/*
 * Turns null or empty input into an empty string; any other string is returned unchanged.
 */
package com.soltenix.wenji.partner.util;

import android.text.TextUtils;

/**
 * [禁止使用null 做 request 参数]
 */
public class ParamStringUtils {

    public static String generateNonNullString(String content) {
        return TextUtils.isEmpty(content)? "" : content;
    }
}
