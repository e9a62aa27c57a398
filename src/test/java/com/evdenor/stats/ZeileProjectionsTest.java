/*
 * Checks how ZeileProjections turns 2015 player projections into team figures. Counting stats are
 * summed, rates are rebuilt from the underlying totals, and the Averages view divides counts by
 * the players who have a value. Helpers pick the best value per stat, sort players by a stat and
 * format values. Each projection is a bare array whose entries mean different stats for pitchers
 * and hitters, in the orders listed in the first test.
 */
package com.evdenor.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdenor.android.util.FantasyPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Team totals and rates from player projections, best values, category sides and stat formats. */
@RunWith(RobolectricTestRunner.class)
public class ZeileProjectionsTest {

    /**
     * Builds a player with only the fields these tests need and gives it the projection array as
     * its 2015 stats.
     */
    static FantasyPlayer player(int id, String positions, String projection) throws Exception {
        FantasyPlayer p = new FantasyPlayer("mlb", new JSONObject().put("fpid", id).put("first_name", "F")
                .put("last_name", "L").put("name", "F L").put("team", "Bos").put("positions", positions)
                .put("eligibility", positions).put("image", ""));
        p.setStats(2015, new JSONArray(projection));
        return p;
    }

    @Test
    public void teamValuesWeighRatesAndAverageCounts() throws Exception {
        // pitchers: W, SV, K, ERA, WHIP, BS, L, IP, H, SHO, HD, SVH, NSVH, K/9, K/BB, BB
        // hitters: HR, R, RBI, SB, AVG, OBP, SLG, OPS, AB, H, 1B, 2B, 3B, TB, BB, SO, CS
        List<FantasyPlayer> team = Arrays.asList(
                player(1, "P", "[10,0,100,3.0,1.0,0,5,100,80,0,0,0,0,9,5,20]"),
                player(2, "P", "[5,20,80,2.0,1.5,3,2,50,60,0,0,20,17,14.4,2,40]"),
                player(3, "OF", "[30,90,100,10,0.3,0.36,0.5,0.86,500,150,100,20,0,250,50,100,5]"),
                player(4, "OF", "[10,60,50,20,0.25,0.3,0.4,0.7,400,100,80,10,0,160,30,80,2]"), null);
        // The trailing null in the team is passed through and the totals still come out.
        List<Double> sums = ZeileProjections.getTeamValues(team, "Team", 2015);
        // ERA and WHIP are weighted by innings: (3.0 x 100 + 2.0 x 50) / 150 = 400/150, and (1.0 x
        // 100 + 1.5 x 50) / 150 = 175/150.
        assertEquals(400.0 / 150, sums.get(ZeileProjections.ERA), 1e-9);
        assertEquals(175.0 / 150, sums.get(ZeileProjections.WHIP), 1e-9);
        // K/9 is 180 strikeouts over 150 innings, 180 x 9 / 150 = 10.8. K/BB is 180 / 60 = 3.0,
        // not the innings-weighted mean of the players' 5 and 2, which would be 4.0.
        assertEquals(10.8, sums.get(ZeileProjections.K9), 1e-9);
        assertEquals(3.0, sums.get(ZeileProjections.KBB), 1e-9);
        assertEquals(20.0, sums.get(ZeileProjections.SAVE), 1e-9);
        assertEquals(15.0, sums.get(ZeileProjections.WIN), 1e-9);
        // Hitting rates come from summed totals: 250 hits and 410 total bases over 900 at-bats.
        // OBP is hits plus walks over at-bats plus walks, (250 + 80) / (900 + 80), and OPS is the
        // sum of the two team rates.
        assertEquals(250.0 / 900, sums.get(ZeileProjections.BATTING_AVERAGE), 1e-9);
        assertEquals(410.0 / 900, sums.get(ZeileProjections.SLG), 1e-9);
        assertEquals(330.0 / 980, sums.get(ZeileProjections.OBP), 1e-9);
        assertEquals(330.0 / 980 + 410.0 / 900, sums.get(ZeileProjections.OPS), 1e-9);
        assertEquals(40.0, sums.get(ZeileProjections.HR), 1e-9);
        // No player carries a games value, so that entry stays null instead of 0.
        assertEquals(null, sums.get(ZeileProjections.GAME));

        // averages: counts per player with a value (a zero save does not count), rates unchanged
        List<Double> avg = ZeileProjections.getTeamValues(team, "Averages", 2015);
        // 15 wins over the two pitchers gives 7.5, and 40 home runs over the two hitters gives 20.
        // Only the second pitcher has a nonzero save total, so saves stay at 20.
        assertEquals(7.5, avg.get(ZeileProjections.WIN), 1e-9);
        assertEquals(20.0, avg.get(ZeileProjections.SAVE), 1e-9);
        assertEquals(20.0, avg.get(ZeileProjections.HR), 1e-9);
        assertEquals(400.0 / 150, avg.get(ZeileProjections.ERA), 1e-9);
        assertEquals(250.0 / 900, avg.get(ZeileProjections.BATTING_AVERAGE), 1e-9);

        // lower is better for negative stats
        List<Double> best = ZeileProjections.getBestValues(team.subList(0, 4), 2015);
        // Lower wins for ERA, WHIP and hitter strikeouts (2.0, 1.0, and 80 out of 100 and 80).
        // Higher wins for pitcher strikeouts and home runs.
        assertEquals(2.0, best.get(ZeileProjections.ERA), 0);
        assertEquals(1.0, best.get(ZeileProjections.WHIP), 0);
        assertEquals(80.0, best.get(ZeileProjections.STRIKEOUT), 0);
        assertEquals(100.0, best.get(ZeileProjections.K), 0);
        assertEquals(30.0, best.get(ZeileProjections.HR), 0);
    }

