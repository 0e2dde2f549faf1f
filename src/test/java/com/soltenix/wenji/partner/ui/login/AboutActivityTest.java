/*
 * Checks the about screen: opened through its own start helper, it shows the version label, and
 * its user-protocol link starts the protocol screen. That screen shows the protocol title and text
 * and finishes on its title-bar back button.
 */
package com.soltenix.wenji.partner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import java.util.Arrays;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsTheVersionAndOpensTheUserProtocol() {
        AboutActivity about = openFrom(AboutActivity.class, AboutActivity::startActivity);
        assertEquals("版本号：V1.5.1", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        click(about.findViewById(R.id.tv_user_protocol));
        // nextStarted reads the intent the about screen just started; opening that intent builds
        // the protocol screen so its views can be checked.
        Intent next = nextStarted(about);
        assertEquals(UserProtocolActivity.class.getName(), next.getComponent().getClassName());
        UserProtocolActivity protocol = open(UserProtocolActivity.class, next);
        assertTrue(texts(protocol.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Wenji陪练用户协议", protocol.getString(R.string.user_protocol_text))));

        click(protocol.findViewById(R.id.bt_left_titlebar));
        assertTrue(protocol.isFinishing());
    }
}
