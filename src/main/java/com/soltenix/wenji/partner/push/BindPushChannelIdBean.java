/*
 * Plain holder for the three string fields of a push channel binding reply, with a toString that
 * lists each field.
 */
package com.soltenix.wenji.partner.push;

class BindPushChannelIdBean {
    public String suc;
    public String errCode;
    public String data;

    @Override
    public String toString() {
        return "BindPushChannelIdBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
