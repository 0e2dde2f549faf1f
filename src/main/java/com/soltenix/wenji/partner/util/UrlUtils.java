package com.soltenix.wenji.partner.util;

import java.net.URLDecoder;

public class UrlUtils {

    /**
     * The whole URL decoded, or null when it can't be.
     */
    public static String getDecodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
