/*
 * Drives the draft simulator's suggestion cards under Robolectric. DraftTest's helpers start a
 * draft and read card text, and Host.idle lets queued UI work finish after each click or touch.
 * The first test checks four distinct suggested players and vote counts that add up to the expert
 * total. It then switches between the Votes, Stats and ADP views and asks for one more suggestion.
 * The second test dismisses suggestions by button and by swipe and picks a length from the dismiss
 * dialog. It then checks which dismissed players come back after the user's next pick.
 */
package com.evdenor.android;

import static com.evdenor.android.DraftTest.card;
import static com.evdenor.android.DraftTest.start;
import static com.evdenor.android.DraftTest.text;
import static com.evdenor.android.DraftTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdenor.android.util.FantasyPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Suggestion cards: service results, expert votes, Votes/Stats/ADP tabs, suggest another, dismissing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SuggestionsTest {

    /**
     * Counts adapter items, not attached views, so cards below the screen are included. With four
     * suggestions the count is 6: the tests read players at positions 1 to 4, click position 5 for
     * another suggestion, and find that a swipe on position 0 dismisses nothing.
     */
    static int cardCount(SimulatorActivity sim) {
        return ((RecyclerView) sim.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void fourSuggestionsWithVotesTabsAndSuggestAnother() {
        SimulatorActivity sim = start();
        List<FantasyPlayer> suggested = sim.getSuggestedPlayers();
        assertEquals(6, cardCount(sim));
        // The set's size proves the list holds four different players, not one player repeated.
        assertEquals(4, new HashSet<>(suggested).size());
        int votes = 0;
        for (int i = 1; i <= 4; i++) {
            assertFalse(sim.isTaken(suggested.get(i - 1).getFpid()));
            assertEquals(suggested.get(i - 1).getFullName(), text(card(sim, i), R.id.tvName));
            // The description is expected to read "<votes> of <total> experts", e.g. "3 of 12
            // experts": desc[1] and desc[3] give "of experts", desc[2] the total and desc[0] this
            // player's votes.
            String[] desc = text(card(sim, i), R.id.voteDesc).split(" ");
            assertEquals("of experts", desc[1] + " " + desc[3]);
            assertEquals(String.valueOf(sim.getTotalVotes()), desc[2]);
            votes += Integer.parseInt(desc[0]);
            // The percent is this player's votes over the total, in the default locale's percent
            // format, e.g. 3 / 12 = 0.25 shows as "25%".
            assertEquals(NumberFormat.getPercentInstance().format(Double.parseDouble(desc[0]) / sim.getTotalVotes()),
                    text(card(sim, i), R.id.votePercent));
        }
        // The four cards' votes must add up to the total, so every expert vote went to a shown
        // player; the check that it is above zero keeps this from passing when there are no votes
        // at all.
        assertEquals(sim.getTotalVotes(), votes);
        assertTrue(votes > 0);

        sim.findViewById(R.id.buttonStats).performClick();
        Host.idle();
        for (int i = 1; i <= 4; i++) {
            assertEquals(4, ((ViewGroup) card(sim, i).findViewById(R.id.statsTable)).getChildCount());
            // In the Stats view the vote description is gone from the card, not just hidden,
            // because findViewById returns null.
            assertNull(card(sim, i).findViewById(R.id.voteDesc));
        }
        sim.findViewById(R.id.buttonADP).performClick();
        Host.idle();
        for (int i = 1; i <= 4; i++) {
            assertTrue(text(card(sim, i), R.id.tvECR).startsWith("ECR: #"));
            assertTrue(text(card(sim, i), R.id.tvADP).startsWith("#"));
        }
        sim.findViewById(R.id.buttonVotes).performClick();
        Host.idle();
        assertTrue(text(card(sim, 4), R.id.voteDesc).endsWith(" experts"));

        // Clicking the card after the last suggestion asks for another player: the adapter grows
        // to seven items. The list read before the click now holds five distinct players, so the
        // test relies on the activity updating that same list.
        card(sim, 5).performClick();
        Host.idle();
        assertEquals(7, cardCount(sim));
        assertEquals(5, new HashSet<>(suggested).size());
        assertEquals(suggested.get(4).getFullName(), text(card(sim, 5), R.id.tvName));
    }

    /**
     * Runs pending work first so that a dialog opened by a click or swipe exists before the latest
     * one is read. If nothing new opened, it returns the earlier dialog again, which the swipe
     * checks rely on.
     */
    static AlertDialog dismissDialog() {
        Host.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Swipes the card at adapter position i sideways by the given share of its width. */
    static void swipe(SimulatorActivity sim, int i, float share) {
        RecyclerView cards = (RecyclerView) sim.findViewById(R.id.recyclerView);
        View c = card(sim, i);
        // The touch starts 20 px from the left at the card's vertical middle. For share 0.8 on a
        // 500 px card it ends at 20 + 400 = 420 px, with one move halfway, one at the end, and
        // then the release, 10 ms apart.
        float x = 20, y = c.getTop() + c.getHeight() / 2f, to = x + c.getWidth() * share;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void dismissedPlayersStayOutOfSuggestionsUntilTheirRound() {
        // last of 12 teams: the user's 12th and 13th picks come with no robot pick between them
        SimulatorActivity sim = start("#", "12");
        // With 12 teams the user's pick 12 ends round 1, so the following pick, 13th overall, is
        // also the user's.
        assertEquals("Round 1 of 23 (12th pick)", title(sim));
        // Copies the suggestions into a fixed list, because the live list changes as cards are
        // dismissed.
        List<FantasyPlayer> first = Arrays.asList(sim.getSuggestedPlayers().toArray(new FantasyPlayer[0]));

        card(sim, 1).findViewById(R.id.btnClose).performClick();
        AlertDialog dialog = dismissDialog();
        assertEquals(Arrays.asList("For this round only", "For 2 rounds", "For the entire draft", "Undo Dismiss"),
                Arrays.asList(shadowOf(dialog).getItems()));
        // Item 0 dismisses the first suggestion for this round only, leaving five adapter items.
        shadowOf(dialog).clickOnItem(0);
        dialog = dismissDialog();
        assertEquals(5, cardCount(sim));

        // short swipe and a swipe on the top card dismiss nothing
        swipe(sim, 1, 0.3f);
        swipe(sim, 0, 0.8f);
        assertEquals(dialog, dismissDialog());
        // Card 1 now shows the second original suggestion, so the dialog title names him; item 1
        // dismisses him for 2 rounds.
        swipe(sim, 1, 0.8f);
        dialog = dismissDialog();
        assertEquals("Dismiss " + first.get(1).getFullName() + " for...", shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(1);
        Host.idle();

        // Choosing Undo Dismiss on the card that now shows the third player leaves him in place.
        // Only the third and fourth original suggestions remain, and neither earlier dismissal is
        // undone.
        card(sim, 1).findViewById(R.id.btnClose).performClick();
        shadowOf(dismissDialog()).clickOnItem(3);
        Host.idle();
        assertEquals(first.subList(2, 4), sim.getSuggestedPlayers());
        assertEquals(first.get(2).getFullName(), text(card(sim, 1), R.id.tvName));

        card(sim, 1).findViewById(R.id.draftButton).performClick();
        // Drafting the third player ends the user's pick. idleFor lets delayed steps run and
        // runStartedServices runs the services the pick started, before the title is read.
        Host.idleFor(3000);
        Host.runStartedServices();
        assertEquals("Round 2 of 23 (13th pick)", title(sim));
        // The player dismissed for 2 rounds is still undrafted, so his absence below comes from
        // the dismissal and not from being taken.
        assertFalse(sim.isTaken(first.get(1).getFpid()));
        // dismissed for this round only: back as the best available; for 2 rounds: still out
        assertEquals(first.get(0), sim.getSuggestedPlayers().get(0));
        assertFalse(sim.getSuggestedPlayers().contains(first.get(1)));
        assertEquals(4, sim.getSuggestedPlayers().size());
    }
}
