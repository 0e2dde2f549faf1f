/*
 * Models the WeChat payment response parsed by requestPayOrder. Order2Activity accepts it only
 * when suc is "200" and both data and data.wxpay are non-null, and then copies the WxpayBean
 * fields into a PayReq.
 */
package com.soltenix.wenji.partner.ui.order;

/**
 * <pre>
 *     desc   : 微信支付下单接口返回对象
 * </pre>
 */
class PayOrderBean {

    public String suc;
    public String errCode;
    public DataBean data;

    public class DataBean {
        public WxpayBean wxpay;

        /**
         * Prints the nested WxpayBean through its own toString, so logging the whole bean shows
         * every prepay field.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "wxpay=" + wxpay +
                    '}';
        }

        public class WxpayBean {
            /**
             * Each field is a string read directly into the PayReq field of the same meaning;
             * mchId becomes partnerId and pack becomes packageValue.
             */
            public String mchId;
            public String appId;
            public String prepayId;
            public String pack;
            public String nonceStr;
            public String timeStamp;
            public String sign;

            @Override
            public String toString() {
                return "WxpayBean{" +
                        "appId='" + appId + '\'' +
                        ", mchId='" + mchId + '\'' +
                        ", nonceStr='" + nonceStr + '\'' +
                        ", pack='" + pack + '\'' +
                        ", prepayId='" + prepayId + '\'' +
                        ", sign='" + sign + '\'' +
                        ", timeStamp='" + timeStamp + '\'' +
                        '}';
            }
        }
    }

    @Override
    public String toString() {
        return "PayOrderBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }
}
