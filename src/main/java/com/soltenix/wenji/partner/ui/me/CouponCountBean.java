/*
 * Shape of a coupon count response: a suc status string, an errCode for failures, and a data
 * object holding the count in num. toString prints all three.
 */
package com.soltenix.wenji.partner.ui.me;

class CouponCountBean {

    public DataBean data;
    public String suc;
    public String errCode;

    @Override
    public String toString() {
        return "CouponCountBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    public class DataBean {
        @Override
        public String toString() {
            return "DataBean{" +
                    "num=" + num +
                    '}';
        }

        public int num;

    }
}
