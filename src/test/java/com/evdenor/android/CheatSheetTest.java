/*
 * Robolectric tests of the simulator's cheat sheet. Helpers read the ListView's adapter, build a
 * row view, test the strike-through flag on a player's name, pick an item from a switch dialog,
 * and open a row's player-card fragment. The tests cover filtering by availability, drafting from
 * the card, and how the rankings and sort switches reset each other when a choice does not fit.
 */
package com.evdenor.android;

import static com.evdenor.android.DraftTest.start;
import static com.evdenor.android.DraftTest.text;
import static com.evdenor.android.DraftTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.stats.ZeileProjections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cheat sheet: availability, rankings and sort switches, struck-through taken players, player card. */
@RunWith(RobolectricTestRunner.class)
public class CheatSheetTest {

    static ListAdapter sheet(SimulatorActivity sim) {
        return ((ListView) sim.findViewById(R.id.listPlayers)).getAdapter();
    }

    static View row(SimulatorActivity sim, int i) {
        // Builds a new row with no recycled view, so every call reflects the current draft state.
        return sheet(sim).getView(i, null, (ListView) sim.findViewById(R.id.listPlayers));
    }

    static boolean struck(View row) {
        // A taken player's name is drawn with STRIKE_THRU_TEXT_FLAG set in its paint flags.
        return (((TextView) row.findViewById(R.id.playerName)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** Opens a switch dialog with its button and picks the item. */
    static void choose(SimulatorActivity sim, int button, int item) {
        sim.findViewById(button).performClick();
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
    }

    /** Opens the player card of a cheat sheet row. */
    static View playerCard(SimulatorActivity sim, int i) {
        row(sim, i).performClick();
        Host.idle();
        // The card is taken as the first fragment of the support manager, so this expects it to be
        // the only one attached.
        DialogFragment card = (DialogFragment) sim.getSupportFragmentManager().getFragments().get(0);
        return card.getDialog().getWindow().getDecorView();
    }

    @Test
    public void cheatSheetShowsTakenPlayersAndDraftsFromPlayerCard() {
        SimulatorActivity sim = start();
        sim.findViewById(R.id.buttonCheatSheet).performClick();
        assertEquals(View.VISIBLE, sim.findViewById(R.id.cheatSheetLayout).getVisibility());
        assertEquals(View.GONE, sim.findViewById(R.id.playerQueueLayout).getVisibility());
        // All 688 players are listed, and each of the first four rows is struck exactly when its
        // player is taken.
        assertEquals(688, sheet(sim).getCount());
        for (int i = 0; i < 4; i++) {
            FantasyPlayer p = (FantasyPlayer) sheet(sim).getItem(i);
            assertEquals(sim.isTaken(p.getFpid()), struck(row(sim, i)));
        }
        // Item 2 shows only drafted players, of which there are three at this point of the draft
        // built by start.
        choose(sim, R.id.buttonAvailability, 2);
        assertEquals("Drafted", text(sim.getWindow().getDecorView(), R.id.buttonAvailability));
        assertEquals(3, sheet(sim).getCount());
        assertTrue(struck(row(sim, 0)));

        View card = playerCard(sim, 0);
        FantasyPlayer taken = (FantasyPlayer) sheet(sim).getItem(0);
        assertEquals(taken.getFullName(), text(card, R.id.tvName));
        // A taken player's card hides the draft button.
        assertEquals(View.GONE, card.findViewById(R.id.draftButton).getVisibility());
        ViewGroup table = (ViewGroup) card.findViewById(R.id.statsTable);
        // One header row plus three rows, one per season label.
        assertEquals(4, table.getChildCount());
        String[] years = {"2014", "3-year Avg", "2015 Proj."};
        for (int y = 0; y < 3; y++) {
            assertEquals(years[y], ((TextView) ((TableRow) table.getChildAt(y + 1)).getChildAt(0)).getText());
        }
        assertTrue(text(card, R.id.tvECR).matches("ECR: #\\d+"));
        assertTrue(text(card, R.id.tvADP).matches("ADP: #\\d+"));
        assertEquals("Age: " + taken.getAge(), text(card, R.id.tvAge));
        assertTrue(text(card, R.id.tvHand).matches("(Bats|Throws): [LRS]"));
        card.findViewById(R.id.btnClose).performClick();
        Host.idle();

        // Item 1 shows undrafted players: 688 minus the 3 taken leaves 685.
        choose(sim, R.id.buttonAvailability, 1);
        assertEquals(685, sheet(sim).getCount());
        assertFalse(struck(row(sim, 0)));
        FantasyPlayer pick = (FantasyPlayer) sheet(sim).getItem(0);
        card = playerCard(sim, 0);
        Dialog dialog = ((DialogFragment) sim.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals(View.VISIBLE, card.findViewById(R.id.draftButton).getVisibility());
        // Drafting from the card closes it and records the player as pick log entry 3. The other
        // teams then draft until the user's next turn at the 21st pick, so 20 players are gone.
        card.findViewById(R.id.draftButton).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(pick.getFpid(), (long) sim.pickLog.get(3));
        assertEquals("Round 2 of 23 (21st pick)", title(sim));
        // the undrafted list no longer holds the drafted players
        assertEquals(688 - 20, sheet(sim).getCount());
    }

    @Test
    public void rankingsAndSortSwitchesResetAMismatchedChoice() {
        SimulatorActivity sim = start();
        View screen = sim.getWindow().getDecorView();
        sim.findViewById(R.id.buttonCheatSheet).performClick();
        // The stats header row is hidden for the overall rankings and appears for SP, item 9,
        // whose first column is W.
        assertEquals(View.GONE, sim.findViewById(R.id.cheatSheetHeaderRow).getVisibility());
        choose(sim, R.id.buttonRankings, 9);
        assertEquals("SP", text(screen, R.id.buttonRankings));
        assertEquals(160, sheet(sim).getCount());
        assertEquals(View.VISIBLE, sim.findViewById(R.id.cheatSheetHeaderRow).getVisibility());
        assertEquals("W", ((TextView) ((ViewGroup) sim.findViewById(R.id.cheatSheetHeader)).getChildAt(0)).getText());

        choose(sim, R.id.buttonSort, 9);
        assertEquals("ERA", text(screen, R.id.buttonSort));
        // ERA sorts ascending.
        for (int i = 1; i < sheet(sim).getCount(); i++) {
            assertTrue(era(sim, i - 1) <= era(sim, i));
        }
        // a batting sort on pitcher rankings goes back to the overall rankings
        choose(sim, R.id.buttonSort, 2);
        assertEquals("Overall", text(screen, R.id.buttonRankings));
        assertEquals("HR", text(screen, R.id.buttonSort));
        for (int i = 1; i < sheet(sim).getCount(); i++) {
            assertFalse("P".equals(((FantasyPlayer) sheet(sim).getItem(i)).getPositions()));
            assertTrue(hr(sim, i - 1) >= hr(sim, i));
        }
        // pitcher rankings drop a batting sort back to ECR
        choose(sim, R.id.buttonRankings, 10);
        assertEquals("RP", text(screen, R.id.buttonRankings));
        assertEquals("ECR", text(screen, R.id.buttonSort));
    }

    static double era(SimulatorActivity sim, int i) {
        return ((FantasyPlayer) sheet(sim).getItem(i)).getStatOrProjection(ZeileProjections.ERA, 0);
    }

    static double hr(SimulatorActivity sim, int i) {
        return ((FantasyPlayer) sheet(sim).getItem(i)).getStatOrProjection(ZeileProjections.HR, 0);
    }
}
