/*
 * Carries the one url field that the page's pageShowInBrowser request asks to open outside the
 * app.
 */
package com.soltenix.wenji.partner.ui.home;

public class HireGodBean {

    /**
     * url : https://www.baidu.com
     */

    public String url;

    @Override
    public String toString() {
        return "HireGodBean{" +
                "url='" + url + '\'' +
                '}';
    }
}
