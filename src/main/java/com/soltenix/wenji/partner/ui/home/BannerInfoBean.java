/*
 * Holds a banner list response: suc and errCode as strings, and data with a delay and a list of
 * banners. Each list entry carries an id, an image URL, an isSkip flag and a skip URL. The nested
 * toString methods chain, so printing the outer object prints every banner in the list.
 */
package com.soltenix.wenji.partner.ui.home;

import java.util.List;

class BannerInfoBean {

    /**
     * suc : true
     * errCode : OK
     */

    public String suc;
    public String errCode;
    public DataBean data;

    @Override
    public String toString() {
        return "BannerInfoBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    public class DataBean {
        /**
         * delay : 2000
         */

        public int delay;
        public List<ListBean> list;

        @Override
        public String toString() {
            return "DataBean{" +
                    "delay=" + delay +
                    ", list=" + list +
                    '}';
        }

        public class ListBean {
            /**
             * id : 1
             * isSkip : 1
             */

            public int id;
            public String imgUrl;
            public int isSkip;
            public String skipUrl;

            @Override
            public String toString() {
                return "ListBean{" +
                        "id=" + id +
                        ", imgUrl='" + imgUrl + '\'' +
                        ", isSkip=" + isSkip +
                        ", skipUrl='" + skipUrl + '\'' +
                        '}';
            }
        }
    }
}
