/*
 * Holds the bind response parsed in BindActivity. suc is the status text, where "200" means
 * success, and errCode names a failure. data carries the coupon flag that BindActivity reads after
 * a successful bind.
 */
package com.soltenix.wenji.partner.ui.me;

class BindCellphoneBean {

    public DataBean data;
    public String suc;
    public String errCode;

    @Override
    public String toString() {
        return "BindCellphoneBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    public class DataBean {

        public int needMerge;
        public int isHasCoupon;//1:送优惠券，0：无

        @Override
        public String toString() {
            return "DataBean{" +
                    "needMerge=" + needMerge +
                    ", isHasCoupon=" + isHasCoupon +
                    '}';
        }
    }
}
