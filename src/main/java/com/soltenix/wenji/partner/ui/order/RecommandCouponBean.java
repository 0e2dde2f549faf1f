/*
 * Models the recommended-coupon response, using the same suc/errCode/data envelope as the other
 * response beans. Its data holds the coupon's string id, its name and an integer value.
 */
package com.soltenix.wenji.partner.ui.order;

/**
 * <pre>
 *     desc   : 获取推荐优惠券接口返回对象
 * </pre>
 */
class RecommandCouponBean {

    public String suc;
    public String errCode;
    public DataBean data;

    public class DataBean {
        public String id;
        public String name;
        /**
         * An integer like the prices elsewhere in this package; its unit is not fixed by this
         * class.
         */
        public int value;

        @Override
        public String toString() {
            return "DataBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", value=" + value +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "RecommandCouponBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }
}
