package com.soltenix.wenji.partner.ui.home;

/**
 * 功能： Webview + JS 交互 复制功能
 */
class ClickCopyBean {

    public String content;
}
