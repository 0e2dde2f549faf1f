package com.soltenix.wenji.partner.util;

import android.widget.Toast;

import com.soltenix.wenji.partner.App;

public class ToastUtils {
    private static Toast sToast;

    /**
     * One toast is reused, so quick successive messages replace each other.
     */
    public static void showToast(String text) {
        if (sToast == null) {
            sToast = Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
        }
        sToast.show();
    }
}
