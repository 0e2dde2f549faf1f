/*
 * Holds the result of the cancel-order request: WaitActivity treats suc equal to "200" as success
 * and otherwise branches on errCode, while data is only printed by toString.
 */
package com.soltenix.wenji.partner.ui.wait;

/**
 * 取消订单的 Bean 对象
 */
@SuppressWarnings({"WeakerAccess", "unused"})
class CancelOrderBean {

    /**
     * 返回的数据对象
     */
    public String data;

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
        return "CancelOrderBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

}
