/*
 * Checks that the price list, opened after the level prices are loaded into App.mAlLevelPrices,
 * shows one row for each shown level with its name and its price in yuan. texts returns every text
 * in the list in order, so names and prices alternate.
 */
package com.soltenix.wenji.partner.ui.price;

import static org.junit.Assert.assertEquals;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.util.LevelCallback;
import com.soltenix.wenji.partner.util.LevelUtils;

import java.util.Arrays;

import org.junit.Test;

public class PriceActivityTest extends AppTestBase {

    @Test
    public void listsEachShownLevelWithItsPrice() {
        new LevelUtils().requestLevelPricesInfo(new LevelCallback());
        waitUntil(() -> !App.mAlLevelPrices.isEmpty());
        PriceActivity price = openFrom(PriceActivity.class, PriceActivity::startActivity);
        // 青铜 is not shown, so it has no row.
        assertEquals(Arrays.asList("白银", "8.0元", "黄金", "10.0元", "铂金", "15.0元", "钻石", "19.9元"),
                texts(price.findViewById(R.id.lv_price)));
    }
}
