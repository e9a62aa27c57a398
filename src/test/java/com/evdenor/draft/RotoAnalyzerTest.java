/*
 * Builds three small mlb teams from known players and checks RotoAnalyzer's roto points, rank,
 * strengths and weaknesses for the user, chosen by team index. Each case builds a new analyzer,
 * sets the category codes as strings and analyzes either whole teams or hitters only. The user's
 * points and rank are then read back.
 */
package com.evdenor.draft;

import static org.junit.Assert.assertEquals;

import com.evdenor.android.Host;
import com.evdenor.android.util.SportCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Roto points per category with ties shared, the user's rank, strengths and weaknesses. */
@RunWith(RobolectricTestRunner.class)
public class RotoAnalyzerTest {

    static DraftRobot team(String name, long... ids) {
        DraftRobot robot = DraftRobot.create(1, name, null, "mlb", Arrays.asList("Util", "P"), -1, 0);
        for (long id : ids) {
            // Players are added with a null slot, so neither the roster slots nor their order
            // matter for the analysis.
            robot.addPlayer(SportCache.getCache("mlb").getPlayerFromId(id), null);
        }
        return robot;
    }

    @Test
    public void tiedTeamsShareRotoPointsAndRank() {
        Host.loadPlayers();
        // hitters 4238 (39 HR) and 4329 (27 HR); pitchers 4634 (2.55 ERA) and 4099 (2.75 ERA)
        List<DraftRobot> teams = new ArrayList<>(Arrays.asList(
                team("A", 4238, 4099), team("B", 4238, 4634), team("C", 4329, 4634)));
        // HR: A and B share (3 + 2) / 2; ERA: B and C share, A is last. A 3.5, B 5, C 3.5
        RotoAnalyzer analyzer = new RotoAnalyzer(teams, 0, "mlb");
        analyzer.setCategories(new String[]{"27", "", "12"});
        analyzer.analyze(RotoAnalyzer.TEAM);
        // A (index 0) gets 3.5 points. B's 5 is above and C ties at 3.5, so A ranks 2.
        assertEquals(3.5, analyzer.getUserRotoPoints(), 1e-9);
        assertEquals(2, analyzer.getRank());
        assertEquals(Collections.singletonList("HR"), analyzer.getCategoryStrengths());
        assertEquals(Collections.singletonList("ERA"), analyzer.getCategoryWeaknesses());

        // The same teams with C (index 2) as the user give the same 3.5 and rank 2, but the
        // strength and weakness swap: C shares first in ERA and is last in HR.
        analyzer = new RotoAnalyzer(teams, 2, "mlb");
        analyzer.setCategories(new String[]{"27", "12"});
        analyzer.analyze(RotoAnalyzer.TEAM);
        assertEquals(3.5, analyzer.getUserRotoPoints(), 1e-9);
        assertEquals(2, analyzer.getRank());
        assertEquals(Collections.singletonList("ERA"), analyzer.getCategoryStrengths());
        assertEquals(Collections.singletonList("HR"), analyzer.getCategoryWeaknesses());

        // hitters only: the pitching category is left out
        analyzer = new RotoAnalyzer(teams, 1, "mlb");
        analyzer.setCategories(new String[]{"27", "12"});
        analyzer.analyze(RotoAnalyzer.HITTERS);
        // B (index 1) with hitters only: B shares the HR points with A, (3 + 2) / 2 = 2.5, and
        // ranks first.
        assertEquals(2.5, analyzer.getUserRotoPoints(), 1e-9);
        assertEquals(1, analyzer.getRank());
        assertEquals(Collections.emptyList(), analyzer.getCategoryWeaknesses());
    }
}
