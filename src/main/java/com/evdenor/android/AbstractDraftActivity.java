/*
 * Sets up and displays a fantasy sports draft: one robot drafter per team, a pick log, a roster
 * drawer and a countdown clock. initDraft builds everything from Intent extras, either from a
 * scheduled league found by key or from ad-hoc settings, and saveToIntent writes the same keys
 * back so a later initDraft can rebuild the draft. The pick log, drafters and teamCount are shared
 * by the views: fillPicksView replays pickLog into the left drawer and fillRosterView builds one
 * roster panel per drafter in the right drawer. The clock starts either directly from
 * fillPicksView or from closeDrawerRunnable once the pick replay has finished. When the clock
 * reaches zero, setTimer calls forcePick.
 */
package com.evdenor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.view.menu.MenuView.ItemView;
import android.support.v7.widget.ActionMenuView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.FantasyTeam;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;
import com.evdenor.android.util.TeamListGenerator;
import com.evdenor.draft.DraftRobot;
import com.evdenor.draft.ScheduledDraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDraftActivity extends DraftWizardActivity {
	public static final String SELECTED_AVAIL_INDEX = "selectedAvailIndex";
	public static final String SELECTED_RANKINGS_INDEX = "selectedRankingsIndex";
	public static final String SELECTED_SORT_INDEX = "selectedSortIndex";
	public static final String SELECTED_VIEW = "selectedView";

	/**
	 * Intent extra keys shared by initDraft and saveToIntent; TEAM and RANKINGS (below) are
	 * prefixes, and the team index is appended to them, as in "team0" or "rankings3".
	 */
	public static final String TEAM_COUNT = "teamCount";
	public static final String USER_POS = "userPos";
	public static final String DRAFT_KEY = "draftKey";
	public static final String CLOCK = "clock";
	public static final String UNIVERSE = "universe";
	public static final String POSITIONS_DESC = "positionDesc";
	public static final String PICK_LOG = "pickLog";
	public static final String ROUND = "round";
	public static final String ORIGINAL_PICKS = "originalPicks";
	public static final String TEAM = "team";
	public static final String PICK = "pick";
	public static final String ROUND_HEADER = "RoundHeader";
	private static final String DISMISSED_PLAYERS = "dismissedPlayers";
	private static final String RANKINGS = "rankings";
	private static final Logger log = Logger.getLogger();

	/* the font color used for the user's own picks in the pick log */
	public static int TEAM_FONT_COLOR = Color.parseColor("#4DBDFF");
	/* the background color of the round headers and the team header bar */
	public static int ROUND_BACKGROUND_COLOR = Color.parseColor("#282828");

	/**
	 * One robot per team, indexed by 0-based team position. fillRosterView and saveToIntent assume
	 * it holds exactly teamCount entries.
	 */
	protected List<DraftRobot> drafters;
	protected ArrayList<String> positions;
	protected String positionDesc = "";

	protected int teamCount = 10;
	/**
	 * The user's 0-based team index. initDraft caps it at teamCount - 1 for ad-hoc drafts.
	 */
	protected int userPos = 0;
	
	protected ScheduledDraft scheduledDraft = null;
	protected Set<Long> takenPlayers;
	/**
	 * Player ids in the order they were picked. Index j belongs to round j / teamCount + 1 and
	 * pick j % teamCount + 1.
	 */
	protected List<Long> pickLog = new ArrayList<Long>();
	
	/**
	 * Maps player id to a round number. saveToIntent keeps an entry only while the current round
	 * is still below that number.
	 */
	protected Map<Long,Integer> dismissedPlayers = new HashMap<Long,Integer>();		
	protected int eligibilityRule = -1;
	protected int universe = 0;
	/**
	 * Replaced in initDraft by the ROUND extra, which defaults to 0 rather than to this initial 1.
	 */
	protected int round = 1;
	protected int selectedAvailIdx = 0;
	protected int selectedRankingsIdx = 0;
	protected int selectedSortIdx = 0;
	protected int selectedView = 0;
	protected int selectedCardView = 0;

	protected String sport = "mlb";
	protected List<String> teamNames = new ArrayList<String>();
	protected List<DraftRankings> rankings = new ArrayList<DraftRankings>();
	protected float scaledDensity = 1.0f;
	protected int draftClock = 60;

	/**
	 * When false, closeDrawerRunnable does not restart the clock after the pick replay. Only
	 * disableTimer clears it and only startTimer sets it again.
	 */
	private boolean isTimerOn = true;
	/**
	 * Carries the one-second countdown callbacks. Clearing its queue stops the clock.
	 */
	private Handler clockHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// scaledDensity turns the fixed dp-like sizes used when building views (50, 30, 40) into
		// pixels.
		DisplayMetrics display = getResources().getDisplayMetrics();
        scaledDensity = display.scaledDensity;
	}

	/**
	 * Must run before any of the fill or save methods, because it creates drafters, positions and
	 * takenPlayers. Restored rosters are re-added to their drafters, and their player ids are
	 * marked as taken.
	 */
	public void initDraft(Intent intent) {
		SportCache cache = SportCache.getCache(sport);
		// derive scheduleDraft via the passed in draftKey
		if (intent.hasExtra(DRAFT_KEY)) {
			// The first league whose key equals the DRAFT_KEY extra wins. If none matches,
			// scheduledDraft stays null and the ad-hoc branch below is used.
			for (ScheduledDraft sd : cache.getLeagues(this))
				if (sd.getKey().equals(intent.getStringExtra(DRAFT_KEY))) {
					scheduledDraft = sd;
					break;
				}
		}

		// fill in the teams
		teamNames = new ArrayList<String>();
		if (null != scheduledDraft) {
			positionDesc = scheduledDraft.getPositions();
			teamCount = scheduledDraft.getTeamCount();
			userPos = scheduledDraft.getUserPos();
			for (FantasyTeam t : scheduledDraft.getTeams()) 
				teamNames.add(t.getName());
		} else {
			List<String> randomTeamNames = TeamListGenerator.getRandomTeamNames(sport);
			positionDesc = intent.getStringExtra(POSITIONS_DESC);
			teamCount = intent.getIntExtra(TEAM_COUNT, 12);
			userPos = intent.getIntExtra(USER_POS, 0);
			universe = intent.getIntExtra(UNIVERSE, -1);
			
			// Keeps the user inside the team range, so teamNames.get(userPos) and the later
			// per-team loops stay valid.
			if (userPos >= teamCount)
				userPos = teamCount - 1;

			// The user's slot is labelled "Your Team". Other slots take the generated name at the
			// same index, or "Team n" when the generator returns fewer names, e.g. team 12 of 12
			// with 10 names becomes "Team 12".
			for (int i = 0; i < teamCount; i++)
				if (i == userPos)
					teamNames.add("Your Team");
				else if (i < randomTeamNames.size())
					teamNames.add(randomTeamNames.get(i));
				else
					teamNames.add("Team " + (i + 1));
		}
		round = intent.getIntExtra(ROUND, 0);
		draftClock = intent.getIntExtra(CLOCK, 60);
		selectedAvailIdx = intent.getIntExtra(SELECTED_AVAIL_INDEX, 0);
		selectedRankingsIdx = intent.getIntExtra(SELECTED_RANKINGS_INDEX, 0);
		selectedSortIdx = intent.getIntExtra(SELECTED_SORT_INDEX, 0);
		selectedView = intent.getIntExtra(SELECTED_VIEW, 0);

		positions = new ArrayList<String>();
		// positionDesc is a comma list of roster slots in order. fillRosterView labels roster row
		// i with positions.get(i) and labels later rows "BN".
		if (null != positionDesc && !positionDesc.isEmpty())
			for (String pos : positionDesc.split(","))
				positions.add(pos);

		pickLog = new ArrayList<Long>();
		if (null != intent.getLongArrayExtra(PICK_LOG)) {
			for (Long pid : intent.getLongArrayExtra(PICK_LOG)) {
				pickLog.add(pid);
			}
		}

		takenPlayers = new HashSet<Long>();
		
		DraftRankings ecr = cache.getEcr("Overall");
		DraftRankings userMainRankings = ecr;
		
		List<DraftRankings> draftAgainst = new ArrayList<DraftRankings>();

		String strDraftAgainst = "";
		if (strDraftAgainst == null || strDraftAgainst.isEmpty())
			strDraftAgainst = "both";

		// Builds the pool of rankings the computer teams draft from. "ecr" adds the consensus
		// ranking, while "experts" and "both" draw shuffled expert rankings; "adp" adds nothing.
		for(String opp : strDraftAgainst.split(",")) {
			boolean useExperts = false;
			if ("experts".equals(opp))
				useExperts = true;
			else if ("adp".equals(opp)) {
			}
			else if ("ecr".equals(opp))
				draftAgainst.add(ecr);
			else if ("both".equals(opp)) {
				useExperts = true;
			}

			if (useExperts) {
				List<DraftRankings> experts = cache.getExpertsRankings(this);
				Collections.shuffle(experts);
				// Each team except the user's needs a ranking, so with 12 teams 11 rankings are
				// wanted.
				int numberOfRankingsNeeded = teamCount - 1;
				int numberOfExpertsNeeded = 0;
				if (draftAgainst.size() == 0)
					numberOfExpertsNeeded = numberOfRankingsNeeded;
				else {
					if (numberOfRankingsNeeded < draftAgainst.size())
						numberOfExpertsNeeded = draftAgainst.size();
					else {
						// Repeats the pool until it is at least a third of the teams needed, and
						// experts fill the rest. With one entry and 11 needed, the pool grows
						// 1→2→4, 4*3 = 12 ≥ 11 stops it, and 11 - 4 = 7 experts are added.
						while (draftAgainst.size() * 3 < numberOfRankingsNeeded) {
							draftAgainst.addAll(draftAgainst);
						}
						numberOfExpertsNeeded = numberOfRankingsNeeded
								- draftAgainst.size();
					}
				}
				// subList takes the first numberOfExpertsNeeded entries of the shuffled experts.
				// If there are not enough experts, all of them are used and the pool can end up
				// shorter than the team count.
				if (experts.size() > numberOfExpertsNeeded)
					draftAgainst.addAll(experts.subList(0,
							numberOfExpertsNeeded));
				else
					draftAgainst.addAll(experts);
			}
			Collections.shuffle(draftAgainst);
		}
		// Guarantees at least one ranking, so the modulo lookups below never divide by zero.
		if (draftAgainst.isEmpty())
			draftAgainst.add(ecr);
		int draftAgainstIndex = 0;
		
		drafters = new ArrayList<DraftRobot>();
		for (int i = 0; i < teamCount; i++) {
			// A per-team RANKINGS extra from a saved draft takes priority for computer teams. For
			// the user's team, userMainRankings overrides it whenever that ranking is non-null.
			DraftRankings rankings = null;
			if (intent.hasExtra(RANKINGS + i))
				rankings = cache.getRankings(
						intent.getStringExtra(RANKINGS + i), this);
			if (i == userPos && null != userMainRankings)
				rankings = userMainRankings; 
			if (null == rankings)
				if (i == userPos) {
					if (null != userMainRankings)
						rankings = userMainRankings;
					else
						rankings = draftAgainst.get(draftAgainstIndex
								% draftAgainst.size());
				} else {
					// Computer teams cycle through the pool in order, and the user's slot does not
					// advance the index. With a pool of 3 and 5 computer teams, they get entries
					// 0,1,2,0,1.
					rankings = draftAgainst.get(draftAgainstIndex
							% draftAgainst.size());
					draftAgainstIndex++;
				}

			DraftRobot drafter = DraftRobot.create(i + 1, teamNames.get(i),
					rankings, sport, positions, eligibilityRule, universe);

			// TEAM+i holds team i's player ids as saved by saveToIntent. Ids unknown to the cache
			// are skipped, and those ids are not marked taken either.
			if (null != intent.getLongArrayExtra(TEAM + i))
				for (Long pid : intent.getLongArrayExtra(TEAM + i)) {
					FantasyPlayer player = cache.getPlayerFromId(pid);
					if (null != player) {
						String thePos = drafter.needsPlayerAs(player);
						// whether it fits or not, add the player (on the bench if needed) and mark as taken
						if (null == thePos)
							thePos = "BN"; 
						drafter.addPlayer(player, thePos);
						takenPlayers.add(pid);
					}
				}
			drafters.add(drafter);
		}
		dismissedPlayers = new HashMap<Long, Integer>();
		// Format is "id,round" entries joined by ";". Entries without exactly two parts, or with
		// non-numeric parts, are dropped.
		String dismissedPlayersStr = intent.getStringExtra(DISMISSED_PLAYERS);
		if (null != dismissedPlayersStr && !dismissedPlayersStr.isEmpty()) {
			String[] dismissedArr = dismissedPlayersStr.split(";");
			for (String entry : dismissedArr) {
				String[] params = entry.split(",");
				if (params.length == 2) {
					try {
						dismissedPlayers.put(Long.valueOf(params[0]),
								Integer.valueOf(params[1]));
					} catch (NumberFormatException e) {
						// skip malformed entries
					}
				}
			}
		}
	}

	/**
	 * Unboxes pickLog into a primitive array, because Intent extras store long arrays rather than
	 * lists.
	 */
	public long[] getPickLogArray() {
		long[] array = new long[pickLog.size()];
		for (int i = 0; i < pickLog.size(); i++)
			array[i] = pickLog.get(i);
		return array;
	}

	/**
	 * Writes the state initDraft reads back. drafters must already exist, because the loop indexes
	 * it up to teamCount.
	 */
	public void saveToIntent(Intent intent) {
		intent.putExtra(TEAM_COUNT, teamCount);
		intent.putExtra(USER_POS, userPos);
		intent.putExtra(CLOCK, draftClock);
		intent.putExtra(UNIVERSE, universe);
		intent.putExtra(POSITIONS_DESC, positionDesc);
		intent.putExtra(PICK_LOG, getPickLogArray());
		intent.putExtra(ROUND, round);
		intent.putExtra(SELECTED_AVAIL_INDEX, selectedAvailIdx);
		intent.putExtra(SELECTED_RANKINGS_INDEX, selectedRankingsIdx);
		intent.putExtra(SELECTED_SORT_INDEX, selectedSortIdx);
		intent.putExtra(SELECTED_VIEW, selectedView);

		for (int i = 0; i < teamCount; i++) {
			// The team's roster ids are copied in drafter order. initDraft re-places each one
			// through needsPlayerAs, falling back to the bench.
			long[] array = new long[drafters.get(i).getPlayers().size()];
			for (int j = 0; j < drafters.get(i).getPlayers().size(); j++)
				array[j] = drafters.get(i).getPlayers().get(j);
			intent.putExtra(TEAM + i, array);

			// A ranking with no key cannot be looked up again through getRankings, so it is not
			// written out. That team then gets a pool ranking on restore.
			if (null != drafters.get(i).getRankings()
					&& null != drafters.get(i).getRankings().getKey()
					&& !drafters.get(i).getRankings().getKey().isEmpty())
				intent.putExtra(RANKINGS + i, drafters.get(i).getRankings()
						.getKey());
		}

		if (null != scheduledDraft)
			intent.putExtra(DRAFT_KEY, scheduledDraft.getKey());

		// Rebuilds the "id,round;id,round" string parsed by initDraft. For example, in round 3 an
		// entry 42→5 is kept, while 42→3 or a taken player 42 is dropped.
		String dismissedPlayersStr = "";
		for (Long pid : dismissedPlayers.keySet()) {
			// only keep if the dismissal still applies to a later round and
			// the player is not taken
			if (round < dismissedPlayers.get(pid) && !takenPlayers.contains(pid)) {
				if (!dismissedPlayersStr.isEmpty())
					dismissedPlayersStr += ";";
				dismissedPlayersStr += pid + "," + dismissedPlayers.get(pid);
			}
		}
		intent.putExtra(DISMISSED_PLAYERS, dismissedPlayersStr);
	}

	public int getSelectedView() {
		return selectedView;
	}

	public int getSelectedCardView() {
		return selectedCardView;
	}
	
	public int getSelectedAvailIdx() {
		return selectedAvailIdx;
	}

	public int getEligibilityRule() {
		return eligibilityRule;
	}

	/**
	 * Adds exactly one child to rosterView per team, in team order, which lets showTeam pick a
	 * team by child index. Only the user's panel starts visible.
	 */
	protected void fillRosterView() {
		final SportCache cache = SportCache.getCache(sport);
		final LinearLayout rosterView = (LinearLayout) findViewById(R.id.rosterView);
		rosterView.removeAllViews();

		for (int teamIdx = 0; teamIdx < teamCount; teamIdx++) {
			final LinearLayout teamLayout = new LinearLayout(this);
			teamLayout.setOrientation(LinearLayout.VERTICAL);
			teamLayout.setVisibility(teamIdx == userPos ? View.VISIBLE
					: View.GONE);
			rosterView.addView(teamLayout);

			LinearLayout hLayout = new LinearLayout(this);

			hLayout.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lParams.setMargins(0, 0, 0, 10);
			hLayout.setLayoutParams(lParams);
			hLayout.setBackgroundColor(ROUND_BACKGROUND_COLOR);
			teamLayout.addView(hLayout);

			TextView tvPrev = new TextView(this);
			tvPrev.setText("<");
			tvPrev.setTextSize(30.0f);
			tvPrev.setTextColor(Color.WHITE);
			tvPrev.setLayoutParams(new LayoutParams((int) (50 * scaledDensity),
							LayoutParams.WRAP_CONTENT, 0));
			tvPrev.setSingleLine();
			tvPrev.setGravity(Gravity.CENTER);
			tvPrev.setTypeface(null, Typeface.BOLD);
			hLayout.addView(tvPrev);

			TextView tv = new TextView(this);
			tv.setText(drafters.get(teamIdx).getName());
			tv.setTextSize(16.0f);
			tv.setTextColor(Color.WHITE);
			LayoutParams params = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1.0f);
			tv.setLayoutParams(params);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			hLayout.addView(tv);

			TextView tvNext = new TextView(this);
			tvNext.setText(">");
			tvNext.setTextSize(30.0f);
			tvNext.setTextColor(Color.WHITE);
			tvNext.setLayoutParams(new LayoutParams((int) (50 * scaledDensity),
							LayoutParams.WRAP_CONTENT, 0));
			tvNext.setSingleLine();
			tvNext.setGravity(Gravity.CENTER);
			tvNext.setTypeface(null, Typeface.BOLD);
			hLayout.addView(tvNext);

			final int team = teamIdx;

			tvPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrows wrap around: "<" on team 0 shows the last team, and ">" on the
					// last team shows team 0.
					showTeam(team > 0 ? team - 1 : teamCount - 1, false);
				}
			});
			tvNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTeam(team < teamCount - 1 ? team + 1 : 0, false);
				}
			});

			// Rows follow organizeTeam's order. The first positions.size() rows are labelled with
			// slot names, and any extra rows are labelled "BN".
			List<Long> organized = drafters.get(teamIdx).organizeTeam(cache);
			for (int i = 0; i < organized.size(); i++) {
				FantasyPlayer player = cache.getPlayerFromId(organized.get(i));
				String posLabel;
				if (i < positions.size())
					posLabel = positions.get(i);
				else
					posLabel = "BN";

				LinearLayout layout = new LinearLayout(this);
				layout.setPadding(20, 5, 20, 5);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams params1 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(params1);
				teamLayout.addView(layout);

				TextView posView = new TextView(this);
				posView.setText(posLabel);
				posView.setHeight(20);
				posView.setTextSize(14.0f);
				posView.setTypeface(null, Typeface.BOLD);
				posView.setTextColor(Color.WHITE);
				posView.setBackgroundResource(DraftWizardActivity.getDrawable(posLabel));
				LayoutParams params2 = new LayoutParams(
						(int) (30 * scaledDensity), LayoutParams.MATCH_PARENT, 0);
				posView.setLayoutParams(params2);
				posView.setPadding(0, 0, 0, 0);
				posView.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				posView.setSingleLine();
				layout.addView(posView);

				// A slot whose id is not in the cache still shows its position label, but has no
				// name or round.
				if (null != player) {
					TextView nameView = new TextView(this);
					nameView.setText(player.getFullName() + ", "
							+ player.getRealTeam());
					nameView.setTextSize(14.0f);
					nameView.setTextColor(Color.WHITE);
					LayoutParams params3 = new LayoutParams(0,
							LayoutParams.MATCH_PARENT, 1);
					nameView.setLayoutParams(params3);
					nameView.setGravity(Gravity.CENTER_VERTICAL);
					nameView.setPadding(20, 0, 0, 0);
					nameView.setSingleLine();
					layout.addView(nameView);

					if (pickLog.contains(player.getFpid())) {
						// Derives the round from the pick's place in the log. With 10 teams, pick
						// index 23 gives 23 / 10 + 1 = round 3.
						int roundNum = pickLog.indexOf(player.getFpid())
								/ teamCount + 1;
						TextView roundView = new TextView(this);
						roundView.setText("Rd " + roundNum);
						roundView.setTextSize(14.0f);
						roundView.setTextColor(Color.WHITE);
						LayoutParams params4 = new LayoutParams(
								(int) (50 * scaledDensity),
								LayoutParams.MATCH_PARENT, 0);
						roundView.setLayoutParams(params4);
						roundView.setGravity(Gravity.LEFT);
						roundView.setPadding(20, 0, 0, 0);
						roundView.setSingleLine();
						layout.addView(roundView);
					}
				}

			}
		}
	}
	
	/**
	 * Relies on rosterView's children being in team order, as built by fillRosterView. It also
	 * opens the right-hand drawer before switching the visible panel.
	 */
	public void showTeam(int teamIndex, boolean fromAnalysis) {
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		drawerLayout.openDrawer(Gravity.END);		
		final LinearLayout rosterView = (LinearLayout) findViewById(R.id.rosterView);
	
		for (int i = 0; i < rosterView.getChildCount(); i++)
			rosterView.getChildAt(i).setVisibility(i == teamIndex ? View.VISIBLE: View.GONE);
		if (fromAnalysis)
			fireTrackerEvent("Draft Analysis","Tap View Team Roster", "Team  " + (teamIndex + 1));
		else
			fireTrackerEvent("Team Drawer","Tap Change Team", "Team  " + (teamIndex + 1));
	}

	/**
	 * Appends one row to the pick drawer. When thePos is 1, a round header comes first.
	 * removeLatestPickRunnable finds that header by its ROUND_HEADER tag.
	 */
	protected void printPlayerLine(int theRound, int thePos,
			FantasyPlayer player, boolean isInTeam) {
		final LinearLayout pickView = (LinearLayout) findViewById(R.id.pickView);

		if (thePos == 1) {
			TextView tv = new TextView(this);
			tv.setText("Round " + theRound);
			tv.setTag(ROUND_HEADER);
			tv.setTextSize(16.0f);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(ROUND_BACKGROUND_COLOR);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Only rounds after the first get a top gap, which separates them from the previous
			// round's rows.
			params.setMargins(0, theRound > 1 ? 20 : 0, 0, 10);
			tv.setLayoutParams(params);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(null, Typeface.BOLD);
			pickView.addView(tv);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding((int) (10 * scaledDensity), 0,
				(int) (15 * scaledDensity), 0);
		pickView.addView(layout);

		TextView tv = new TextView(this);
		tv.setText(theRound + "." + thePos);
		tv.setTextSize(14.0f);
		// All three columns of a row share one colour, and picks on the user's team are
		// highlighted.
		if (isInTeam)
			tv.setTextColor(TEAM_FONT_COLOR);
		else
			tv.setTextColor(Color.WHITE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0);
		tv.setMinWidth((int) (40 * scaledDensity));
		tv.setLayoutParams(params);
		tv.setSingleLine();
		layout.addView(tv);

		tv = new TextView(this);
		tv.setText(player.getFullName() + ", " + player.getRealTeam());
		tv.setTextSize(14.0f);
		if (isInTeam)
			tv.setTextColor(TEAM_FONT_COLOR);
		else
			tv.setTextColor(Color.WHITE);
		LayoutParams params1 = new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		tv.setLayoutParams(params1);
		tv.setSingleLine();
		layout.addView(tv);

		tv = new TextView(this);
		tv.setText(player.getEligibility(eligibilityRule).replaceAll(",", ", "));
		tv.setTextSize(14.0f);
		if (isInTeam)
			tv.setTextColor(TEAM_FONT_COLOR);
		else
			tv.setTextColor(Color.WHITE);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0);
		tv.setLayoutParams(params2);
		tv.setSingleLine();
		layout.addView(tv);
	}
	
	
	/**
	 * Picks before originalPicks, or every pick when restoring saved state, are drawn at once.
	 * Later picks are drawn one by one, each pickDelay after the previous one. For example, with
	 * pickDelay 500 and three new picks, the delays are 500, 1000 and 1500 ms.
	 */
	protected void fillPicksView(Bundle savedInstanceState, final int originalPicks, final long pickDelay, final String toastMsg) {
		SportCache cache = SportCache.getCache(sport);
		long delay = 0;
		if (pickLog.size() > 0) {
		    // add title and picks row by row
		    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			int theRound = 1;
			int thePos = 1;
		    for (int j = 0; j < pickLog.size(); j++) {
				FantasyPlayer player = cache.getPlayerFromId(pickLog.get(j));
				if (null != player) {
					// Membership is checked against the user's drafter roster, not against the
					// pick position.
					boolean isInTeam = drafters.get(userPos).getPlayers().contains(player.getFpid());
				    if (j < originalPicks || savedInstanceState != null)
				    	printPlayerLine(theRound, thePos, player, isInTeam);
					else {
						delay += pickDelay;
						final Handler handler = new Handler();
				    	handler.postDelayed(addLatestPickRunnable(theRound, thePos, player, isInTeam), delay);
					}
				}

				// Position and round advance even for ids missing from the cache, so the numbering
				// keeps matching each pick's index in the log.
				thePos++;
				if (thePos > teamCount) {
					thePos = 1;
					theRound++;
				}
			}
		    // open picks view and close it after some time to show what happens
		    if (savedInstanceState == null) {
		    	if (delay > 0) {
		    		drawerLayout.openDrawer(Gravity.START);
		    		final Handler handler = new Handler();
		    		// The drawer stays open for six extra pick intervals after the last animated
		    		// pick. With 500 ms picks ending at 1500 ms, it closes at 4500 ms, and closing
		    		// it starts the clock.
		    		handler.postDelayed(closeDrawerRunnable(drawerLayout, null), 6 * pickDelay + delay);
		    	} else if (toastMsg != null)
		    		Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
		    }
		} else {
			
			if (toastMsg != null)
	    		Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
		}
		// With nothing animated no drawer closes to start the clock, so it starts here.
		if (delay == 0 && savedInstanceState == null)
			startTimer();
		final Handler handler = new Handler();
		// The 10 ms delay lets the new rows be laid out first, so the scroll reaches the actual
		// bottom.
		handler.postDelayed(addPickScrollRunnable(), 10);
	}

	
	protected void pauseTimer() {
		// Removing every pending callback stops the one-second chain. startTimer later restarts it
		// from the full clock.
		clockHandler.removeCallbacksAndMessages(null);
	    View clockView = findViewById(R.id.action_clock);
	    if (clockView instanceof ItemView) 
	    ((ItemView) clockView).setTitle("");
	    if (clockView instanceof ItemView) 
	    ((ActionMenuItemView) clockView).setBackgroundResource(R.drawable.rounded_corner_999999);
	}

	// to call when user makes the pick (thus does not need the timer anymore)
	protected void disableTimer() {
		isTimerOn = false;
	}
	
	/**
	 * A clock of 0 or less leaves the timer off. Clearing the queue first ensures only one
	 * countdown chain runs.
	 */
	protected void startTimer() {
	    if (draftClock > 0){
	    	isTimerOn = true;
	    	clockHandler.removeCallbacksAndMessages(null);
	    	setTimer(draftClock);
	    }
	}
	/**
	 * Shows the remaining time as m:ss, so 75 seconds reads "1:15" and 65 reads "1:05". It then
	 * schedules itself again one second later with sec - 1.
	 */
	private void setTimer(final int sec) {
	    View clockView = findViewById(R.id.action_clock);
	    if (clockView instanceof ItemView) {
	    	ItemView miv = (ItemView) clockView;
	    	miv.setTitle("" + (sec / 60) + ":" + (sec % 60 < 10 ? "0" : "") + (sec % 60));
	    }
	    if (clockView instanceof ItemView) {
	    	ActionMenuItemView amiv = (ActionMenuItemView) clockView;
	    	ActionMenuView.LayoutParams lp=new ActionMenuView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	lp.setMargins(0, (int)(15 * scaledDensity), 0, (int)(15 * scaledDensity));
	    	amiv.setLayoutParams(lp);
	    	amiv.setTextSize(16.0f);
	    	amiv.setVisibility(View.VISIBLE);
	    	// The badge turns red for the last 10 seconds when the clock is longer than 15
	    	// seconds, and for the last 5 seconds otherwise.
	    	amiv.setBackgroundResource(sec <= (draftClock>15 ? 10 : 5) ? R.drawable.rounded_corner_ff0000
	    			: R.drawable.rounded_corner_999999);
		    	
		    }
		    // The chain stops at zero instead of posting again, and forcePick runs exactly once
		    // per countdown that reaches zero.
		    if (sec > 0) {
		    	clockHandler.postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			setTimer(sec - 1);
		    		}
		    	}, 1000);
		    } else
		    	forcePick();
	}
	
	/**
	 * Called when the countdown reaches zero. In this class it does nothing.
	 */
	protected void forcePick() {
		
	}
	
	/**
	 * Posted by fillPicksView after the pick replay ends. It closes the left drawer, then starts
	 * the clock unless disableTimer ran first, and shows msg when one is given.
	 */
	protected Runnable closeDrawerRunnable(final DrawerLayout drawerLayout, final String msg) {
		final Activity activity = this;
		return new Runnable() {
			@Override
			public void run() {				
				drawerLayout.closeDrawer(Gravity.START);
				if (isTimerOn)
					startTimer();
				if (msg != null)
					Toast.makeText(activity,  msg, Toast.LENGTH_LONG).show();
			}
		};
	}
	
	/**
	 * Adds one delayed pick row and then scrolls the drawer to show it. The round and position are
	 * captured when the runnable is created.
	 */
	protected Runnable addLatestPickRunnable(final int theRound, final int thePos, final FantasyPlayer player, final boolean isInTeam) {
		return new Runnable() {
			@Override
			public void run() {
				printPlayerLine(theRound, thePos, player, isInTeam);
				final Handler handler = new Handler();
		    	handler.postDelayed(addPickScrollRunnable(), 10);
			}
		};
	}
	/**
	 * Removes the last pick row. If that leaves a round header as the last child, the header goes
	 * too, so no round is shown without picks.
	 */
	protected Runnable removeLatestPickRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				final LinearLayout pickView = (LinearLayout) findViewById(R.id.pickView);
				if (pickView != null && pickView.getChildCount() > 0) {
					pickView.removeViewAt(pickView.getChildCount() - 1);
					if (pickView.getChildCount() > 0) {
						View lastChild = pickView.getChildAt(pickView.getChildCount() - 1);
						if (lastChild != null && lastChild.getTag() != null && lastChild.getTag().equals(ROUND_HEADER))
							pickView.removeViewAt(pickView.getChildCount() - 1);
					}
			    	final Handler handler = new Handler();
			    	handler.postDelayed(addPickScrollRunnable(), 10);
				}
			}
		};
	}

	
	private Runnable addPickScrollRunnable(){
		return new Runnable() {
			@Override
			public void run() {
				// Scrolls the pick drawer to its bottom so the newest pick is visible.
				ScrollView scrollView = (ScrollView) findViewById(R.id.leftDrawerScroll);
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		};
	}


	/**
	 * Returns false until initDraft has created takenPlayers.
	 */
	public boolean isTaken(Long fpId) {
		return takenPlayers != null && takenPlayers.contains(fpId);
	}

	public float getScaledDensity() {
		return scaledDensity;
	}

	public int getUniverse() {
		return universe;
	}
	

}
