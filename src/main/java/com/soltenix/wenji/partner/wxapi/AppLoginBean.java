/*
 * Holds the parsed login reply. suc carries the status string that the login callback compares
 * with "200", errCode is logged when that check fails, and data holds the user profile stored in
 * preferences.
 */
package com.soltenix.wenji.partner.wxapi;

public class AppLoginBean {

    public String suc;
    public String errCode;
    public DataBean data;

    @Override
    public String toString() {
        return "AppLoginBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Each field is saved under its own preference key after a successful login; isBindPhone
     * together with phone decides which home screen mode opens.
     */
    public static class DataBean {

        public String id;
        public String sid;
        public String nickname;
        public String headimg;
        public String phone;
        public String userType;
        public int isBindPhone;

        @Override
        public String toString() {
            // isBindPhone is an int but is printed in quotes like the string fields.
            return "DataBean{" +
                    "sid='" + sid + '\'' +
                    ", id='" + id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", headimg='" + headimg + '\'' +
                    ", phone='" + phone + '\'' +
                    ", userType='" + userType + '\'' +
                    ", isBindPhone='" + isBindPhone + '\'' +
                    '}';
        }
    }
}
