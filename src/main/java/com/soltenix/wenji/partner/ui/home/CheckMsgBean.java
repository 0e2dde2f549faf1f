/*
 * Holds the unread-message check response: a success flag and code as strings, plus data with the
 * unread count. toString prints both levels.
 */
package com.soltenix.wenji.partner.ui.home;

/**
 * 功能：检测 未读 消息用的 javabean
 */
class CheckMsgBean {

    /**
     * suc : true
     * errCode : OK
     * data : {"unread":0}
     */

    public String suc;
    public String errCode;
    public DataBean data;

    @Override
    public String toString() {
        return "CheckMsgBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so it can be created without an outer CheckMsgBean instance.
     */
    public static class DataBean {
        /**
         * unread : 0
         */
        public int unread;

        @Override
        public String toString() {
            return "DataBean{" +
                    "unread=" + unread +
                    '}';
        }
    }
}
