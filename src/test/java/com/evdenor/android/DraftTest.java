/*
 * Runs mock drafts in the simulator to check robot picks in snake order, the user's pick, the pick
 * log drawer and the roster pages. start() stores settings as code/value pairs and builds the
 * configure screen, then builds the simulator from the intent it started. It then drains the
 * looper and the started services. pickRows flattens the drawer into strings, and card reads
 * suggestion cards, so the tests can check numbering, names and order. The default setup is 12
 * teams, 23 rounds and the user at position 4.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Drafting in the simulator: robot picks in snake order, the user's pick, pick log, rosters, whole drafts. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    /** Starts a mock draft from the configure screen with the given code/value settings. */
    static SimulatorActivity start(String... config) {
        Host.loadPlayers();
        // Settings alternate code and value; an odd count throws when the missing value is read.
        for (int i = 0; i < config.length; i += 2) {
            ConfigureMockDraftActivity.setConfigValue(Host.app(), config[i], Integer.parseInt(config[i + 1]));
        }
        ConfigureMockDraftActivity configure = Robolectric.buildActivity(ConfigureMockDraftActivity.class).setup().get();
        configure.startDrafting(null);
        SimulatorActivity sim = Robolectric.buildActivity(SimulatorActivity.class,
                shadowOf(configure).getNextStartedActivity()).setup().get();
        // Five seconds let the robot picks before the user's turn show; the services they start
        // are run afterwards.
        Host.idleFor(5000);
        Host.runStartedServices();
        return sim;
    }

    static String title(SimulatorActivity sim) {
        return String.valueOf(sim.getSupportActionBar().getTitle());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The suggestion card at adapter position i (1 is the first player). */
    static View card(SimulatorActivity sim, int i) {
        RecyclerView cards = (RecyclerView) sim.findViewById(R.id.recyclerView);
        // Position 0 is not a player card, and a position not laid out gives null.
        return cards.getLayoutManager().findViewByPosition(i);
    }

    /** Pick log drawer rows: "Round N" headers and "r.p Name, Team". */
    static List<String> pickRows(SimulatorActivity sim) {
        List<String> rows = new ArrayList<>();
        LinearLayout pickView = (LinearLayout) sim.findViewById(R.id.pickView);
        for (int i = 0; i < pickView.getChildCount(); i++) {
            View row = pickView.getChildAt(i);
            // Headers are bare TextViews; pick rows are groups whose first two children hold the
            // number and the name with team.
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) ((ViewGroup) row).getChildAt(0)).getText() + " "
                    + ((TextView) ((ViewGroup) row).getChildAt(1)).getText());
        }
        return rows;
    }

    @Test
    public void userDraftsFromSuggestionAndRobotsPickToNextTurn() {
        SimulatorActivity sim = start();
        assertEquals("Round 1 of 23 (4th pick)", title(sim));
        List<String> rows = pickRows(sim);
        // The rows are one header plus the three robot picks before the user's 4th pick.
        assertEquals(4, rows.size());
        assertEquals("Round 1", rows.get(0));
        assertTrue(rows.get(3).startsWith("1.3 "));

        String name = text(card(sim, 1), R.id.tvName);
        card(sim, 1).findViewById(R.id.draftButton).performClick();
        // The title moves on at once: in round 2 snake order the user picks 9th, pick 12 + 9 = 21,
        // and the log already holds the 20 picks before it.
        assertEquals("Round 2 of 23 (21st pick)", title(sim));
        assertEquals(20, sim.pickLog.size());
        // a second pick while the robots' picks are still shown is refused
        card(sim, 2).findViewById(R.id.draftButton).performClick();
        assertEquals("Please wait for the previous round to complete", ShadowToast.getTextOfLatestToast());
        assertEquals(20, sim.pickLog.size());

        // Eight seconds show the animated picks: 2 headers and 20 picks make 22 rows, with "Round
        // 2" after 1 header and 12 picks.
        Host.idleFor(8000);
        rows = pickRows(sim);
        assertEquals(22, rows.size());
        assertTrue(rows.get(4).startsWith("1.4 " + name + ", "));
        assertEquals("Round 2", rows.get(13));
        assertTrue(rows.get(21).startsWith("2.8 "));

        LinearLayout rosters = (LinearLayout) sim.findViewById(R.id.rosterView);
        // rosterView has one child per team in draft order, so index 3 is the user's team at
        // position 4.
        ViewGroup mine = (ViewGroup) rosters.getChildAt(3);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("Your Team", ((TextView) ((ViewGroup) mine.getChildAt(0)).getChildAt(1)).getText().toString());
        boolean found = false;
        // Rows with three children are player rows, holding the name at child 1 and the round at
        // child 2.
        for (int i = 1; i < mine.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) mine.getChildAt(i);
            if (row.getChildCount() == 3 && ((TextView) row.getChildAt(1)).getText().toString().startsWith(name)) {
                found = "Rd 1".equals(((TextView) row.getChildAt(2)).getText().toString());
            }
        }
        assertTrue(found);
        ((ViewGroup) mine.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, rosters.getChildAt(2).getVisibility());
        assertEquals(View.GONE, mine.getVisibility());
        // "<" on the first team wraps to the last, ">" on the last wraps to the first
        ((ViewGroup) ((ViewGroup) rosters.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, rosters.getChildAt(11).getVisibility());
        ((ViewGroup) ((ViewGroup) rosters.getChildAt(11)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, rosters.getChildAt(0).getVisibility());
        assertEquals(View.GONE, rosters.getChildAt(11).getVisibility());
    }

    @Test
    public void defaultDraftRunsToItsEndWithEveryPickFilled() {
        SimulatorActivity sim = start();
        // The user drafts one player per round.
        for (int turn = 0; turn < 23; turn++) {
            card(sim, 1).findViewById(R.id.draftButton).performClick();
            Host.idleFor(10000);
            Host.runStartedServices();
        }
        assertEquals("Draft Analysis", title(sim));
        // 12 teams times 23 rounds gives 276 picks.
        assertEquals(276, sim.pickLog.size());
        assertFalse(sim.pickLog.contains(-1L));
        // Equal set and list sizes mean no player was drafted twice.
        assertEquals(276, new HashSet<>(sim.pickLog).size());
        List<String> rows = pickRows(sim);
        // Each round adds one header row.
        assertEquals(276 + 23, rows.size());
        SportCache cache = SportCache.getCache("mlb");
        for (int pick = 0; pick < 276; pick++) {
            // For pick index 25, round is 25 / 12 + 1 = 3.
            int round = pick / 12 + 1;
            FantasyPlayer p = cache.getPlayerFromId(sim.pickLog.get(pick));
            // Each earlier round takes a header plus 12 picks, so round r's header sits at (r - 1)
            // * 13.
            assertEquals("Round " + round, rows.get((round - 1) * 13));
            // Pick index 25 shows as "3.2" (25 % 12 + 1 = 2) at row 28, moved down by three
            // headers.
            assertEquals(round + "." + (pick % 12 + 1) + " " + p.getFullName() + ", " + p.getRealTeam(),
                    rows.get(pick + round));
        }
        for (int team = 0; team < 12; team++) {
            assertEquals(23, sim.drafters.get(team).getPlayers().size());
        }
    }

    @Test
    public void americanLeagueOnlyDraftKeepsToItsPlayers() {
        // "Unv" 1 limits the draft to American League players.
        SimulatorActivity sim = start("Unv", "1");
        SportCache cache = SportCache.getCache("mlb");
        for (long pid : sim.pickLog) {
            assertTrue(cache.getPlayerFromId(pid).isAL());
        }
        assertEquals(4, sim.getSuggestedPlayers().size());
        for (FantasyPlayer p : sim.getSuggestedPlayers()) {
            assertTrue(p.isAL());
        }
        // With this universe the player list adapter holds 344 entries.
        assertEquals(344, ((ListView) sim.findViewById(R.id.listPlayers)).getAdapter().getCount());
    }
}
