/*
 * Supplies the rows of the mock-draft settings list, pairing each option code with its description
 * by index and choosing a row kind by code: a switch for Adv, tap-to-cycle choices for Rst, Clk
 * and Unv, and plus/minus steppers for every other code. Each value is read from and written
 * straight to ConfigureMockDraftActivity's stored config, so apart from the advanced-mode flag the
 * adapter holds no option values. When a change affects other rows, such as switching mode,
 * changing league or clamping the draft position, the activity is asked to redraw every row
 * through invalidateViews rather than observers being notified.
 */
package com.evdenor.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.evdenor.android.ConfigureMockDraftActivity;
import com.evdenor.android.DraftWizardActivity;
import com.evdenor.android.R;
import com.evdenor.android.util.FantasyLeague;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.FantasySport;

public class OptionsListAdapter implements ListAdapter {

    /**
     * Grey used for rows and controls that cannot be edited in the current mode.
     */
    private static final int disabledColor = Color.parseColor("#bbbbbb");
    private final ConfigureMockDraftActivity activity;
    /**
     * Rows are counted from codes, so descriptions needs at least as many entries, and entry i of
     * each array belongs to list position i.
     */
    private final String[] descriptions;
    private final String[] codes;
    /**
     * Mirrors the stored Adv value, where 2 means advanced and 1 basic; the switch listener keeps
     * the two in step.
     */
    private boolean isAdvancedMode;

    public OptionsListAdapter(ConfigureMockDraftActivity activity, String[] codes , String[] descriptions) {
        this.activity = activity;
        this.descriptions = descriptions;
        this.codes = codes;
        // Only a stored value above 1 counts as advanced, so 0 or 1 starts the list in basic mode.
        this.isAdvancedMode = ConfigureMockDraftActivity.getConfigValue(activity, "Adv") > 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // In basic mode rows past CUSTOM_ROSTER_POS are disabled, so not every item is enabled.
        return isAdvancedMode;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Basic mode enables positions up to and including CUSTOM_ROSTER_POS; advanced mode
        // enables every row, which opens the custom roster steppers beyond it.
        return isAdvancedMode || position <= ConfigureMockDraftActivity.CUSTOM_ROSTER_POS;
    }

