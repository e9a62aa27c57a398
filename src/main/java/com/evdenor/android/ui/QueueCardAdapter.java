/*
 * Feeds a RecyclerView of queued player cards with two extra rows around them: an ad at position 0
 * and a suggest-more row after the last player. getItemViewType maps each position to a layout and
 * onCreateViewHolder inflates it. onBindViewHolder fills only player rows, reading the player at
 * index position minus one. The activity supplies the card style and the vote counts and percents,
 * which are read at that same index.
 */
package com.evdenor.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdenor.android.R;
import com.evdenor.android.SimulatorActivity;
import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.PlayerCardUtils;
import com.evdenor.android.util.SportCache;

import java.text.DecimalFormat;
import java.util.List;

public class QueueCardAdapter extends RecyclerView.Adapter<QueueCardAdapter.ViewHolder> {

    private static final Logger log = Logger.getLogger();
    private List<FantasyPlayer> players;
    private SimulatorActivity simulatorActivity;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public QueueCardAdapter(SimulatorActivity simulatorActivity, List<FantasyPlayer> players) {
        this.simulatorActivity = simulatorActivity;
        this.players = players;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 players, position 0 gives -2 (ad), positions 1 to 3 give the activity's selected
        // card style, and position 4 gives -1 (suggest more).
        return position == 0 ? -2 : position > players.size() ? -1 : simulatorActivity.getSelectedCardView();
    }

    @Override
    public QueueCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Style 1 shows stats and style 2 shows ADP. Any other style value falls back to the plain
        // player card.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType == -2 ? R.layout.fragment_queued_top_ad : viewType == -1 ?
                        R.layout.fragment_queued_suggest_more : viewType == 1 ?
                        R.layout.fragment_queued_player_stats : viewType == 2 ?
                        R.layout.fragment_queued_player_adp : R.layout.fragment_queued_player,
                        parent, false);

        return new QueueCardAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(QueueCardAdapter.ViewHolder holder, int position) {
        // The ad and suggest-more rows have no player data to bind.
        if (position > players.size() || position == 0) {
            return;
        }
        final FantasyPlayer player = players.get(position - 1);

        PlayerCardUtils.initPlayerHeader(player, holder.mView, simulatorActivity);

        // Each card style has a different set of fields, so a field may be absent and is
        // null-checked.
        TextView ecrText = (TextView) holder.mView.findViewById(R.id.tvECR);
        if (ecrText != null) {
            DraftRankings overallRankings = SportCache.getCache(player.getSport()).getEcr("Overall");
            int ecr = -1;
            if (overallRankings != null) {
                // indexOf returns -1 for an unranked player, which shows as "n/a". Otherwise a
                // zero-based index of 4 shows as "ECR: #5".
                ecr = overallRankings.getPlayerIDs().indexOf(player.getFpid());
            }
            ecrText.setText(ecr != -1 ? "ECR: #" + (ecr + 1) : "n/a");
        }

        TextView adpText = (TextView) holder.mView.findViewById(R.id.tvADP);
        if (adpText != null) {
            int adp = SportCache.getCache(player.getSport()).getPlayerADP(player.getFpid());
            // Zero or a negative ADP is treated as unknown.
            adpText.setText(adp > 0 ? "#" + adp : "n/a");
        }

        // This lookup has no null check, so every player card layout must contain a close button.
        Button btnClose = (Button) holder.mView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simulatorActivity.dismissPlayer(player);
            }
        });

        TextView votePercentText = (TextView) holder.mView.findViewById(R.id.votePercent);
        if (votePercentText != null) {
            // The percent format shows 0.4 as 40%.
            votePercentText.setText(DecimalFormat.getPercentInstance().format(simulatorActivity.getPercents().get(position - 1)));
        }

        TextView voteDescText = (TextView) holder.mView.findViewById(R.id.voteDesc);
        if (voteDescText != null) {
            // Each vote is truncated to a whole count, for example 12.0 becomes
            // "12 of 30 experts".
            voteDescText.setText(simulatorActivity.getVotes().get(position - 1).intValue() + " of " + simulatorActivity.getTotalVotes() + " experts");
        }

        PlayerCardUtils.initPlayerStats(player, holder.mView, simulatorActivity);
    }

    @Override
    public int getItemCount() {
        // Adds two rows: the ad and the suggest-more row.
        return players.size() + 2;
    }

}
