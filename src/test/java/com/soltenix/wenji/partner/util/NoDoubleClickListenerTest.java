/*
 * Checks that NoDoubleClickListener lets a click through only when at least a second has passed
 * since the last click it let through, keeping that time separately for each listener instance.
 */
package com.soltenix.wenji.partner.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.soltenix.wenji.partner.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NoDoubleClickListenerTest extends AppTestBase {

    private static NoDoubleClickListener counting(List<String> clicks, String name) {
        return new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void aSecondClickWithinASecondIsIgnoredPerListener() {
        View view = new View(RuntimeEnvironment.getApplication());
        List<String> clicks = new ArrayList<>();
        NoDoubleClickListener a = counting(clicks, "a");
        NoDoubleClickListener b = counting(clicks, "b");
        // The first click passes even this early after start-up.
        a.onClick(view);
        idleFor(999);
        a.onClick(view);
        // b keeps its own last-click time, so it passes even though a was just turned away.
        b.onClick(view);
        // A second after the click let through, though the ignored one came later.
        idleFor(1);
        a.onClick(view);
        // The middle click on a is dropped at 999 ms; the third passes at 1000 ms, counted from
        // the first click.
        assertEquals(Arrays.asList("a", "b", "a"), clicks);
    }
}
