/*
 * An NFL draft robot that plugs football roster rules into the DraftRobot hooks: which lineup slot
 * a player fills, how far past the current pick an opponent may reach by ADP, when a position is
 * blocked, when a suggested pick is swapped for a better one, and how bench picks are chosen. All
 * of these read state held by the base class: the rankings list, the posStarters counts, the
 * emptyPositions slots and the sport key. findBetterPlayer and findBenchPlayer call blockPosition
 * and getMaxAdpAllowed themselves, so changing those two changes both of them.
 */
package com.evdenor.draft;

import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DraftRobotNFL extends DraftRobot {

    /**
     * Passes "nfl" as the sport to the base constructor and then drops player id 721 from the
     * rankings when rankings exist, so that id is never drafted by this robot.
     */
    public DraftRobotNFL(int teamId, String name, DraftRankings rankings, List<String> positions) {
        super(teamId, name, rankings, "nfl", positions, -1, 0);

        if (this.rankings != null) {
            this.rankings.removePlayer(721L);
        }

        // RB, WR and TE always get an ADP check. QB is added only when exactly one QB starts (the
        // posStarters values are doubles, hence 1.0), so two-QB leagues skip the QB check.
        positionsToCheckADP.add("RB");
        positionsToCheckADP.add("WR");
        positionsToCheckADP.add("TE");
        if (posStarters.containsKey("QB") && posStarters.get("QB") == 1.0) {
            positionsToCheckADP.add("QB");
        }
    }

    @Override
    public String needsPlayerAs(FantasyPlayer player) {
        if (player == null) {
            return null;
        }
        String ret = super.needsPlayerAs(player, false);
        if ((ret == null || ret.equals("BN"))) {
            // Defenses prefer a "D/ST" slot over "DST" when both are empty, and get null when
            // neither is.
            if (player.getPositions().equals("DEF")) {
                if (emptyPositions.contains("D/ST")) {
                    return "D/ST";
                } else if (emptyPositions.contains("DST")) {
                    return "DST";
                }
            } else if (player.getPositions().equals("QB")) {
                // A slot matches when one of its "/"-separated parts is the full code or its first
                // letter. For example, "W/R/T" splits into W, R and T and fits a QB only if it
                // also contains Q. The first match in emptyPositions iteration order wins.
                for (String position : emptyPositions) {
                    if (Arrays.asList(position.split("/")).contains("Q") || Arrays.asList(position.split("/")).contains("QB")) {
                        return position;
                    }
                }
            } else if (player.getPositions().equals("WR")) {
                for (String position : emptyPositions) {
                    if (Arrays.asList(position.split("/")).contains("W") || Arrays.asList(position.split("/")).contains("WR")) {
                        return position;
                    }
                }
            } else if (player.getPositions().equals("RB")) {
                for (String position : emptyPositions) {
                    if (Arrays.asList(position.split("/")).contains("R") || Arrays.asList(position.split("/")).contains("RB")) {
                        return position;
                    }
                }
            } else if (player.getPositions().equals("TE")) {
                for (String position : emptyPositions) {
                    if (Arrays.asList(position.split("/")).contains("T") || Arrays.asList(position.split("/")).contains("TE")) {
                        return position;
                    }
                }
            }
            // Reached for positions such as K, or when no empty slot fits, so the caller sees null
            // rather than the base's "BN".
            return null;
        } else {
            return ret;
        }
    }

    @Override
    protected boolean shouldMoveStarters() {
        return false;
    }

    @Override
    protected int getMaxAdpAllowed(int currentPick, boolean isOpponentPick) {
        int maxADP = Integer.MAX_VALUE;
        if (isOpponentPick) {
            if (currentPick <= 5) {
                maxADP = currentPick + 15;
            } else if (currentPick <= 24) {
                maxADP = currentPick + 25;
            } else if (currentPick <= 50) {
                maxADP = currentPick + 25;
            } else if (currentPick <= 100) {
                maxADP = currentPick + 40;
            } else {
                maxADP = currentPick + 50;
            }
        }
        return maxADP;
    }

    @Override
    protected FantasyPlayer findPlayerAtMajorPosition(Set<Long> takenPlayers, SportCache cache, int round, int currentPick, int maxADP, Map<String, Integer> posCount) {
        if (round >= 5) {
            String positions[] = {"RB", "QB", "WR"};
            for (String p : positions) {
                if (posStarters.containsKey(p) && posStarters.get(p) >= 2 && (!posCount.containsKey(p) || posCount.get(p) <= posStarters.get(p) - 2)) {
                    for (long rotowireId : rankings.getPlayerIDs()) { // Run through the rankings to find the next best player
                        if (!takenPlayers.contains(rotowireId)) {
                            FantasyPlayer player = cache.getPlayerFromId(rotowireId);
                            if (player != null && checkPlayerADP(player, currentPick, maxADP) && p.equalsIgnoreCase(player.getPositions())) {
                                return player;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected boolean blockPosition(Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int round, int teamCount, int picksLeft, String position) {
        if (position.equals("QB")) {
            // Only single-QB lineups are capped, at three QBs owned.
            if (posStarters.containsKey("QB") && posCount.containsKey("QB") && posStarters.get("QB") <= 1 && posCount.get("QB") >= 3) {
                return true;
            }
        } else if (position.equals("RB")) {
            // RBs are blocked only when the last 8 logged picks were all RBs and the log has more
            // than 8 entries. A player missing from the cache ends the run and unblocks.
            if (round >= 5 && isOpponentPick && pickLog != null) {
                int maxRB = 8;
                if (pickLog.size() > maxRB) {
                    SportCache cache = SportCache.getCache(sport);
                    for (int k = 0; k < maxRB; k++) {
                        FantasyPlayer player = cache.getPlayerFromId(pickLog.get(pickLog.size() - 1 - k));
                        if (player == null || !player.getPositions().equals("RB")) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } else if (position.equals("TE")) {
            // Lineups starting more than one TE never block TEs. Otherwise an opponent is blocked
            // right after a TE was the last logged pick.
            if (posStarters.containsKey("TE") && posStarters.get("TE") > 1) {
                return false;
            } else if (isOpponentPick && pickLog != null) {
                int maxTE = 1;
                if (pickLog.size() > maxTE) {
                    SportCache cache = SportCache.getCache(sport);
                    for (int k = 0; k < maxTE; k++) {
                        FantasyPlayer player = cache.getPlayerFromId(pickLog.get(pickLog.size() - 1 - k));
                        if (player == null || !player.getPositions().equals("TE")) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } else if (position.equals("DST") || position.equals("K")) {
            // Kickers and defenses wait for the end of the draft. With one DST and one K the total
            // is 2, so both stay blocked while picksLeft is 3 or more.
            int count_K_DST = 0;
            if (posStarters.containsKey("DST")) {
                count_K_DST += posStarters.get("DST");
            }
            if (posStarters.containsKey("K")) {
                count_K_DST += posStarters.get("K");
            }
            if (picksLeft != 1 && picksLeft >= (count_K_DST * 2) - 1) {
                return true;
            }
            // With two picks left and the DST slot still empty, the kicker is blocked so the
            // second-to-last pick goes to the defense and the last pick to the kicker.
            if (position.equals("K") && count_K_DST <= 2 && picksLeft == 2 && emptyPositions.contains("DST")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected FantasyPlayer findBetterPlayer(FantasyPlayer player, Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int round, int teamCount, int picksLeft, String position,
            String suggestedPos, Set<Long> takenPlayers,
            int currentPick) {
        if (suggestedPos == null) {
            return null;
        }

        FantasyPlayer betterPlayer = null;
        // when a TE is suggested, check whether the best available RB (or WR if RBs are blocked) scores more
        if ("TE".equals(suggestedPos) && picksLeft >= 5 && !emptyPositions.contains("RB") && !emptyPositions.contains("WR") && !emptyPositions.contains("QB")) {
            // The search takes the first untaken player in ranking order that passes the ADP
            // check: an RB, or a WR when RBs are blocked.
            boolean blockRunningbacks = blockPosition(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, "RB");

            SportCache cache = SportCache.getCache(sport);
            int maxADP = getMaxAdpAllowed(currentPick, isOpponentPick);
            for (int i = 0; i < rankings.getPlayerIDs().size(); i++) {
                long rotowireId = rankings.getPlayerIDs().get(i);
                if (!takenPlayers.contains(rotowireId)) {
                    FantasyPlayer tempPlayer = cache.getPlayerFromId(rotowireId);
                    if (tempPlayer != null && checkPlayerADP(tempPlayer, currentPick, maxADP)) {
                        if (blockRunningbacks) {
                            if ("WR".equals(tempPlayer.getPositions())) {
                                betterPlayer = tempPlayer;
                                break;
                            }
                            continue;
                        }
                        if ("RB".equals(tempPlayer.getPositions())) {
                            betterPlayer = tempPlayer;
                            break;
                        }
                    }
                }
            }
            if (betterPlayer != null) {
                boolean pickRB = false;
                // PPR leagues give the RB or WR a 10-point allowance. For example, a TE projected
                // at 150 loses to an RB at 145 because 145 > 140, whereas in standard scoring the
                // RB must strictly outscore the TE. If the swap is not taken, the flex check below
                // still runs.
                if (rankings.isPPR()) {
                    if (rankings.getFantasyPoints(betterPlayer) > rankings.getFantasyPoints(player) - 10) {
                        pickRB = true;
                    }
                } else {
                    if (rankings.getFantasyPoints(betterPlayer) > rankings.getFantasyPoints(player)) {
                        pickRB = true;
                    }
                }

                if (pickRB) {
                    return betterPlayer;
                }
            }
        }
        // attempt to combo WR/RB or offensive player/Utility
        if (suggestedPos.contains("/") || suggestedPos.equalsIgnoreCase("Util")) {
            List<String> altPositions = Arrays.asList(suggestedPos.split("/"));
            betterPlayer = player;
            double maxPoints = rankings.getFantasyPoints(player);
            SportCache cache = SportCache.getCache(sport);
            int maxADP = getMaxAdpAllowed(currentPick, isOpponentPick);

            // The scan starts just after the suggested player, so only lower-ranked players are
            // considered. If the player is not in the rankings, indexOf gives -1 and the scan
            // starts at index 0.
            int i = rankings.getPlayerIDs().indexOf(player.getFpid()); // Run through the rankings to find the next best player
            for (int k = i + 1; k < rankings.getPlayerIDs().size(); k++) {
                long rotowireId = rankings.getPlayerIDs().get(k);
                if (!takenPlayers.contains(rotowireId)) {
                    FantasyPlayer tempPlayer = cache.getPlayerFromId(rotowireId);
                    if (tempPlayer != null && checkPlayerADP(tempPlayer, currentPick, maxADP)) {
                        // A flex may name positions by their first letter, as in W/R/T.
                        if (altPositions.contains(tempPlayer.getPositions()) || suggestedPos.equalsIgnoreCase("Util")
                                || (tempPlayer.isOffense() && altPositions.contains(tempPlayer.getPositions().substring(0, 1)))) {
                            // Only strictly higher points replace the current best. Since
                            // maxPoints starts at the suggested player's points, that player is
                            // returned when nobody outscores him.
                            if (rankings.getFantasyPoints(tempPlayer) > maxPoints) {
                                betterPlayer = tempPlayer;
                                maxPoints = rankings.getFantasyPoints(tempPlayer);
                            }
                        }
                    }
                }
            }
        } else {
            // A single-position slot that was not handled by the TE swap keeps the suggestion.
            betterPlayer = null;
        }
        return betterPlayer;
    }

    @Override
    protected FantasyPlayer findBenchPlayer(Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int round, int teamCount, int picksLeft, Set<Long> takenPlayers, int currentPick, Map<String, Double> posStrength, int totalRounds) {
        SportCache cache = SportCache.getCache(sport);
        int maxADP = getMaxAdpAllowed(currentPick, isOpponentPick);

        // late in the draft, fill up on running backs while fewer than twice the starters are owned
        if (picksLeft <= 3 && posStarters.containsKey("RB")
                && (!posCount.containsKey("RB") || 2d * posStarters.get("RB") > posCount.get("RB"))) {
            // With 2 RB starters this applies until 4 RBs are owned, and it returns the
            // best-ranked untaken RB that passes the ADP check.
            for (int j = 0; j < rankings.getPlayerIDs().size(); j++) {
                long rotowireId = rankings.getPlayerIDs().get(j);
                if (!takenPlayers.contains(rotowireId)) {
                    FantasyPlayer player = cache.getPlayerFromId(rotowireId);
                    if (player != null && checkPlayerADP(player, currentPick, maxADP) && "RB".equals(player.getPositions())) {
                        return player;
                    }
                }
            }
        }

        //calculate where in the rankings we can wait to get the defense
        int bestDefenseRank = -1;
        FantasyPlayer bestDefense = null;
        FantasyPlayer player;

        // Only searched while the DST slot is empty, and without any ADP check. The rank index is
        // kept so a better-ranked defense can later take the place of a weaker pick.
        if (emptyPositions.contains("DST")) {
            for (int i = 0; i < rankings.getPlayerIDs().size(); i++) {
                long rotowireId = rankings.getPlayerIDs().get(i);
                if (!takenPlayers.contains(rotowireId)) {
                    player = cache.getPlayerFromId(rotowireId);
                    if (player != null && "DST".equalsIgnoreCase(player.getPositions())) {
                        bestDefenseRank = i;
                        bestDefense = player;
                        break;
                    }
                }
            }
        }

        // weight each position's strength by how many players are owned relative to the starters;
        // positions with no data, or QB/TE/DST/K already owned twice over, get infinite strength
        for (String position : posStrength.keySet()) {
            if (posCount.get(position) == null || posStarters.get(position) == null) {
                posStrength.put(position, Double.POSITIVE_INFINITY);
                continue;
            }
            if ((position.equals("QB") || position.equals("TE") ||
                    position.equals("DST") || position.equals("K")) && posCount.get(position) >= posStarters.get(position) * 2) {
                posStrength.put(position, Double.POSITIVE_INFINITY);
                continue;
            }
            // Lower strength means higher priority. For example, a base strength of 10 with 2 of 2
            // starters owned stays 10, and an RB is then divided by 2.5 to 4. A position with none
            // owned drops to 0 and sorts first.
            posStrength.put(position, posStrength.get(position) * posCount.get(position) / posStarters.get(position));

            //classic pick strategy priorities
            if (position.equals("QB")) {
                if (posCount.get(position) == 1) {
                    posStrength.put(position, posStrength.get(position) * 3d);
                }
            } else if (position.equals("TE")) {
                // Scoring is compared to the string "PPR" here, so tight ends are pushed back by a
                // factor of 4 in that case and 5 otherwise.
                if ("PPR".equals(rankings.getScoring())) {
                    posStrength.put(position, posStrength.get(position) * 4d);
                } else {
                    posStrength.put(position, posStrength.get(position) * 5d);
                }
            } else if (position.equals("RB")) {
                posStrength.put(position, posStrength.get(position) / 2.5);
            } else if (position.equals("WR")) {
                posStrength.put(position, posStrength.get(position) / 1.5);
            }
        }
        // DST and K are never chosen here
        posStrength.remove("DST");
        posStrength.remove("K");

        boolean blockTightEnds = blockPosition(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, "TE");
        if (blockTightEnds) {
            posStrength.remove("TE");
        }
        // Blocked positions are removed outright. Positions set to infinity stay in the map and
        // are only tried last.
        boolean blockRunningbacks = blockPosition(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, "RB");
        if (blockRunningbacks) {
            posStrength.remove("RB");
        }

        boolean blockQuarterbacks = blockPosition(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, "QB");
        if (blockQuarterbacks) {
            posStrength.remove("QB");
        }

        // go through positions from weakest to strongest and take the best available player there
        List<Double> orderedStrengths = new ArrayList<Double>();
        for (Double d : posStrength.values()) {
            orderedStrengths.add(d);
        }
        Collections.sort(orderedStrengths);
        for (Double posPriority : orderedStrengths) {
            for (Map.Entry<String, Double> e : posStrength.entrySet()) {
                if (e.getValue().equals(posPriority)) {
                    for (int j = 0; j < rankings.getPlayerIDs().size(); j++) {
                        long rotowireId = rankings.getPlayerIDs().get(j);
                        if (!takenPlayers.contains(rotowireId)) {
                            player = cache.getPlayerFromId(rotowireId);
                            // ADP only limits leagues of up to 12 teams before the last rounds
                            if (teamCount <= 12 && round < totalRounds - 3) {
                                if (!checkPlayerADP(player, currentPick, maxADP)) {
                                    continue;
                                }
                            }
                            if (player != null && e.getKey().equalsIgnoreCase(player.getPositions())) {
                                // If the best untaken defense is ranked above the player found,
                                // the defense is returned instead.
                                if (bestDefenseRank != -1 && bestDefenseRank < j) {
                                    player = bestDefense;
                                }
                                return player;
                            }
                        }
                    }
                }
            }
        }
        // Null when no untaken ranked player fits any remaining position.
        return null;
    }
}
