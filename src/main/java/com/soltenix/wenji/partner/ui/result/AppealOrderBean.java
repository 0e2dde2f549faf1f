/*
 * Reply body of the appeal request, whose suc field ResultActivity compares with "200" and whose
 * errCode decides logout.
 */
package com.soltenix.wenji.partner.ui.result;

class AppealOrderBean
{
    public String suc;
    public String errCode;
    public String data;

    @Override
    public String toString()
    {
        return "AppealOrderBean{" +
                "suc='" + suc + '\'' +
                ", errCode='" + errCode + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
