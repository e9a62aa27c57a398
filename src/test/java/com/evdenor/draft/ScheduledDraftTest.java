/*
 * Checks how ScheduledDraft reads a league's JSON into a draft order and keepers. The league has
 * three teams (ids 10, 20 and 30) and three rounds, and the user is on team 20. Picks are numbered
 * from zero across the whole draft, while rounds and positions within a round count from one.
 */
package com.evdenor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdenor.android.Host;
import com.evdenor.android.util.FantasyPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A league as the server sends it: user slot, snake, linear and custom draft orders, keepers. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledDraftTest {

    /**
     * Builds the fixed league JSON. The extra text is appended inside the object, so it must start
     * with a comma, as every call here does.
     */
    static ScheduledDraft league(int draftType, String extra) throws Exception {
        return new ScheduledDraft("mlb", new JSONObject("{key:'lg',leagueType:2,draftType:" + draftType
                + ",leagueName:'L',positions:'C,1B,P',scoringType:'roto',totalRounds:3,teamCount:3,"
                + "userTeamId:20,keeperLeague:true,teams:[{id:10,name:'A'},{id:20,name:'B'},{id:30,name:'C'}]"
                + extra + "}"));
    }

    /**
     * Maps a missing keeper to -1, so an assertion can compare ids whether or not a player was
     * found.
     */
    static long id(FantasyPlayer p) {
        return p == null ? -1 : p.getFpid();
    }

    @Test
    public void draftOrders() throws Exception {
        ScheduledDraft snake = league(ScheduledDraft.SNAKE, "");
        assertEquals(1, snake.getUserPos());
        assertFalse(snake.hasCustomOrder());
        DraftOrder order = snake.getDraftOrder();
        // Three teams times three rounds gives nine picks, numbered 0 to 8.
        assertEquals(9, order.getTotalPicks());
        // round 2 runs 30, 20, 10
        assertEquals(30, order.getTeamId(3));
        assertEquals(2, order.getRound(3));
        // Pick 5 is the third pick of round 2 (picks 3, 4 and 5), which snake order gives to team
        // 10. Pick 6 then opens round 3 with team 10 again.
        assertEquals(3, order.getPosInRound(5));
        assertEquals(10, order.getTeamId(5));
        assertEquals(10, order.getTeamId(6));
        // past the end: a round after the last, no position, no team
        assertEquals(4, order.getRound(9));
        assertEquals(0, order.getPosInRound(9));
        assertEquals(-1, order.getTeamId(9));

        // In a linear draft round 2 restarts with team 10, so pick 3 goes to team 10 rather than
        // team 30.
        assertEquals(10, league(ScheduledDraft.LINEAR, "").getDraftOrder().getTeamId(3));
        // With no teamCount in the JSON, the count comes back as -1.
        assertEquals(-1, new ScheduledDraft("mlb", new JSONObject("{key:'x'}")).getTeamCount());

        // a custom order equal to the generated one is not custom
        assertFalse(league(ScheduledDraft.SNAKE, ",customDraftOrder:'10,20,30;30,20,10;10,20,30'").hasCustomOrder());
        // The rounds here are 10,20,30, then 10,(empty),10,20, then 30. The empty entry is
        // skipped, so the picks total 3 + 3 + 1 = 7.
        ScheduledDraft custom = league(ScheduledDraft.SNAKE, ",customDraftOrder:'10,20,30;10,,10,20;30'");
        assertTrue(custom.hasCustomOrder());
        order = custom.getDraftOrder();
        assertEquals(7, order.getTotalPicks());
        assertEquals(Arrays.asList(10, 20, 30), order.getSortedTeamIds());
        // Round 2 holds pick 3 (team 10), pick 4 (team 10) and pick 5 (team 20), so team 10's
        // second pick there is pick 4. Team 10 has no third pick in round 2 and team 20 has no
        // pick in round 3, so both of those give -1.
        assertEquals(4, order.getRankedPickInRound(10, 2, 2));
        assertEquals(-1, order.getRankedPickInRound(10, 2, 3));
        assertEquals(-1, order.getRankedPickInRound(20, 3, 1));
        // Pick 6 is the only pick of round 3.
        assertEquals(3, order.getRound(6));
        assertEquals(1, order.getPosInRound(6));
        assertEquals(30, order.getTeamId(6));
    }

    @Test
    public void keepers() throws Exception {
        // Loads the player list that keeper ids are matched against; 99999 is not in it.
        Host.loadPlayers();
        // team,player[,round[,nth pick of the team in that round[,cost]]]; 99999 is unknown
        ScheduledDraft snake = league(ScheduledDraft.SNAKE,
                ",keepers:'10,4329,2,1,15;20,4238;30,4634,0;20,4322,3,1,7;10,99999,3;30,4099,-1,1,x'");
        // All six entries count, the unknown player included. Still, getKeepers(10) returns only
        // 4329, because 99999 has no player.
        assertEquals(6, snake.getKeepersCount());
        List<FantasyPlayer> teamA = snake.getKeepers(10);
        assertEquals(1, teamA.size());
        assertEquals(4329L, teamA.get(0).getFpid());
        // Entries with no round, round 0 or round -1 are pre-draft keepers, returned in the order
        // of the string.
        assertEquals(Arrays.asList(4238L, 4634L, 4099L), snake.getPreDraftKeepers());
        assertEquals(15, snake.getKeeperCost(4329L));
        assertEquals(7, snake.getKeeperCost(4322L));
        // A missing cost reads as 0, and so does the cost x, which is not a number.
        assertEquals(0, snake.getKeeperCost(4238L));
        assertEquals(0, snake.getKeeperCost(4099L));
        // team 10 picks last in round 2 (pick 5); team 20 picks second in round 3 (pick 7)
        assertEquals(4329L, id(snake.getKeeperAtPosition(5)));
        assertEquals(4322L, id(snake.getKeeperAtPosition(7)));
        assertNull(snake.getKeeperAtPosition(3));
        assertNull(snake.getKeeperAtPosition(4));
        // These are the rounds in which a team still has a pick. Team 10 loses round 2 to its
        // keeper but keeps round 3, where its keeper is the unknown 99999. Team 20 loses round 3,
        // and its pre-draft keeper takes no round.
        assertEquals(Arrays.asList(1, 3), snake.getRoundsForTeamId(10));
        assertEquals(Arrays.asList(1, 2), snake.getRoundsForTeamId(20));

        // team 10 has two picks in round 2 of this order; its keeper takes the second one
        ScheduledDraft custom = league(ScheduledDraft.SNAKE,
                ",customDraftOrder:'10,20,30;10,20,10;30',keepers:'10,4329,2,2'");
        // Round 2 here runs 10, 20, 10 (picks 3, 4 and 5), so rank 2 puts team 10's keeper at pick
        // 5 and leaves pick 3 open.
        assertNull(custom.getKeeperAtPosition(3));
        assertEquals(4329L, id(custom.getKeeperAtPosition(5)));
        // A league with no keepers field has no keepers.
        assertEquals(0, league(ScheduledDraft.SNAKE, "").getKeepersCount());
    }
}
