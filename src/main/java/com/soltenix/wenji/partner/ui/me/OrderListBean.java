/*
 * Gson target for the order list response: a success flag and error code as strings, and a page of
 * orders with a last-page flag. Each order carries its trainer's avatar and nickname, region,
 * level name, persons, games, amount and creation time.
 */
package com.soltenix.wenji.partner.ui.me;

import java.util.List;

/**
 * 功能：我的订单列表用的 javabean
 */
class OrderListBean {
    public String suc;
    public String errCode;
    public DataBean data;

    public static class DataBean {
        public boolean isLastPage;
        public List<ListBean> list;

        public static class ListBean {
            public String orderId;
            public int processNode;
            public TrainerBean trainer;
            public int gameRegion;
            public String levelName;
            public int gamePersons;
            public long createTime;
            public int amount;
            public int gameNumber;

            public static class TrainerBean {
                public String avatarUrl;
                public String nickName;
            }
        }
    }
}
