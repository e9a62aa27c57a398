/*
 * Robolectric tests of the end-of-draft analysis shown by SimulatorActivity and AnalyzerActivity.
 * checkAnalysis reads the score, grade, strengths, weaknesses and the four-row standings. It
 * checks the ranking rules and that clicking a row shows only that team's roster, then returns a
 * string that two screens of the same draft must both produce. Other tests cover a screen opened
 * with the last pick, the rating prompt from Draft Again, and the exit confirmation.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Draft analysis at the end of a draft, the analyzer screen, Draft Again and leaving a draft. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    private static String text(AbstractDraftActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the analysis views and that a standings row opens that team's roster; returns the
     * analysis without the other teams' names (random per screen).
     */
    private static String checkAnalysis(AbstractDraftActivity activity) {
        String score = text(activity, R.id.scoreText);
        // The score must be an integer followed by "out of 40". The first argument shows the
        // actual text if the check fails.
        assertTrue(score, score.matches("\\d+ out of 40"));
        String grade = text(activity, R.id.gradeText);
        assertTrue(grade.matches("[A-DF][+-]?"));
        // A and B grades show green (so may a high C+), grades below C red
        int color = ((TextView) activity.findViewById(R.id.gradeText)).getCurrentTextColor();
        // A and B grades must be green. The next check makes red match exactly C-, the D grades
        // and F, so C and C+ must not be red.
        assertTrue(!grade.matches("[AB].*") || color == Color.parseColor("#417505"));
        assertEquals(grade.matches("C-|D.*|F"), color == Color.parseColor("#B30D33"));
        assertNotEquals("", text(activity, R.id.strengthsText));
        assertNotEquals("", text(activity, R.id.weaknessesText));
        ViewGroup standings = (ViewGroup) activity.findViewById(R.id.standingsTableLayout);
        assertEquals(4, standings.getChildCount());
        ViewGroup rosters = (ViewGroup) activity.findViewById(R.id.rosterView);
        // Idling gives the views time to lay out, so the cells report real widths and positions.
        Host.idleFor(100); // laid out
        String analysis = score + text(activity, R.id.gradeText) + text(activity, R.id.strengthsText)
                + text(activity, R.id.weaknessesText);
        // Points must not rise down the table, and the rank changes only when points drop. For
        // example, points 30, 25, 25, 20 give ranks 1, 2, 2, 4.
        double previousPoints = Double.MAX_VALUE;
        int rank = 0;
        for (int row = 0; row < 4; row++) {
            TableRow tableRow = (TableRow) standings.getChildAt(row);
            String team = ((TextView) tableRow.getChildAt(1)).getText().toString();
            double points = Double.parseDouble(((TextView) tableRow.getChildAt(2)).getText().toString());
            // These width checks rely on the NATIVE graphics mode set on the calling test to
            // measure text.
            View pointsCell = tableRow.getChildAt(2); // shown whole beside long team names
            assertTrue(pointsCell.getWidth() > 0 && pointsCell.getRight() <= standings.getWidth());
            assertTrue(points <= previousPoints);
            rank = points < previousPoints ? row + 1 : rank; // tied teams share a rank
            assertEquals(String.valueOf(rank), ((TextView) tableRow.getChildAt(0)).getText());
            previousPoints = points;
            // Each row adds its rank, a star for the user's row, and its points. Team names are
            // left out because they differ between screens.
            analysis += "|" + rank + (team.equals("Your Team") ? "*" : "") + points;
            if (team.equals("Your Team")) {
                // The user's points, truncated to an int, must equal the score's leading number.
                assertEquals(score.split(" ")[0], String.valueOf((int) points));
            }
            // After a row is clicked, the only visible roster views are those whose texts contain
            // the team name between separators.
            tableRow.performClick();
            for (int i = 0; i < rosters.getChildCount(); i++) {
                View roster = rosters.getChildAt(i);
                assertEquals(RevertTest.texts(roster).contains("|" + team + "|"),
                        roster.getVisibility() == View.VISIBLE);
            }
        }
        return analysis;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, on the default 320 dp screen
    public void analysisOfFinishedDraft() throws Exception {
        SimulatorActivity sim = AutoPickTest.finish(RevertTest.startDraft(0));
        String analysis = checkAnalysis(sim);

        // saveToIntent carries the finished draft to AnalyzerActivity, which must produce the
        // identical analysis string.
        Intent intent = new Intent(sim, AnalyzerActivity.class);
        sim.saveToIntent(intent);
        AnalyzerActivity analyzer = Robolectric.buildActivity(AnalyzerActivity.class, intent).setup().get();
        assertEquals(analysis, checkAnalysis(analyzer));
    }

    @Test
    public void screenOpenedWithTheLastPickShowsTheAnalysis() {
        SimulatorActivity sim = RevertTest.startDraft(0);
        RevertTest.draftTop(sim);
        RevertTest.draftTop(sim); // round 3: the user's last pick is due
        Intent intent = new Intent(sim, SimulatorActivity.class);
        sim.saveToIntent(intent);
        // The PICK extra makes the new screen draft that player as it opens. That is the user's
        // last pick, so the screen goes straight to the analysis view.
        intent.putExtra(AbstractDraftActivity.PICK, sim.getSuggestedPlayers().get(0).getFpid());
        SimulatorActivity last = Robolectric.buildActivity(SimulatorActivity.class, intent).setup().get();
        assertEquals("Draft Analysis", last.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, last.findViewById(R.id.analyzerLayout).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.playerQueueLayout).getVisibility());
    }

    @Test
    public void draftAgainAsksForRatingOnSecondAndEveryFifthDraft() throws Exception {
        SimulatorActivity sim = AutoPickTest.finish(RevertTest.startDraft(0));
        // Both counters are cleared so the prompt depends only on the drafts counted in this loop.
        ConfigureMockDraftActivity.setConfigValue(sim, "DraftCount", 0);
        ConfigureMockDraftActivity.setConfigValue(sim, "NeverRate", 0);
        // button to press when asked, per draft: Later on the 2nd, OK on the 5th; none after OK
        int[] answers = {0, AlertDialog.BUTTON_NEUTRAL, 0, 0, AlertDialog.BUTTON_POSITIVE, 0, 0, 0, 0, 0};
        // Each draftAgain raises DraftCount by one. Here the prompt appears on drafts 2 and 5.
        // Later on draft 2 leaves it due again, and after OK on draft 5 it never returns, so draft
        // 10 shows none.
        for (int draft = 1; draft <= 10; draft++) {
            ShadowAlertDialog.reset();
            sim.draftAgain(null);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("draft " + draft, answers[draft - 1] != 0, prompt != null);
            if (prompt != null) {
                prompt.getButton(answers[draft - 1]).performClick();
                Host.idle();
            }
            Intent next = shadowOf(sim).getNextStartedActivity();
            // OK on draft 5 opens a market: URI instead of the configure screen.
            assertEquals(draft == 5 ? "market" : ConfigureMockDraftActivity.class.getName(),
                    draft == 5 ? next.getData().getScheme() : next.getComponent().getClassName());
            assertEquals(draft, ConfigureMockDraftActivity.getConfigValue(sim, "DraftCount"));
        }
        // Never stops the prompt too
        ConfigureMockDraftActivity.setConfigValue(sim, "NeverRate", 0);
        // With NeverRate cleared, draft 15 prompts again. Never sets NeverRate to 1, so draft 20
        // shows no prompt.
        ConfigureMockDraftActivity.setConfigValue(sim, "DraftCount", 14);
        sim.draftAgain(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(1, ConfigureMockDraftActivity.getConfigValue(sim, "NeverRate"));
        ShadowAlertDialog.reset();
        ConfigureMockDraftActivity.setConfigValue(sim, "DraftCount", 19);
        sim.draftAgain(null);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Back during the draft asks for confirmation, and its positive button finishes the
        // screen.
        sim.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit this mock draft?", shadowOf(exit).getMessage());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(sim.isFinishing());
    }
}
