/*
 * Holds a parsed dialog-list response: a status string, an error code and a list of per-dialog
 * configs, each with a toString for logging.
 */
package com.soltenix.wenji.partner.util;

import java.util.List;

/**
 * [活动弹窗配置表]
 */

public class EventDialogListBean {

    /**
     * The status is kept as a string; the callers shown accept only "200" as success.
     */
    public String suc;
    public String errCode;
    public List<DataBean> data;

    @Override
    public String toString() {
        return "EventDialogListBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing EventDialogListBean;
     * EventDialogUtils reads its id, isShow, bgImg, action, isModal and url.
     */
    public class DataBean {

        public int id;
        public int isShow;
        public String bgImg;
        public int action;
        public int isModal;
        public int priority;
        public long stamp;
        public int showRule;
        public String url;

        @Override
        public String toString() {
            return "DataBean{" +
                    "id=" + id +
                    ", isShow=" + isShow +
                    ", bgImg='" + bgImg + '\'' +
                    ", action=" + action +
                    ", isModal=" + isModal +
                    ", priority=" + priority +
                    ", stamp=" + stamp +
                    ", showRule=" + showRule +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
