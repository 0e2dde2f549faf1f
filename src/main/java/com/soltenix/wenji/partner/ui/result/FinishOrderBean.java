/*
 * Reply body of the accept-result request; ResultActivity reads suc against "200" and errCode in
 * the same way.
 */
package com.soltenix.wenji.partner.ui.result;

class FinishOrderBean
{
    public String suc;
    public String errCode;
    public String data;

    @Override
    public String toString()
    {
        return "FinishOrderBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
