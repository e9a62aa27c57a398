/*
 * Drafts for an "nba" team, treating G and F as combined slots that also take a share of Util.
 * getStarters sums the slots counted toward a position. findBetterPlayer looks below a chosen
 * player in the rankings for one with more fantasy points at a joined position. findBenchPlayer
 * counts roster eligibility at C, G and F to choose which position the next bench pick should
 * deepen.
 */
package com.evdenor.draft;

import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.SportCache;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DraftRobotNBA extends DraftRobot {
	
	public DraftRobotNBA(int teamId, String teamName, DraftRankings rankings, List<String> starters) {
		// Fixes the sport as "nba", the eligibility rule as -1 and the universe as 0 for the
		// superclass.
		super(teamId, teamName, rankings, "nba", starters, -1, 0);
	}
	
	@Override
	public double getStarters(String pos) {
		// For G with G=1, SG=1, PG=1 and Util=2 this returns 1+1+1+2/2 = 4; the nested SG and PG
		// calls take neither branch and return only their own counts.
		double amount = posStarters.containsKey(pos) ? posStarters.get(pos) : 0;
		if (pos.equals("G")) {
			amount += getStarters("SG");
			amount += getStarters("PG");
			amount += getStarters("Util") / 2;
		} else if (pos.equals("F")) {
			amount += getStarters("SF");
			amount += getStarters("PF");
			amount += getStarters("Util") / 2;
		}
		return amount;
	}
	
	@Override
	protected FantasyPlayer findBetterPlayer(FantasyPlayer p, Map<String, Integer> startersDrafted, boolean isOpponentPick, List<Long> pickLog, int currentRound,
			int teamCount, int picksLeft, String position, String thePos, Set<Long> removedPlayers, int pickNumber) {
		
		// find a better player if the position has joined positions
		// e.g. if the starters needed was G, compare with PG and SG players
    	
		if (thePos == null) {
			return null;
		}
    	// Only slash-joined positions such as "PG/SG", or Util, get a search; any other position
    	// returns null.
    	if (!thePos.contains("/") && !thePos.equalsIgnoreCase("Util")) {
    		return null;
    	}
    	List<String> joinedPositions = Arrays.asList(thePos.split("/"));
    	
    	FantasyPlayer betterPlayer = p;
    	double fp = rankings.getFantasyPoints(p);
    	
    	SportCache sportCache = SportCache.getCache(sport);
    	
    	int maxADPAllowed = getMaxAdpAllowed(pickNumber, isOpponentPick);
    	
    	// see if there is a better player ranked below at one of the joined positions
		int ind = rankings.getPlayerIDs().indexOf(p.getFpid());
		for (int i=ind+1; i<rankings.getPlayerIDs().size(); i++) {
			long fpid2 = rankings.getPlayerIDs().get(i);
			if (!removedPlayers.contains(fpid2)) {
				FantasyPlayer p2 = sportCache.getPlayerFromId(fpid2);
				
				// any position qualifies for Util, otherwise the player must be at one of the joined positions
				if (p2 != null && checkPlayerADP(p2, pickNumber, maxADPAllowed) && (joinedPositions.contains(p2.getPositions()) || thePos.equalsIgnoreCase("Util"))) {
					// The comparison is strict, so on equal points the earlier-ranked player is
					// kept, and p itself is returned when nobody beats it.
					if (rankings.getFantasyPoints(p2) > fp) {
						betterPlayer = p2;
						fp = rankings.getFantasyPoints(p2);
					}
				}
			}
		}
		
		return betterPlayer;
	}
	
	@Override
	protected FantasyPlayer findBenchPlayer(Map<String, Integer> startersDrafted, boolean isOpponentPick, List<Long> pickLog, int currentRound,
			int teamCount, int picksLeft, Set<Long> removedPlayers, int pickNumber, Map<String, Double> posStrength, int maxRounds) {
		FantasyPlayer p = null;
		
		SportCache sportCache = SportCache.getCache(sport);
		int maxADPAllowed = getMaxAdpAllowed(pickNumber, isOpponentPick);
		
		int numG = 0, numC = 0, numF = 0;
		// A player eligible at several of these positions counts toward each of them.
		for (int i=0; i<players.size(); i++) {
			FantasyPlayer p2 = sportCache.getPlayerFromId(players.get(i));
			if (p2.isEligibleAt(sport, eligibilityRule, "G")) {
				numG++;
			}
			if (p2.isEligibleAt(sport, eligibilityRule, "C")) {
				numC++;
			}
			if (p2.isEligibleAt(sport, eligibilityRule, "F")) {
				numF++;
			}
		}
		
		String depthNeeded = null;
		// C is checked first, then G, then F, so only the first short position is filled; with one
		// C starter, two centers give 2 <= 2 and C is chosen.
		if (numC <= getStarters("C") + 1) {
			depthNeeded = "C";
		} else if (numG <= getStarters("G") + 1) {
    		depthNeeded = "G";
    	} else if (numF <= getStarters("F") + 1) {
    		depthNeeded = "F";
    	}
		if (depthNeeded != null) {
			for (Long r : rankings.getPlayerIDs()) {
				if (!removedPlayers.contains(r)) {
					FantasyPlayer p2 = sportCache.getPlayerFromId(r);
					// From round maxRounds - 3 on, for example round 12 of 15, the ADP limit is
					// waived.
					if (p2 != null && (checkPlayerADP(p2, pickNumber, maxADPAllowed) || currentRound >= maxRounds - 3) &&
							p2.isEligibleAt(sport, eligibilityRule, depthNeeded)) {
						return p2;
					}
				}
			}
		}
		
		// Null when no position needs depth or no eligible player is available.
		return p;
	}
	
	
}
