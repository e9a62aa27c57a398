/*
 * Builds the cheat-sheet list rows. The constructor turns a ranking's player IDs into a filtered
 * list, which it sorts by a stat when one is chosen, and getView draws each player as a row with
 * rank, name, team, position badges and season stats. The taken-player set is kept and read for
 * every row, so drafted players are greyed out and struck through. The list is fixed once built
 * and observers are never stored, so a new filter or sort needs a new adapter.
 */
package com.evdenor.android.ui;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evdenor.android.DraftWizardActivity;
import com.evdenor.android.R;
import com.evdenor.android.SimulatorActivity;
import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;
import com.evdenor.stats.ZeileProjections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class PlayerListAdapter implements ListAdapter {
    private static final Logger log = Logger.getLogger();
    public static int DISABLED_TEXT = Color.rgb(179, 179, 179);
    private List<FantasyPlayer> players;
    private Set<Long> takenPlayers;
    private SimulatorActivity simulatorActivity;
    /**
     * True only for the unsorted Overall view, where each stat cell carries its own small header
     * label.
     */
    private boolean showInlineStatHeaders = false;

    /**
     * selectedAvailIdx 1 keeps only players not in takenPlayers, 2 keeps only those in it, and any
     * other value keeps all. A statCodeSort of zero or more keeps only players with that stat and
     * sorts by it, while a negative value keeps ranking order. Null rankings give an empty list.
     */
    public PlayerListAdapter(SimulatorActivity simulatorActivity,
                             DraftRankings rankings, Set<Long> takenPlayers, final int statCodeSort,
                             int selectedAvailIdx) {
        this.simulatorActivity = simulatorActivity;
        players = new ArrayList<>();

        if (rankings != null) {
            SportCache cache = SportCache.getCache(rankings.getSport());
            for (Long pid : rankings.getPlayerIDs()) {
                FantasyPlayer player = cache.getPlayerFromId(pid);
                // Players missing from the cache or outside the activity's current universe are
                // dropped.
                if (player == null || !player.isInUniverse(rankings.getSport(), simulatorActivity.getUniverse())) {
                    continue;
                }
                // The comparator below unboxes each value, so players without this stat must be
                // removed first.
                if (statCodeSort >= 0 && player.getStatOrProjection(statCodeSort, 0) == null) {
                    continue;
                }
                // With selectedAvailIdx 1, a taken ID fails the first test and is skipped. With 2,
                // an untaken ID fails the second test.
                if ((selectedAvailIdx != 1 || !takenPlayers.contains(pid)) &&
                        (selectedAvailIdx != 2 || takenPlayers.contains(pid))) {
                    players.add(player);
                }
            }

            if (statCodeSort >= 0) {
                // Sorts best first: higher values lead, except for stats in NEGATIVE_STATS, where
                // lower values lead. Ties return 0, and Collections.sort is stable, so tied
                // players keep their ranking order.
                Collections.sort(players, new Comparator<FantasyPlayer>() {
                    @Override
                    public int compare(FantasyPlayer lhs, FantasyPlayer rhs) {
                        // For example, 30 against 25 gives a diff of 5 and returns -1, so 30 comes
                        // first. For a negative stat, 25 comes first instead.
                        double diff = lhs.getStatOrProjection(statCodeSort, 0) - rhs.getStatOrProjection(statCodeSort, 0);
                        if (diff > 0) {
                            return ZeileProjections.NEGATIVE_STATS.contains(statCodeSort) ? 1 : -1;
                        } else if (diff < 0) {
                            return ZeileProjections.NEGATIVE_STATS.contains(statCodeSort) ? -1 : 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            // Only an exact -1 turns headers on. Other negative codes leave them off.
            showInlineStatHeaders = rankings.getPositionFilter().equals("Overall") &&
                    statCodeSort == -1;
        }
        // The caller's set itself is stored, so IDs added to it later show as taken whenever a row
        // is next drawn.
        this.takenPlayers = takenPlayers;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Observers are discarded, so the list view is never told of changes, including edits made
     * through getPlayers.
     */
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    public int getCount() {
        return players.size();
    }

    public Object getItem(int i) {
        return players.get(i);
    }

    /**
     * Row IDs are player IDs, which is what makes the stable-ID promise hold as long as no player
     * appears twice.
     */
    public long getItemId(int i) {
        return players.get(i).getFpid();
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * A fresh row is inflated on every call and the recycled view is ignored, so nothing from an
     * earlier row carries over.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.fragment_cheat_sheet_player, viewGroup, false);
        final FantasyPlayer player = players.get(position);

        TextView playerRank = (TextView) v.findViewById(R.id.playerRank);
        // The rank is the place in this filtered, possibly sorted list, not the player's original
        // ranking.
        playerRank.setText(String.valueOf(position + 1));

        TextView playerName = (TextView) v.findViewById(R.id.playerName);
        // Gives an initial plus the capitalised surname: "mike" and "trout" become "M. Trout".
        // Both names must be non-empty, or substring throws.
        playerName.setText(player.getFirstName().substring(0, 1).toUpperCase() + ". " + player.getLastName().substring(0, 1).toUpperCase() + player.getLastName().substring(1));

        TextView playerTeam = (TextView) v.findViewById(R.id.playerTeam);
        playerTeam.setText(player.getRealTeam());

        LinearLayout labelLayout = (LinearLayout) v.findViewById(R.id.labelLayout);
        String positionLabels = player.getEligibility(simulatorActivity.getEligibilityRule());
        // Adds one badge per comma-separated position, so "1B,OF" gives two badges. Drafted
        // players get a plain grey badge instead of the position colour.
        for (String pos : positionLabels.split(",")) {
            TextView tv = new TextView(v.getContext());
            tv.setText(pos);
            tv.setHeight(17);
            tv.setTextSize(12);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(takenPlayers.contains(player.getFpid()) ? R.drawable.rounded_corner_dddddd : DraftWizardActivity.getDrawable(pos));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (25 * simulatorActivity.getScaledDensity()), LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(5, 0, 5, 0);
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 0, 0, 0);
            tv.setSingleLine();
            labelLayout.addView(tv);
        }

        LinearLayout statsLayout = (LinearLayout) v.findViewById(R.id.statsLayout);
        // Only a position string of exactly "P" uses the pitching columns. Anything else,
        // including mixed positions, uses the batting columns.
        List<Integer> codeList = player.getPositions().equals("P") ? ZeileProjections.DEFAULT_PITCHING_SEASON : ZeileProjections.DEFAULT_BATTING_SEASON;
        int textSize = 13;
        // Each cell has weight 1, so the stat columns split the row width equally. This one params
        // object is shared by every cell.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < codeList.size(); i++) {
            LinearLayout vLayout = new LinearLayout(simulatorActivity);
            vLayout.setOrientation(LinearLayout.VERTICAL);
            vLayout.setLayoutParams(cellParams);
            vLayout.setGravity(Gravity.CENTER);

            if (showInlineStatHeaders) {
                final TextView td = new TextView(simulatorActivity);
                td.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                // The stat code indexes SHORT_NAMES directly, so each code in the default lists
                // needs an entry there.
                td.setText(ZeileProjections.SHORT_NAMES[codeList.get(i)]);
                td.setSingleLine(true);
                td.setTextSize(10);
                td.setGravity(Gravity.CENTER);
                td.setTextColor(DISABLED_TEXT);
                vLayout.addView(td);
            }

            TextView td = new TextView(simulatorActivity);
            td.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            td.setText(ZeileProjections.format(player.getStatOrProjection(codeList.get(i), 0), codeList.get(i), false));
            td.setSingleLine(true);
            td.setTextSize(textSize);
            td.setGravity(Gravity.CENTER);
            if (takenPlayers.contains(player.getFpid())) {
                td.setTextColor(DISABLED_TEXT);
            } else {
                td.setTextColor(Color.BLACK);
            }
            vLayout.addView(td);
            statsLayout.addView(vLayout);
        }
        v.findViewById(R.id.playerLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerCardDialogFragment newFragment = new PlayerCardDialogFragment();
                newFragment.setPlayer(player);
                newFragment.setActivity(simulatorActivity);
                newFragment.show(simulatorActivity.getSupportFragmentManager(), "");
                simulatorActivity.fireTrackerEvent("Cheat Sheet", "View Player Info", "View Player Info");
            }
        });
        // Drafted players also get a struck-through, greyed rank, name and team.
        if (takenPlayers.contains(player.getFpid())) {
            playerRank.setPaintFlags(playerRank.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            playerRank.setTextColor(DISABLED_TEXT);
            playerName.setPaintFlags(playerName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            playerName.setTextColor(DISABLED_TEXT);
            playerTeam.setPaintFlags(playerName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            playerTeam.setTextColor(DISABLED_TEXT);
        }
        return v;
    }

    public int getItemViewType(int i) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean isEmpty() {
        return players.size() == 0;
    }

    /**
     * Returns the adapter's own list in display order, not a copy.
     */
    public List<FantasyPlayer> getPlayers() {
        return players;
    }
}
