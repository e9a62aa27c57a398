/*
 * Drives a four-team simulator draft on Robolectric's main looper to check the draft clock in the
 * action bar. Helpers read the clock's text and background drawable, and poll the looper in 100 ms
 * steps until an expected time shows. The main test follows one countdown through its colour
 * change, the forced pick at zero and a revert. It then switches to a 30-second clock and finally
 * turns the clock off. The second test checks that the countdown starts with an empty pick log
 * when the user drafts first.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.Button;
import android.widget.TextView;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Draft clock: countdown in the action bar, forced pick at zero and the clock settings. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    private static String clock(SimulatorActivity sim) {
        // A missing clock view makes this fail, so callers that may run before the menu is built
        // check for the view first.
        return ((TextView) sim.findViewById(R.id.action_clock)).getText().toString();
    }

    private static void waitForClock(SimulatorActivity sim, String text) {
        // Gives up after 400 steps of 100 ms, which is 40 seconds of looper time; the instanceof
        // test avoids reading a clock view that is not there yet.
        for (int i = 0; i < 400 && !(sim.findViewById(R.id.action_clock) instanceof TextView
                && text.equals(clock(sim))); i++) {
            Host.idleFor(100);
        }
        // After a timeout this reports the last text seen rather than failing silently.
        assertEquals(text, clock(sim));
    }

    private static int clockBackground(SimulatorActivity sim) {
        // Compares by the resource id the drawable was created from, as Robolectric's shadow
        // records it, since drawable objects can't be compared directly.
        return shadowOf(sim.findViewById(R.id.action_clock).getBackground()).getCreatedFromResId();
    }

    private static AlertDialog tap(AlertDialog dialog, int button) {
        // The looper is drained so any dialog the click opens is built; if none opens, the same
        // dialog comes back.
        dialog.getButton(button).performClick();
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void clockCountsDownForcesPickAndCanBeSwitchedOff() {
        // A 15-second clock with the user at position 2, so the robot drafts first.
        SimulatorActivity sim = RevertTest.startDraft(15);
        waitForClock(sim, "0:15"); // starts once the drawer with the robot's pick has closed
        waitForClock(sim, "0:06");
        // Grey at 0:06 and red from 0:05; with the 30-second clock below the switch comes between
        // 0:11 and 0:10, a third of the clock in both runs.
        assertEquals(R.drawable.rounded_corner_999999, clockBackground(sim));
        waitForClock(sim, "0:05");
        assertEquals(R.drawable.rounded_corner_ff0000, clockBackground(sim));

        // At zero the user's pick is forced; Revert Pick waits for the robots' picks to show,
        // then undoes it and the clock runs again.
        waitForClock(sim, "0:00");
        AlertDialog timeUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time's up!", shadowOf(timeUp).getTitle());
        // Index 1 in the pick log is the second pick overall, the user's first-round slot, and
        // drafters index 1 is the user's team.
        FantasyPlayer forced = SportCache.getCache("mlb").getPlayerFromId(sim.pickLog.get(1));
        assertEquals(Arrays.asList(forced.getFpid()), sim.drafters.get(1).getPlayers());
        assertTrue(shadowOf(timeUp).getMessage().toString().startsWith("Auto-pick drafted " + forced.getFullName()));
        assertEquals("OK", timeUp.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // OK is the positive button; Revert Pick is the negative one.
        tap(timeUp, AlertDialog.BUTTON_NEGATIVE); // Revert Pick
        // The revert is refused while the robots' remaining picks of the round are still being
        // shown.
        assertEquals("Please wait for the previous round to complete", ShadowToast.getTextOfLatestToast());
        // Three seconds let those picks finish: 4 picks in round 1, then in snake order teams 4
        // and 3 pick before the user in round 2, giving 6.
        Host.idleFor(3000);
        assertTrue(sim.getSupportActionBar().getTitle().toString().startsWith("Round 2 of 3"));
        assertEquals(6, sim.pickLog.size());
        Button revert = (Button) sim.findViewById(R.id.button_revert);
        assertEquals("Revert " + forced.getLastName() + "'s pick", revert.getText());
        revert.performClick();
        Host.idleFor(2000);
        // The revert undoes the forced pick, leaving the user's roster empty, and the clock
        // restarts from 15.
        assertEquals("Round 1 of 3 (2nd pick)", sim.getSupportActionBar().getTitle());
        assertEquals(0, sim.drafters.get(1).getPlayers().size());
        waitForClock(sim, "0:14");

        // The clock item opens the settings; a new clock is saved and restarts the countdown.
        MenuBuilder menu = new MenuBuilder(sim);
        // A fresh MenuBuilder is filled by the activity so the clock item can be selected
        // directly.
        sim.onCreateOptionsMenu(menu);
        assertTrue(sim.onOptionsItemSelected(menu.findItem(R.id.action_clock)));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set Clock Settings...", shadowOf(settings).getTitle());
        // Item 1 stores 30 under "configClk"; the -1 default in getInt makes a missing key fail
        // the check.
        shadowOf(settings).clickOnItem(1);
        Host.idle();
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(sim).getInt("configClk", -1));
        // The new clock shows at once, before any idling.
        assertEquals("0:30", clock(sim));
        waitForClock(sim, "0:11");
        assertEquals(R.drawable.rounded_corner_999999, clockBackground(sim));
        waitForClock(sim, "0:10");
        assertEquals(R.drawable.rounded_corner_ff0000, clockBackground(sim));

        waitForClock(sim, "0:00");
        // At zero a dialog is up again, and its neutral button opens the same clock settings.
        settings = tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        // Item 5 stores 0, which removes the clock view and hides the menu item.
        shadowOf(settings).clickOnItem(5); // No Clock
        Host.idle();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(sim).getInt("configClk", -1));
        assertNull(sim.findViewById(R.id.action_clock));
        menu = new MenuBuilder(sim);
        sim.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_clock).isVisible());
    }

    @Test
    public void clockRunsForFirstPickWhenUserDraftsFirst() {
        // Position 1 puts the user first, so no robot pick is logged before the clock runs.
        SimulatorActivity sim = RevertTest.startDraft(15, 1);
        assertTrue(sim.pickLog.isEmpty());
        waitForClock(sim, "0:14");
    }
}
