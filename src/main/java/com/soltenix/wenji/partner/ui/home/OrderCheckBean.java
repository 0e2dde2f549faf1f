/*
 * Holds the parsed reply of the order-check request. suc and errCode carry the status that
 * Home2Activity tests, and data holds the order id plus a nested training record whose processNode
 * picks the next screen. Nested types are non-static inner classes, each with a toString that
 * prints its child objects.
 */
package com.soltenix.wenji.partner.ui.home;

class OrderCheckBean {

    /**
     * Compared with "200" to decide success; errCode is only consulted when this differs.
     */
    public String suc;
    public String errCode;
    public DataBean data;

    @Override
    public String toString() {
        return "OrderCheckBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    public class DataBean {

        /**
         * Passed unchanged to WaitActivity or GroupActivity when an order is in progress.
         */
        public String orderId;
        /**
         * A null value here is reported as an error even when data itself is present.
         */
        public TrainingBean training;

        @Override
        public String toString() {
            return "DataBean{" +
                    "orderId='" + orderId + '\'' +
                    ", training=" + training +
                    '}';
        }

        public class TrainingBean {

            public int id;
            public int gameType;
            public int gameRegion;
            public int gameNumebr;
            public int levelId;
            public String levelName;
            public int result;
            public int resultVictory;
            public int resultDefeat;
            public int resultLost;
            public long resultTime;
            public int affirmResult;
            public int hasAppeal;
            public int finishAppeal;
            public int status;
            /**
             * Read by the switch in requestOrderState: 1 and 2 trigger navigation; other values
             * are ignored.
             */
            public int processNode;
            /**
             * Nested record printed inside this class's toString; no shown code reads its fields.
             */
            public AppealBean appeal;

            @Override
            public String toString() {
                return "TrainingBean{" +
                        "id=" + id +
                        ", gameType=" + gameType +
                        ", gameRegion=" + gameRegion +
                        ", gameNumebr=" + gameNumebr +
                        ", levelId=" + levelId +
                        ", levelName='" + levelName + '\'' +
                        ", result=" + result +
                        ", resultVictory=" + resultVictory +
                        ", resultDefeat=" + resultDefeat +
                        ", resultLost=" + resultLost +
                        ", resultTime=" + resultTime +
                        ", affirmResult=" + affirmResult +
                        ", hasAppeal=" + hasAppeal +
                        ", finishAppeal=" + finishAppeal +
                        ", status=" + status +
                        ", processNode=" + processNode +
                        ", appeal=" + appeal +
                        '}';
            }

            public class AppealBean {

                public String evidenceImg;
                public int judgeResult;
                public int judgeResultVictory;
                public int judgeResultDefeat;
                public int judgeResultLost;
                public long judgeTime;

                @Override
                public String toString() {
                    return "AppealBean{" +
                            "evidenceImg='" + evidenceImg + '\'' +
                            ", judgeResult=" + judgeResult +
                            ", judgeResultVictory=" + judgeResultVictory +
                            ", judgeResultDefeat=" + judgeResultDefeat +
                            ", judgeResultLost=" + judgeResultLost +
                            ", judgeTime=" + judgeTime +
                            '}';
                }
            }
        }
    }
}
