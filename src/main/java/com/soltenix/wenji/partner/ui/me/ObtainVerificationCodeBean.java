/*
 * Holds a reply made of a suc status, an errCode and a plain string data payload; toString prints
 * all three.
 */
package com.soltenix.wenji.partner.ui.me;

public class ObtainVerificationCodeBean {

    public String suc;
    public String errCode;
    public String data;

    @Override
    public String toString() {
        return "ObtainVerificationCodeBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }
}
