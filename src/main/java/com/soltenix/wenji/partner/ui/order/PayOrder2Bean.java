/*
 * Models a payment response envelope: a suc/errCode status plus data holding the paid flag, the
 * pay type, and either WeChat prepay fields or an Alipay URL.
 */
package com.soltenix.wenji.partner.ui.order;

/**
 * <pre>
 *     desc   : 支付下单接口返回对象
 * </pre>
 */
class PayOrder2Bean {

    public String suc;
    public String errCode;
    public DataBean data;

    public class DataBean {
        public int isPaid; //是否已支付
        public int payType; //支付类型
        public WxpayBean wxpay;
        public AlipayBean alipay;

        public class WxpayBean {
            public String mchId; //商户号
            public String appId;
            public String prepayId; //预支付订单
            public String pack;  //扩展字段
            public String nonceStr; //随机字符串
            public String timeStamp; //时间戳
            public String sign; //签名
        }
        public class AlipayBean {
            public String url; //支付宝支付地址
        }
    }

}
