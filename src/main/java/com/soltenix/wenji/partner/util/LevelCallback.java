/*
 * Callback base class with empty hooks for failure, navigation and success.
 */
package com.soltenix.wenji.partner.util;

public class LevelCallback {

    public void showNoNetworkDialog() {
    }

    public void gotoActivity() {
    }

    public void requestSuc() {
    }
}
