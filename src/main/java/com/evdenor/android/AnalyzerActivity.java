/*
 * Shows the result of a finished mock draft. It rebuilds the draft from the launching intent and
 * scores the user's team with RotoAnalyzer over the categories in ZeileProjections.FIVE_BY_FIVE.
 * The score and rank then become a points line, a letter grade, a grade color, strength and
 * weakness lists and a standings table. initDraft must run before anything that reads the
 * inherited pickLog, drafters, userPos, sport or teamCount fields, because onCreate reads them
 * only after that call. The color chosen from the grade band is also passed to
 * createStandingsTable as its highlight color, and viewFullAnalysis hands the same draft on to
 * WebAnalyzerActivity.
 */
package com.evdenor.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evdenor.android.util.Logger;
import com.evdenor.draft.RotoAnalyzer;
import com.evdenor.stats.ZeileProjections;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

	public class AnalyzerActivity extends AbstractDraftActivity {

	    private static final Logger log = Logger.getLogger();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_analyzer);
			
			Intent intent = getIntent();
			initDraft(intent);
			// The pick count defaults to every pick in the log; an ORIGINAL_PICKS extra overrides
			// it.
			int originalPicks = pickLog.size();
			if(intent.hasExtra(ORIGINAL_PICKS)) {
				originalPicks = intent.getIntExtra(ORIGINAL_PICKS, pickLog.size());
			}
			fillRosterView();		
			fillPicksView(savedInstanceState, originalPicks, 30L, null);

	        // analyze the draft
	        RotoAnalyzer rotoAnalyzer = new RotoAnalyzer(drafters, userPos, sport);
	        // Each comma-separated entry becomes one scoring category, and the number of entries
	        // also sets the maximum points shown below.
	        String[] categs = ZeileProjections.FIVE_BY_FIVE.split(",");
            rotoAnalyzer.setCategories(categs);
            rotoAnalyzer.analyze(RotoAnalyzer.TEAM + RotoAnalyzer.AVERAGES);
            // set the score & rank
            TextView score = (TextView)findViewById(R.id.scoreText);
            // The maximum shown is teamCount times the category count; with 12 teams and 10
            // categories that is 120. The user's points are truncated to a whole number, not
            // rounded.
            score.setText((int)rotoAnalyzer.getUserRotoPoints() +" out of "+ teamCount * categs.length);
            
            // also calculate letter grade
            double perc = rotoAnalyzer.getUserRotoPoints() / (teamCount * categs.length) * 100;
            // The percentage of the maximum is shifted by rank around the middle of the league.
            // teamCount/2 is integer division, so with 12 teams first place adds 5 and twelfth
            // place subtracts 6. Example: 90 of 120 points gives 75, and rank 3 adds 6 - 3 = 3,
            // making 78.
            perc = perc + (teamCount/2 - rotoAnalyzer.getRank());
            
            // Each threshold is a strict lower bound checked from the top, so exactly 85 falls to
            // A. The example's 78 lands on A-, and anything at or below 34, negative values
            // included, stays F.
            String grade = "F";
            if(perc > 85) grade = "A+";
            else if(perc > 80) grade = "A";
            else if(perc > 75) grade = "A-";
            else if(perc > 70) grade = "B+";
            else if(perc > 65) grade = "B";
            else if(perc > 60) grade = "B-";
            else if(perc > 55) grade = "C+";
            else if(perc > 50) grade = "C";
            else if(perc > 46) grade = "C-";
            else if(perc > 42) grade = "D+";
            else if(perc > 38) grade = "D";
            else if(perc > 34) grade = "D-";
            TextView gradeTv = (TextView)findViewById(R.id.gradeText);
            gradeTv.setText(grade);
            // The color bands do not line up with the letters. Above 59 gets one color, at or
            // below 50 gets another, and values between keep this default. So 59.5, graded C+,
            // still gets the top color.
            int highlightTeamColor = Color.parseColor("#888888");
            if(perc > 59) highlightTeamColor = Color.parseColor("#417505");
            else if(perc <= 50) highlightTeamColor = Color.parseColor("#B30D33");
            
            gradeTv.setTextColor(highlightTeamColor);
            
            // show strengths and weaknesses
            TextView strengths = (TextView)findViewById(R.id.strengthsText);
            // Categories are joined with ", " in the order the analyzer returns them, and an empty
            // list shows "None". The weaknesses block below follows the same rule.
            if(!rotoAnalyzer.getCategoryStrengths().isEmpty()) {
                String text = "";
                for(String c : rotoAnalyzer.getCategoryStrengths()) {
                    if(text.length() > 0) text += ", ";
                    text += c;
                }
                strengths.setText(text);
            } else {
                strengths.setText("None");
            }
            TextView weaknesses = (TextView)findViewById(R.id.weaknessesText);
            if(!rotoAnalyzer.getCategoryWeaknesses().isEmpty()) {
                String text = "";
                for(String c : rotoAnalyzer.getCategoryWeaknesses()) {
                    if(text.length() > 0) text += ", ";
                    text += c;
                }
                weaknesses.setText(text);
            } else {
                weaknesses.setText("None");
            }
            
            DraftWizardApplication application = (DraftWizardApplication)getApplication();
            // Rank and grade go out as the event's action and label, before the screen-view hit is
            // sent.
            fireTrackerEvent("Mock Results", "Placed #" + rotoAnalyzer.getRank(), "Graded " + grade);
            
            Tracker screenTracker = application.getTracker(
                    DraftWizardApplication.TrackerName.APP_TRACKER);
            screenTracker.setScreenName("Draft Analysis Screen");
            screenTracker.send(new HitBuilders.ScreenViewBuilder().build());
            
            // get handle to standings table layout
            TableLayout standingsTableLayout = (TableLayout) findViewById(R.id.standingsTableLayout);
            rotoAnalyzer.createStandingsTable(this, standingsTableLayout, 
            		highlightTeamColor, getResources().getDisplayMetrics().scaledDensity);            
            	
		}
		/**
		 * Takes a View so it can serve as a click handler. saveToIntent fills the new intent, so
		 * WebAnalyzerActivity opens on this same draft; the tap is then logged.
		 */
		public void viewFullAnalysis(View view) {
            Intent intentAnalyzer = new Intent(this, WebAnalyzerActivity.class);
            saveToIntent(intentAnalyzer);
            startActivity(intentAnalyzer);
            fireTrackerEvent("Draft Analysis", "Tap View Detailed Analysis", "View Detailed Analysis");
		}
	}
