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

public class OptionsListAdapter implements ListAdapter {

    private static final int disabledColor = Color.parseColor("#bbbbbb");
    private final ConfigureMockDraftActivity activity;
    private final String[] descriptions;
    private final String[] codes;
    private boolean isAdvancedMode;

    public OptionsListAdapter(ConfigureMockDraftActivity activity, String[] codes , String[] descriptions) {
        this.activity = activity;
        this.descriptions = descriptions;
        this.codes = codes;
        this.isAdvancedMode = ConfigureMockDraftActivity.getConfigValue(activity, "Adv") > 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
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
    public boolean isEnabled(int k)
    {
        return isAdvancedMode || k <= 5;
    }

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
        return i;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        final View v;
        final String code = codes[i];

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
                    isAdvancedMode = !isAdvancedMode;
                    ConfigureMockDraftActivity.setConfigValue(context, code,
                            isAdvancedMode ? 2 : 1);

                    if ( ! isAdvancedMode )
                    {
                        // Leaving advanced mode restores the selected league's default rosters
                        int league = ConfigureMockDraftActivity.getConfigValue(context, "Rst");
                        ConfigureMockDraftActivity.setRosters(context, league);
                    }
                    activity.invalidateViews();
                }
            });
        }
        else if (code.equals("Rst"))
        {
            v = LayoutInflater.from(context).inflate(R.layout.fragment_option_multiple_choice, viewGroup, false);
            final TextView tvLabel = (TextView) v.findViewById(R.id.optionLabel);
            tvLabel.setText(code);
            tvLabel.setVisibility(View.GONE);
            final TextView tvText = (TextView) v.findViewById(R.id.optionText);
            tvText.setText(descriptions[i]);
            tvText.setSingleLine(true);
            final TextView optionValue = (TextView) v.findViewById(R.id.optionValue);
            int league = ConfigureMockDraftActivity.getConfigValue(context, code);
            if (league == 2)
                optionValue.setText("Yahoo Default");
            else if (league == 1)
                optionValue.setText("ESPN Default");
            else if (league == 3)
                optionValue.setText("CBS Default");
            else if (league == 23)
                if ("mlb".equals("mlb"))
                    optionValue.setText("NFBC Default");
                else
                    optionValue.setText("NFFC Default");

            optionValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            final ImageButton optionArrow = (ImageButton) v.findViewById(R.id.optionArrow);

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
                        int league = ConfigureMockDraftActivity.getConfigValue(context, code);
                        if (league == 2) {
                            optionValue.setText("ESPN Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, 1);
                            ConfigureMockDraftActivity.setRosters(context, 1);
                        }
                        else if (league == 1) {
                            optionValue.setText("CBS Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, 3);
                            ConfigureMockDraftActivity.setRosters(context, 3);
                        }
                        else if (league == 3) {
                            if ("mlb".equals("mlb"))
                                optionValue.setText("NFBC Default");
                            else
                                optionValue.setText("NFFC Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, 23);
                            ConfigureMockDraftActivity.setRosters(context, 23);
                        }
                        else if (league == 23) {
                            optionValue.setText("Yahoo Default");
                            ConfigureMockDraftActivity.setConfigValue(context, code, 2);
                            ConfigureMockDraftActivity.setRosters(context, 2);
                        }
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
            if (univ == 1)
                optionValue.setText("AL Only");
            else if (univ == 2)
                optionValue.setText("NL Only");
            else
                optionValue.setText("Mixed");

            View.OnClickListener listener= new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int univ = ConfigureMockDraftActivity.getConfigValue(context, code);
                    if (univ == 1)
                    {
                        optionValue.setText("NL Only");
                        ConfigureMockDraftActivity.setConfigValue(context, code, 2);
                    }
                    else if (univ == 2) {
                        ConfigureMockDraftActivity.setConfigValue(context, code, -1);
                        optionValue.setText("Mixed");
                    }
                    else
                    {
                        ConfigureMockDraftActivity.setConfigValue(context, code, 1);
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
            if ( i < 5 )
                tvLabel.setVisibility(View.GONE);
            final TextView tvText = (TextView) v.findViewById(R.id.optionText);
            tvText.setText(descriptions[i]);
            tvText.setSingleLine(true);
            final TextView optionValue = (TextView) v.findViewById(R.id.optionValue);
            optionValue.setText(String.valueOf(ConfigureMockDraftActivity.getConfigValue(context, code)));
            Button incrementButton = (Button) v.findViewById(R.id.incrementButton);
            Button decrementButton = (Button) v.findViewById(R.id.decrementButton);
            if (isEnabled(i)) {
                tvLabel.setBackgroundResource(DraftWizardActivity.getDrawable(code));
                incrementButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int val = ConfigureMockDraftActivity.getConfigValue(context, code);
                        val++;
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
        return "T".equals(code) ? 4 : "#".equals(code) ? 1 : 0;
    }

    /** Returns the upper bound of the stepper value for the given option code. */
    private int getMaxValue(Context context, String parameter) {
        return "T".equals(parameter) ? 24 :
                "BN".equals(parameter) ? 20 :
                        "#".equals(parameter) ? ConfigureMockDraftActivity.getConfigValue(context, "T") : 10;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
