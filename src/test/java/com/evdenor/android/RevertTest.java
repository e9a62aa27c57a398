/*
 * Tests the revert button in the pick drawer on a small draft of four teams with one OF, one SP
 * and one BN slot each, so three rounds. startDraft builds it from the configure screen, and
 * draftTop plays one user turn until the robots finish. state() folds the title, round, pick log,
 * taken players, rosters, drawer texts and revert button into one string. A revert can then be
 * checked as a return to the exact earlier state.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdenor.draft.DraftRobot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Revert in the pick drawer: undoing the user's last pick and the robot picks after it. */
@RunWith(RobolectricTestRunner.class)
public class RevertTest {

    /** Starts a 4-team, 3-round mock draft (user picks 2nd) from the configure screen. */
    static SimulatorActivity startDraft(int clock) {
        // Position 2, so one robot picks before the user in round 1.
        return startDraft(clock, 2);
    }

    /** Starts a 4-team, 3-round mock draft with the user at the given draft position. */
    static SimulatorActivity startDraft(int clock, int position) {
        Host.loadPlayers();
        ConfigureMockDraftActivity configure =
                Robolectric.buildActivity(ConfigureMockDraftActivity.class).setup().get();
        // Codes and values pair by index; zeroing every other slot leaves three roster spots,
        // hence three rounds.
        String[] codes = {"T", "#", "Clk", "C", "1B", "2B", "3B", "SS", "Util", "RP", "P", "OF", "SP", "BN"};
        int[] values = {4, position, clock, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};
        for (int i = 0; i < codes.length; i++) {
            // Set on the configure instance before startDrafting reads them.
            ConfigureMockDraftActivity.setConfigValue(configure, codes[i], values[i]);
        }
        configure.startDrafting(null);
        SimulatorActivity sim = Robolectric.buildActivity(SimulatorActivity.class,
                shadowOf(configure).getNextStartedActivity()).setup().get();
        // No looper time passes here; callers idle when they need the robot picks shown.
        Host.runStartedServices();
        return sim;
    }

    /** Drafts the top suggestion and lets the round's animations and suggestions finish. */
    static void draftTop(SimulatorActivity sim) {
        // Drafts through the activity directly rather than a card click, with the source strings
        // given as they stand.
        sim.draft(sim.getSuggestedPlayers().get(0), "Suggestions", "Draft");
        Host.idleFor(10000);
        Host.runStartedServices();
    }

    /** Visible texts under a view, depth first. */
    static String texts(View view) {
        if (view instanceof TextView) {
            // Each text ends with "|", so adjacent texts stay apart in the combined string.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Views that are neither text nor groups add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String state(SimulatorActivity sim) {
        List<Object> rosters = new ArrayList<>();
        for (DraftRobot drafter : sim.drafters) {
            rosters.add(new ArrayList<>(drafter.getPlayers()));
        }
        View revert = sim.findViewById(R.id.button_revert);
        // takenPlayers goes through a TreeSet and each roster is copied, so the string depends on
        // contents, not iteration order or later changes.
        return sim.getSupportActionBar().getTitle() + "\n" + sim.round + "\n" + sim.pickLog + "\n"
                + new TreeSet<>(sim.takenPlayers) + "\n" + rosters + "\n"
                + texts(sim.findViewById(R.id.pickView)) + "\n" + texts(revert) + revert.getVisibility();
    }

    @Test
    public void revertRestoresStateBeforeLastOwnPick() {
        // Clock 0 keeps any countdown from forcing picks during the test.
        SimulatorActivity sim = startDraft(0);
        draftTop(sim);
        // Taken after the first turn, so reverting the second must give this string back.
        String before = state(sim);
        draftTop(sim);
        assertNotEquals(before, state(sim));

        sim.findViewById(R.id.button_revert).performClick();
        Host.idleFor(10000);
        assertEquals(before, state(sim));
    }

    @Test
    public void revertOfFinishedDraftReopensLastRound() throws Exception {
        // The draft is run to its end before the revert.
        SimulatorActivity sim = AutoPickTest.finish(startDraft(0));
        sim.revert(null);
        Host.idleFor(10000);
        Host.runStartedServices();
        // The revert goes back to the user's round-3 pick: pick 8 + 2 = 10 with the user at
        // position 2.
        assertEquals("Round 3 of 3 (10th pick)", sim.getSupportActionBar().getTitle());
        assertEquals(View.GONE, sim.findViewById(R.id.analyzerLayout).getVisibility());
        assertEquals(View.VISIBLE, sim.findViewById(R.id.button_autopick).getVisibility());

        draftTop(sim);
        assertEquals("Draft Analysis", sim.getSupportActionBar().getTitle());
        // Redrafting ends the draft again and builds a standings table with four children.
        assertEquals(4, ((ViewGroup) sim.findViewById(R.id.standingsTableLayout)).getChildCount());
    }
}
