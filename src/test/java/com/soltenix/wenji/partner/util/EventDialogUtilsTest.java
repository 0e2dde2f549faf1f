/*
 * Tests when EventDialogUtils shows its event dialogs. Home's dialog shows once a day, keyed on a
 * saved timestamp; dialogs 2, 5 and 6 show once ever, and only while the server config's isShow is
 * 1; dialog 9 shows every time; dialog 8 compares the full date. The picture and close buttons are
 * checked too. Each check compares ShadowDialog's count of shown dialogs before and after a
 * request, once App.mAlEventDialogs has been filled from the server's list.
 */
package com.soltenix.wenji.partner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EventDialogUtilsTest extends AppTestBase {

    /**
     * Preference key holding, in milliseconds, when home's dialog last showed; tests rewrite it to
     * move that moment into the past.
     */
    private static final String LAST_HOME_DIALOG = "SHOWN_DIALOG_HOME_TODAY";

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Asks for the event dialog the way the screens do; true when one was shown. */
    private static boolean shows(Activity host, int dialogId) {
        // ShadowDialog keeps every dialog shown during the test, so only growth past this count
        // means a new one appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        new EventDialogUtils().showEventDialogById(host, dialogId, null, null);
        // Waits for the server's dialog list before comparing, so a dialog that appears once the
        // list arrives is still counted.
        waitUntil(() -> !App.mAlEventDialogs.isEmpty());
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    private static boolean homeShowsEventDialog() {
        int shown = ShadowDialog.getShownDialogs().size();
        Activity from = host();
        HomeActivity.startActivity(from, false);
        open(HomeActivity.class, shadowOf(from).getNextStartedActivity());
        waitUntil(() -> !App.mAlEventDialogs.isEmpty());
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    /** The dialog's config as the server last sent it. */
    private static EventDialogListBean.DataBean config(int dialogId) {
        // Edits go to the cached config object itself; get() throws if the server list has no
        // dialog with this id.
        return App.mAlEventDialogs.stream().filter(c -> c.id == dialogId).findFirst().get();
    }

    @Test
    public void homeShowsItsEventDialogOnceADay() {
        login();
        assertTrue(homeShowsEventDialog());
        assertFalse(homeShowsEventDialog());
        // The next day: the last show was 24 hours before.
        SP.saveLong(LAST_HOME_DIALOG, SP.getLong(LAST_HOME_DIALOG) - 24 * 60 * 60 * 1000L);
        assertTrue(homeShowsEventDialog());
    }

    @Test
    public void imageActionRunsTheListenerAndCloseDismisses() {
        Activity host = host();
        List<String> taps = new ArrayList<>();
        new EventDialogUtils().showEventDialogById(host, 3, v -> taps.add("image 3"), v -> taps.add("close 3"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog withAction = ShadowDialog.getLatestDialog();
        // Dialog 3 carries an action: tapping its picture runs the image listener and dismisses
        // the dialog.
        click(withAction.findViewById(R.id.iv_bg));
        assertFalse(withAction.isShowing());

        new EventDialogUtils().showEventDialogById(host, 9, v -> taps.add("image 9"), v -> taps.add("close 9"));
        Dialog noAction = ShadowDialog.getLatestDialog();
        // Dialog 9 has no action, so tapping the picture neither dismisses it nor runs the image
        // listener.
        click(noAction.findViewById(R.id.iv_bg));
        assertTrue(noAction.isShowing());
        View close = noAction.findViewById(R.id.iv_close);
        // The close button comes with the picture.
        waitUntil(() -> close.getVisibility() == View.VISIBLE);
        click(close);
        assertFalse(noAction.isShowing());
        // Only these two taps register: the close listener of 3 and the image listener of 9 never
        // run.
        assertEquals(Arrays.asList("image 3", "close 9"), taps);
    }

    @Test
    public void dialogsTwoFiveSixShowOnceEverOthersEachTime() {
        Activity host = host();
        assertTrue(shows(host, 9));
        for (int id : new int[]{2, 5, 6}) {
            // While the server hides it, the dialog is not used up.
            config(id).isShow = 0;
            assertFalse("dialog " + id, shows(host, id));
            config(id).isShow = 1;
            assertTrue("dialog " + id, shows(host, id));
            assertFalse("dialog " + id, shows(host, id));
        }
        // Dialog 9 keeps no record, so repeated requests keep showing it.
        assertTrue(shows(host, 9));
        assertTrue(shows(host, 9));
    }

    @Test
    public void dialogEightComparesTheWholeDate() {
        Activity host = host();
        // Same day of the month, a month back: a check on the day field alone would take this for
        // today and skip the dialog.
        Calendar sameDayLastMonth = Calendar.getInstance();
        sameDayLastMonth.add(Calendar.MONTH, -1);
        SP.saveLong(LAST_HOME_DIALOG, sameDayLastMonth.getTimeInMillis());
        assertTrue(shows(host, 8));

        Calendar sameDayLastYear = Calendar.getInstance();
        sameDayLastYear.add(Calendar.YEAR, -1);
        SP.saveLong(LAST_HOME_DIALOG, sameDayLastYear.getTimeInMillis());
        assertTrue(shows(host, 8));
        // The show just made saved today's time under the same key, so a further request shows
        // nothing.
        assertFalse(shows(host, 8));
    }
}
