/*
 * Builds the pick order for a draft as one list of team ids per round, taken either from a team
 * list and draft type or from a custom string such as "1,2,3;3,2,1". Position queries then read a
 * flat list of {round, position in round, team id} entries built from those rounds on first use.
 * Overall pick numbers passed to these queries are zero-based, while the round and position they
 * report are one-based.
 */
package com.evdenor.draft;

import java.util.ArrayList;
import java.util.List;

public class DraftOrder {
	// round, position in round, teamid
	private List<int[]> pickInfos;
			
	/**
	 * One inner list per round, each holding team ids in pick order.
	 */
	private List<List<Integer>> picks = new ArrayList<List<Integer>>();
	
	/**
	 * LINEAR and AUCTIONS drafts repeat the given order every round; any other type reverses it on every second
	 * round, so with teams [1,2,3] round 2 is [3,2,1].
	 */
	public static DraftOrder generateDraftOrder(int draftType, int rounds, List<Integer> teamIds) {
		DraftOrder res = new DraftOrder();
		for (int i = 0; i < rounds; i++) {
			List<Integer> round = new ArrayList<Integer>();
			if (draftType == ScheduledDraft.LINEAR || draftType == ScheduledDraft.AUCTIONS || i % 2 == 0) {
				round.addAll(teamIds);
			} else {
				for (int j = teamIds.size() - 1; j >= 0; j--) {
					round.add(teamIds.get(j));
				}
			}
			res.picks.add(round);
		}
		return res;
	}

	public static DraftOrder generateCustomDraftOrder(String customDraftOrder) {
		DraftOrder res = new DraftOrder();
		
		// An empty string yields zero rounds, and empty pieces between commas are skipped;
		// "1,,2;2,1" gives rounds [1,2] and [2,1].
		if (!customDraftOrder.isEmpty()) {
			String[] rounds = customDraftOrder.split(";");
			for (String round : rounds) {
				List<Integer> list = new ArrayList<Integer>();
				for (String teamId : round.split(",")) {
					if (!teamId.isEmpty()) {
						list.add(Integer.valueOf(teamId));
					}
				}
				res.picks.add(list);
			}
		}

		
		return res;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof DraftOrder) {
			DraftOrder that = (DraftOrder) o;
			return this.picks.equals(that.picks);
		} else {
			return false;
		}
	}

	public int getTotalRounds() {
		return picks.size();
	}
	
	public List<List<Integer>> getPicks() {
		return picks;
	}
	
	/**
	 * Built once on the first query and never rebuilt, so rounds changed later through getPicks
	 * are not reflected here.
	 */
	private List<int[]> getPickList() {
		if (pickInfos == null) {
			pickInfos = new ArrayList<int[]>();
			for (int i = 0; i < picks.size(); i++) {
				for (int j  = 0; j < picks.get(i).size(); j++) {
					Integer teamId = picks.get(i).get(j);
					// A null slot is skipped but still advances the position, so round [4,null,5]
					// yields positions 1 and 3.
					if (teamId != null) {
						int[] pickInfo = {i + 1, j + 1, teamId};
						pickInfos.add(pickInfo);
					}
				}
			}
		}
		return pickInfos;
	}
	
	private int[] getPickInfo(int pos) {
		// beyond the draft order, report a round after the last one with no position and no team
		return pos < getPickList().size() ? getPickList().get(pos) : new int[]{picks.size() + 1, 0, -1};
	}

	public int getRound(int pos) {
		return getPickInfo(pos)[0];
	}
	
	public int getPosInRound(int pos) {
		return getPickInfo(pos)[1];
	}
	
	public int getTeamId(int pos) {
		return getPickInfo(pos)[2];
	}
	
	public int getTotalPicks() {
		return getPickList().size();
	}

	/**
	 * With snake rounds [1,2,3], [3,2,1], team 2's first pick in round 2 is overall position 4;
	 * the scan stops once a later round starts and returns -1 if the team has fewer picks.
	 */
	public int getRankedPickInRound(int teamId, int round, int ranking) {
		int teamPickCount = 0;
		for (int pos = 0; pos < getPickList().size(); pos++) {
			int[] pickInfo = getPickList().get(pos);
			if (pickInfo[0] >= round) {
				if (pickInfo[0] > round) {
					break;
				} else if (pickInfo[2] == teamId) {
					teamPickCount++;
					if (ranking == teamPickCount) {
						return pos;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Team ids in order of first appearance, with no duplicates.
	 */
	public List<Integer> getSortedTeamIds() {
		List<Integer> res = new ArrayList<Integer>();
		for (int[] pickInfo : getPickList()) {
			if (!res.contains(pickInfo[2])) {
				res.add(pickInfo[2]);
			}
		}
		return res;
	}
}
