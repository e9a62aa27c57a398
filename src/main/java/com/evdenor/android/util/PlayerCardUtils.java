/*
 * Fills a player card layout for the draft simulator. initPlayerHeader writes the name, team, one
 * badge per eligible position, photo, age and handedness. It also wires the info icon to a
 * PlayerCardDialogFragment and the draft button to SimulatorActivity.draft. initPlayerStats builds
 * a table with a header row of stat short names, then rows for 2014, the three-year average and
 * the 2015 projection. Both methods read the eligibility rule, density, card view and top-stat
 * lists from the SimulatorActivity passed in, and do nothing when it is null. The badge row and
 * the table are cleared before refilling, so repeated calls on one view do not stack children.
 */
package com.evdenor.android.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdenor.android.DraftWizardActivity;
import com.evdenor.android.R;
import com.evdenor.android.SimulatorActivity;
import com.evdenor.android.ui.CircularImageView;
import com.evdenor.android.ui.PlayerCardDialogFragment;
import com.evdenor.stats.ZeileProjections;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayerCardUtils {
    /**
     * Fills the header views of rootView from player and sets click handlers that capture player
     * and simulatorActivity. The handlers act on whatever the activity's selected card view is at
     * click time, not at bind time.
     */
    public static void initPlayerHeader(final FantasyPlayer player, final View rootView, final SimulatorActivity simulatorActivity) {
        if (simulatorActivity != null) {

            TextView playerName = (TextView) rootView.findViewById(R.id.tvName);
            playerName.setText(player.getFullName());
            TextView playerTeam = (TextView) rootView.findViewById(R.id.tvTeam);
            playerTeam.setText(player.getRealTeam());

            LinearLayout labelLayout = (LinearLayout) rootView.findViewById(R.id.labelLayout);
            // The badge row, age, hand, photo and info icon are each null-checked, so a layout
            // without them still binds. The name, team and draft button are looked up without a
            // check.
            if(labelLayout != null) {
                // Clearing first means rebinding a reused view replaces the badges instead of
                // appending a second set.
                labelLayout.removeAllViews();
                // The eligibility string is split on commas, so "1B,OF" gives two badges. An empty
                // string still splits into one empty element and so yields one blank badge.
                String[] eligibilityArray = player.getEligibility(simulatorActivity.getEligibilityRule()).split(",");
                for (int i = 0; i < eligibilityArray.length; i++) {
                    String pos = eligibilityArray[i];
                    TextView label = new TextView(rootView.getContext());
                    label.setText(pos);
                    label.setHeight(20);
                    label.setTextSize(14);
                    label.setTypeface(null, Typeface.BOLD);
                    label.setTextColor(Color.WHITE);
                    // Each badge's background drawable is picked per position text by
                    // DraftWizardActivity.getDrawable.
                    label.setBackgroundResource(DraftWizardActivity.getDrawable(pos));
                    // Width is 30 scaled by the activity's scaled density, e.g. 30 × 2.0 = 60 px.
                    // The 5 px side margins below are raw pixels and are not scaled.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (30 * simulatorActivity.getScaledDensity()), ViewGroup.LayoutParams.MATCH_PARENT);
                    llp.setMargins(5, 0, 5, 0);
                    label.setLayoutParams(llp);
                    label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                    label.setPadding(0, 0, 0, 0);
                    label.setSingleLine();
                    labelLayout.addView(label);
                }
            }
            ImageView infoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);
            if(infoIcon != null) {
                infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the same player and activity as the card and is shown
                        // with an empty tag.
                        PlayerCardDialogFragment newFragment = new PlayerCardDialogFragment();
                        newFragment.setPlayer(player);
                        newFragment.setActivity(simulatorActivity);
                        newFragment.show(simulatorActivity.getSupportFragmentManager(), "");
                        String view = "";
                        // getSelectedCardView() maps 1 to "Stats View" and 2 to "ADP View". Any other
                        // value counts as "Votes View". The draft button uses the same mapping.
                        if(simulatorActivity.getSelectedCardView() == 1) {
                            view = "Stats View";
                        } else if(simulatorActivity.getSelectedCardView() == 2) {
                            view = "ADP View";
                        } else {
                            view = "Votes View";
                        }
                        simulatorActivity.fireTrackerEvent("Suggestions", "View Player Info", view);
                    }
                });
            }
            CircularImageView imageView = (CircularImageView) rootView.findViewById(R.id.imageView);
            if(imageView != null) {
                // Picasso loads the URL asynchronously, showing photo_missing while loading and
                // again if the load fails. A null or empty URL loads photo_missing directly.
                if (player.getPlayer_image_url() != null && !player.getPlayer_image_url().isEmpty()) {
                    Picasso.with(rootView.getContext()).load(player.getPlayer_image_url())
                            .placeholder(R.drawable.photo_missing)
                            .error(R.drawable.photo_missing)
                            .into(imageView);
                } else {
                    Picasso.with(rootView.getContext()).load(R.drawable.photo_missing).into(imageView);
                }
            }
            TextView tvAge = (TextView) rootView.findViewById(R.id.tvAge);
            // Age is written only when it is above 10. For any lower value, such as an unset 0,
            // the view keeps whatever text it already had.
            if(tvAge != null && player.getAge() > 10) {
                tvAge.setText("Age: " + player.getAge());
            }
            TextView tvHand = (TextView) rootView.findViewById(R.id.tvHand);
            if(tvHand != null) {
                // Only a positions value exactly equal to "P" shows the throwing hand. Every other
                // value shows the batting hand, and an empty hand string leaves the view
                // untouched.
                if(player.getPositions().equals("P")) {
                    if(!player.getThrowHand().isEmpty()) {
                        tvHand.setText("Throws: " + player.getThrowHand());
                    }
                } else {
                    if(!player.getBatHand().isEmpty()) {
                        tvHand.setText("Bats: " + player.getBatHand());
                    }
                }
            }
            Button draftButton = (Button) rootView.findViewById(R.id.draftButton);
            // Drafting reports "Suggestions" as the source and the same view label mapping as the
            // info icon.
            draftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String view = "";
                    if(simulatorActivity.getSelectedCardView() == 1) {
                        view = "Stats View";
                    } else if(simulatorActivity.getSelectedCardView() == 2) {
                        view = "ADP View";
                    } else {
                        view = "Votes View";
                    }
                    simulatorActivity.draft(player, "Suggestions", view);
                }
            });
            draftButton.setBackgroundResource(R.drawable.start_button);
        }
    }
    
	/**
	 * Rebuilds the stats table row by row. The header comes first, then one row per entry in
	 * years, and each data row has a label cell followed by one cell per stat code.
	 */
	public static void initPlayerStats(FantasyPlayer player, View rootView, SimulatorActivity simulatorActivity) {
        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.statsTable);
        // Views are constructed with simulatorActivity as their Context, so it must be non-null as
        // well as the table.
        if(tableLayout != null && simulatorActivity != null) {
            tableLayout.removeAllViews();
            List<Integer> statsCodes ;
            // The stat code list decides both the columns and the codes passed to SHORT_NAMES,
            // getStatOrProjection and format. Only positions equal to "P" get pitching codes.
            if(player.getPositions().equals("P")) {
                statsCodes = ZeileProjections.DEFAULT_PITCHING_SEASON;
            } else {
                statsCodes = ZeileProjections.DEFAULT_BATTING_SEASON;
            }

            // One params object per kind is shared by every row and cell, so a change here affects
            // the whole table.
            TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams tvParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

            int fontSize = 13;
            // Toggled after each data row to stripe them: 2014 is shaded, the 3-year average is
            // not, and 2015 is shaded.
            boolean even = true;

            // now let's construct the header
            TableRow th_tr = new TableRow(simulatorActivity);
            th_tr.setLayoutParams(trParams);
            tableLayout.addView(th_tr);

            // empty cell above the season labels
            TextView tv = new TextView(simulatorActivity);
            // The blank first header cell sits over the year label column, so stat headers line up
            // with the data cells.
            th_tr.addView(tv);

            // Columns
            for (int s = 0; s < statsCodes.size(); s++) {
                LinearLayout th_ll = new LinearLayout(simulatorActivity);
                // The 16 px right padding on the header wrapper separates adjacent stat names.
                th_ll.setPadding(0,0,16,0);
                tv = new TextView(simulatorActivity);
                tv.setLayoutParams(tvParams);
                tv.setText(ZeileProjections.SHORT_NAMES[statsCodes.get(s)]);
                tv.setSingleLine(true);
                tv.setTextSize(fontSize);
                tv.setGravity(Gravity.RIGHT);
                tv.setTypeface(null, Typeface.BOLD);
                th_ll.addView(tv);
                th_ll.setGravity(Gravity.RIGHT);
                th_tr.addView(th_ll);

            }
            int paddingLeft = 8;
            int paddingTop = 0;
            int paddingRight = 8;
            int paddingBottom = 0;

            // 121314 is the code for the three-year average
            int[] years = new int[]{2014, 121314, 2015};
            // Array order is display order.
            for (int y : years) {
                TableRow tr = new TableRow(simulatorActivity);
                tr.setLayoutParams(trParams);

                tableLayout.addView(tr);

                tv = new TextView(simulatorActivity);
                tv.setLayoutParams(tvParams);
                // 121314 is labelled "3-year Avg", 2015 becomes "2015 Proj." and any other year is
                // shown as its number, e.g. "2014".
                switch (y) {
                    case 121314:
                        tv.setText("3-year Avg");
                        break;
                    case 2015:
                        tv.setText("" + y + " Proj.");
                        break;
                    default:
                        tv.setText("" + y);
                        break;
                }
                tv.setSingleLine(true);
                tv.setTextSize(fontSize);
                tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                tv.setGravity(Gravity.RIGHT);
                tv.setTypeface(null, Typeface.BOLD);
                tr.addView(tv);

                if (even) {
                    tr.setBackgroundColor(Color.rgb(230, 230, 230));
                }
                if (even) {
                    even = false;
                } else {
                    even = true;
                }

                for (int s = 0; s < statsCodes.size(); s++) {
                    LinearLayout ll = new LinearLayout(simulatorActivity);
                    ll.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    // The value comes from the player's stats or projection for this code and year
                    // and may be null. It is handed to format as is.
                    Double v = player.getStatOrProjection(statsCodes.get(s), y);

                    tv = new TextView(simulatorActivity);
                    tv.setLayoutParams(tvParams);
                    tv.setText(ZeileProjections.format(v, statsCodes.get(s), false));
                    tv.setSingleLine(true);
                    tv.setTextSize(fontSize);
                    tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    tv.setGravity(Gravity.RIGHT);

                    // Only nonzero 2015 projection cells can be highlighted. Each is compared with
                    // Double.equals to the activity's top-stat list entry at the same column index
                    // s. For example, column 0 holding 30.0 is marked only if index 0 of that list
                    // is exactly 30.0. Columns past the list's end are never marked.
                    if(y == 2015 && v != null && !v.equals(0.0)) {
                        if(player.getPositions().equals("P")) {
                            if (s < simulatorActivity.getTopPitchingStats().size() &&
                                    simulatorActivity.getTopPitchingStats().get(s) != null &&
                                    simulatorActivity.getTopPitchingStats().get(s).equals(v)) {
                                tv.setBackgroundColor(Color.parseColor("#C1E87D"));
                            }
                        } else {
                            if (s < simulatorActivity.getTopBattingStats().size() &&
                                    simulatorActivity.getTopBattingStats().get(s) != null &&
                                    simulatorActivity.getTopBattingStats().get(s).equals(v)) {
                                tv.setBackgroundColor(Color.parseColor("#C1E87D"));
                            }
                        }
                    }
                    ll.addView(tv);

                    ll.setGravity(Gravity.RIGHT);
                    tr.addView(ll);
                }
            }
        }
	}
}
