/*
 * Drives the game region picker opened from Home2Activity. The wheel is moved with synthetic touch
 * events; OK copies the wheel's item into the region text, Cancel leaves the text alone, and
 * reopening starts on the last item taken.
 */
package com.soltenix.wenji.partner.view.bottom_list_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.Home2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LevelPickerDialogTest extends AppTestBase {

    /** Drags the wheel by whole rows: up (positive) moves to the next item, down to the one before. */
    private static void dragWheel(Dialog picker, int rows) {
        View wheel = picker.findViewById(R.id.lov_level);
        // Rows are taken as 40 dp, turned into pixels by density; if the wheel's item height
        // changes, drags land on the wrong row.
        float rowHeight = 40 * wheel.getResources().getDisplayMetrics().density;
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down, move and up share one downTime, so the view reads them as one gesture; at density
        // 2, rows = 1 moves the finger 80 px up.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y - rows * rowHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y - rows * rowHeight, 0));
    }

    @Test
    public void okTakesTheWheelsItemCancelKeepsTheLastOne() {
        login();
        Home2Activity home = openFrom(Home2Activity.class, Home2Activity::startActivity);
        TextView region = home.findViewById(R.id.tv_select_game_region);

        click(region);
        // The same dialog object is reused when the region is tapped again, so later steps keep
        // this reference.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bt_ok).getVisibility());
        dragWheel(picker, 1);
        click(picker.findViewById(R.id.bt_ok));
        assertFalse(picker.isShowing());
        assertEquals("QQ区", region.getText().toString());

        click(region);
        // One row back, then Cancel: the text must stay as OK last set it.
        dragWheel(picker, -1);
        click(picker.findViewById(R.id.bt_cancel));
        assertFalse(picker.isShowing());
        assertEquals("QQ区", region.getText().toString());

        // Reopened, the wheel is back on the last item taken.
        click(region);
        // OK without a drag still gives QQ区, showing that Cancel did not leave the wheel on the
        // row it was dragged to.
        click(picker.findViewById(R.id.bt_ok));
        assertEquals("QQ区", region.getText().toString());
    }
}
