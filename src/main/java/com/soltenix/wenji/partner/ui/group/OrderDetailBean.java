/*
 * Plain data holders for the order-detail response. They carry a top-level status with suc and
 * errCode, a data object with payment, coupon and refund figures, and a training object with
 * process state, game settings, the trainer and any appeal. The nested classes are inner, not
 * static, so each nested instance belongs to an instance of its enclosing class. GroupActivity
 * reads suc, errCode and data.training, and from training the process node, game region, player
 * count, countdown and trainer fields. Every class has a toString that prints its fields, with
 * nested objects printed through their own toString.
 */
package com.soltenix.wenji.partner.ui.group;

public class OrderDetailBean {

    /**
     * Kept as a string; GroupActivity treats only the text 200 as success and otherwise reads
     * errCode.
     */
    public String suc;
    public String errCode;
    /**
     * When this is null, GroupActivity stops with an error toast before filling any view.
     */
    public DataBean data;

    @Override
    public String toString() {
        return "OrderDetailBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Inner class: creating one by hand needs an enclosing OrderDetailBean, as in outer.new
     * DataBean().
     */
    public class DataBean {

        public int payTime;
        public int amount;
        public String orderId;
        /**
         * The only field of DataBean that GroupActivity reads; a null value ends processing with
         * an error toast.
         */
        public TrainingBean training;
        public int discountedAmount;
        public CouponBean coupon;
        public int isRefunded;
        public int refundAmount;
        public int expireTime;
        public int hasRedPacket;
        public int createTime;
        public int originalAmount;

        @Override
        public String toString() {
            // Fields print in a different order from their declarations. coupon and training print
            // through their own toString, or as null.
            return "DataBean{" +
                    "orderId='" + orderId + '\'' +
                    ", originalAmount=" + originalAmount +
                    ", amount=" + amount +
                    ", discountedAmount=" + discountedAmount +
                    ", coupon=" + coupon +
                    ", isRefunded=" + isRefunded +
                    ", refundAmount=" + refundAmount +
                    ", expireTime=" + expireTime +
                    ", payTime=" + payTime +
                    ", createTime=" + createTime +
                    ", training=" + training +
                    ", hasRedPacket=" + hasRedPacket +
                    '}';
        }


        public class CouponBean {

            public int expireTime;
            public String name;
            public int id;
            public int value;
            public String remark;

            @Override
            public String toString() {
                return "CouponBean{" +
                        "id=" + id +
                        ", name='" + name + '\'' +
                        ", value=" + value +
                        ", remark='" + remark + '\'' +
                        ", expireTime=" + expireTime +
                        '}';
            }
        }

        /**
         * Holds the order's game state; GroupActivity branches first on processNode and then on
         * gameRegion.
         */
        public class TrainingBean {

            public long grabTime;
            public int resultVictory;
            public int gameNumber;
            public int resultLost;
            public int actualPersons;
            public int finishAppeal;
            public int affirmResult;
            public int result;
            public long serviceTime;
            public AppealBean appeal;
            public int hasAppeal;
            /**
             * In GroupActivity, 1 selects the WeChat QR layout and 2 the QQ group layout; other
             * values show neither.
             */
            public int gameRegion;
            public int gameType;
            /**
             * Compared with 1 to choose between the single-person and the group description text.
             */
            public int gamePersons;
            /**
             * Seconds. GroupActivity multiplies it by 1000 for its timer, and because the field is
             * a long, the product stays in long arithmetic.
             */
            public long countdown;
            public LevelBean level;
            /**
             * Value 2 keeps GroupActivity open, 3, 5 and 6 forward to OrderDetailActivity, and any
             * other value closes it.
             */
            public int processNode;
            public int id;
            public TrainerBean trainer;
            public int resultDefeat;
            public int resultTime;
            public int status;

            @Override
            public String toString() {
                return "TrainingBean{" +
                        "id=" + id +
                        ", result=" + result +
                        ", resultVictory=" + resultVictory +
                        ", resultDefeat=" + resultDefeat +
                        ", resultLost=" + resultLost +
                        ", actualPersons=" + actualPersons +
                        ", resultTime=" + resultTime +
                        ", gameNumber=" + gameNumber +
                        ", gameType=" + gameType +
                        ", gameRegion=" + gameRegion +
                        ", gamePersons=" + gamePersons +
                        ", affirmResult=" + affirmResult +
                        ", hasAppeal=" + hasAppeal +
                        ", finishAppeal=" + finishAppeal +
                        ", status=" + status +
                        ", processNode=" + processNode +
                        ", trainer=" + trainer +
                        ", grabTime=" + grabTime +
                        ", serviceTime=" + serviceTime +
                        ", countdown=" + countdown +
                        ", appeal=" + appeal +
                        ", level=" + level +
                        '}';
            }

            public class AppealBean {

                public String evidenceImg;
                public int judgeResult;
                public int judgeTime;
                public int judgeResultDefeat;
                public int judgeResultVictory;
                public int judgeResultLost;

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

            public class LevelBean {

                public int orderNo;
                public String defaultImg;
                public int id;
                public String name;
                public String selectedImg;

                @Override
                public String toString() {
                    return "LevelBean{" +
                            "id=" + id +
                            ", name='" + name + '\'' +
                            ", selectedImg='" + selectedImg + '\'' +
                            ", defaultImg='" + defaultImg + '\'' +
                            ", orderNo=" + orderNo +
                            '}';
                }
            }

            /**
             * Source of everything GroupActivity shows about the trainer: avatar, nickname, level
             * name with star count, and either the QR image path or the QQ group URL.
             */
            public class TrainerBean {

                /**
                 * GroupActivity appends this to a fixed base URL before loading, so it holds a
                 * path rather than a full address.
                 */
                public String qrCodeImg;
                public String nickName;
                /**
                 * Parsed and opened with ACTION_VIEW by GroupActivity when the game region is 2.
                 */
                public String qqGroupUrl;
                public int pvpLevelStar;
                public String avatarUrl;
                public String userId;
                public PvpLevelBean pvpLevel;
                public String qqGroupImg;

                @Override
                public String toString() {
                    // qqGroupImg is printed here, but GroupActivity does not display it.
                    return "TrainerBean{" +
                            "userId='" + userId + '\'' +
                            ", nickName='" + nickName + '\'' +
                            ", avatarUrl='" + avatarUrl + '\'' +
                            ", pvpLevel=" + pvpLevel +
                            ", pvpLevelStar=" + pvpLevelStar +
                            ", qrCodeImg='" + qrCodeImg + '\'' +
                            ", qqGroupUrl='" + qqGroupUrl + '\'' +
                            ", qqGroupImg='" + qqGroupImg + '\'' +
                            '}';
                }

                /**
                 * Same fields as LevelBean but a separate class; GroupActivity reads only name,
                 * for the honor text.
                 */
                public class PvpLevelBean {

                    public int orderNo;
                    public String defaultImg;
                    public int id;
                    public String name;
                    public String selectedImg;

                    @Override
                    public String toString() {
                        return "PvpLevelBean{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                ", selectedImg='" + selectedImg + '\'' +
                                ", defaultImg='" + defaultImg + '\'' +
                                ", orderNo=" + orderNo +
                                '}';
                    }
                }
            }
        }
    }
}
