/*
 * Holds a user-info reply: suc and errCode status strings, plus a data record with profile fields,
 * game stats, coupon count, wallet balance, phone binding, a skip flag with its URL and
 * description, and a nested share record. At each level, toString prints every field and nests the
 * toString of the inner record.
 */
package com.soltenix.wenji.partner.ui.me;

class UserInfoBean {
    public String suc;
    public String errCode;
    public DataBean data;

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * A non-static inner class, so every instance is tied to an enclosing UserInfoBean object.
     */
    public class DataBean {
        public String userId;
        public String avatarUrl;
        public String nickName;
        public int totalGameNumber;
        public int successRate;
        public int usableCouponNum;//可用优惠券数
        public int walletBalance;
        public String phone;
        public int isBindPhone;//是否绑定手机号
        public ShareViewBean shareView;
        public int isSkip;//是否有页面要跳转
        public String skipUrl;//跳转地址
        public String desc;//描述

        @Override
        public String toString() {
            return "DataBean{" +
                    "userId='" + userId + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", totalGameNumber=" + totalGameNumber +
                    ", successRate=" + successRate +
                    ", usableCouponNum=" + usableCouponNum +
                    ", walletBalance=" + walletBalance +
                    ", phone='" + phone + '\'' +
                    ", isBindPhone=" + isBindPhone +
                    ", shareView=" + shareView +
                    ", isSkip=" + isSkip +
                    ", skipUrl='" + skipUrl + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        /**
         * Also non-static, so each instance needs an enclosing DataBean; it carries an id, title,
         * description and web page URL for sharing.
         */
        public class ShareViewBean {

            public int id;
            public String title;
            public String desc;
            public String webpageUrl;
            public int priject;

            @Override
            public String toString() {
                return "ShareViewBean{" +
                        "id=" + id +
                        ", title='" + title + '\'' +
                        ", desc='" + desc + '\'' +
                        ", webpageUrl='" + webpageUrl + '\'' +
                        ", priject=" + priject +
                        '}';
            }
        }

    }
}
