/*
 * Checks the single-choice order screen against the backend server: the game-count buttons, the
 * price they drive, what paying creates on the server and where a WeChat pay response leads. Each
 * test logs in and then calls openOrder2, which loads the level prices into App.mAlLevelPrices
 * before the screen opens. With 黄金 at 10 yuan a game, a count n shows n × 10 as the price and is
 * stored as n × 1000 cents.
 */
package com.soltenix.wenji.partner.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.backend.BackendServer;
import com.soltenix.wenji.partner.ui.price.PriceActivity;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.LevelCallback;
import com.soltenix.wenji.partner.util.LevelUtils;
import com.soltenix.wenji.partner.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

public class Order2ActivityTest extends AppTestBase {

    /** Opens the screen for 黄金 (10 yuan a game), with the level prices loaded as the splash screen leaves them. */
    private static Order2Activity openOrder2() {
        new LevelUtils().requestLevelPricesInfo(new LevelCallback());
        // The price request answers asynchronously, so the screen opens only once the shared list
        // has entries.
        waitUntil(() -> !App.mAlLevelPrices.isEmpty());
        // The arguments 2 and 3 reach the server as the order's gameRegion and levelId, as the pay
        // test asserts.
        return openFrom(Order2Activity.class, from -> Order2Activity.startActivity(from, 1, 2, 1, 3));
    }

    /**
     * Both values are compared as strings, so the price must match the screen's formatting
     * exactly, e.g. "10.0" and not "10".
     */
    private static void assertCountAndPrice(Order2Activity order, String count, String price) {
        assertEquals(count, ((TextView) order.findViewById(R.id.tv_game_count)).getText().toString());
        assertEquals(price, ((TextView) order.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void minusAndPlusKeepGameCountWithinOneToThree() {
        login();
        Order2Activity order = openOrder2();
        View minus = order.findViewById(R.id.ib_minus);
        View plus = order.findViewById(R.id.ib_plus);
        assertEquals("QQ区", ((TextView) order.findViewById(R.id.tv_select_game_region)).getText().toString());
        assertEquals("黄金", ((TextView) order.findViewById(R.id.tv_select_game_level)).getText().toString());
        assertCountAndPrice(order, "1", "10.0");
        // The count stays within 1 to 3: minus is disabled at 1, and plus is disabled after two
        // taps bring it to 3.
        assertFalse(minus.isEnabled());
        click(plus);
        click(plus);
        assertCountAndPrice(order, "3", "30.0");
        assertFalse(plus.isEnabled());
        click(minus);
        assertCountAndPrice(order, "2", "20.0");
    }

    @Test
    public void payCreatesAndPaysTheCountThenPayOkOpensWait() {
        String userId = login();
        Order2Activity order = openOrder2();
        click(order.findViewById(R.id.ib_plus));
        click(order.findViewById(R.id.ib_plus));
        click(order.findViewById(R.id.tv_pay_order));
        // The order is already created and paid on the server when WeChat turns out to be missing,
        // so this toast does not mean nothing was stored.
        waitForToast("请先安装微信App");
        BackendServer.Order paid = server.ordersOf(userId).get(0);
        assertEquals(3, paid.levelId);
        assertEquals(2, paid.gameRegion);
        assertEquals(3, paid.gameNumber);
        // 3 games × 10 yuan = 30 yuan, stored in cents as 3000.
        assertEquals(3000, paid.amount);

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // The response goes to a fresh WXPayEntryActivity, yet the order screen is the one that
        // starts WaitActivity for the paid order.
        open(WXPayEntryActivity.class).onResp(ok);
        Intent wait = nextStarted(order);
        assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(paid.id, wait.getStringExtra("ORDER_ID"));
    }

    @Test
    public void priceButtonOpensPriceList() {
        login();
        Order2Activity order = openOrder2();
        click(order.findViewById(R.id.bt_right_titlebar));
        assertEquals(PriceActivity.class.getName(), nextStarted(order).getComponent().getClassName());
    }
}
