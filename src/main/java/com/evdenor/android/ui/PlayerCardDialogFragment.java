/*
 * Builds an alert dialog showing one player's header, stats, ECR and ADP, with Close and Draft
 * buttons. The caller sets the player and the SimulatorActivity before showing it; after
 * recreation only the player is rebuilt, from the sport and id saved in onSaveInstanceState and
 * looked up in SportCache, while the activity reference stays unset. The Draft button passes the
 * pick to SimulatorActivity and is shown only when that activity is set and the player is not yet
 * taken.
 */
package com.evdenor.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdenor.android.R;
import com.evdenor.android.SimulatorActivity;
import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.PlayerCardUtils;
import com.evdenor.android.util.SportCache;

public class PlayerCardDialogFragment extends DialogFragment {

    private static final String PLAYER_ID = "playerId";
    private static final String PLAYER_SPORT = "playerSport";

    private FantasyPlayer player;
    private SimulatorActivity simulatorActivity;

    public void setPlayer(FantasyPlayer player) {
        this.player = player;
    }

    public void setActivity(SimulatorActivity simulatorActivity) {
        this.simulatorActivity = simulatorActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores only when no player was set directly; an id of 0, the default when none was
        // saved, or an unknown sport leaves the player null.
        if (player == null && savedInstanceState != null) {
            SportCache cache = SportCache.getCache(savedInstanceState.getString(PLAYER_SPORT));
            long fpId = savedInstanceState.getLong(PLAYER_ID, 0);
            if (cache != null && fpId > 0) {
                player = cache.getPlayerFromId(fpId);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_player_card, null);
        builder.setView(v);

        // With no player the dialog still shows the inflated layout, but no text or button
        // listeners are set.
        if (player != null) {

            PlayerCardUtils.initPlayerHeader(player, v, simulatorActivity);

            TextView textView = (TextView) v.findViewById(R.id.tvECR);
            if (textView != null) {
                int ecr = -1;
                DraftRankings overallRankings = SportCache.getCache(player.getSport()).getEcr("Overall");
                if (overallRankings != null) {
                    // The rank is the index in the Overall list plus one, so index 0 shows ECR:
                    // #1; a player missing from the list, or no list at all, shows n/a.
                    ecr = overallRankings.getPlayerIDs().indexOf(player.getFpid());
                }
                textView.setText(ecr != -1 ? "ECR: #" + (ecr+1) : "n/a");
            }

            textView = (TextView) v.findViewById(R.id.tvADP);
            if (textView != null) {
                int adp = SportCache.getCache(player.getSport()).getPlayerADP(player.getFpid());
                // An ADP of 0 or below is treated as unknown.
                textView.setText(adp > 0 ? "ADP: #" + adp : "n/a");
            }

            Button btnClose = (Button) v.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            Button draftButton = (Button) v.findViewById(R.id.draftButton);
            draftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In view 1 the pick is logged under Cheat Sheet with the availability filter
                    // as label (1 Undrafted, 2 Drafted, otherwise All); other views log
                    // Suggestions and Player Dialog.
                    String category = "Suggestions";
                    if (simulatorActivity.getSelectedView() == 1)
                        category = "Cheat Sheet";
                    String label = "Player Dialog";
                    if (simulatorActivity.getSelectedView() == 1)
                        label = simulatorActivity.getSelectedAvailIdx() == 1 ? "Undrafted" : simulatorActivity.getSelectedAvailIdx() == 2 ? "Drafted" : "All";
                    simulatorActivity.draft(player, category, label);
                    getDialog().dismiss();
                }
            });

            PlayerCardUtils.initPlayerStats(player, v, simulatorActivity);

            if (simulatorActivity != null && !simulatorActivity.isTaken(player.getFpid()))
                v.findViewById(R.id.draftButton).setVisibility(View.VISIBLE);
            else
                v.findViewById(R.id.draftButton).setVisibility(View.GONE);
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the sport and id are saved, which is enough for onCreateDialog to find the player
        // again in SportCache.
        if (player != null) {
            savedInstanceState.putString(PLAYER_SPORT, player.getSport());
            savedInstanceState.putLong(PLAYER_ID, player.getFpid());
        }
        super.onSaveInstanceState(savedInstanceState);
    }
}
