/*
 * Models one fantasy team's roster during a simulated draft and picks players for it from a ranked
 * list. The roster is a list of position labels, and emptyPositions holds the labels still open.
 * The players and slots lists run in parallel, recording each drafted id and the label it was
 * placed under. needsPlayerAs chooses a label for a candidate and addPlayer commits it, possibly
 * moving an earlier starter to another open label; performPick, reorderPlayers and organizeTeam2
 * all go through this pair. performPick runs a fixed sequence of protected hooks whose base
 * versions accept or suggest nothing, and aggregateProjections totals projected stats under three
 * fixed scoring weightings.
 */
package com.evdenor.draft;

import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;
import com.evdenor.stats.ZeileProjections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DraftRobot
{
    private static final Logger log = Logger.getLogger();

    /**
     * Every roster label in order, with any "+" already turned into "/"; it is not changed after
     * construction except in copyWithRankings.
     */
    private List<String> rosterPositions = new ArrayList<String>();
    /**
     * Labels still unfilled, one entry per open slot, so a label repeated in the roster appears
     * once per open copy; addPlayer removes the first matching entry and removePlayer adds a
     * non-BN label back at the end.
     */
    protected List<String> emptyPositions = new ArrayList<>();
    /**
     * Drafted player ids in the order they were added; index i lines up with slots index i, which
     * addPlayer and removePlayer keep by always changing both lists together.
     */
    protected List<Long> players = new ArrayList<Long>();
    /**
     * Label each drafted player currently occupies; a starter moved by addPlayer has its entry
     * relabelled here.
     */
    private List<String> slots = new ArrayList<>();
    private int teamId;
    private String name;
    protected DraftRankings rankings;
    protected Map<String, Double> posStarters = new HashMap<String, Double>();
    protected String sport;
    protected int eligibilityRule;
    /**
     * Passed to isInUniverse to filter candidates in performPick.
     */
    protected int universe;
    /**
     * Count of drafted players keyed by the player's full positions string, not by roster label,
     * so a player listed at two positions counts under one combined key; getVorpDiscount reads it.
     */
    private Map<String, Integer> playerByPosition = new HashMap<String, Integer>();
    /**
     * Team stat values from the last aggregateProjections call, indexed by ZeileProjections
     * constants; null before the first call.
     */
    private List<Double> zeileProj;
    private Double totalPointsYahoo;
    private Double totalPointsESPN;
    private Double totalPointsCBS;
    protected List<String> positionsToCheckADP = new ArrayList<>();
    private String templateCode;
    private ScheduledDraft customScoringDraft;
    private int blockCount = 0;

    public static DraftRobot create(int teamId, String name, DraftRankings rankings, String sport, List<String> positions, int eligibilityRule, int universe)
    {
        // Picks the subclass by exact lower-case sport name; any other value, including null,
        // yields null. Only the mlb robot receives eligibilityRule and universe.
        return "nfl".equals(sport) ? new DraftRobotNFL(teamId, name, rankings, positions) :
                "mlb".equals(sport) ? new DraftRobotMLB(teamId, name, rankings, positions, eligibilityRule, universe) :
                        "nba".equals(sport) ? new DraftRobotNBA(teamId, name, rankings, positions): null;
    }

    /**
     * Returns labels in which a run of consecutive equal non-BN labels gets numbered suffixes, so
     * ["QB","RB","RB","WR","BN","BN"] becomes ["QB","RB1","RB2","WR","BN","BN"]. Only adjacent
     * repeats are numbered; a label that reappears after a different one starts a new run,
     * unsuffixed unless it repeats again.
     */
    public static List<String> organizePositions(List<String> positions)
    {
        List<String> team = new ArrayList<String>();
        String lastPos = "";
        int rank = 1;

        for ( int i = 0; i < positions.size(); i++ )
        {
            // BN never takes the numbering branch, so lastPos becomes BN and rank resets to 1 on
            // each bench label.
            if ( lastPos.equals(positions.get(i)) && !"BN".equalsIgnoreCase(positions.get(i)) )
            {
                // On the second member of a run, the first member, already added unnumbered at
                // index i-1, is renamed with suffix 1; this works because team gains exactly one
                // entry per input, keeping its indices equal to those of positions.
                if ( rank == 1 && i > 0 )
                {
                    team.set(i-1, positions.get(i) + rank);
                }
                rank++;
                team.add(positions.get(i) + rank);
            }
            else
            {
                team.add(positions.get(i));
                lastPos = positions.get(i);
                rank = 1;
            }
        }

        return team;
    }

    /**
     * Lays out players, given as ids or FantasyPlayer objects, onto the roster labels by drafting
     * them in iteration order into a scratch robot with no rankings. Returns ids aligned with
     * positions: -1 where no player fits, with any player whose chosen label has no remaining copy
     * appended after the roster slots. Ids the cache cannot resolve and elements of other types
     * are skipped.
     */
    public static List<Long> organizeTeam2(List<String> positions, Collection playerIds, SportCache cache, String sport, int eligibilityRule)
    {
        List<String> team = new ArrayList<String>();
        List<Long> players = new ArrayList<Long>();
        for ( int i = 0; i < positions.size(); i++ )
        {
            players.add(-1L);
            // the robot reports a "+" flex with "/", as its constructor names it
            team.add(positions.get(i).replaceAll("\\+", "/"));
        }

        // Teamid -1 and null rankings are enough here since only the robot's placement methods are
        // called.
        DraftRobot drafter = DraftRobot.create(-1, "", null, sport, positions, eligibilityRule, 0);

        for ( Object obj : playerIds )
        {
            FantasyPlayer player = null;
            if ( obj instanceof Long )
            {
                player = cache.getPlayerFromId((Long)obj);
            }
            else if ( obj instanceof FantasyPlayer )
            {
                player = (FantasyPlayer)obj;
            }

            if ( player != null )
            {
                // Same order as reorderPlayers: ask for a label, default to BN, then add; the
                // iteration order of playerIds therefore decides who gets a starting label first.
                String thePos = drafter.needsPlayerAs(player);
                if (thePos == null) {
                    thePos = "BN";
                }
                drafter.addPlayer(player, thePos);
                // indexOf finds the first copy of the label not yet claimed; blanking it to ""
                // makes a second player with the same label land on the next copy. For positions
                // [RB, RB] and two RBs, the first goes to index 0 and the second to index 1.
                int idx = team.indexOf(thePos);
                if (idx >= 0) {
                    team.set(idx, "");
                    players.set(idx, player.getFpid());
                } else
                {
                    players.add(player.getFpid());
                }
            }
        }

        return players;
    }

    protected DraftRobot(int teamId, String name, DraftRankings rankings, String sport, List<String> pos, int eligibilityRule, int universe)
    {
        this.teamId = teamId;
        this.name = name;
        this.rankings = rankings;
        this.sport = sport;
        this.eligibilityRule = eligibilityRule;
        this.universe = universe;

        // A "+" in a label is treated as a flex separator and stored as "/", so later eligibility
        // checks and slot labels use the slash form.
        for ( String s : pos )
        {
            String p = s.replaceAll("\\+", "/");
            rosterPositions.add(p);
            emptyPositions.add(p);
        }

        // posStarters holds how many starters each single position needs: a plain label adds 1,
        // and each part of a slash label adds 0.5 whatever the number of parts. For
        // ["QB","RB","RB","RB/WR","BN"] this gives QB 1, RB 2.5, WR 0.5 and BN 1; BN is counted
        // like any other label.
        for ( String p : rosterPositions )
        {
            if ( p.contains("/") )
            {
                for ( String f : p.split("/") )
                {
                    if ( posStarters.containsKey(f) )
                    {
                        posStarters.put(f, posStarters.get(f) + 0.5);
                    }
                    else
                    {
                        posStarters.put(f, 0.5);
                    }
                }
            }
            else
            {
                if ( posStarters.containsKey(p) )
                {
                    posStarters.put(p, posStarters.get(p) + 1);
                }
                else
                {
                    posStarters.put(p, 1.0);
                }
            }
        }
    }

    /**
     * Same as the two-argument form with starter moves allowed.
     */
    public String needsPlayerAs(FantasyPlayer player)
    {
        return needsPlayerAs(player, true);
    }

    /**
     * Returns the label a player should take, or null when none fits or the player is null. Open
     * labels are tried in emptyPositions order and the first eligible non-BN one wins; an eligible
     * open BN is remembered but does not stop the search. Failing that, it may return a filled
     * label whose current holder could shift to another open label.
     */
    public String needsPlayerAs(FantasyPlayer player, boolean moveStarters)
    {
        if ( player != null )
        {
            String result = null;
            for ( String emptyPos : emptyPositions )
            {
                if ( !player.isEligibleAt(sport, eligibilityRule, emptyPos) )
                {
                    continue;
                }
                else
                {
                    result = emptyPos;
                    if (result.equals("BN")) {
                        continue;
                    }
                    return result;
                }
            }

            // Fallback when isEligibleAt rejected every open label but one of them equals the
            // player's full positions string; this can also replace a remembered BN.
            if ( emptyPositions.contains(player.getPositions()) )
            {
                result = player.getPositions();
            }

            // if bench, maybe move a starter to an emptyPosition?
            if ( (result == null || result.equals("BN")) && moveStarters && shouldMoveStarters())
            {
                // Only labels with no open copy are tried here, because a label still in
                // emptyPositions would already have been returned by the first loop if the player
                // were eligible.
                for (String rosterPos : rosterPositions)
                {
                    // bench is handled, empty positions handled
                    if (rosterPos.equals("BN") || emptyPositions.contains(rosterPos))
                        continue;

                    // player must be eligible to play this position
                    if (player.isEligibleAt(sport, eligibilityRule, rosterPos))
                    {
                        SportCache cache = SportCache.getCache(sport);
                        // find the non-emptyPos player at this position
                        for ( int i = 0; i < slots.size() && i < players.size(); i++ )
                        {
                            if ( slots.get(i).equals(rosterPos) )
                            {
                                FantasyPlayer starter = cache.getPlayerFromId(players.get(i));
                                if ( starter != null )
                                {
                                    // if player gets slotted to an emptyPos, then allow for the move
                                    String otherPos = needsPlayerAs(starter, false);
                                    if ( otherPos != null && !otherPos.equals("BN") )
                                    {
                                        return rosterPos;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }

        return null;
    }

    // by default the draft robot will move starters to make room for an emptyPos
    protected boolean shouldMoveStarters()
    {
        return true;
    }

    /**
     * Records a player under the given label, null meaning BN, and returns true; returns false
     * without change when the player is null or its id is already on the team. If the label has no
     * open copy, a starter holding it is moved to another open non-BN label so the new player can
     * take it; with no such starter the player is recorded as BN. Each successful call appends one
     * entry to both players and slots.
     */
    public boolean addPlayer(FantasyPlayer player, String thePos)
    {
        if ( thePos == null )
        {
            thePos = "BN";
        }

        boolean added = false;

        if ( player != null && !players.contains(player.getFpid()) )
        {
            players.add(player.getFpid());

            if ( playerByPosition.containsKey(player.getPositions()) )
            {
                playerByPosition.put(player.getPositions(), playerByPosition.get(player.getPositions()) + 1);
            }
            else
            {
                playerByPosition.put(player.getPositions(), 1);
            }

            int index = emptyPositions.indexOf(thePos);
            if ( index < 0 )
            {
                // check if we can move a starter
                boolean canMoveStarter = false;
                if (shouldMoveStarters() && !thePos.equals("BN")) {
                    SportCache cache = SportCache.getCache(sport);
                    // players already contains the new id at its last index but slots does not
                    // yet, so the bound on slots.size() keeps the loop to earlier players.
                    for (int i = 0; i < slots.size() && i < players.size(); i++) {
                        if (slots.get(i).equals(thePos)) {
                            FantasyPlayer starter = cache.getPlayerFromId(players.get(i));
                            if (starter != null) {
                                String otherPos = needsPlayerAs(starter, false);
                                if (otherPos != null && !otherPos.equals("BN") && !otherPos.equals(thePos)) {
                                    canMoveStarter = true;
                                    // The new player takes the starter's label, appended as its
                                    // slot, while the starter's slot entry is relabelled to
                                    // otherPos and that open entry is removed below. With slots
                                    // [RB] and open [RB/WR], adding a second RB as RB leaves slots
                                    // [RB/WR, RB] and nothing open.
                                    index = emptyPositions.indexOf(otherPos);
                                    slots.add(thePos);
                                    slots.set(i, otherPos);
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!canMoveStarter)
                {
                    // indexOf returns -1 when no BN is open; the player is still labelled BN but
                    // no open entry is removed, so the team can grow past its roster labels.
                    index = emptyPositions.indexOf("BN");
                    slots.add("BN");
                }
            }
            else
            {
                slots.add(thePos);
            }

            if ( index >= 0 )
            {
                emptyPositions.remove(index);
            }

            added = true;
        }

        return added;
    }

    /**
     * Undoes one addPlayer by the index of the player's id, returning false if the player is not
     * on the team. A non-BN label goes back to the end of emptyPositions, so open order can differ
     * from roster order afterwards; a BN label is not reopened. A starter moved earlier keeps its
     * new label. The player argument must not be null.
     */
    public boolean removePlayer(FantasyPlayer player)
    {
        int idx = players.indexOf(player.getFpid());
        if ( idx == -1 )
        {
            return false;
        }

        String thePos = slots.get(idx);
        if ( !thePos.equals("BN") )
        {
            emptyPositions.add(thePos);
        }
        players.remove(idx);
        slots.remove(idx);

        if ( playerByPosition.containsKey(player.getPositions()) )
        {
            playerByPosition.put(player.getPositions(), playerByPosition.get(player.getPositions()) - 1);
        }

        return true;
    }

    /**
     * Returns the fraction to take off a position's value given how many the team holds, with the
     * threshold at twice the starter weight, truncated. For QB with weight 1 the threshold is 2,
     * so holding 0, 1, 2 and 3 or more gives 0, 0.25, 0.75 and 0.95. For RB with weight 2.5 the
     * threshold is 5: fewer than 5 gives 0, then 0.5, 0.75, 0.95.
     */
    public double getVorpDiscount(String pos)
    {
        int inTeam = 0;
        if ( playerByPosition.containsKey(pos) )
        {
            inTeam = playerByPosition.get(pos);
        }

        // A position with no starters has threshold 0, so a non-QB there already gets 0.5 with
        // none held.
        int threshold = (int)(2.0 * getStarters(pos));

        return pos.equals("QB") ?
                // to get 1 qb you receive no penalty
                inTeam < threshold - 1 ? 0.0 :
                // to get 2 qb you receive a .25 penalty
                inTeam == threshold - 1 ? .25 :
                        // to get 3 qb you receive 75%
                        inTeam == threshold ? 0.75 :
                                // to get any later you receive 95% penalty
                                0.95 :
                // to get 1 rb or wr you receive no penalty
                inTeam < threshold ? 0.0 :
                        // to get 2 more of position you receive 50% discount
                        inTeam == threshold ? 0.5 :
                                // to get 3rd position you receive a 75%
                                inTeam == threshold + 1 ? 0.75 :
                                        0.95;
    }

    /**
     * Joins the slot labels with commas in pick order, giving "" for an empty team; a starter
     * moved by addPlayer shows its new label.
     */
    public String getSlots()
    {
        String str = "";
        for (String s : slots)
        {
            if (!str.isEmpty())
            {
                str += ",";
            }
            str += s;
        }
        return str;
    }

    /**
     * Same layout as organizeTeam2 but using the labels already recorded in slots rather than
     * choosing them again: each player fills the first unclaimed roster index with its label,
     * unfilled indices hold -1, and players whose label has no unclaimed copy follow after the
     * roster. The cache argument is not read.
     */
    public List<Long> organizeTeam(SportCache cache)
    {
        List<String> team = new ArrayList<String>();
        List<Long> organizedPlayers = new ArrayList<Long>();

        for ( int i = 0; i < rosterPositions.size(); i++ )
        {
            organizedPlayers.add(-1L);
        }
        team.addAll(rosterPositions);

        for ( int i = 0; i < players.size(); i++ )
        {
            String thePos = slots.get(i);

            int idx = team.indexOf(thePos);
            if (idx >= 0) {
                team.set(idx, "");
                organizedPlayers.set(idx, players.get(i));
            } else
            {
                organizedPlayers.add(players.get(i));
            }
        }

        return organizedPlayers;
    }

    /**
     * Rebuilds the roster from scratch in rankings order, so better-ranked players get first claim
     * on starting labels; does nothing when rankings is null. All placement state is cleared
     * first, then each id is re-added through needsPlayerAs and addPlayer, and an id the cache no
     * longer resolves is dropped from the team.
     */
    public void reorderPlayers(final SportCache cache)
    {
        if ( rankings != null )
        {
            slots = new ArrayList<>();
            emptyPositions = new ArrayList<>();
            emptyPositions.addAll(rosterPositions);
            playerByPosition = new HashMap<String, Integer>();
            // Ranked ids sort by their index in the rankings list and come before unranked or null
            // ids; two unranked ids compare equal, and Collections.sort is stable, so they keep
            // their previous order. For ranks 3 and 10 the result is -7, putting the rank-3 player
            // first.
            Collections.sort(players, new Comparator<Long>() {
                @Override
                public int compare(Long pid1, Long pid2)
                {
                    return pid1 == null || !rankings.getPlayerIDs().contains(pid1) ? pid2 != null && rankings.getPlayerIDs().contains(pid2) ? 1 : 0 :
                            pid2 == null || !rankings.getPlayerIDs().contains(pid2) ? -1 :
                                    rankings.getPlayerIDs().indexOf(pid1) - rankings.getPlayerIDs().indexOf(pid2);
                }
            });

            // The sorted ids are copied out before players is replaced, because addPlayer appends
            // to players and rejects ids it already holds.
            List<Long> newPlayers = new ArrayList<Long>();
            newPlayers.addAll(players);
            players = new ArrayList<Long>();

            for ( Long pid : newPlayers )
            {
                FantasyPlayer player = cache.getPlayerFromId(pid);
                if ( player != null )
                {
                    String thePos = needsPlayerAs(player);
                    if (thePos == null)
                    {
                        thePos = "BN";
                    }
                    addPlayer(player, thePos);
                }
            }
        }
    }

    /**
     * Chooses one player, records it with addPlayer and returns its id, or -1 when rankings is
     * null or nothing can be taken. Candidates come from four stages tried in order: the
     * major-position hook, a rankings pass for starting labels, the bench hook, and a bench
     * fallback over rankings. The base hooks return null or false, so only the two rankings passes
     * act unless a subclass overrides them.
     */
    public long performPick(Set<Long> takenPlayers, SportCache cache, int round, int totalRounds, List<Long> pickLog, int teamCount, ScheduledDraft scheduledDraft, boolean isOpponentPick)
    {
        if (rankings == null) return -1;

        // The overall pick index is the size of takenPlayers, so that set has to hold every pick
        // made so far.
        int currentPick = takenPlayers.size();
        int maxADP = getMaxAdpAllowed(currentPick, isOpponentPick);

        // Without a schedule, picks left counts this round and each later one: round 3 of 15 gives
        // 13. With a schedule it counts this team's rounds numbered at or after the current round.
        int picksLeft = totalRounds - round + 1;
        if (scheduledDraft != null) {
            picksLeft = 0;
            List<Integer> picks = scheduledDraft.getRoundsForTeamId(getTeamId());
            for (int r : picks) {
                if (r >= round) {
                    ++picksLeft;
                }
            }
        }

        Map<String, Integer> posCount = new HashMap<String, Integer>();
        Map<String, Double> posStrength = new HashMap<String, Double>();
        // For each held player eligible at a starter position, posCount adds 1 and posStrength
        // adds 100/sqrt(i+1), so earlier picks weigh more: the first held player adds 100, the
        // second about 70.7, the fourth 50. A player eligible at several positions counts under
        // each. Both maps are built once and not updated during this call.
        for (int i = 0; i < players.size(); ++i) {
            FantasyPlayer player = cache.getPlayerFromId(players.get(i));
            if (player != null) {
                double value = (100.0 / Math.sqrt(i + 1));
                for (String pos : posStarters.keySet()) {
                    if (player.isEligibleAt(sport, eligibilityRule, pos)) {
                        if (posCount.containsKey(pos)) {
                            posCount.put(pos, posCount.get(pos) + 1);
                            posStrength.put(pos, posStrength.get(pos) + value);
                        } else {
                            posCount.put(pos, 1);
                            posStrength.put(pos, value);
                        }
                    }
                }
            }
        }

        // consider positions
        FantasyPlayer playerAtMajorPosition = findPlayerAtMajorPosition(takenPlayers, cache, round, currentPick, maxADP, posCount);
        if (playerAtMajorPosition != null)
        {
            String thePos = needsPlayerAs(playerAtMajorPosition);
            if ( thePos != null )
            {
                if ( addPlayer(playerAtMajorPosition, thePos) )
                {
                    return playerAtMajorPosition.getFpid();
                }
            }
        }

        // main algorithm where we use rankings and inhibit positions if deemed necessary
        for ( int i = 0; i < rankings.getPlayerIDs().size(); i++ )
        {
            // Rankings are scanned best first; taken, unknown, out-of-universe, ADP-rejected and
            // blocked players are skipped in that order before a label is sought.
            long pid = rankings.getPlayerIDs().get(i);
            if (takenPlayers.contains(pid)) continue;
            FantasyPlayer player = cache.getPlayerFromId(pid);

            if (player == null) {
                log.severe("player is null for " + pid);
                continue;
            }

            if (!player.isInUniverse(sport, universe)) {
                continue;
            }

            if (!checkPlayerADP(player, currentPick, maxADP)) continue;

            // don't acquire a position beyond the threshold number
            if ( blockPosition(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, player.getPositions()) )
            {
                continue;
            }

            String suggestedPos = needsPlayerAs(player);
            // if high overall value at fewer needs position
            FantasyPlayer betterPlayer = findBetterPlayer(player, posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, player.getPositions(), suggestedPos, takenPlayers, currentPick);
            // A player offered by findBetterPlayer is taken in preference to the current candidate
            // if it can be placed; if addPlayer refuses it, the current candidate is still
            // considered.
            if (betterPlayer != null) {
                String betterPos = needsPlayerAs(betterPlayer);
                if (betterPos != null) {
                    if (addPlayer(betterPlayer, betterPos)) {
                        return betterPlayer.getFpid();
                    }
                }
            }
            // This pass only fills starting labels; a candidate who would go to BN or fits nowhere
            // is passed over so lower-ranked players can still fill an open starting label.
            if (suggestedPos != null && !suggestedPos.endsWith("BN"))
            {
                if (addPlayer(player, suggestedPos)) {
                    return pid;
                }
            }
        }

        // choose best bench player
        FantasyPlayer benchPlayer = findBenchPlayer(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, takenPlayers, currentPick, posStrength, totalRounds);
        if (benchPlayer != null) {
            String suggestedPos = needsPlayerAs(benchPlayer);
            // suggestedPos may be null here; addPlayer treats that as BN.
            if (addPlayer(benchPlayer, suggestedPos)) {
                return benchPlayer.getFpid();
            }
        }

        // fall back to the best available player for the bench, skipping DST and K
        for ( Long pid : rankings.getPlayerIDs() )
        {
            if (takenPlayers.contains(pid)) continue;
            FantasyPlayer player = cache.getPlayerFromId(pid);
            if (player == null)
            {
                log.severe("player is null for " + pid);
                continue;
            }

            if (!checkPlayerADP(player, currentPick, maxADP)) continue;

            if (!player.isInUniverse(sport, universe)) continue;
            if ("DST".equalsIgnoreCase(player.getPositions()) || "K".equalsIgnoreCase(player.getPositions())) continue;

            // Quarterbacks are skipped only while blockPosition says QB is blocked; other
            // positions are not blocked in this pass.
            boolean blockQuarterbacks = blockPosition(posCount, isOpponentPick, pickLog, round, teamCount, picksLeft, "QB");
            if (blockQuarterbacks && "QB".equalsIgnoreCase(player.getPositions())) continue;
            // Forcing BN means addPlayer accepts the first acceptable player even when no BN is
            // open, since it then records BN without consuming an open entry.
            if (addPlayer(player, "BN")) {
                return pid;
            }
        }

        // When nothing fits as an opponent's pick, the whole search is repeated as an own pick,
        // which can change the ADP limit and the hook results; the repeat passes false, so it runs
        // at most once.
        if (isOpponentPick) {
            return performPick(takenPlayers, cache, round, totalRounds, pickLog, teamCount, scheduledDraft, false);
        }
        return -1;
    }

    /**
     * Hook for excluding a player by draft-position limit; the base version accepts every player.
     */
    protected boolean checkPlayerADP(FantasyPlayer p, int currentPick, int maxADP)
    {
        return true;
    }

    public int getTeamId()
    {
        return teamId;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the field itself, so caller changes alter the team; reorderPlayers replaces the list
     * object, after which an earlier reference no longer tracks the team.
     */
    public List<Long> getPlayers()
    {
        return players;
    }

    public DraftRankings getRankings()
    {
        return rankings;
    }

    /**
     * Uses an empty position list so the constructor builds nothing, then copies the roster, open
     * slots, players, their slot labels and position counts. posStarters and positionsToCheckADP
     * are the same map and list objects as in the original. Returns null for a sport create does
     * not handle.
     */
    public DraftRobot copyWithRankings(DraftRankings newRankings)
    {
        DraftRobot copy = create(teamId, name, newRankings, sport, new ArrayList<String>(), eligibilityRule, universe);
        // Fields not copied here, such as zeileProj and the point totals, keep their initial null
        // values in the copy.
        copy.rosterPositions = new ArrayList<String>();
        copy.rosterPositions.addAll(rosterPositions);
        copy.emptyPositions = new ArrayList<String>();
        copy.emptyPositions.addAll(emptyPositions);
        copy.players = new ArrayList<Long>();
        copy.players.addAll(players);
        copy.slots = new ArrayList<String>();
        copy.slots.addAll(slots);
        copy.playerByPosition = new HashMap<String, Integer>(playerByPosition);
        copy.posStarters = posStarters;
        copy.positionsToCheckADP = positionsToCheckADP;
        return copy;
    }

    /**
     * Chooses the players to total by scope, gets team stat values from ZeileProjections and turns
     * them into three point totals with fixed per-stat weights; a stat whose value is null adds
     * nothing. For example 30 home runs add 120 to each total, and 10 losses subtract 50 from the
     * ESPN and CBS totals while leaving Yahoo unchanged.
     */
    public void aggregateProjections(String scope, int projectionSource)
    {
        SportCache cache = SportCache.getCache(sport);
        List<FantasyPlayer> playersToInclude = new ArrayList<>();

        if (scope.contains("Starters")) // this is where we populate playersToInclude when scope contains "Starters"
        {
            // With Starters, only players that organizeTeam places at a non-BN roster index count;
            // bench players and any placed beyond the roster length are left out.
            List<Long> org = organizeTeam(cache);
            for (int i = 0; i < org.size(); i++)
            {
                FantasyPlayer player = cache.getPlayerFromId(org.get(i));
                if (player != null)
                {
                    String pos = i < rosterPositions.size() ? rosterPositions.get(i) : "BN";
                    if (!pos.equals("BN"))
                    {
                        playersToInclude.add(player);
                    }
                }
            }
        }
        else // this is where we populate playersToInclude when scope is NOT "Starters"
        {
            // Every player is considered, with Hitters dropping anyone whose positions string is
            // exactly P and Pitchers keeping only those; a scope naming both includes nobody.
            for (Long pid : players)
            {
                FantasyPlayer player = cache.getPlayerFromId(pid);
                if (player != null && (!scope.contains("Hitters") || !player.getPositions().equals("P")) && (!scope.contains("Pitchers") || player.getPositions().equals("P")))
                {
                    playersToInclude.add(player);
                }
            }
        }

        zeileProj = ZeileProjections.getTeamValues(playersToInclude, scope, projectionSource);
        // Totals are reset here, so each call replaces the previous results rather than adding to
        // them.
        totalPointsYahoo = 0.0;
        totalPointsESPN = 0.0;
        totalPointsCBS = 0.0;
        if (zeileProj.get(ZeileProjections.HITS) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.HITS) * 0.5;
        }
        if (zeileProj.get(ZeileProjections.RUNS) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.RUNS) * 2.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.RUNS) * 1.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.RUNS) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.SINGLE) != null)
        {
            totalPointsESPN += zeileProj.get(ZeileProjections.SINGLE) * 1.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.SINGLE) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.DOUBLE) != null)
        {
            totalPointsESPN += zeileProj.get(ZeileProjections.DOUBLE) * 2.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.DOUBLE) * 2.0;
        }
        if (zeileProj.get(ZeileProjections.TRIPLE) != null)
        {
            totalPointsESPN += zeileProj.get(ZeileProjections.TRIPLE) * 3.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.TRIPLE) * 3.0;
        }
        if (zeileProj.get(ZeileProjections.HR) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.HR) * 4.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.HR) * 4.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.HR) * 4.0;
        }
        if (zeileProj.get(ZeileProjections.RBI) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.RBI) * 2.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.RBI) * 1.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.RBI) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.SB) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.SB) * 2.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.SB) * 1.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.SB) * 2.0;
        }
        if (zeileProj.get(ZeileProjections.BB) != null)
        {
            totalPointsESPN += zeileProj.get(ZeileProjections.BB) * 1.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.BB) * 1.0;
        }
        // Negative-weight stats such as strikeouts subtract from a total, so a total can end below
        // zero.
        if (zeileProj.get(ZeileProjections.STRIKEOUT) != null)
        {
            totalPointsESPN -= zeileProj.get(ZeileProjections.STRIKEOUT) * 1.0;
            totalPointsCBS -= zeileProj.get(ZeileProjections.STRIKEOUT) * 0.5;
        }
        if (zeileProj.get(ZeileProjections.CAUGHT_STEALING) != null)
        {
            totalPointsCBS -= zeileProj.get(ZeileProjections.CAUGHT_STEALING) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.HIT_BY_PITCH) != null)
        {
            totalPointsCBS += zeileProj.get(ZeileProjections.HIT_BY_PITCH) * 1.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.HIT_BY_PITCH) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.INNINGS_PITCHED) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.INNINGS_PITCHED) * 1.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.INNINGS_PITCHED) * 3.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.INNINGS_PITCHED) * 3.0;
        }
        if (zeileProj.get(ZeileProjections.WIN) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.WIN) * 5.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.WIN) * 5.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.WIN) * 7.0;
        }
        if (zeileProj.get(ZeileProjections.LOSS) != null)
        {
            totalPointsESPN -= zeileProj.get(ZeileProjections.LOSS) * 5.0;
            totalPointsCBS -= zeileProj.get(ZeileProjections.LOSS) * 5.0;
        }
        if (zeileProj.get(ZeileProjections.SAVE) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.SAVE) * 5.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.SAVE) * 5.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.SAVE) * 5.0;
        }
        if (zeileProj.get(ZeileProjections.EARNED_RUN) != null)
        {
            totalPointsYahoo -= zeileProj.get(ZeileProjections.EARNED_RUN) * 0.5;
            totalPointsESPN -= zeileProj.get(ZeileProjections.EARNED_RUN) * 2.0;
            totalPointsCBS -= zeileProj.get(ZeileProjections.EARNED_RUN) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.K) != null)
        {
            totalPointsYahoo += zeileProj.get(ZeileProjections.K) * 2.0;
            totalPointsESPN += zeileProj.get(ZeileProjections.K) * 1.0;
            totalPointsCBS += zeileProj.get(ZeileProjections.K) * 0.5;
        }
        if (zeileProj.get(ZeileProjections.HITS_ALLOWED) != null)
        {
            totalPointsESPN -= zeileProj.get(ZeileProjections.HITS_ALLOWED) * 1.0;
            totalPointsCBS -= zeileProj.get(ZeileProjections.HITS_ALLOWED) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.WALKS_ALLOWED) != null)
        {
            totalPointsESPN -= zeileProj.get(ZeileProjections.WALKS_ALLOWED) * 1.0;
            totalPointsCBS -= zeileProj.get(ZeileProjections.WALKS_ALLOWED) * 1.0;
        }
        if (zeileProj.get(ZeileProjections.QUALITY_STARTS) != null)
        {
            totalPointsCBS += zeileProj.get(ZeileProjections.QUALITY_STARTS) * 3.0;
        }
        if (zeileProj.get(ZeileProjections.HIT_PLAYERS) != null)
        {
            totalPointsCBS -= zeileProj.get(ZeileProjections.HIT_PLAYERS) * 1.0;
        }
    }

    /**
     * Returns null when no projections have been aggregated yet or the index is past the end of
     * the list.
     */
    public Double getZeileProjection(int index)
    {
        return zeileProj != null && zeileProj.size() > index ? zeileProj.get(index) : null;
    }

    public Double getTotalPointsYahoo()
    {
        return totalPointsYahoo;
    }

    public Double getTotalPointsESPN()
    {
        return totalPointsESPN;
    }

    public Double getTotalPointsCBS()
    {
        return totalPointsCBS;
    }

    /**
     * Returns the field itself, which addPlayer and removePlayer change in place.
     */
    public List<String> getEmptyPositions() {
        return emptyPositions;
    }

    /**
     * Copies the given labels, so later changes to the argument do not affect this robot; players
     * and slots are left as they are.
     */
    public void setEmptyPositions(List<String> list) {
        emptyPositions = new ArrayList<>();
        emptyPositions.addAll(list);
    }

    /**
     * Returns the starter weight from the constructor, or 0 for a position not in the roster.
     */
    public double getStarters(String p) {
        return posStarters.containsKey(p) ? posStarters.get(p) : 0;
    }

    /**
     * Hook for the ADP ceiling passed to checkPlayerADP; the base version imposes none.
     */
    protected int getMaxAdpAllowed(int currentPick, boolean isOpponentPick)
    {
        return Integer.MAX_VALUE;
    }

    /**
     * Hook offering a player to take before the rankings scan; returning null, as here, skips that
     * stage.
     */
    protected FantasyPlayer findPlayerAtMajorPosition(Set<Long> takenPlayers, SportCache cache, int round, int currentPick, int maxADP, Map<String, Integer> posCount)
    {
        return null;
    }

    /**
     * Hook that can rule out a position string given the current counts and draft progress; the
     * base version blocks nothing.
     */
    protected boolean blockPosition(Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int round, int teamCount, int picksLeft, String position)
    {
        return false;
    }

    /**
     * Hook that can offer a different player in place of the current ranked candidate; null keeps
     * the candidate.
     */
    protected FantasyPlayer findBetterPlayer(FantasyPlayer player, Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int round, int teamCount, int picksLeft, String position, String suggestedPos, Set<Long> takenPlayers, int currentPick)
    {
        return null;
    }

    /**
     * Hook that picks a bench player after the starter pass; posStrength and totalRounds are
     * passed only to this one. Returning null goes straight to the bench fallback.
     */
    protected FantasyPlayer findBenchPlayer(Map<String, Integer> posCount, boolean isOpponentPick, List<Long> pickLog, int round, int teamCount, int picksLeft, Set<Long> takenPlayers, int currentPick, Map<String, Double> posStrength, int totalRounds)
    {
        return null;
    }

}