    @Test
    public void sortsBestFirstAndPlayersWithoutTheStatLast() throws Exception {
        FantasyPlayer era3 = player(1, "P", "[10,0,100,3.0]"), era2 = player(2, "P", "[5,20,80,2.0]");
        FantasyPlayer hr30 = player(3, "OF", "[30]"), hr10 = player(4, "OF", "[10]");
        List<FantasyPlayer> players = new ArrayList<>(Arrays.asList(hr30, era3, hr10, era2));
        // Players lacking the stat sort after those who have it and keep their earlier order among
        // themselves, so the hitters stay hr30 then hr10.
        ZeileProjections.sortPlayers(players, ZeileProjections.ERA); // lower is better
        assertEquals(Arrays.asList(era2, era3, hr30, hr10), players);
        // The pitchers' first array entry is wins, not home runs. So they count as lacking HR and
        // keep their order, era2 then era3, behind the hitters.
        ZeileProjections.sortPlayers(players, ZeileProjections.HR); // no value: equal, order kept
        assertEquals(Arrays.asList(hr30, hr10, era2, era3), players);
    }

    @Test
    public void formatsAndCategorySides() {
        // 250/900 = 0.2777... shows as .278: three places and no leading zero.
        assertEquals(".278", ZeileProjections.format(250.0 / 900, ZeileProjections.BATTING_AVERAGE, true));
        // A missing value shows as n/a, 0 or an empty string depending on the stat and the flag.
        // With true, rates and blown saves give n/a and home runs give 0; with false, both stats
        // tried give an empty string.
        assertEquals("n/a", ZeileProjections.format(null, ZeileProjections.OBP, true));
        assertEquals("", ZeileProjections.format(null, ZeileProjections.BATTING_AVG_AGAINST, false));
        assertEquals("2.67", ZeileProjections.format(400.0 / 150, ZeileProjections.ERA, false));
        assertEquals("n/a", ZeileProjections.format(null, ZeileProjections.WHIP, true));
        // Infinity prints as Inf, and strikeouts round to a whole number, 180.4 to 180.
        assertEquals("Inf", ZeileProjections.format(Double.POSITIVE_INFINITY, ZeileProjections.KBB, false));
        assertEquals("180", ZeileProjections.format(180.4, ZeileProjections.K, false));
        assertEquals("0", ZeileProjections.format(null, ZeileProjections.HR, true));
        assertEquals("", ZeileProjections.format(null, ZeileProjections.HR, false));
        assertEquals("n/a", ZeileProjections.format(null, ZeileProjections.BLOWN_SAVE, true));
        // formatAvg keeps one decimal for an averaged count, here 7.5 wins.
        assertEquals("7.5", ZeileProjections.formatAvg(7.5, ZeileProjections.WIN, false));

        // At-bats, total bases and plate appearances count as batting. Balks, SVH and batting
        // average against do not.
        assertFalse(ZeileProjections.isBattingCategory(ZeileProjections.BALK));
        assertTrue(ZeileProjections.isBattingCategory(ZeileProjections.AT_BATS));
        assertTrue(ZeileProjections.isBattingCategory(ZeileProjections.TB));
        assertFalse(ZeileProjections.isBattingCategory(ZeileProjections.SVH));
        assertTrue(ZeileProjections.isBattingCategory(ZeileProjections.PLATE_APPEARANCE));
        assertFalse(ZeileProjections.isBattingCategory(ZeileProjections.BATTING_AVG_AGAINST));
    }
}
