/*
 * Gson target for one page of the coupon list. expireTime is a boxed Long, so it stays null when
 * the response omits it, unlike the int fields, which default to 0.
 */
package com.soltenix.wenji.partner.ui.order;

import java.util.List;

/**
 * 功能：优惠券列表用的 javabean
 */
class CouponListBean {
    public String suc;
    public String errCode;
    public DataBean data;

    public static class DataBean {
        public boolean isLastPage;
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public String name;
            public int value;
            public String remark;
            public Long expireTime;
            public int isUsed;
            public int isExpire;
        }
    }
}
