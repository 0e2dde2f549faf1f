/*
 * Gson target for the message list: a success flag and error code as strings, and a page of
 * messages with a last-page flag. Each message has its kind, link, picture, texts, skipHome flag
 * and creation time.
 */
package com.soltenix.wenji.partner.ui.message;

import java.util.List;

/**
 * 功能：消息列表用的 javabean
 */
class MsgListBean {
    public String suc;
    public String errCode;
    public DataBean data;

    public static class DataBean {
        public boolean isLastPage;
        public List<ListBean> list;

        public static class ListBean {
            /**
             * 1 picture and link, 2 picture, 3 text and link, 4 text
             */
            public int type;
            public String linkUrl;
            public String content;
            public String intro;
            public int skipHome;
            public long createTime;
            public String imgUrl;
        }
    }
}
