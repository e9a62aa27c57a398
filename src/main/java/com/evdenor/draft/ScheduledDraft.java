/*
 * Holds one scheduled draft's league settings, parsed once from a JSON object by the constructor,
 * and answers questions about keepers and pick order from that state. Keepers are kept as one
 * string of entries separated by semicolons, each a comma-separated list whose fields the methods
 * read as team id, player id, round, rank within that round and cost. The draft order is built
 * lazily on first request, from the custom order string when one is present and otherwise from
 * draft type, rounds and team ids. The keeper-by-position methods depend on that order to map a
 * pick position to a team and a round.
 */
package com.evdenor.draft;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.FantasyTeam;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledDraft {

    public static final int SNAKE = 1;
    public static final int LINEAR = 2;
    public static final int AUCTIONS = 3;
    public static final int SYNCHED = 4;

    private final String sport;
    private String leagueName = null;
    private int leagueType = 0;
    private int draftType = 0; // 1 snake, 2 linear, 3 auctions
    private int universe = 0;
    private String stats = null;
    private String leagueId = null;
    private String positions = null;
    private String scoringType = null;
    private String key = null;
    private int totalRounds = 0;
    /**
     * Starts at -1 so a value never read from JSON stays distinct from a real count of zero.
     */
    private int teamCount = -1;
    protected int userTeamId = 0;
    private boolean keeperLeague;
    private String yahooKey = null;
    private Integer yahooProfileIndex = 0;
    private String username = null;
    private String conferenceId = null;

    private List<FantasyTeam> teams = null;
    private List<Integer> teamIds = null;
    private DraftOrder draftOrder = null;
    private Map<Integer, String> teamMap = null;
    private String customDraftOrder = null;
    private String keepers = null;
    private int teamBudget;

    /**
     * Required keys are read with get methods that throw JSONException when absent; the catch only
     * logs, so every field after the failing key keeps its initial value, and teams, teamIds and
     * teamMap stay null if the failure comes before they are created.
     */
    public ScheduledDraft(String sport, JSONObject json) {
        this.sport = sport;
        try {
            key = json.getString("key");
            leagueType = json.getInt("leagueType");
            draftType = json.getInt("draftType");
            if (json.has("universe")) {
                universe = json.getInt("universe");
            }
            if (json.has("leagueId")) {
                leagueId = json.getString("leagueId");
            }
            leagueName = json.getString("leagueName");
            positions = json.getString("positions");
            scoringType = json.getString("scoringType");
            if (json.has("stats")) {
                stats = json.getString("stats");
            }
            totalRounds = json.getInt("totalRounds");
            teamCount = json.getInt("teamCount");
            userTeamId = json.getInt("userTeamId");
            if (json.has("yahooKey")) {
                yahooKey = json.getString("yahooKey");
            }
            if (json.has("yahooProfileIndex")) {
                yahooProfileIndex = json.getInt("yahooProfileIndex");
            }
            if (json.has("username")) {
                username = json.getString("username");
            }
            if (json.has("conferenceId")) {
                conferenceId = json.getString("conferenceId");
            }
            if (json.has("customDraftOrder")) {
                customDraftOrder = json.getString("customDraftOrder");
            }
            if (json.has("keepers")) {
                keepers = json.getString("keepers");
            }
            if (json.has("teamBudget")) {
                teamBudget = json.getInt("teamBudget");
            }
            keeperLeague = json.getBoolean("keeperLeague");

            if (json.has("conferenceId")) {
                conferenceId = json.getString("conferenceId");
            }

            // All three collections are filled in the same loop, so they follow the JSON array
            // order; teamIds order feeds the default draft order and getUserPos.
            teams = new ArrayList<>();
            teamIds = new ArrayList<>();
            teamMap = new HashMap<>();
            JSONArray jteams = json.getJSONArray("teams");
            for (int i = 0; i < jteams.length(); i++) {
                JSONObject jsTeam = jteams.getJSONObject(i);
                FantasyTeam t = new FantasyTeam(jsTeam.getInt("id"), jsTeam.getString("name"));
                teams.add(t);
                teamIds.add(t.getId());
                teamMap.put(t.getId(), t.getName());
            }

        } catch (JSONException e) {
            Logger.getLogger().severe(e.toString());

        }
    }

    /**
     * True only when a non-empty custom order string yields an order that DraftOrder.equals says
     * differs from the generated default; a custom string that reproduces the default counts as
     * not custom.
     */
    public boolean hasCustomOrder() {
        if (customDraftOrder != null && !customDraftOrder.isEmpty()) {
            // compare against the order the draft type would produce by default
            DraftOrder genOrder = DraftOrder.generateDraftOrder(draftType, totalRounds, teamIds);
            return !getDraftOrder().equals(genOrder);
        } else {
            return false;
        }
    }

    // methods for keeper leagues
    public String getKeepers() {
        return keepers != null ? keepers : "";
    }

    public int getKeepersCount() {
        // The isEmpty check is needed because splitting an empty string yields one empty element;
        // trailing empty entries are dropped by split, so "3,101;4,102;" counts as 2.
        return getKeepers().isEmpty() ? 0 : getKeepers().split(";").length;
    }

    public List<FantasyPlayer> getKeepers(int teamId) {
        List<FantasyPlayer> result = new ArrayList<>();
        SportCache cache = SportCache.getCache(sport);
        // With no keepers the single empty entry has one field and fails the length check, giving
        // an empty list.
        for (String s: getKeepers().split(";")) {
            String[] params = s.split(",");
            if (params.length >= 2 && params[0].equals(String.valueOf(teamId))) {
                // A non-numeric player id throws NumberFormatException, which is not caught here;
                // players missing from the sport cache are left out.
                FantasyPlayer p = cache.getPlayerFromId(Long.valueOf(params[1]));
                if(p != null) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /**
     * Returns the fifth field of the first entry with at least five fields whose player id
     * matches; for "3,101,2,1,15", getKeeperCost(101L) gives 15, while no match or a non-numeric
     * cost gives 0.
     */
    public int getKeeperCost(Long playerId) {
        int i = 0;
        for (String s: getKeepers().split(";")) {
            String[] params = s.split(",");
            if (params.length >= 5 && params[1].equals(String.valueOf(playerId))) {
                try {
                    i = Integer.valueOf(params[4]);
                } catch (NumberFormatException e) {
                    i = 0;
                }
                break;
            }
        }
        return i;
    }

    /**
     * Collects keepers not tied to a round: an entry with only team and player, or one whose round
     * is empty, "0" or "-1". "3,101" and "4,102,0" are included; "5,103,2" is not.
     */
    public List<Long> getPreDraftKeepers() {
        List<Long> result = new ArrayList<>();
        for (String s: getKeepers().split(";")) {
            String[] params = s.split(",");
            if (params.length == 2) {
                result.add(Long.valueOf(params[1]));
            } else if (params.length >= 3 && (params[2].isEmpty() || params[2].equals("0") || params[2].equals("-1"))) {
                result.add(Long.valueOf(params[1]));
            }
        }
        return result;
    }

    /**
     * If a player is assigned as a keeper, return the player. Otherwise, null.
     */
    public FantasyPlayer getKeeperAtPosition(int position) {
        // Converts the pick position to its team and round, then checks each keeper entry for that
        // team and round.
        int teamId = getDraftOrder().getTeamId(position);
        int round = getDraftOrder().getRound(position);
        SportCache cache = SportCache.getCache(sport);
        for (String s: getKeepers().split(";")) {
            String[] params = s.split(",");
            if (params.length >= 3 && params[0].equals(String.valueOf(teamId)) && params[2].equals(String.valueOf(round))) {
                FantasyPlayer playerFromId = cache.getPlayerFromId(Long.valueOf(params[1]));
                // find out if this is the right keeper (if more than one in the same round)
                int i = params.length > 3 ? Integer.valueOf(params[3]) : 1; // only gets here if we know there's a player in this round
                if (position == getDraftOrder().getRankedPickInRound(teamId, round, i)) {
                    // Can be null when the player id is not in the sport cache, which callers
                    // cannot tell apart from an open pick.
                    return playerFromId;
                }
            }
        }
        return null;
    }

    /**
     * Rounds in which the team has a pick that is not taken by a keeper.
     */
    public List<Integer> getRoundsForTeamId(int teamId) {
        List<Integer> rounds = new ArrayList<>();
        // Visits every pick in the order and rescans the keeper list for each of the team's picks,
        // so a round appears once per open pick the team has in it.
        for (int i = 0; i < getDraftOrder().getTotalPicks(); i++) {
            if (getDraftOrder().getTeamId(i) == teamId) {
                FantasyPlayer playerAtPosition = getKeeperAtPosition(i);
                if (playerAtPosition == null) {
                    rounds.add(getDraftOrder().getRound(i));
                }
            }
        }
        return rounds;
    }

    public DraftOrder getDraftOrder() {
        // Built once and cached with no way to reset it, so it reflects teamIds and settings as
        // parsed by the constructor; a non-empty custom order string takes precedence over the
        // generated one.
        if (draftOrder == null) {
            if (customDraftOrder != null && !customDraftOrder.isEmpty()) {
                draftOrder = DraftOrder.generateCustomDraftOrder(customDraftOrder);
            } else {
                draftOrder = DraftOrder.generateDraftOrder(draftType, totalRounds, teamIds);
            }
        }
        return draftOrder;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public int getLeagueType() {
        return leagueType;
    }

    public int getDraftType() {
        return draftType;
    }

    public int getUniverse() {
        return universe;
    }

    public String getStats() {
        return stats;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public String getPositions() {
        return positions;
    }

    public String getScoringType() {
        return scoringType;
    }

    public int getTotalRounds() {
        return totalRounds;
    }

    public int getTeamCount() {
        return teamCount;
    }

    public int getUserTeamId() {
        return userTeamId;
    }

    public boolean isKeeperLeague() {
        return keeperLeague;
    }

    public int getTeamBudget() {
        return teamBudget;
    }

    public String getKey() {
        return key;
    }

    public int getUserPos() {
        // Zero-based place of the user's team in the JSON team order, or -1 when userTeamId is not
        // among the parsed teams.
        return teamIds.indexOf(userTeamId);
    }

    public List<FantasyTeam> getTeams() {
        return teams;
    }

}
