/*
 * Scores fantasy teams in rotisserie style and renders the results as HTML, Android table rows and
 * a jqPlot chart script. analyze must run first: it has each DraftRobot aggregate its projections,
 * then for each selected category printCategoryResults ranks the teams, adds their points into
 * rotoPoints and appends a cell to the category table, after which rankedRotoPoints holds the
 * totals in descending order. printDraftScores, printStandingsTable and createStandingsTable walk
 * those totals to list the teams in standings order, and each rebuilds draftScoreSeries and
 * draftScoreUserRank, which getDraftScoreSeries, getDraftScoreUserRank and writePlotScript then
 * read.
 */
package com.evdenor.draft;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdenor.android.AbstractDraftActivity;
import com.evdenor.stats.ZeileProjections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RotoAnalyzer {
	/**
	 * Teams in draft order; every per-team list and index here (rotoPoints, userPos, teamIndex)
	 * refers to this order.
	 */
	protected List<DraftRobot> drafters = new ArrayList<DraftRobot>();
	/**
	 * Index of the user's team in drafters, or -1 for none; getTeamValue and printCategoryResults
	 * handle -1, but getRank and getUserRotoPoints read rotoPoints at this index.
	 */
	protected int userPos;
	protected String sport;
	protected int projectionSource = 0;
	/**
	 * Category ids as decimal strings; empty entries are skipped, and any other entry must parse
	 * as an integer or analyze throws NumberFormatException.
	 */
	private String[] categories = ZeileProjections.FIVE_BY_FIVE.split(",");
	/**
	 * HTML category table built by analyze and returned by printResultsByCategory; null until
	 * analyze runs.
	 */
	private StringBuilder detailsByCategory;
	
	/**
	 * Roto point totals parallel to drafters, reset to zeros by analyze.
	 */
	protected List<Double> rotoPoints = new ArrayList<Double>();	
	protected List<String> categoryStrengths;	
	protected List<String> categoryWeaknesses;
	/**
	 * Team names in standings order, refilled by whichever listing method ran last;
	 * getDraftScoreSeries reads it.
	 */
	protected List<String> draftScoreSeries;
	/**
	 * Copy of rotoPoints sorted high to low, so equal totals sit next to each other, which the
	 * duplicate skip in the listing methods depends on.
	 */
	protected List<Double> rankedRotoPoints;
	/**
	 * Zero-based position of the user's team within draftScoreSeries.
	 */
	protected int draftScoreUserRank;
	
	public static final String TEAM       = "Team";
	public static final String HITTERS    = "Hitters";
	public static final String PITCHERS   = "Pitchers";
	public static final String STARTERS   = "Starters";
	public static final String AVERAGES   = "Averages";
	public static final String SUMS       = "Sums";
	
	public RotoAnalyzer(List<DraftRobot> drafters, int userPos, String sport){
		this.drafters = drafters;
		this.userPos = userPos;
		this.sport = sport;
	}
	
	public List<DraftRobot> getDrafters(){
		return drafters;
	}
	
	public void setProjectionSource(int projectionSource){
		this.projectionSource = projectionSource;
	}
	
	public void setCategories(String[] categories){
		this.categories = categories;
	}

	/**
	 * Recomputes everything from scratch, so repeated calls do not accumulate points.
	 * playerCriteria selects categories: containing Hitters keeps batting ones, containing
	 * Pitchers keeps pitching ones, and containing neither keeps all.
	 */
	public void analyze(String playerCriteria){
		
		rotoPoints = new ArrayList<Double>();
		for(DraftRobot drafter : drafters){
			// Aggregation must happen before any category is scored, because printCategoryResults
			// reads each drafter's projections.
			drafter.aggregateProjections(playerCriteria, projectionSource);
			rotoPoints.add(0.0d);
		}
		
		detailsByCategory = new StringBuilder();		
		categoryStrengths = new ArrayList<String>();
		categoryWeaknesses = new ArrayList<String>();
		
		detailsByCategory.append("<table class='RotoAnalysisTable'><tr>");
		// The batting header is written unless only pitchers are analyzed.
		if(!playerCriteria.contains(PITCHERS)) detailsByCategory.append("<td colspan='5' class='Category'>Batting Categories</td></tr><tr>");
		boolean firstPitcherCat = true;
		for(int i=0;i<categories.length;i++){
			if(categories[i].length()!=0){
				
				int category = Integer.valueOf(categories[i]);
				// If this is a team, use all categories
				// If this is just the hitters, just get hitter cats
				// If this is just the pitchers, just get pitching cats
				if((!playerCriteria.contains(HITTERS) || ZeileProjections.isBattingCategory(category)) && (!playerCriteria.contains(PITCHERS) || !ZeileProjections.isBattingCategory(category))){	
					// Written once, before the first pitching category, so the header lands
					// between the two groups only when categories lists batting ids before
					// pitching ids.
					if(!ZeileProjections.isBattingCategory(category) && firstPitcherCat){
						firstPitcherCat = false;
						if(!playerCriteria.contains(HITTERS)) detailsByCategory.append("</tr><tr><td colspan='5' class='Category'>Pitching Categories</td></tr><tr>");
					}
					printCategoryResults(detailsByCategory, category);
				}
			}
		}
		detailsByCategory.append("</tr></table>");
		
		// Get a rank ordered list of teams by roto points
		rankedRotoPoints = new ArrayList<Double>();
		rankedRotoPoints.addAll(rotoPoints);		
		// An ascending sort followed by a reverse gives descending order, e.g. totals [20, 35, 27]
		// become [35, 27, 20].
		Collections.sort(rankedRotoPoints);
		Collections.reverse(rankedRotoPoints);
	}
	
	/**
	 * Returns one bracketed value per team in standings order, such as
	 * [35.0],[27.0],[27.0],[20.0]; writePlotScript uses each as a separate bar series.
	 */
	public String printDraftScores(){
		draftScoreSeries = new ArrayList<String>();

		StringBuilder draftScoresBuilder = new StringBuilder();
		// Teams in order of roto points; tied teams are listed once per distinct score
		for(int i=0;i<rankedRotoPoints.size();i++){
			// Skipping a repeated score keeps tied teams from being listed twice, since the inner
			// loop already emits every team holding that score, in draft order.
			if(i>0 && (rankedRotoPoints.get(i).equals(rankedRotoPoints.get(i-1)))) continue;
			for(int j=0;j<rotoPoints.size();j++){
				if(rankedRotoPoints.get(i).equals(rotoPoints.get(j))){
					// Recorded before the add, so it equals the index the user's name gets in
					// draftScoreSeries.
					if(j == userPos) draftScoreUserRank = draftScoreSeries.size();
						
					// Write out data
					draftScoreSeries.add(drafters.get(j).getName());
					if(draftScoresBuilder.length()>0) draftScoresBuilder.append(",");					
					draftScoresBuilder.append("[" + rotoPoints.get(j) + "]");
				}					
			}
		}
		return draftScoresBuilder.toString();
	}
	
	/**
	 * Same walk as printDraftScores, emitting an HTML table with encoded names and the user's row
	 * marked with the success class.
	 */
	public String printStandingsTable(){
		draftScoreSeries = new ArrayList<String>();

		StringBuilder standingsTableBuilder = new StringBuilder();
		standingsTableBuilder.append("<table class='table table-bordered table-striped table-condensed StandingsTable'>");			
		standingsTableBuilder.append("<thead><tr><th>Rank</th><th>Team</th></tr></thead><tbody>");
		for(int i=0;i<rankedRotoPoints.size();i++){
			if(i>0 && (rankedRotoPoints.get(i).equals(rankedRotoPoints.get(i-1)))) continue;
			for(int j=0;j<rotoPoints.size();j++){
				if(rankedRotoPoints.get(i).equals(rotoPoints.get(j))){
					if(j == userPos) draftScoreUserRank = draftScoreSeries.size();
						
					// Write out data
					draftScoreSeries.add(drafters.get(j).getName());
					standingsTableBuilder.append("<tr class='" + (j==userPos ? "success":"")+ "'>");
					// i is the first index of this score in the ranked list, so tied teams share a
					// rank and the next rank skips: totals 35, 27, 27, 20 show ranks 1, 2, 2, 4.
					standingsTableBuilder.append("<td style='text-align:center'>" + (i+1) + "</td>");
					standingsTableBuilder.append("<td>");
					standingsTableBuilder.append(TextUtils.htmlEncode(String.valueOf(drafters.get(j).getName())) + "</td>");				
					standingsTableBuilder.append("</tr>");
				}					
			}
		}
		standingsTableBuilder.append("</tbody></table>");
		return standingsTableBuilder.toString();
	}
	
	/**
	 * Fills mTableLayout with one native row per team in standings order, each showing rank, name
	 * and points; row height is 25 multiplied by scale, while the padding values are raw pixels.
	 */
	public void createStandingsTable(final AbstractDraftActivity draftActivity, TableLayout mTableLayout, int userTeamColor, float scale){
		TableRow.LayoutParams params;

		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
            TableLayout.LayoutParams.WRAP_CONTENT, 
            TableLayout.LayoutParams.WRAP_CONTENT);
		params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, (int)(25*scale));
		draftScoreSeries = new ArrayList<String>();
		// Rows from an earlier analysis (before a revert) are replaced, not appended to.
		mTableLayout.removeAllViews();
		boolean alt = true;
		for(int i=0;i<rankedRotoPoints.size();i++){
			if(i>0 && (rankedRotoPoints.get(i).equals(rankedRotoPoints.get(i-1)))) continue;
			for(int j=0;j<rotoPoints.size();j++){
				if(rankedRotoPoints.get(i).equals(rotoPoints.get(j))){				
					if(j == userPos) draftScoreUserRank = draftScoreSeries.size();
					// Write out data
					draftScoreSeries.add(drafters.get(j).getName());
					
					final TableRow tableRow = new TableRow(draftActivity);
		            tableRow.setLayoutParams(rowParams); 
		            mTableLayout.addView(tableRow);
		         
		            TextView labelRank = new TextView(draftActivity);
		            labelRank.setLayoutParams(params);
		            labelRank.setText((i+1) + "");
		            labelRank.setSingleLine(true);
		            labelRank.setPadding(60, 0, 5, 0);
		            labelRank.setGravity(Gravity.CENTER_VERTICAL);
		            tableRow.addView(labelRank);
		            
		            TextView label = new TextView(draftActivity);
		            label.setLayoutParams(params);
		            label.setText(drafters.get(j).getName());
		            label.setSingleLine(true);
		            label.setPadding(20, 0, 80, 0);
		            label.setTypeface(null,Typeface.BOLD);		            
		            label.setGravity(Gravity.CENTER_VERTICAL);
		            tableRow.addView(label);
		            
		            
		            TextView labelRotoPoint = new TextView(draftActivity);
		            labelRotoPoint.setLayoutParams(params);
		            labelRotoPoint.setText(String.valueOf(rotoPoints.get(j)));
		            labelRotoPoint.setSingleLine(true);
		            labelRotoPoint.setPadding(0, 0, 60, 0);
		            labelRotoPoint.setGravity(Gravity.CENTER_VERTICAL);
		            tableRow.addView(labelRotoPoint);
		            
		            // The user's row takes userTeamColor with white text; other rows get blue
		            // names and a gray background on every second row.
		            if(j==userPos){
		            	tableRow.setBackgroundColor(userTeamColor);
		            	labelRank.setTextColor(Color.WHITE);
		            	label.setTextColor(Color.WHITE);
		            	labelRotoPoint.setTextColor(Color.WHITE);
		            }
		            else {
		            	label.setTextColor(Color.parseColor("#4B77A2"));
		            	if(alt) tableRow.setBackgroundColor(Color.parseColor("#E0E0E0"));
		            }
		            
		            // alt flips on every row, the user's included, so the user row counts in the
		            // stripe pattern.
		            alt = !alt;		            
			        
		            // Captures the index into drafters rather than the standings position, and
		            // that index is what showTeam receives.
		            final int teamIndex = j;
			        tableRow.setOnClickListener(new View.OnClickListener(){
			        	public void onClick(View v) {
			        		draftActivity.showTeam(teamIndex, true);
			        	}
			        });
				}				
			}
		}
	}

	public String getDraftScoreSeries(){
		// Chart series labels, one per team
		StringBuilder draftScoreSeriesBuilder = new StringBuilder();
		for(int i=0;i<draftScoreSeries.size();i++){
			if(i>0) draftScoreSeriesBuilder.append(",");
			// Double quotes are stripped so a name cannot end the JSON string early; this reads
			// whatever list the last listing method built.
			draftScoreSeriesBuilder.append("{\"label\":\"" + draftScoreSeries.get(i).replaceAll("\"", "") + "\"}");
		}			
		return draftScoreSeriesBuilder.toString();
	}


	public int getDraftScoreUserRank(){
		return draftScoreUserRank;
	}

	
	/**
	 * Returns the user's 1-based standings rank; analyze must have run and userPos must index a
	 * team.
	 */
	public int getRank(){
		//roto standings
		int rank = 1;
		for(int i=0;i<rankedRotoPoints.size();i++){
			// The first team with the user's score gives the rank, so tied teams share it.
			if(rankedRotoPoints.get(i).equals(rotoPoints.get(userPos))){
				rank = i+1;
				break;
			}
		}
		return rank;
	}
	
	public double getUserRotoPoints(){
		return rotoPoints.get(userPos);
	}
	
	public String printResultsByCategory(){
		return detailsByCategory.toString();
	}
	
	
	/**
	 * Scores one category: ranks a sorted copy of the teams, adds each team's points into
	 * rotoPoints, then appends the category's HTML cell. Position j in the sorted list is worth
	 * size minus j points, so with 4 teams the first earns 4 and the last 1. Null projections
	 * count as 0.
	 */
	public void printCategoryResults(StringBuilder detailsByCategory, int category){
		// A copy is sorted so that drafters keeps the draft order that rotoPoints and userPos
		// index.
		List<DraftRobot> drafters = new ArrayList<DraftRobot>();
		drafters.addAll(this.drafters);
		
		ZeileProjections.sortDrafters(drafters, category);
		List<Double> categoryValues = new ArrayList<Double>();

		// Collect the category values in sorted team order
		for(DraftRobot drafter : drafters){
			categoryValues.add(drafter.getZeileProjection(category));
		}
		Double userValue = getTeamValue(category, userPos);
		for(int i=0;i<this.drafters.size();i++){
			Double teamValue = getTeamValue(category, i);
			if(teamValue == null) teamValue = 0.0d;
			// The first matching position is taken and equal values right after it are averaged
			// in, which assumes sortDrafters places equal values together.
			for(int j=0;j<categoryValues.size();j++){
				double categoryValue = categoryValues.get(j)==null ? 0:categoryValues.get(j);
				// Values are compared with exact double equality.
				if(categoryValue == teamValue){
					// Tied teams share the average of the points for their positions
					double rotoPoint = this.drafters.size()-j;
					int sameScores = 1;
					for(int k=j+1;k<this.drafters.size();k++){
						double categoryValue2 = categoryValues.get(k)==null ? 0:categoryValues.get(k);
						if(categoryValue2 == teamValue){
							sameScores++;
							rotoPoint += this.drafters.size()-k;
						} else break;
					}
					// With sorted values 10, 8, 8, 5, a team at 8 matches at j=1 for 3 points and
					// k=2 adds 2, so it gets 2.5.
					rotoPoint /= sameScores;
					rotoPoints.set(i, rotoPoints.get(i)+rotoPoint);
					break;
				}
			}
			
		}
		detailsByCategory.append(printProjectedCategory(category, drafters, categoryValues, userValue, userPos != -1 ? this.drafters.get(userPos).getName() : ""));		
	}
	/**
	 * Returns null when team is -1, which printProjectedCategory treats as no user team.
	 */
	private Double getTeamValue(int category, int team){
		if(team != -1) return drafters.get(team).getZeileProjection(category);
		else return null;
	}
	/**
	 * Builds one table cell: a summary with the user's rank and tier in this category, then every
	 * team's value in sorted order. Rank is the first position holding the user's value, or the
	 * first null position when userValue is null; it stays -1 if nothing matches, which prints no
	 * rank and no tier.
	 */
	public String printProjectedCategory(int category, List<DraftRobot> drafters, List<Double> categoryValues, Double userValue, String teamName){		
		int rank = -1;
		boolean firstPlaceTie = false;
		if(userValue != null){
			for(int position=0;position<categoryValues.size();position++){
				if(userValue.equals(categoryValues.get(position)) || (userValue == 0 && categoryValues.get(position) == null)){
					rank = position+1;
					// A tie is flagged when the next position holds the same value, which adds the
					// T- prefix.
					if((position+1)<categoryValues.size() && userValue.equals(categoryValues.get(position+1))){
						firstPlaceTie = true;						
					}
					break;
				}
			}
		} else {
			for(int i=0;i<categoryValues.size();i++){
				if(categoryValues.get(i) == null){
					rank = i+1;
					if(i+1 < categoryValues.size() && categoryValues.get(i+1) == null) firstPlaceTie = true;
					break;
				}
			}
		}
		StringBuilder detailsByCategory= new StringBuilder();
		
		detailsByCategory.append("<td class='ProjectedCategory'>");
		detailsByCategory.append("<div class='Summary ");
		
		// Integer division sets the tiers: with 12 teams, ranks 1 to 4 are TopTier and strengths,
		// ranks 8 to 12 are BottomTier and weaknesses, and ranks 5 to 7 are neither. Both lists
		// must already have been created by analyze.
		if(rank>0 && drafters.size()/3 >= rank){
			detailsByCategory.append("TopTier");
			categoryStrengths.add(ZeileProjections.SHORT_NAMES[category]);
		} else if(rank>0 && drafters.size()*2/3 <= rank){
			detailsByCategory.append("BottomTier");
			categoryWeaknesses.add(ZeileProjections.SHORT_NAMES[category]);
		}
		detailsByCategory.append("'>" + ZeileProjections.SHORT_NAMES[category]);
		detailsByCategory.append("<div class='Rank'>");
		if(firstPlaceTie) detailsByCategory.append("T-");
		// Other ranks get th, so 11, 12 and 13 read 11th, 12th and 13th.
		switch(rank){
			case -1: detailsByCategory.append(""); break;			
			case 1: detailsByCategory.append("1st"); break;
			case 2: detailsByCategory.append("2nd"); break;
			case 3: detailsByCategory.append("3rd"); break;
			case 21: detailsByCategory.append("21st"); break;
			case 22: detailsByCategory.append("22nd"); break;
			case 23: detailsByCategory.append("23rd"); break;
			case 31: detailsByCategory.append("31st"); break;
			case 32: detailsByCategory.append("32nd"); break;
			case 33: detailsByCategory.append("33rd"); break;
			default: detailsByCategory.append(rank + "th"); break;
		}
		detailsByCategory.append("</div></div>");
		for(int i=0;i<categoryValues.size()&&i<drafters.size();i++){
			// The user's entry is found by name, not by index; single quotes are removed so the
			// title attribute stays closed.
			detailsByCategory.append("<div title='" + TextUtils.htmlEncode(drafters.get(i).getName().replace("'", "")) + "' class='Team " + (teamName.equals(drafters.get(i).getName()) ? "YourTeam" : "")+ "'>");
			detailsByCategory.append("<div class='Score'>");
			detailsByCategory.append(ZeileProjections.format(categoryValues.get(i), category, true));
			detailsByCategory.append("</div>");
			
			// Names longer than 11 characters are cut to 10 plus a period, so a 12-character name
			// shows 10 characters and a dot.
			if(drafters.get(i).getName().length()>11){
				detailsByCategory.append(TextUtils.htmlEncode(drafters.get(i).getName().substring(0,10)) + ".");
			} else detailsByCategory.append(TextUtils.htmlEncode(drafters.get(i).getName()));
			detailsByCategory.append("</div>");
			
		}
		detailsByCategory.append("</td>");
		return detailsByCategory.toString();
	}
	
	/**
	 * Returns jqPlot bar chart JavaScript for the element with this id; printDraftScores runs
	 * inside the first append, before getDraftScoreSeries and getDraftScoreUserRank, so both read
	 * the series it just rebuilt.
	 */
	public String writePlotScript(String id){
		StringBuilder script = new StringBuilder();
		script.append("var plot" + id + " = $.jqplot ('" + id + "', [" + printDraftScores() + "],{\n");
		script.append("    seriesDefaults:{\n");
		script.append("        renderer:$.jqplot.BarRenderer,\n");
		script.append("        rendererOptions: {fillToZero: true},\n");
		script.append("        shadow:false\n");
		script.append("    },\n");
		script.append("    grid: {\n");
		script.append("        shadow:false\n");
		script.append("    },\n");
		script.append("    'series':[" + getDraftScoreSeries() + "],\n");
		script.append("    seriesColors: [\n");
		// One color per team: the series at the user's standings position is orange and the rest
		// are gray.
		for(int j=0;j<drafters.size();j++){
			if(j>0) script.append(",");
			script.append(j==getDraftScoreUserRank() ? "\"#E46C0A\"":"\"#999\"");
		}
		script.append("    ],\n");
		script.append("    axes: {\n");
		script.append("        xaxis: {\n");
		script.append("            renderer: $.jqplot.CategoryAxisRenderer,\n");
		script.append("            ticks:[''],\n");
		script.append("            tickOptions: {\n");
		script.append("            \tshow: false,\n");
		script.append("            \tshowLabel: false\n");
		script.append("            }\n");
		script.append("        },\n");
		script.append("        yaxis: {\n");
		script.append("            pad: 1.05,\n");
		script.append("            tickOptions: {formatString: '%d'}\n");
		script.append("        }\n");
		script.append("    }\n");
		script.append("});\n\n");

		// A tooltip div is appended to the chart element, and the values it shows are rounded with
		// toFixed(0).
		script.append("$('#" + id + "').append('<div id=\"myToolTip" + id + "\" class=\"ToolTip\"></div>');");
		
		script.append("plot" + id + ".customTooltip = \"#myToolTip" + id + "\";");
		script.append("plot" + id + ".formatTooltip = function(x, y){");
		script.append("\t   return \"" + getYAxisLabel() + ": \" + y.toFixed(0);");
		script.append("};\n");
		// Hides the tooltip when the pointer leaves the element whose id is chart followed by id.
		script.append("$('#chart"+id+"').mouseout(function() {");
		script.append("\t   $('#myToolTip" + id + "').hide();");
		script.append("});\n");
		return script.toString();
	}
	
	/**
	 * Protected so a subclass can relabel the tooltip value.
	 */
	protected String getYAxisLabel() {
		return "Roto Points";
	}
	
	/**
	 * Both lists are rebuilt on each analyze and hold the short names of categories where the
	 * user's team placed in the top or bottom tier.
	 */
	public List<String> getCategoryStrengths(){
		return categoryStrengths;
	}

	public List<String> getCategoryWeaknesses(){
		return categoryWeaknesses;
	}
}
