/*
 * Starts ImageBrowserActivity from a plain Activity with three picture paths and index 2, then
 * opens the intent that Activity recorded. The pager must hold all three pages and start on the
 * last one, the index given.
 */
package com.soltenix.wenji.partner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import org.junit.Test;

public class ImageBrowserActivityTest extends AppTestBase {

    @Test
    public void showsTheGivenPicturesFromTheGivenIndex() {
        Activity from = open(Activity.class);
        ImageBrowserActivity.startActivity(from, new String[]{"a.png", "b.png", "c.png"}, 2);
        ImageBrowserActivity browser = open(ImageBrowserActivity.class, shadowOf(from).getNextStartedActivity());
        ViewPager pager = (ViewPager) browser.findViewById(R.id.vp_image_browser);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