    /**
     * No observers are kept; dependent rows are refreshed by calling activity.invalidateViews
     * instead of by data-set notifications.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return codes.length;
    }

    @Override
    public Object getItem(int i) {
        return codes[i];
    }

    @Override
    public long getItemId(int i) {
        // The ID is the position, which hasStableIds can promise because the codes array is never
        // replaced.
        return i;
    }

    @Override
    public int getItemViewType(int pos) {
        // Every row reports one view type even though four layouts are used; getView inflates a
        // fresh row on each call instead of reusing the passed-in view.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        final View v;
        final String code = codes[i];

        // The row kind follows the option code; any code other than Adv, Rst, Clk and Unv falls
        // through to the numeric stepper.
        if ( code .equals("Adv"))
        {
            v = LayoutInflater.from(context).inflate(
                    R.layout.fragment_option_switch, viewGroup, false);

            final TextView tv = (TextView) v.findViewById(R.id.optionText);
            tv.setText(descriptions[i]);
            tv.setSingleLine(true);
            Switch sw = (Switch) v.findViewById(R.id.optionSwitch);
            sw.setChecked(isAdvancedMode);

            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked )
                {
                    // Flips the flag and stores 2 for advanced or 1 for basic, matching the
                    // threshold the constructor reads.
                    isAdvancedMode = !isAdvancedMode;
                    ConfigureMockDraftActivity.setConfigValue(context, code,
                            isAdvancedMode ? 2 : 1);

                    if ( ! isAdvancedMode )
                    {
                        // Leaving advanced mode restores the selected league's default rosters
                        int league = ConfigureMockDraftActivity.getConfigValue(context, "Rst");
                        ConfigureMockDraftActivity.setRosters(context, league);
                    }
                    // Redraws every row so the roster steppers pick up the new enabled state and,
                    // after leaving advanced mode, their restored values.
                    activity.invalidateViews();
                }
            });
        }
        else if (code.equals("Rst"))
        {
            v = LayoutInflater.from(context).inflate(R.layout.fragment_option_multiple_choice, viewGroup, false);
            final TextView tvLabel = (TextView) v.findViewById(R.id.optionLabel);
            tvLabel.setText(code);
            // The code label is hidden, so only the description and the current league value show.
            tvLabel.setVisibility(View.GONE);
            final TextView tvText = (TextView) v.findViewById(R.id.optionText);
            tvText.setText(descriptions[i]);
            tvText.setSingleLine(true);
            final TextView optionValue = (TextView) v.findViewById(R.id.optionValue);
            int league = ConfigureMockDraftActivity.getConfigValue(context, code);
            // A stored value other than the four leagues leaves the value text as the layout set
            // it; the NFFC league is labelled NFBC when the default sport is MLB.
            if (league == FantasyLeague.YAHOO_LEAGUE)
                optionValue.setText("Yahoo Default");
            else if (league == FantasyLeague.ESPN_LEAGUE)
                optionValue.setText("ESPN Default");
            else if (league == FantasyLeague.CBS_LEAGUE)
                optionValue.setText("CBS Default");
            else if (league == FantasyLeague.NFFC_LEAGUE)
                if (FantasySport.DEFAULT_SPORT.equals(FantasySport.MLB))
                    optionValue.setText("NFBC Default");
                else
                    optionValue.setText("NFFC Default");

            optionValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            final ImageButton optionArrow = (ImageButton) v.findViewById(R.id.optionArrow);

            // In advanced mode the league row is greyed and gets no listeners, because rosters are
            // then set one position at a time through the steppers.
            if (isAdvancedMode)
            {
                tvLabel.setTextColor(disabledColor);
                tvText.setTextColor(disabledColor);
                optionValue.setTextColor(disabledColor);
                optionArrow.setVisibility(View.INVISIBLE);

            }
            else
            {
                tvLabel.setBackgroundResource(DraftWizardActivity.getDrawable(code));
                View.OnClickListener listener= new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Each tap moves to the next league in the cycle Yahoo, ESPN, CBS, NFFC
                        // and back to Yahoo, storing it and loading that league's rosters; a value
                        // outside the cycle leaves everything unchanged.
                        int league = ConfigureMockDraftActivity.getConfigValue(context, code);
                        if (league == FantasyLeague.YAHOO_LEAGUE) {
                            optionValue.setText("ESPN Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, FantasyLeague.ESPN_LEAGUE);
                            ConfigureMockDraftActivity.setRosters(context, FantasyLeague.ESPN_LEAGUE);
                        }
                        else if (league == FantasyLeague.ESPN_LEAGUE) {
                            optionValue.setText("CBS Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, FantasyLeague.CBS_LEAGUE);
                            ConfigureMockDraftActivity.setRosters(context, FantasyLeague.CBS_LEAGUE);
                        }
                        else if (league == FantasyLeague.CBS_LEAGUE) {
                            if (FantasySport.DEFAULT_SPORT.equals(FantasySport.MLB))
                                optionValue.setText("NFBC Default");
                            else
                                optionValue.setText("NFFC Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, FantasyLeague.NFFC_LEAGUE);
                            ConfigureMockDraftActivity.setRosters(context, FantasyLeague.NFFC_LEAGUE);
                        }
                        else if (league == FantasyLeague.NFFC_LEAGUE) {
                            optionValue.setText("Yahoo Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, FantasyLeague.YAHOO_LEAGUE);
                            ConfigureMockDraftActivity.setRosters(context, FantasyLeague.YAHOO_LEAGUE);
                        }
                        // Redraws the list so the roster steppers show the rosters just loaded.
                        activity.invalidateViews();
                    }};
                optionValue.setOnClickListener(listener);
                optionArrow.setOnClickListener(listener);
            }
        }
        else if (code.equals("Clk"))
        {
            v = LayoutInflater.from(context).inflate(R.layout.fragment_option_multiple_choice, viewGroup, false);
            final TextView tvLabel = (TextView) v.findViewById(R.id.optionLabel);
            tvLabel.setText(code);
            tvLabel.setBackgroundResource(DraftWizardActivity.getDrawable(code));
            tvLabel.setVisibility(View.GONE);
            final TextView tvText = (TextView) v.findViewById(R.id.optionText);
            tvText.setText(descriptions[i]);
            tvText.setSingleLine(true);
            final TextView optionValue = (TextView) v.findViewById(R.id.optionValue);
            // Values are seconds: 0 shows Off, 60 and 120 show minutes, and anything else shows
            // seconds, so 90 gives 90 sec.
            int clock = ConfigureMockDraftActivity.getConfigValue(context, code);
            if (clock == 0)
                optionValue.setText("Off");
            else if (clock == 60)
                optionValue.setText("1 min");
            else if (clock == 120)
                optionValue.setText("2 min");
            else
                optionValue.setText(""+clock+" sec");

            View.OnClickListener listener= new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Taps cycle 0, 15, 30, 60, 90, 120 and back to 0, and any value outside that
                    // cycle also resets to 0; no other row depends on the clock, so no redraw is
                    // requested.
                    int clock = ConfigureMockDraftActivity.getConfigValue(context, code);
                    if (clock == 0) {
                        optionValue.setText("15 sec");
                        ConfigureMockDraftActivity.setConfigValue(context, code, 15);
                    }
                    else if (clock == 15) {
                        optionValue.setText("30 sec");
                        ConfigureMockDraftActivity.setConfigValue(context, code, 30);
                    }
                    else if (clock == 30) {
                        optionValue.setText("1 min");
                        ConfigureMockDraftActivity.setConfigValue(context, code, 60);
                    }
                    else if (clock == 60) {
                        optionValue.setText("90 sec");
                        ConfigureMockDraftActivity.setConfigValue(context, code, 90);
                    }
                    else if (clock == 90)
                    {
                        optionValue.setText("2 min");
                        ConfigureMockDraftActivity.setConfigValue(context, code, 120);
                    }
                    else
                    {
                        ConfigureMockDraftActivity.setConfigValue(context, code, 0);
                        optionValue.setText("Off");
                    }
                }};
            optionValue.setOnClickListener(listener);
            final ImageButton optionArrow = (ImageButton) v.findViewById(R.id.optionArrow);
            optionArrow.setOnClickListener(listener);
        }
        else if (code.equals("Unv"))
        {
            v = LayoutInflater.from(context).inflate(R.layout.fragment_option_multiple_choice, viewGroup, false);
            final TextView tvLabel = (TextView) v.findViewById(R.id.optionLabel);
            tvLabel.setText(code);
            tvLabel.setBackgroundResource(DraftWizardActivity.getDrawable(code));
            tvLabel.setVisibility(View.GONE);
            final TextView tvText = (TextView) v.findViewById(R.id.optionText);
            tvText.setText(descriptions[i]);
            tvText.setSingleLine(true);
            final TextView optionValue = (TextView) v.findViewById(R.id.optionValue);
            int univ = ConfigureMockDraftActivity.getConfigValue(context, code);
            // Any stored value other than AL_ONLY or NL_ONLY displays as Mixed.
            if (univ == FantasyPlayer.AL_ONLY)
                optionValue.setText("AL Only");
            else if (univ == FantasyPlayer.NL_ONLY)
                optionValue.setText("NL Only");
            else
                optionValue.setText("Mixed");

            View.OnClickListener listener= new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Taps cycle AL Only, NL Only, Mixed, with Mixed stored as -1; any other
                    // stored value also moves to AL Only.
                    int univ = ConfigureMockDraftActivity.getConfigValue(context, code);
                    if (univ == FantasyPlayer.AL_ONLY)
                    {
                        optionValue.setText("NL Only");
                        ConfigureMockDraftActivity.setConfigValue(context, code, FantasyPlayer.NL_ONLY);
                    }
                    else if (univ == FantasyPlayer.NL_ONLY) {
                        ConfigureMockDraftActivity.setConfigValue(context, code, -1);
                        optionValue.setText("Mixed");
                    }
                    else
                    {
                        ConfigureMockDraftActivity.setConfigValue(context, code, FantasyPlayer.AL_ONLY);
                        optionValue.setText("AL Only");
                    }
                }};
            optionValue.setOnClickListener(listener);
            final ImageButton optionArrow = (ImageButton) v.findViewById(R.id.optionArrow);
            optionArrow.setOnClickListener(listener);
        }
        else {
            v = LayoutInflater.from(context).inflate(R.layout.fragment_option_stepper, viewGroup, false);
            final TextView tvLabel = (TextView) v.findViewById(R.id.optionLabel);
            tvLabel.setText(code);
            // Rows before CUSTOM_ROSTER_POS hide their code label; from that position on the code
            // shows as a label, with its background drawable only when the row is enabled.
            if ( i < ConfigureMockDraftActivity.CUSTOM_ROSTER_POS )
                tvLabel.setVisibility(View.GONE);
            final TextView tvText = (TextView) v.findViewById(R.id.optionText);
            tvText.setText(descriptions[i]);
            tvText.setSingleLine(true);
            final TextView optionValue = (TextView) v.findViewById(R.id.optionValue);
            optionValue.setText(String.valueOf(ConfigureMockDraftActivity.getConfigValue(context, code)));
            Button incrementButton = (Button) v.findViewById(R.id.incrementButton);
            Button decrementButton = (Button) v.findViewById(R.id.decrementButton);
            // Disabled rows get no click listeners, so the grey colouring below is the only thing
            // marking them read-only.
            if (isEnabled(i)) {
                tvLabel.setBackgroundResource(DraftWizardActivity.getDrawable(code));
                incrementButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int val = ConfigureMockDraftActivity.getConfigValue(context, code);
                        val++;
                        // The new value is checked before it is stored, so a tap at the maximum
                        // does nothing; for the draft position # the maximum is the current team
                        // count T.
                        if (val <= getMaxValue(context, code)) {
                            ConfigureMockDraftActivity.setConfigValue(context, code, val);
                            optionValue.setText(String.valueOf(val));
                        }
                    }
                });
                decrementButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int val = ConfigureMockDraftActivity.getConfigValue(context, code);
                        val--;
                        // Example: with T at 10 and # at 10, one tap down stores T as 9, then # is
                        // lowered to 9 and the list redrawn so its row shows the change. Raising T
                        // never touches #.
                        if (val >= getMinValue(code)) {
                            ConfigureMockDraftActivity.setConfigValue(context, code, val);
                            optionValue.setText(String.valueOf(val));
                            // the draft position stays within the team count
                            if ("T".equals(code)
                                    && ConfigureMockDraftActivity.getConfigValue(context, "#") > val) {
                                ConfigureMockDraftActivity.setConfigValue(context, "#", val);
                                activity.invalidateViews();
                            }
                        }
                    }
                });
            }
            else
            {
                tvLabel.setTextColor(disabledColor);
                tvText.setTextColor(disabledColor);
                optionValue.setTextColor(disabledColor);
                incrementButton.setTextColor(disabledColor);
                decrementButton.setTextColor(disabledColor);
            }
        }
        return v;
    }

    private int getMinValue(String code)
    {
        // Lower bounds: at least 4 teams, draft position from 1, and 0 for every other option such
        // as roster slots.
        return "T".equals(code) ? 4 : "#".equals(code) ? 1 : 0;
    }

    /** Returns the upper bound of the stepper value for the given option code. */
    private int getMaxValue(Context context, String code) {
        // Example: with T stored as 12 the # stepper stops at 12, BN stops at 20, and other roster
        // slots stop at 10.
        return "T".equals(code) ? 24 :
                "BN".equals(code) ? 20 :
                        "#".equals(code) ? ConfigureMockDraftActivity.getConfigValue(context, "T") : 10;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
