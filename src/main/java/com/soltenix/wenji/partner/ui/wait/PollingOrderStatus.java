/*
 * Holds one answer of the status poll that WaitActivity sends every five seconds while nobody has
 * taken the order. Fields are read only after suc equals "200" and data is non-null, and then only
 * data.isReceived is used. The value 1 sets the page's hasGod flag, which stops further polling
 * and lets the countdown move on to step 1.
 */
package com.soltenix.wenji.partner.ui.wait;

/**
 * 轮询订单状态的 Bean 对象
 */
@SuppressWarnings({"WeakerAccess", "unused"})
class PollingOrderStatus {

    /**
     * 订单状态的详细信息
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
        return "PollingOrderStatus{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }


    /**
     * 订单状态的详细信息
     */
    public class DataBean {

        /**
         * 是否已被接单（0-否；1-是）
         */
        public int isReceived;

        /**
         * 订单编号
         */
        public String orderId;

        /**
         * 接单的导师
         */
        public TrainingBean training;

        /**
         * Prints training through TrainingBean.toString, or null when no trainer object is
         * present.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "orderId='" + orderId + '\'' +
                    ", isReceived=" + isReceived +
                    ", training=" + training +
                    '}';
        }


        /**
         * 接单的导师
         */
        public class TrainingBean {

            /**
             * 导师 ID
             */
            public String trainerId;

            /**
             * 接单时间
             */
            public long grabTime;

            @Override
            public String toString() {
                return "TrainingBean{" +
                        "trainerId='" + trainerId + '\'' +
                        ", grabTime=" + grabTime +
                        '}';
            }
        }
    }

}
