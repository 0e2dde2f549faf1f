/*
 * Parsed reply of the order-total request, whose data.total fills the completed-order text in
 * Home2Activity.
 */
package com.soltenix.wenji.partner.ui.home;

class OrderTotalBean {

    public String suc;
    public String errCode;
    public DataBean data;

    public class DataBean {
        /**
         * Inserted as the first argument of the HasDoneOrderTotal format string.
         */
        public int total;

        @Override
        public String toString() {
            return "DataBean{" +
                    "total=" + total +
                    '}';
        }
    }
}
