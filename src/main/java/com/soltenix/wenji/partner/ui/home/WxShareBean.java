/*
 * Plain holder for share content: title, image URL, invite URL and description.
 */
package com.soltenix.wenji.partner.ui.home;

public class WxShareBean {

    public String title;
    public String imgUrl;
    public String inviteUrl;
    public String desc;
}
