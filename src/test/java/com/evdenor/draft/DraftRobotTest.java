/*
 * Tests DraftRobot picking and slotting for mlb, nfl and nba players. The helpers write a small
 * players file in the app's format and load it into the sport's SportCache, build a rankings
 * object from ids in rank order, and let one robot pick once per roster slot with a growing taken
 * set and pick log. They also turn ids back into names for compact checks. The mlb tests use the
 * players from Host.loadPlayers with fixed ids; the others use made-up players named after their
 * position. organizeTeam returns ids in the order of the roster positions, with -1 for an empty
 * slot.
 */
package com.evdenor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdenor.android.Host;
import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Robots of each sport filling rosters from rankings, slot rules, starter moves and keeper rounds. */
@RunWith(RobolectricTestRunner.class)
public class DraftRobotTest {

    /**
     * Each entry is name:positions, and its fpid is its index plus one: QB1 is 1, K1 10, DST1 11
     * and DEF1 19.
     */
    private static final String NFL_PLAYERS = "QB1:QB RB1:RB RB2:RB WR1:WR QB2:QB RB3:RB WR2:WR TE1:TE WR3:WR K1:K"
            + " DST1:DST RB4:RB TE2:TE WR4:WR QB3:QB K2:K DST2:DST RB5:RB DEF1:DEF";

    /** Writes players "name:positions[:eligibility]" with fpids 1.. as the app's players file and loads them. */
    static SportCache load(String sport, String players) throws Exception {
        JSONArray list = new JSONArray();
        String[] specs = players.split(" ");
        for (int i = 0; i < specs.length; i++) {
            // A third field gives eligibility separately, e.g. "PG2:PG:PG,SG" lists PG as the
            // position but allows PG and SG; without it, eligibility equals the positions.
            String[] f = specs[i].split(":");
            list.put(new JSONObject().put("fpid", i + 1).put("first_name", f[0]).put("last_name", f[0])
                    .put("name", f[0]).put("team", "").put("positions", f[1])
                    .put("eligibility", f.length > 2 ? f[2] : f[1]).put("image", ""));
        }
        try (FileWriter w = new FileWriter(new File(Host.app().getFilesDir(), sport + "_players.json"))) {
            // load then reads this file back through loadPlayers, so the players come from the
            // file exactly as the app's own players file would.
            w.write(new JSONObject().put("created", 1).put("players", list).toString());
        }
        SportCache cache = SportCache.getCache(sport);
        cache.loadPlayers(Host.app());
        return cache;
    }

    static DraftRankings rankings(String sport, Integer... ids) throws Exception {
        // A rankings JSON with position ALL and the given ids in rank order; its key is sport +
        // "-r".
        return new DraftRankings(sport, new JSONObject().put("key", sport + "-r").put("title", "Overall | R")
                .put("position", "ALL").put("players", new JSONArray(Arrays.asList(ids))));
    }

    /** Lets the robot make one pick per roster slot; returns the picks in order. */
    static List<Long> draft(DraftRobot robot, SportCache cache, int rounds) {
        Set<Long> taken = new HashSet<>();
        List<Long> pickLog = new ArrayList<>();
        for (int round = 1; round <= rounds; round++) {
            // Every pick assumes 12 teams and no scheduled league. Adding each pick to the taken
            // set keeps the robot from choosing the same player twice.
            long pid = robot.performPick(taken, cache, round, rounds, pickLog, 12, null, true);
            taken.add(pid);
            pickLog.add(pid);
        }
        return pickLog;
    }

