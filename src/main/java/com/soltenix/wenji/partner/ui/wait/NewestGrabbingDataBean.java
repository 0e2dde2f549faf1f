/*
 * Holds the response that WaitActivity fetches each time its page becomes visible. Fields are used
 * only after suc equals "200" and data is non-null. data.deadline and data.maxTime are taken as
 * seconds, multiplied by 1000, and become the current and maximum countdown; their gap sets the
 * starting step.
 */
package com.soltenix.wenji.partner.ui.wait;

/**
 * 获取最新抢单数据的 Bean 对象
 */
@SuppressWarnings({"WeakerAccess", "unused"})
class NewestGrabbingDataBean {

    /**
     * 最新抢单数据的详细信息
     */
    public DataBean data;

    /**
     * 错误码对应的 ID
     */
    public String errCode;

    /**
     * 返回的响应状态码
     */
    public String suc;


    @Override
    public String toString() {
        return "NewestGrabbingDataBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }


    /**
     * 最新抢单数据的详细信息
     */
    public class DataBean {

        /**
         * 订单金额
         */
        public int amount;

        /**
         * 订单创建时间
         */
        public long createTime;

        /**
         * 抢单剩余时间（秒）
         */
        public int deadline;

        /**
         * 订单过期时间
         */
        public long expireTime;

        /**
         * 抢单最长时间（秒）
         */
        public int maxTime;

        /**
         * 订单编号
         */
        public String orderId;


        /**
         * Prints every DataBean field with orderId quoted; the outer toString embeds this text, or
         * null when data is absent.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "orderId='" + orderId + '\'' +
                    ", amount=" + amount +
                    ", expireTime=" + expireTime +
                    ", createTime=" + createTime +
                    ", deadline=" + deadline +
                    ", maxTime=" + maxTime +
                    '}';
        }

    }

}
