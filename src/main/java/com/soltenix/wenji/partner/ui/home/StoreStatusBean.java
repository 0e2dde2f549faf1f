/*
 * Holds a server reply with the same suc and errCode status pair as the other replies, and a data
 * record with an int flag plus image and link strings. Both levels provide toString for logging.
 */
package com.soltenix.wenji.partner.ui.home;

class StoreStatusBean {

    public String suc;
    public String errCode;
    public DataBean data;

    @Override
    public String toString() {
        return "StoreStatusBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    public class DataBean {

        /**
         * Kept as an int rather than a boolean, matching how the other replies carry flags.
         */
        public int hasStore;
        public String imgUrl;
        public String linkUrl;

        @Override
        public String toString() {
            return "DataBean{" +
                    "hasStore=" + hasStore +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", linkUrl='" + linkUrl + '\'' +
                    '}';
        }
    }
}