    static String names(List<Long> ids, SportCache cache) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            FantasyPlayer p = cache.getPlayerFromId(id);
            // Ids not in the cache, such as -1 for an empty slot, appear as "-".
            sb.append(sb.length() > 0 ? "," : "").append(p == null ? "-" : p.getFullName());
        }
        return sb.toString();
    }

    /** Adds the player where the robot wants him and returns that slot. */
    static String add(DraftRobot robot, long id) {
        FantasyPlayer p = SportCache.getCache("mlb").getPlayerFromId(id);
        // needsPlayerAs can return null when no slot fits, and the player is added with whatever
        // it returned.
        String slot = robot.needsPlayerAs(p);
        robot.addPlayer(p, slot);
        return slot;
    }

    @Test
    public void mlbRobotsFillEveryStarterFromTheirUniverse() {
        Host.loadPlayers();
        SportCache cache = SportCache.getCache("mlb");
        List<String> positions = Arrays.asList(
                "C,1B,2B,3B,SS,OF,OF,OF,Util,Util,SP,SP,RP,RP,P,P,P,P,BN,BN,BN,BN,BN".split(","));
        List<DraftRankings> experts = cache.getExpertsRankings(Host.app());
        List<DraftRobot> robots = new ArrayList<>();
        for (int t = 0; t < 12; t++) {
            // Each of the 12 robots uses a different expert's rankings and the AL_ONLY universe,
            // with team ids 1 to 12.
            robots.add(DraftRobot.create(t + 1, "T" + t, experts.get(t), "mlb", positions, -1, FantasyPlayer.AL_ONLY));
        }
        Set<Long> taken = new HashSet<>();
        List<Long> pickLog = new ArrayList<>();
        for (int round = 1; round <= positions.size(); round++) {
            for (int k = 0; k < 12; k++) {
                // Snake order: odd rounds go through robots 0 to 11, even rounds from 11 down to
                // 0, so round 2 starts with robot 11.
                DraftRobot robot = robots.get(round % 2 == 1 ? k : 11 - k);
                long pid = robot.performPick(taken, cache, round, positions.size(), pickLog, 12, null, true);
                // Each pick must find a player (not -1), and taken.add returns false for a player
                // picked before.
                assertTrue("pick " + pickLog.size(), pid != -1 && taken.add(pid));
                pickLog.add(pid);
            }
        }
        for (DraftRobot robot : robots) {
            List<Long> team = robot.organizeTeam(cache);
            assertEquals(positions.size(), team.size());
            for (int i = 0; i < team.size(); i++) {
                FantasyPlayer p = cache.getPlayerFromId(team.get(i));
                // Slot i must hold an AL player eligible at positions[i], so every starter and
                // bench slot is filled within the universe.
                assertTrue(robot.getName() + " slot " + i, p.isAL()
                        && p.isEligibleAt("mlb", -1, positions.get(i)));
            }
        }
    }

    @Test
    public void mlbSlotRules() {
        Host.loadPlayers();
        DraftRobot robot = DraftRobot.create(1, "A", null, "mlb",
                Arrays.asList("C,1B,2B,SS,MI,CI,IF,OF,Util,P,BN".split(",")), -1, 0);
        // 1B, 1B, 2B, 2B, 1B, SS, SS, SP, SP, C, OF
        long[] ids = {4446, 4152, 4010, 4498, 4653, 4612, 4640, 4634, 4099, 4386, 4329};
        // Expected slot for each add in turn: the second 1B goes to CI and the third to IF once 1B
        // is full, the second SS to Util, and the second SP to BN once P is taken.
        String[] slots = {"1B", "CI", "2B", "MI", "IF", "SS", "Util", "P", "BN", "C", "OF"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("player " + ids[i], slots[i], add(robot, ids[i]));
        }
        // a pure DH fits nowhere once Util and the bench are taken
        assertNull(robot.needsPlayerAs(SportCache.getCache("mlb").getPlayerFromId(4119L)));
        FantasyPlayer nl = SportCache.getCache("mlb").getPlayerFromId(4446L); // SD
        assertTrue(nl.isInUniverse("mlb", FantasyPlayer.NL_ONLY) && nl.isInUniverse("nfl", FantasyPlayer.AL_ONLY));
        assertFalse(nl.isInUniverse("mlb", FantasyPlayer.AL_ONLY));
        // Listed in position order: C 4386, 1B 4446, 2B 4010, SS 4612, MI 4498, CI 4152, IF 4653,
        // OF 4329, Util 4640, P 4634, BN 4099.
        assertEquals(Arrays.asList(4386L, 4446L, 4010L, 4612L, 4498L, 4152L, 4653L, 4329L, 4640L, 4634L, 4099L),
                robot.organizeTeam(SportCache.getCache("mlb")));
    }

    @Test
    public void mlbStarterMovesToAFreeSlotForTheNewPlayer() {
        Host.loadPlayers();
        SportCache cache = SportCache.getCache("mlb");
        DraftRobot robot = DraftRobot.create(1, "A", null, "mlb", Arrays.asList("2B", "SS"), -1, 0);
        assertEquals("2B", add(robot, 4522)); // SS,2B
        assertEquals("2B", add(robot, 4010)); // 2B only: the SS,2B player moves to SS
        // After the move 2B holds 4010 and SS holds 4522.
        assertEquals(Arrays.asList(4010L, 4522L), robot.organizeTeam(cache));

        // C; OF,DH; OF; DH; then a second C takes a Util whose DH holder moves to the free DH
        robot = DraftRobot.create(1, "A", null, "mlb", Arrays.asList("C,OF,Util,Util,DH,BN".split(",")), -1, 0);
        for (long id : new long[]{4386, 4452, 4329, 4119}) {
            add(robot, id);
        }
        assertEquals("Util", add(robot, 4056));
        // End state: C 4386, OF 4452, Util 4329 and 4056, DH 4119, and an empty bench as -1;
        // getEmptyPositions then lists only BN.
        assertEquals(Arrays.asList(4386L, 4452L, 4329L, 4056L, 4119L, -1L), robot.organizeTeam(cache));
        assertEquals(Arrays.asList("BN"), robot.getEmptyPositions());
    }

    @Test
    public void copiedRobotKeepsSlotsAndAFreedStarterSlotIsFilledFirst() {
        Host.loadPlayers();
        SportCache cache = SportCache.getCache("mlb");
        DraftRobot robot = DraftRobot.create(1, "A", null, "mlb", Arrays.asList("CI", "BN", "BN"), -1, 0);
        assertEquals("CI", add(robot, 4446)); // 1B
        DraftRobot copy = robot.copyWithRankings(null);
        // The copy, made with null rankings, holds the same team and gives the same VORP discount
        // for 1B, and removing the player from the copy succeeds.
        assertEquals(robot.organizeTeam(cache), copy.organizeTeam(cache));
        assertEquals(robot.getVorpDiscount("1B"), copy.getVorpDiscount("1B"), 0);
        assertTrue(copy.removePlayer(cache.getPlayerFromId(4446L)));

        // the freed CI slot now sits after the bench slots
        robot.removePlayer(cache.getPlayerFromId(4446L));
        // Even with two bench slots free, the next 1B goes to the freed CI.
        assertEquals("CI", robot.needsPlayerAs(cache.getPlayerFromId(4152L))); // 1B
    }

    @Test
    public void nflRobotFillsStartersAndLeavesKickerAndDefenseForLast() throws Exception {
        SportCache cache = load("nfl", NFL_PLAYERS);
        List<String> positions = Arrays.asList("QB,RB,RB,WR,WR,TE,W/R/T,K,DST,BN,BN".split(","));
        // The NFL robot drops player 721 from rankings read from JSON, which hold no comments.
        DraftRankings rankings = rankings("nfl", 721, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18);
        DraftRobot robot = DraftRobot.create(1, "A", rankings, "nfl", positions, -1, 0);
        // create removes 721 from the rankings object it was given, so the caller's rankings
        // change as well.
        assertFalse(rankings.getPlayerIDs().contains(721L));
        List<Long> picks = draft(robot, cache, positions.size());
        // Starters come first, then RB4 at the bench, then DST1 and K1 in the last two rounds; QB2
        // is skipped once QB is filled.
        assertEquals("QB1,RB1,RB2,WR1,RB3,WR2,TE1,WR3,RB4,DST1,K1", names(picks, cache));
        // In position order: QB1; RB1, RB2; WR1, WR2; TE1; RB3 as W/R/T; K1; DST1; and WR3 and RB4
        // on the bench.
        assertEquals("QB1,RB1,RB2,WR1,WR2,TE1,RB3,K1,DST1,WR3,RB4", names(robot.organizeTeam(cache), cache));

        // a team defense listed as DEF plays DST, not an individual defensive slot
        FantasyPlayer def = cache.getPlayerFromId(19L);
        assertTrue(def.isEligibleAt("nfl", -1, "DST"));
        assertFalse(def.isEligibleAt("nfl", -1, "IDP") || def.isEligibleAt("nfl", -1, "D"));
        // a flex written with "+" is filled like its "/" form
        assertEquals(Arrays.asList(2L, 4L, 3L, -1L), DraftRobot.organizeTeam2(Arrays.asList("RB", "WR", "RB+WR", "BN"),
                Arrays.asList(2L, 4L, 3L), cache, "nfl", -1));
    }

    @Test
    public void nflRobotCountsKeeperRoundsAsUsed() throws Exception {
        SportCache cache = load("nfl", NFL_PLAYERS);
        ScheduledDraft league = new ScheduledDraft("nfl", new JSONObject("{key:'k',leagueType:2,draftType:1,"
                + "leagueName:'L',positions:'QB,K,BN',scoringType:'STD',totalRounds:3,teamCount:2,userTeamId:2,"
                + "keeperLeague:true,teams:[{id:1,name:'A'},{id:2,name:'B'}],keepers:'1,2,2,1,0;1,3,3'}"));
        List<String> positions = Arrays.asList("QB", "K", "BN");
        // Three picks left: the kicker waits and the quarterback comes first.
        DraftRobot robot = DraftRobot.create(1, "A", rankings("nfl", 10, 1), "nfl", positions, -1, 0);
        // Team 1 of 2 in round 1 of 3 with no league: the ranking lists the kicker (10) first, yet
        // the robot takes QB1 (1).
        assertEquals(1L, robot.performPick(new HashSet<Long>(), cache, 1, 3, new ArrayList<Long>(), 2, null, true));
        // Rounds 2 and 3 hold keepers, so round 1 is the last own pick and the kicker is due.
        robot = DraftRobot.create(1, "A", rankings("nfl", 10, 1), "nfl", positions, -1, 0);
        assertEquals(10L, robot.performPick(new HashSet<Long>(), cache, 1, 3, new ArrayList<Long>(), 2, league, true));
    }

    @Test
    public void nbaRobotFillsGuardForwardAndUtilSlotsByEligibility() throws Exception {
        // The third field adds eligibility: PG2 also plays SG, PF1 also C, and SF2 also PF.
        SportCache cache = load("nba", "C1:C PG1:PG PG2:PG:PG,SG SF1:SF C2:C PF1:PF:PF,C SG1:SG SF2:SF:SF,PF"
                + " PG3:PG C3:C SG2:SG PF2:PF");
        List<String> positions = Arrays.asList("PG,SG,G,SF,PF,F,C,Util,BN,BN".split(","));
        // 99 is ranked but not in the cache: it is passed over
        DraftRobot robot = DraftRobot.create(1, "A", rankings("nba", 1, 2, 3, 4, 5, 6, 7, 8, 99, 9, 10, 11, 12),
                "nba", positions, -1, 0);
        draft(robot, cache, positions.size());
        // In position order: PG1 at PG, PG2 at SG through its extra eligibility, SG1 at G, SF1,
        // PF1, SF2 at F, C1, C2 at Util, and PG3 and SG2 on the bench.
        assertEquals("PG1,PG2,SG1,SF1,PF1,SF2,C1,C2,PG3,SG2", names(robot.organizeTeam(cache), cache));
    }
}
