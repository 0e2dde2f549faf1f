/*
 * Plain holder for notification data: a question id, an order id and an integer type, with a
 * toString that lists all three fields.
 */
package com.soltenix.wenji.partner.push;

/**
 * Bean of notification data.
 */
public class NotificationBean {
    public String questionId;
    public int type;
    public String orderId;

    @Override
    public String toString() {
        return "NotificationBean{" +
                "questionId='" + questionId + '\'' +
                ", type=" + type +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
