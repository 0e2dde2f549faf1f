/*
 * Holds the create-order response: suc equal to "200" marks success, errCode carries the server's
 * error code, and data wraps the new order's id.
 */
package com.soltenix.wenji.partner.ui.order;

/*
 * 创建订单接口响应报文的Bean类
 *
 */
class CreateOrderBean {
    /**
     * 请求处理结果的成功标志,200表示成功
     */
    public String suc;
    /**
     * 服务端返回的错误码
     */
    public String errCode;
    /**
     * 接口正常响应返回的数据模型实体
     */
    public DataBean data;

    @Override
    public String toString() {
        return "CreateOrderBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * DataBean is a non-static inner class, so each instance belongs to an enclosing
     * CreateOrderBean.
     */
    public class DataBean {
        /**
         * 订单ID
         */
        public String orderId;

        @Override
        public String toString() {
            return "DataBean{" +
                    "orderId='" + orderId + '\'' +
                    '}';
        }
    }

}
