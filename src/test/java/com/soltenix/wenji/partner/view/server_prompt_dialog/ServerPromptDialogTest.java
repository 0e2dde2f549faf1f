/*
 * Opens HomeActivity after login and checks the service notice, opened both from its text and from
 * its icon, with one close by the confirm button and one by the close icon.
 */
package com.soltenix.wenji.partner.view.server_prompt_dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.HomeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServerPromptDialogTest extends AppTestBase {

    @Test
    public void homesServicePromptClosesByConfirmAndByClose() {
        login();
        HomeActivity home = openFrom(HomeActivity.class, from -> HomeActivity.startActivity(from, false));
        // Home's own event dialog comes first.
        waitUntil(() -> !App.mAlEventDialogs.isEmpty());

        click(home.findViewById(R.id.tv_server_prompt));
        assertTrue(dialogTexts().containsAll(Arrays.asList("服务说明", home.getString(R.string.server_prompt_text), "我知道了")));
        // Read after home's event dialog has shown, so the latest dialog is the notice and not
        // that one.
        Dialog prompt = ShadowDialog.getLatestDialog();
        click(dialogViewWithText("我知道了"));
        assertFalse(prompt.isShowing());

        click(home.findViewById(R.id.iv_server_prompt_icon));
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        click(prompt.findViewById(R.id.iv_close));
        assertFalse(prompt.isShowing());
    }
}
