/*
 * Robolectric test of Auto Pick, which drafts every remaining pick for all teams in the
 * background. finish taps the button and polls the main looper until the title reads Draft
 * Analysis. The test then checks that the twelve picks are all different, that every team has
 * three players, and that a player dismissed for the whole draft went to another team.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;
import com.evdenor.draft.DraftRobot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;

/** Auto-pick: drafting the rest of the draft for every team, honouring dismissed players. */
@RunWith(RobolectricTestRunner.class)
public class AutoPickTest {

    /** Taps Auto Pick and waits for the background task to finish the draft. */
    static SimulatorActivity finish(SimulatorActivity sim) throws InterruptedException {
        sim.findViewById(R.id.button_autopick).performClick();
        // The pick view shows Processing... while the background task runs.
        assertTrue(RevertTest.texts(sim.findViewById(R.id.pickView)).endsWith("Processing...|"));
        // Polls up to 3000 times at 10 ms, about 30 seconds in all. Idling the looper lets the
        // task's results reach the screen, and one more idle follows the loop.
        for (int i = 0; i < 3000 && !"Draft Analysis".equals(sim.getSupportActionBar().getTitle()); i++) {
            Thread.sleep(10);
            Host.idle();
        }
        Host.idle();
        assertFalse(RevertTest.texts(sim.findViewById(R.id.pickView)).contains("Processing..."));
        return sim;
    }

    @Test
    public void autoPickFinishesDraftWithoutDismissedPlayer() throws Exception {
        SimulatorActivity sim = RevertTest.startDraft(0);
        FantasyPlayer dismissed = sim.getSuggestedPlayers().get(0);
        sim.dismissPlayer(dismissed);
        // Item 2 of the dismiss dialog applies the dismissal to the entire draft.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // for the entire draft

        finish(sim);
        assertEquals("Draft Analysis", sim.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, sim.findViewById(R.id.analyzerLayout).getVisibility());
        assertTrue(((TextView) sim.findViewById(R.id.gradeText)).getText().toString().matches("[A-DF][+-]?"));
        assertTrue(((TextView) sim.findViewById(R.id.scoreText)).getText().toString().matches("\\d+ out of 40"));
        // Four teams times three rounds make twelve log entries, and the set size proves none
        // repeats.
        assertEquals(12, sim.pickLog.size());
        assertEquals(12, new HashSet<>(sim.pickLog).size());
        for (DraftRobot drafter : sim.drafters) {
            assertEquals(3, drafter.getPlayers().size());
        }
        DraftRobot user = sim.drafters.get(1);
        assertFalse(user.getPlayers().contains(dismissed.getFpid()));
        // The dismissed player was still drafted, by a team other than the user's.
        assertTrue(sim.isTaken(dismissed.getFpid()));
        // The revert button names the player at index 9 of the pick log.
        FantasyPlayer last = SportCache.getCache("mlb").getPlayerFromId(sim.pickLog.get(9));
        assertEquals("Revert " + last.getLastName() + "'s pick",
                ((TextView) sim.findViewById(R.id.button_revert)).getText());
    }
}
