/*
 * Callback base class; override requestSuc to act once the dialog list loads.
 */
package com.soltenix.wenji.partner.util;

/**
 * [获取活动弹窗数据的回调]
 */

public class EventDialogCallback {

    public void requestSuc() {

    }
}
