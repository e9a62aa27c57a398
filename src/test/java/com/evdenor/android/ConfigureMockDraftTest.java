/*
 * Opens the configuration screen from the intent the home page's Start button sends, then works
 * its option list row by row. Each row is built on demand by the list adapter at the index of its
 * option code in OPTIONS_CODE. Clicks on a row's buttons change the value it shows. Reopening the
 * screen shows that the values persist across instances, and starting the draft checks the extras
 * handed to the simulator. Other tests cover stepper bounds, choices that cycle, the custom-roster
 * switch and the menu items.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The mock draft configuration screen: options, their bounds and cycles, and the draft start. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureMockDraftTest {

    /**
     * Replaced by each open() call, so a test that reopens works on the new instance.
     */
    private ConfigureMockDraftActivity screen;

    private void open() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.start_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The screen is built from the intent the home page actually started, so it gets the
        // extras the app passes.
        screen = Robolectric.buildActivity(ConfigureMockDraftActivity.class, started).setup().get();
    }

    /** The row of option code, as the list builds it. */
    private View row(String code) {
        ListView list = (ListView) screen.findViewById(R.id.optionsListView);
        // An unknown code gives index -1, and the adapter call then fails.
        int i = Arrays.asList(ConfigureMockDraftActivity.OPTIONS_CODE).indexOf(code);
        // Passing no convertView asks the adapter for a newly built row, so reading a row after
        // clicks or a reopen shows the current settings.
        return list.getAdapter().getView(i, null, list);
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.optionValue)).getText().toString();
    }

    /** Clicks the row's view id n times; returns the value shown after. */
    private String click(String code, int id, int n) {
        // One row view takes all n clicks, so every click goes to that row's listeners.
        View row = row(code);
        for (int i = 0; i < n; i++) {
            row.findViewById(id).performClick();
        }
        return value(row);
    }

    @Test
    public void configuredDraftStartsSimulator() {
        open();
        // The team count starts at 12; two decrements give 10.
        assertEquals("10", click("T", R.id.decrementButton, 2));
        // The position starts at 4, so three increments show 7; the extra "userPos" below is 6,
        // one less than the shown value.
        assertEquals("7", click("#", R.id.incrementButton, 3));
        // One click on the value moves the clock from its default of 1 min to 90 sec.
        assertEquals("90 sec", click("Clk", R.id.optionValue, 1));
        // The arrow advances the choice just as a click on the value does.
        assertEquals("AL Only", click("Unv", R.id.optionArrow, 1));
        assertEquals("ESPN Default", click("Rst", R.id.optionValue, 1));

        // A new instance reads the stored settings back.
        open();
        assertEquals("10", value(row("T")));
        assertEquals("7", value(row("#")));
        assertEquals("90 sec", value(row("Clk")));
        assertEquals("AL Only", value(row("Unv")));
        assertEquals("ESPN Default", value(row("Rst")));
        // startDrafting takes a View and accepts null here.
        screen.startDrafting(null);
        Intent draft = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimulatorActivity.class.getName(), draft.getComponent().getClassName());
        assertEquals(10, draft.getIntExtra("teamCount", 0));
        assertEquals(6, draft.getIntExtra("userPos", 0));
        assertEquals(90, draft.getIntExtra("clock", 0));
        // AL Only is sent as universe 1, the same value DraftTest stores under "Unv" for an
        // American League draft.
        assertEquals(1, draft.getIntExtra("universe", 0));
        // One entry per roster slot from the ESPN preset (C 1, OF 5, Util 1, P 9, BN 3, plus the
        // single infield slots), 25 in all.
        assertEquals("C,1B,2B,3B,SS,MI,CI,OF,OF,OF,OF,OF,Util,P,P,P,P,P,P,P,P,P,BN,BN,BN",
                draft.getStringExtra("positionDesc"));
    }

    @Test
    public void steppersKeepTheirBounds() {
        open();
        // From 12, nine decrements would give 3, but the count stops at 4.
        assertEquals("4", click("T", R.id.decrementButton, 9));
        // Position 4 cannot rise above the team count of 4.
        assertEquals("4", click("#", R.id.incrementButton, 1));
        // Four decrements from 4 would give 0, but the position stops at 1.
        assertEquals("1", click("#", R.id.decrementButton, 4));
        // Twenty-one increments from 4 would give 25, but the count stops at 24.
        assertEquals("24", click("T", R.id.incrementButton, 21));
        // Thirty increments from 1 stop at 24, the team count just set.
        assertEquals("24", click("#", R.id.incrementButton, 30));
    }

    @Test
    public void choicesCycle() {
        open();
        View clock = row("Clk");
        // Six choices starting from the default of 1 min, so the last click wraps back to it.
        for (String text : "90 sec,2 min,Off,15 sec,30 sec,1 min".split(",")) {
            clock.findViewById(R.id.optionValue).performClick();
            assertEquals(text, value(clock));
        }
        View format = row("Unv");
        for (String text : "AL Only,NL Only,Mixed".split(",")) {
            format.findViewById(R.id.optionValue).performClick();
            assertEquals(text, value(format));
        }
        // league defaults: name, then C, OF, Util, SP, RP, P, BN
        View rosters = row("Rst");
        // Each arrow click moves to the next preset and sets the position rows to its counts,
        // checked here against a preset's name and seven counts.
        for (String defaults : new String[] {"ESPN Default 1 5 1 0 0 9 3", "CBS Default 1 5 1 0 0 9 6",
                "NFBC Default 2 5 1 0 0 9 7", "Yahoo Default 1 3 2 2 2 4 5"}) {
            rosters.findViewById(R.id.optionArrow).performClick();
            StringBuilder shown = new StringBuilder(value(rosters));
            for (String code : "C,OF,Util,SP,RP,P,BN".split(",")) {
                // row() builds a fresh row, so each count is read after the preset has been
                // applied.
                shown.append(' ').append(value(row(code)));
            }
            assertEquals(defaults, shown.toString());
        }
    }

    @Test
    public void customRosterEnablesPositionSteppers() {
        open();
        // The bench count steps from 4 to 5 while the switch is still off.
        assertEquals("5", click("BN", R.id.incrementButton, 1));
        ((Switch) row("Adv").findViewById(R.id.optionSwitch)).performClick();
        // With custom rosters on, the preset arrow is hidden.
        assertEquals(View.INVISIBLE, row("Rst").findViewById(R.id.optionArrow).getVisibility());
        // Sixteen more clicks stop the bench count at 20.
        assertEquals("20", click("BN", R.id.incrementButton, 16));
        assertEquals("10", click("C", R.id.incrementButton, 10));
        // Three decrements from 2 stop starting pitchers at 0.
        assertEquals("0", click("SP", R.id.decrementButton, 3));

        open();
        // The switch and the custom counts both survive reopening.
        assertTrue(((Switch) row("Adv").findViewById(R.id.optionSwitch)).isChecked());
        assertEquals("20", value(row("BN")));
        ((Switch) row("Adv").findViewById(R.id.optionSwitch)).performClick();
        assertFalse(((Switch) row("Adv").findViewById(R.id.optionSwitch)).isChecked());
        // Switching off brings back the earlier counts: bench 5 as set before, catcher 1 and
        // starting pitchers 2.
        assertEquals("5", value(row("BN")));
        assertEquals("1", value(row("C")));
        assertEquals("2", value(row("SP")));
    }

    @Test
    public void menuOpensSettingsHelpAndFeedback() {
        open();
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        // Settings starts another configuration screen.
        screen.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(ConfigureMockDraftActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(R.id.action_help));
        assertEquals(WebInstructionsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
        // Feedback wraps a mailto SENDTO intent in a chooser under EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
