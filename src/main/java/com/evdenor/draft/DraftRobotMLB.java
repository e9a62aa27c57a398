package com.evdenor.draft;

import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DraftRobotMLB extends DraftRobot {
	
	public DraftRobotMLB(int teamId, String teamName, DraftRankings rankings, List<String> starters, int eligibilityRule, int universe) {
		super(teamId, teamName, rankings, "mlb", starters, eligibilityRule, universe);
	}
	
	@Override
	protected boolean blockPosition(Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int currentRound, 
			int teamCount, int picksLeft, String pos) {
		
		boolean blockPosition = false;
		
		// Only opponent picks with a known roster are checked; every other case leaves pitchers
		// unblocked.
		if (pos.equals("P") && isOpponentPick && pickLog != null) {
			// manage pitcher stock
	    	int numPitchersToDraft = 7;
	    	// For example, 15 teams give 12, which is raised to 13 below. Fewer than 8 teams
	    	// keeps 7.
	    	if (teamCount >= 8 && teamCount < 13) {
	    		numPitchersToDraft = 9;
	    	} else if (teamCount >= 13 && teamCount < 17) {
	    		numPitchersToDraft = teamCount - 3;
	    	} else if (teamCount >= 17) {
	    		numPitchersToDraft = teamCount - 5;
	    	}
	    	
	    	// keep the number of pitchers to look back on odd
	    	if (numPitchersToDraft % 2 == 0) {
	    		numPitchersToDraft++;
	    	}
	    	
	    	// block the pitcher position if the most recent picks were all pitchers
	    	if (pickLog.size() > numPitchersToDraft) {
	    		blockPosition = true;
	    		SportCache sportCache = SportCache.getCache(sport);
	    		for (int j=0; j<numPitchersToDraft; j++) {
	    			FantasyPlayer p = sportCache.getPlayerFromId(pickLog.get(pickLog.size() - 1 - j));
	    			// A missing player, or one whose position string is anything but exactly "P",
	    			// ends the streak.
	    			if (p == null || !p.getPositions().equals("P")) {
	    				blockPosition = false;
	    				break;
	    			}
	    		}
	    	}
    	}
		
		return blockPosition;
    }
	
	@Override
	protected FantasyPlayer findBenchPlayer(Map<String, Integer> startersDrafted, boolean isOpponentPick, List<Long> pickLog, int currentRound,
			int teamCount, int picksLeft, Set<Long> removedPlayers, int pickNumber, Map<String, Double> posStrength, int maxRounds) {
		FantasyPlayer p = null;
		
		SportCache sportCache = SportCache.getCache(sport);
		int maxADPAllowed = getMaxAdpAllowed(pickNumber, isOpponentPick);
		
		// Bench filling by need happens only with at least two bench slots; otherwise null is
		// returned.
		if (posStarters.containsKey("BN") && posStarters.get("BN") >= 2) {
			
			// find a position of need to fill the bench spot with
			List<String> positionsNeedingDepth = new ArrayList<String>();
			double ratio = -1.0;
			
			boolean blockPitcher = blockPosition(startersDrafted, isOpponentPick, pickLog, currentRound, teamCount, picksLeft, "P");
			
			for (String pos : posStarters.keySet()) {
				// Bench, DH and Util are never depth targets. When pitchers are blocked, P, SP and
				// RP are excluded too.
				if (!pos.equals("BN") && !pos.equals("DH") && !pos.equals("Util") && (!blockPitcher || !pos.equals("P") && !pos.equals("SP") && !pos.equals("RP"))) {
					double newRatio = 0.0;
					if (startersDrafted.containsKey(pos)) {
						newRatio = startersDrafted.get(pos) / posStarters.get(pos);
					}
					// Keeps every position tied for the lowest drafted-to-starters ratio;
					// positions with nothing drafted score 0.
					if (ratio == -1 || newRatio< ratio) {
						positionsNeedingDepth = new ArrayList<String>();
						positionsNeedingDepth.add(pos);
						ratio = newRatio;
					} else if (newRatio== ratio) {
						positionsNeedingDepth.add(pos);
						
					}
				}
			}
			
			// try to fill the depth position with the best player from that position
			if (!positionsNeedingDepth.isEmpty()) {
				// rankings are in order, so the first eligible available player is the best
				for (Long r : rankings.getPlayerIDs()) {
					if (!removedPlayers.contains(r)) {
						FantasyPlayer p2 = sportCache.getPlayerFromId(r);
						// In the last three rounds before maxRounds, the ADP check is waived.
						if (p2 != null && (checkPlayerADP(p2, pickNumber, maxADPAllowed) || currentRound >= maxRounds - 3) && p2.isInUniverse(sport, universe)) {
							for (String pos : positionsNeedingDepth) {
								if (p2.isEligibleAt(sport, eligibilityRule, pos)) {
									p = p2;
									break;
								}
							}
							// Stops at the first ranked player eligible at any needed position.
							if (p != null) {
								break;
							}
						}
					}
				}
			}
		}
		
		return p;
	}
	
	
}
