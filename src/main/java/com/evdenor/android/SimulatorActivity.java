/*
 * Runs a snake-order mock draft in which robot drafters pick around the user, who drafts from
 * suggestion cards or a ranked cheat sheet. Each pick goes through simulatePick or performUserPick
 * into the inherited pickLog, takenPlayers and drafter rosters. simulateNextRound then plays the
 * robot picks up to the user's next turn, and animatePicks replays the new log entries into the
 * picks drawer on timed Handler posts while roundAnimationComplete blocks drafting, reverting and
 * auto-picking. Suggestions arrive from SuggestPlayersService through a receiver registered only
 * while resumed, or from suggestPlayers; processVotes then rebuilds the expert votes and top stats
 * exposed by the getters. Revert unwinds the log back to the user's last pick, AutoPickTask plays
 * out the rest of the draft on a background thread under the activity lock, and the end of the
 * last round switches the screen to a roto grade and standings.
 */
package com.evdenor.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.evdenor.android.ui.PlayerListAdapter;
import com.evdenor.android.ui.QueueCardAdapter;
import com.evdenor.android.ui.SwipeDismissRecyclerViewTouchListener;
import com.evdenor.android.util.DraftRankings;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;
import com.evdenor.android.util.SuggestPlayersService;
import com.evdenor.draft.DraftRobot;
import com.evdenor.draft.RotoAnalyzer;
import com.evdenor.draft.ScheduledDraft;
import com.evdenor.stats.ZeileProjections;
import com.evdenor.util.ServerUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens to its own interstitial ad, so interstitialAdLoaded tracks whether an ad is ready to
 * show at the end of the draft.
 */
public class SimulatorActivity extends AbstractDraftActivity implements
        InterstitialAdListener {
    private static final Logger log = Logger.getLogger();

    /**
     * Players on the suggestion cards. The card at adapter position p shows element p-1, as
     * canDismiss and onDismiss in fillRecyclerView assume, and the lists built by processVotes
     * share these indexes.
     */
    private List<FantasyPlayer> suggestedPlayers = new ArrayList<FantasyPlayer>();
    /**
     * Ids already put on a card. suggestPlayers bans them so no player is suggested twice, and
     * refreshSuggestions resets the set for each new turn.
     */
    private Set<Long> alreadySuggestedPlayers = new HashSet<Long>();
    /**
     * Expert vote count per card. processVotes assigns a new list on each call, so a reference
     * taken earlier from getVotes stops following later changes.
     */
    private List<Double> votes = new ArrayList<Double>();
    /**
     * Share of all expert votes per card, from 0 to 1, at the same indexes as votes; it is also
     * replaced by a new list on each processVotes call.
     */
    private List<Double> percents = new ArrayList<Double>();
    /**
     * Best value in each default pitching category among suggested pitchers, in the order of
     * DEFAULT_PITCHING_SEASON; a slot can hold null when no such player has that stat.
     */
    private List<Double> topPitchingStats = new ArrayList<Double>();
    /**
     * Best value in each default batting category among the other suggested players, in the order
     * of DEFAULT_BATTING_SEASON, built the same way as topPitchingStats.
     */
    private List<Double> topBattingStats = new ArrayList<Double>();
    /**
     * Number of experts whose top choice is on a card; while it is zero every percent stays at 0.
     */
    private int totalVotes = 0;
    /**
     * Labels of the form "<position> Rankings", in the same order as rankingsList, so one dialog
     * choice indexes both lists.
     */
    private List<String> rankingsPositions;
    private List<DraftRankings> rankingsList;
    /**
     * The rankings the cheat sheet currently lists, taken from rankingsList at
     * selectedRankingsIdx.
     */
    private DraftRankings displayedRankings;
    /**
     * The Processing label that autopick adds to the picks drawer and AutoPickTask.onPostExecute
     * removes.
     */
    private TextView tvProcessing;
    /**
     * Sort menu labels, with their stat codes at the same indexes in statCodes: index 0 is ECR
     * with code -1, then the default batting codes, then the default pitching codes.
     */
    private List<String> statNames;
    private List<Integer> statCodes;
    /**
     * Stat code the cheat sheet sorts by; -1 means ECR order.
     */
    private int statCodeSort;
    private QueueCardAdapter cardAdapter;
    private InterstitialAd interstitial;
    /**
     * True only between onAdLoaded and the next display or error, so one loaded ad is shown at
     * most once.
     */
    private boolean interstitialAdLoaded = false;
    /**
     * Number of rounds, taken from the size of positions in onCreate.
     */
    private int totalRounds;
    /**
     * Set once the last round's picks are done; it hides the first menu item, keeps the timer from
     * starting and switches the screen to the analysis.
     */
    private boolean draftIsCompleted = false;
    /**
     * False while picks are being animated or auto-picked; draft, revert and autopick refuse to
     * act until it is true again.
     */
    private boolean roundAnimationComplete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simulator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        final SportCache cache = SportCache.getCache(sport);

        // With an empty player cache the home screen is started and this screen closes.
        if (cache.getPlayers(this).size() == 0) {
            log.info("Cache was not loaded. Return to home screen");
            Intent intentHome = new Intent(this, HomePageActivity.class);
            startActivity(intentHome);
            finish();
            return;
        }

        Intent intent = getIntent();
        // initDraft is called first with the launching intent; every following step reads pickLog,
        // positions and round right after it.
        initDraft(intent);

        // Captured before any simulated pick is added here, and handed to fillPicksView below
        // together with the same 300 per-pick delay that draft and forcePick use.
        final int originalPicks = pickLog.size();
        totalRounds = positions.size();

        // A round of 0 means a fresh draft. Otherwise, a PICK extra greater than 0 is the user's
        // pick to apply, followed by the rest of the snake up to the user's next turn.
        if (round == 0) {
            startRegularDraft();
        } else if (intent.getLongExtra(PICK, -1) > 0) {
            performUserPick(intent.getLongExtra(PICK, -1));
            simulateNextRound();
        }
        // A resumed draft can already be over after simulateNextRound, so the analysis is shown
        // straight away.
        if (draftIsCompleted) {
            showAnalysis();
        }

        updateTitleBar();

        fillRecyclerView();

        fillPicksView(savedInstanceState, originalPicks, 300, null);
        fillRosterView();

        rankingsPositions = new ArrayList<String>();
        rankingsList = new ArrayList<DraftRankings>();
        displayedRankings = null;
        // Builds the rankings menu from each cached position that has ECR rankings.
        // displayedRankings starts at the first such entry and is replaced when the list index
        // reaches selectedRankingsIdx: with "Overall,C,1B" all ranked and an index of 1, Overall
        // is set first and C replaces it; an index past the end keeps Overall.
        for (String pos : cache.getPositions(true).split(",")) {
            if (cache.getEcr(pos) != null) {
                if (displayedRankings == null
                        || selectedRankingsIdx == rankingsPositions.size()) {
                    displayedRankings = cache.getEcr(pos);
                    ((TextView) findViewById(R.id.buttonRankings)).setText(pos);
                }
                rankingsList.add(cache.getEcr(pos));
                rankingsPositions.add(pos + " Rankings");
            }
        }

        // Sort menu entries in a fixed order that switchRankings and sortRankings depend on: ECR
        // at index 0, batting codes at 1 to the batting count, pitching codes after them. With 5
        // batting codes, indexes 6 and up are pitching stats.
        statCodes = new ArrayList<Integer>();
        statNames = new ArrayList<String>();
        statCodeSort = -1;
        statNames.add("ECR");
        statCodes.add(-1);
        for (int statCode : ZeileProjections.DEFAULT_BATTING_SEASON) {
            // Picks up the code whose menu index equals selectedSortIdx; statCodeSort stays -1
            // when that index is 0.
            if (statNames.size() == selectedSortIdx) {
                statCodeSort = statCode;
            }
            statNames.add(ZeileProjections.SHORT_NAMES[statCode]);
            statCodes.add(statCode);
        }
        for (int statCode : ZeileProjections.DEFAULT_PITCHING_SEASON) {
            if (statNames.size() == selectedSortIdx) {
                statCodeSort = statCode;
            }
            statNames.add(ZeileProjections.SHORT_NAMES[statCode]);
            statCodes.add(statCode);
        }
        // fillCheatSheet needs the rankings and stat lists built above, so it cannot run earlier.
        fillCheatSheet();

        // A SELECTED_VIEW extra of 1 reopens the cheat sheet; any other value, or none, shows the
        // suggestion cards.
        if (intent.getIntExtra(SELECTED_VIEW, 0) == 1) {
            ImageButton buttonCheatSheet = (ImageButton) findViewById(R.id.buttonCheatSheet);
            showCheatSheet(buttonCheatSheet);
        } else {
            ImageButton buttonPlayerQueue = (ImageButton) findViewById(R.id.buttonPlayerQueue);
            showPlayerQueue(buttonPlayerQueue);
        }
        if (draftIsCompleted) {
            hideAdvice(); // the analysis shown above stays in view
        }

        // The cards open on the votes tab.
        showVotes(null);

        // The listener callbacks at the end of the class set interstitialAdLoaded once loading
        // succeeds or fails.
        interstitial = new InterstitialAd(this,
                "YOUR_PLACEMENT_ID");
        interstitial.setAdListener(this);
        interstitial.loadAd();

        // Asks the service for the first suggestions; the cards fill when its broadcast arrives
        // after onResume has registered the receiver.
        refreshSuggestions();
    }

    /**
     * Rebuilds the cheat sheet from selectedAvailIdx, selectedRankingsIdx and selectedSortIdx,
     * which the three menu dialogs change before calling it again.
     */
    private void fillCheatSheet() {
        // Short labels at the same indexes as the choices in switchAvailability: 0 all, 1
        // undrafted, 2 drafted.
        String[] availArray = new String[] { "All", "Undrafted", "Drafted" };
        ((TextView) findViewById(R.id.buttonAvailability))
                .setText(availArray[selectedAvailIdx]);

        // An index outside rankingsList, as when no position has ECR rankings, leaves the list and
        // header as they were.
        if (selectedRankingsIdx >= 0 && selectedRankingsIdx < rankingsList.size()) {
            displayedRankings = rankingsList.get(selectedRankingsIdx);
        } else {
            return;
        }

        ((TextView) findViewById(R.id.buttonRankings))
                .setText(displayedRankings.getPositionFilter());

        // The sort code is read from statCodes so it always matches the label set next.
        statCodeSort = statCodes.get(selectedSortIdx);

        ((TextView) findViewById(R.id.buttonSort)).setText(statNames
                .get(selectedSortIdx));

        ListView listPlayers = (ListView) findViewById(R.id.listPlayers);
        PlayerListAdapter adapter = new PlayerListAdapter(this,
                displayedRankings, takenPlayers, statCodeSort, selectedAvailIdx);
        listPlayers.setAdapter(adapter);

        if (displayedRankings != null) {

            // Scrolls to the first player not yet drafted; when every listed player is taken the
            // list keeps its position.
            for (int i = 0; i < adapter.getPlayers().size(); i++) {
                if (!takenPlayers.contains(adapter.getPlayers().get(i).getFpid())) {
                    listPlayers.setSelection(i);
                    break;
                }
            }

            int textSize = 11;
            LinearLayout cheatSheetHeaderRow = (LinearLayout) findViewById(R.id.cheatSheetHeaderRow);
            LinearLayout cheatSheetHeader = (LinearLayout) findViewById(R.id.cheatSheetHeader);

            // Header cells are rebuilt on each call, so columns from the previous sort never pile
            // up.
            cheatSheetHeader.removeAllViews();
            // Overall rankings in ECR order show no stat header at all.
            if (displayedRankings.getPositionFilter().equals("Overall") && statCodeSort == -1) {
                cheatSheetHeaderRow.setVisibility(View.GONE);
                return;
            }

            cheatSheetHeaderRow.setVisibility(View.VISIBLE);

            // In ECR order the rankings' position decides the columns, pitching for P, SP and RP
            // and batting otherwise; with a stat sort the stat's category decides, so sorting by a
            // batting code shows batting columns even on SP rankings.
            List<Integer> statsCodes = ZeileProjections.DEFAULT_PITCHING_SEASON;
            if (statCodeSort == -1) {
                if (displayedRankings.getPositionFilter().equals("P")
                        || displayedRankings.getPositionFilter().equals("SP")
                        || displayedRankings.getPositionFilter().equals("RP")) {
                    statsCodes = ZeileProjections.DEFAULT_PITCHING_SEASON;
                } else {
                    statsCodes = ZeileProjections.DEFAULT_BATTING_SEASON;
                }
            } else {
                if (ZeileProjections.isBattingCategory(statCodeSort)) {
                    statsCodes = ZeileProjections.DEFAULT_BATTING_SEASON;
                }
            }

            // A weight of 1 gives every column an equal share of the header row's width.
            LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            for (int i = 0; i < statsCodes.size(); i++) {
                TextView td = new TextView(this);

                td.setLayoutParams(trp);
                td.setText(ZeileProjections.SHORT_NAMES[statsCodes.get(i)]);
                td.setSingleLine(true);
                td.setTextSize(textSize);
                td.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                td.setTextColor(Color.WHITE);

                cheatSheetHeader.addView(td);
            }
        }
    }

    /**
     * Plays every robot pick from just after the user's pick to just before the user's next one.
     * With 10 teams, userPos 3 and round 1, slots 4 to 9 pick, round becomes 2 and slots 9 down to
     * 4 pick, leaving slot 3 on the clock; from round 2 the walk is 2, 1, 0 and then 0 to 2 of
     * round 3.
     */
    private void simulateNextRound() {
        SportCache cache = SportCache.getCache(sport);
        // Odd rounds run from slot 0 upward and even rounds from the last slot downward.
        int direction = (round % 2 == 0) ? -1 : 1;
        int pos = userPos + direction;
        boolean stopAfterOverride = false;
        // Finishes the current round, moving away from the user's slot until the walk passes
        // either end.
        while (!stopAfterOverride && pos >= 0 && pos < teamCount) {
            simulatePick(cache, pickLog, takenPlayers, drafters.get(pos), round,
                    totalRounds, drafters.size(), scheduledDraft);
            pos += direction;
        }
        // Steps back onto the end slot and turns, because the team at the turn of a snake picks
        // twice in a row.
        pos -= direction;
        direction = -direction;

        if (!stopAfterOverride) {
            // When the round just finished was the last one, no next round is played and the draft
            // is marked complete.
            if (round >= positions.size()) {
                draftIsCompleted = true;
                invalidateOptionsMenu();
                round++;
            } else {
                round++;
                // Plays the next round from the turn back toward the user, stopping just before
                // the user's slot so the user picks next.
                while (!stopAfterOverride && pos >= 0
                        && pos < teamCount && pos != userPos) {
                    simulatePick(cache, pickLog, takenPlayers,
                            drafters.get(pos), round, totalRounds,
                            drafters.size(), scheduledDraft);
                    pos += direction;
                }
                // Leaving the board without meeting userPos is only logged; the draft state is
                // left as it stands.
                if (!stopAfterOverride && pos != userPos) {
                    log.severe("Error during draft: pos=" + pos);
                }
            }
        }
    }

    /**
     * Opens round 1 and lets every slot before the user's pick; with userPos 0 no robot picks and
     * the user picks first.
     */
    private void startRegularDraft() {
        final SportCache cache = SportCache.getCache(sport);
        int direction = 1;
        round = 1;
        int pos = 0;
        while (pos >= 0 && pos < teamCount && pos != userPos) {
            simulatePick(cache, pickLog, takenPlayers, drafters.get(pos), round,
                    totalRounds, drafters.size(), scheduledDraft);
            pos += direction;
        }
    }

    /**
     * Records the user's pick. The id enters pickLog even when the cache does not know it, but
     * only a known player is put on the roster, marked taken and named on the revert button; the
     * player or null is returned.
     */
    private FantasyPlayer performUserPick(Long pid) {
        pickLog.add(pid);
        FantasyPlayer lastPick = SportCache.getCache(sport).getPlayerFromId(
                pid);
        if (lastPick != null) {
            // needsPlayerAs gives the roster slot the player fills; null falls back to the bench
            // slot BN.
            String thePos = drafters.get(userPos).needsPlayerAs(lastPick);
            if (thePos == null) {
                thePos = "BN";
            }
            drafters.get(userPos).addPlayer(lastPick, thePos);
            takenPlayers.add(pid);
            Button revertButton = (Button) findViewById(R.id.button_revert);
            revertButton.setText(revertLabel(lastPick));
        }
        return lastPick;
    }

    /** The revert button's text for the user's pick, e.g. "Revert Smith's pick". */
    private static String revertLabel(FantasyPlayer pick) {
        // Only the first letter of the last name is upper-cased; the rest is kept as it is.
        return "Revert " + pick.getLastName().substring(0, 1).toUpperCase()
                + pick.getLastName().substring(1) + "'s pick";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only while resumed, so suggestion broadcasts sent while
        // paused are not received.
        registerReceiver(broadcastReceiver, new IntentFilter(
                SuggestPlayersService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws, so that failure is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            // Not registered.
        }
    }

    /**
     * Sets up the suggestion cards over suggestedPlayers and lets a swipe start the dismiss dialog
     * for a card.
     */
    private void fillRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        cardAdapter = new QueueCardAdapter(this, suggestedPlayers);
        recyclerView.setAdapter(cardAdapter);

        SwipeDismissRecyclerViewTouchListener touchListener = new SwipeDismissRecyclerViewTouchListener(
                recyclerView, new SwipeDismissRecyclerViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Adapter position 0 is never dismissed; positions 1 to the list size map to
                // suggestedPlayers index position-1.
                return position > 0 && position <= suggestedPlayers.size();
            }

            @Override
            public void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions) {
                // Each swiped card opens its own dismiss dialog, and the -1 turns its adapter
                // position into a list index.
                for (int position : reverseSortedPositions) {
                    dismissPlayer(position - 1, "Dismiss Player Swipe");
                }
            }
        });

        recyclerView.setOnTouchListener(touchListener);
    }

    /**
     * Finds the card by player equality; a player not on any card does nothing.
     */
    public void dismissPlayer(FantasyPlayer player) {
        int position = suggestedPlayers.indexOf(player);
        if (position != -1) {
            dismissPlayer(position, "Dismiss Player X");
        }
    }

    /**
     * Asks how long to keep the player out of suggestions and, unless Undo is chosen, records the
     * ban, removes the card and recounts the votes.
     */
    private void dismissPlayer(final int i, final String label) {
        // An index outside the list, such as a stale swipe, opens no dialog.
        if (i < 0 || i >= suggestedPlayers.size()) {
            return;
        }

        final FantasyPlayer player = suggestedPlayers.get(i);
        String[] choiceArray = {"For this round only", "For 2 rounds", "For the entire draft", "Undo Dismiss"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        builder.setTitle("Dismiss " + player.getFullName() + " for...");
        builder.setItems(choiceArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which != 3) {
                    fireTrackerEvent("Suggestions", "Dismiss Player", label);
                    synchronized (SimulatorActivity.this) { // auto-pick may be reading them
                        // The stored value is the first round in which the player may be suggested
                        // again, since suggestPlayers and AutoPickTask ban a player while round is
                        // below it: in round 4 "this round only" stores 5 and "for 2 rounds"
                        // stores 6, while 100 holds through every round below 100.
                        dismissedPlayers.put(player.getFpid(),
                                which == 0 ? round + 1
                                        : which == 1 ? round + 2 : 100);
                    }

                    // Checked again because the list may have been refilled while the dialog was
                    // open.
                    if (i < suggestedPlayers.size()) {
                        suggestedPlayers.remove(i);
                        cardAdapter.notifyItemRemoved(i);
                        processVotes();
                    }
                }
                // Runs for Undo as well, so the cards are redrawn to match the list whatever was
                // chosen.
                cardAdapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Plays one pick for the given drafter and returns the chosen id or -1. It is static and works
     * only on what it is passed, changing the given pickLog and takenPlayers.
     */
    public static long simulatePick(SportCache cache, List<Long> pickLog,
                                    Set<Long> takenPlayers, DraftRobot drafter, int round,
                                    int totalRounds, int teamCount, ScheduledDraft scheduledDraft) {
        long pid;
        // A missing drafter still logs -1, keeping one log entry per pick slot, so positions
        // derived from pickLog.size() stay in line.
        if (drafter == null) {
            pickLog.add(-1L);
            pid = -1;
        } else {
            pid = drafter.performPick(takenPlayers, cache,
                    round,
                    totalRounds, pickLog, teamCount, scheduledDraft, true);
            // A -1 from performPick is logged but never added to takenPlayers.
            if (pid != -1)
                takenPlayers.add(pid);
            pickLog.add(pid);
        }
        return pid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simulator, menu);

        // With no clock or a finished draft the first menu item is hidden; invalidateOptionsMenu
        // calls elsewhere rerun this check.
        if (draftClock == 0 || draftIsCompleted) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    /**
     * Undoes the user's latest pick and every robot pick after it, animating the removals, then
     * rebuilds suggestions, title, roster and cheat sheet for the reopened turn.
     */
    public void revert(View view) {
        if (!roundAnimationComplete) {
            Toast.makeText(this,
                    "Please wait for the previous round to complete", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Undoing any pick reopens a finished draft, so the menu is refreshed.
        if (draftIsCompleted) {
            draftIsCompleted = false;
            invalidateOptionsMenu();
        }
        fireTrackerEvent("Draft Picks Drawer", "Tap Revert Pick",
                "Revert Pick Round " + round);

        pauseTimer();
        final Button revertButton = (Button) findViewById(R.id.button_revert);
        revertButton.setVisibility(View.INVISIBLE);

        SportCache cache = SportCache.getCache(sport);

        long delay = 0;
        long pickDelay = 150;

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        int i;
        // Walks the log backward and stops after removing a player found on the user's roster.
        // With 4 robot picks after the user's, 5 entries go; entries whose player is unknown, such
        // as -1, are removed without stopping the walk.
        for (i = pickLog.size() - 1; i >= 0; i--) {
            delay += pickDelay;

            // One removal animation is posted per log entry, each 150 ms after the one before.
            new Handler().postDelayed(removeLatestPickRunnable(), delay);

            FantasyPlayer player = cache.getPlayerFromId(pickLog.get(i));
            pickLog.remove(i);

            if (player != null) {
                int pos = -1;
                // The owner is found by roster membership, and only a player still on some roster
                // is freed and removed from it.
                for (int j = 0; j < drafters.size(); j++) {
                    if (drafters.get(j).getPlayers().contains(player.getFpid())) {
                        pos = j;
                        break;
                    }
                }
                if (pos != -1) {
                    takenPlayers.remove(player.getFpid());

                    drafters.get(pos).removePlayer(player);

                    if (pos == userPos) {
                        // end revert
                        break;
                    }

                }
            }
        }
        // One revert steps back one round, matching simulateNextRound, which advances round once
        // after each user pick.
        round = round - 1;

        showAdvice();
        refreshSuggestions();
        updateTitleBar();

        fillRosterView();
        fillCheatSheet();

        // Auto pick is offered again, since autopick hides it.
        findViewById(R.id.button_autopick).setVisibility(View.VISIBLE);

        FantasyPlayer lastPick = null;
        // Looks for the user's previous pick to label the revert button; if there is none, the
        // button stays invisible.
        for (i = pickLog.size() - 1; i >= 0; i--) {
            FantasyPlayer player = cache.getPlayerFromId(pickLog.get(i));

            if (player != null) {
                int pos = -1;
                for (int j = 0; j < drafters.size(); j++) {
                    if (drafters.get(j).getPlayers().contains(player.getFpid())) {
                        pos = j;
                        break;
                    }
                }
                if (pos == userPos) {
                    lastPick = player;
                    break;
                }
            }
        }
        if (lastPick != null) {
            revertButton.setText(revertLabel(lastPick));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    revertButton.setVisibility(View.VISIBLE);
                }
            }, delay);
        }
        // The drawer closes six pick delays after the last removal: with 3 removals the button
        // reappears at 450 ms and the drawer closes at 1350 ms.
        new Handler().postDelayed(closeDrawerRunnable(drawerLayout, null),
                        6 * pickDelay + delay);
    }

    /**
     * A finished draft or a clock of 0 or less never starts the base timer; the menu is refreshed
     * instead.
     */
    protected void startTimer() {
        if (draftIsCompleted || draftClock <= 0) {
            invalidateOptionsMenu();
        } else {
            super.startTimer();
        }
    }

    /**
     * Picks for the user with the user's own robot, then plays and animates the robots up to the
     * next user turn as draft does, and shows a non-cancelable dialog offering to revert the pick,
     * change the clock or carry on.
     */
    protected void forcePick() {
        SportCache cache = SportCache.getCache(sport);

        final int originalPicks = pickLog.size();
        long delay = 0;
        long pickDelay = 300;
        int theRound = round;
        // The 1-based slot of this pick within its round: with 10 teams and 23 picks logged it is
        // 4.
        int thePos = (originalPicks % teamCount) + 1;

        Long pickId = simulatePick(cache, pickLog, takenPlayers,
                drafters.get(userPos), round, totalRounds,
                drafters.size(), scheduledDraft);

        FantasyPlayer player = cache.getPlayerFromId(pickId);

        // A -1 pick gives no player, and then nothing else follows: no robot picks and no dialog.
        if (player != null) {
            disableTimer();
            roundAnimationComplete = false;
            ((Button) findViewById(R.id.button_revert)).setText(revertLabel(player));
            final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.openDrawer(Gravity.START);

            delay += pickDelay;
            new Handler().postDelayed(
                    addLatestPickRunnable(theRound, thePos, player, true), delay);

            // Moves the display slot past the user's pick, wrapping to slot 1 of the next round
            // after the last slot.
            thePos = thePos + 1;
            if (thePos > teamCount) {
                thePos = 1;
                theRound = theRound + 1;
            }

            simulateNextRound();

            // originalPicks + 1 skips the user's pick, whose line is already posted above.
            animatePicks(originalPicks + 1, delay, pickDelay, theRound,
                    thePos);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Time's up!");
            builder.setCancelable(false);
            builder.setMessage("Auto-pick drafted " + player.getFullName()
                    + " (" + player.getRealTeam() + " - "
                    + player.getEligibility(eligibilityRule) + ")");
            builder.setNegativeButton("Revert Pick",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            drawerLayout.openDrawer(Gravity.START);
                            // The drawer is opened first so the removals played by revert are
                            // visible; the timer restarts afterwards.
                            revert(null);
                            startTimer();
                        }
                    });
            builder.setNeutralButton("Clock Settings",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // showClockSettings restarts the timer itself once a choice is made.
                            showClockSettings();
                        }
                    });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startTimer();
                }
            });

            // A failure to show the dialog is only logged.
            try {
                builder.show();
            } catch (Exception e) {
                log.severe(e.toString());
            }
        }
    }

    /**
     * Lets robots finish the whole draft, the user's picks included, on AutoPickTask; the
     * auto-pick and revert buttons are hidden and a Processing label sits at the foot of the picks
     * drawer until the task ends.
     */
    public void autopick(View view) {
        if (!roundAnimationComplete) {
            Toast.makeText(this,
                    "Please wait for the previous round to complete", Toast.LENGTH_SHORT)
                    .show();
        } else {
            pauseTimer();
            fireTrackerEvent("Team Drawer", "Tap Auto Pick", "Auto pick start round " + round);

            findViewById(R.id.button_autopick).setVisibility(View.GONE);
            final Button revertButton = (Button) findViewById(R.id.button_revert);
            revertButton.setVisibility(View.GONE);

            final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The team drawer is closed and the picks drawer opened so the published picks can be
            // watched.
            drawerLayout.closeDrawer(Gravity.END);
            drawerLayout.openDrawer(Gravity.START);

            LinearLayout pickView = (LinearLayout) findViewById(R.id.pickView);

            tvProcessing = new TextView(this);
            tvProcessing.setText("Processing...");
            tvProcessing.setTextSize(16);
            tvProcessing.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvProcessing.setLayoutParams(p);
            // 20 scaled-density units of padding above and below the label.
            tvProcessing.setPadding(0, (int) (20 * getScaledDensity()), 0, (int) (20 * getScaledDensity()));
            tvProcessing.setSingleLine();
            tvProcessing.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            tvProcessing.setTypeface(null, Typeface.BOLD);
            pickView.addView(tvProcessing);

            ((ScrollView) findViewById(R.id.leftDrawerScroll)).fullScroll(ScrollView.FOCUS_DOWN);

            new AutoPickTask().execute();
        }
    }

    /**
     * Swaps the advice views for the analysis, scores the user's team in the analyzer's categories
     * and fills the grade, the two category lists, tracking events and the standings table.
     */
    private void showAnalysis() {
        hideAdvice();

        updateTitleBar();

        RotoAnalyzer rotoAnalyzer = new RotoAnalyzer(drafters, userPos, sport);
        String[] categs = ZeileProjections.FIVE_BY_FIVE.split(",");
        rotoAnalyzer.setCategories(categs);

        rotoAnalyzer.analyze(RotoAnalyzer.TEAM + RotoAnalyzer.AVERAGES);

        TextView score = (TextView) findViewById(R.id.scoreText);
        // The maximum shown is teamCount times the number of categories.
        score.setText("" + (int) rotoAnalyzer.getUserRotoPoints()
                + " out of " + teamCount * categs.length);

        // Percentage of the maximum roto points, adjusted by finishing place: with 12 teams, 10
        // categories, 84 points and rank 3, 84/120*100 = 70 plus (6-3) gives 73, a B+.
        double perc = (rotoAnalyzer.getUserRotoPoints()
                / (teamCount * categs.length)) * 100.0;
        // teamCount / 2 is integer division, so 11 teams give 5.
        perc += (teamCount / 2 - rotoAnalyzer.getRank());
        String grade = "F";
        // Each grade needs a value strictly above its threshold; anything at or below 34 stays F.
        if (perc > 85)
            grade = "A+";
        else if (perc > 80)
            grade = "A";
        else if (perc > 75)
            grade = "A-";
        else if (perc > 70)
            grade = "B+";
        else if (perc > 65)
            grade = "B";
        else if (perc > 60)
            grade = "B-";
        else if (perc > 55)
            grade = "C+";
        else if (perc > 50)
            grade = "C";
        else if (perc > 46)
            grade = "C-";
        else if (perc > 42)
            grade = "D+";
        else if (perc > 38)
            grade = "D";
        else if (perc > 34)
            grade = "D-";

        TextView gradeTv = (TextView) findViewById(R.id.gradeText);
        gradeTv.setText(grade);
        // Values above 59 and values at or below 50 get their own highlight colours; values
        // between keep the default, which also colours the user's row in the standings.
        int highlightTeamColor = Color.parseColor("#888888");
        if (perc > 59) {
            highlightTeamColor = Color.parseColor("#417505");
        } else if (perc <= 50) {
            highlightTeamColor = Color.parseColor("#B30D33");
        }
        gradeTv.setTextColor(highlightTeamColor);

        TextView strengths = (TextView) findViewById(R.id.strengthsText);
        // Categories are joined with commas, or "None" when the analyzer reports none.
        if (!rotoAnalyzer.getCategoryStrengths().isEmpty()) {
            String text = "";
            for (String c : rotoAnalyzer.getCategoryStrengths()) {
                if (text.length() > 0)
                    text = text + ", ";
                text = text + c;
            }
            strengths.setText(text);
        } else {
            strengths.setText("None");
        }

        TextView weaknesses = (TextView) findViewById(R.id.weaknessesText);
        if (!rotoAnalyzer.getCategoryWeaknesses().isEmpty()) {
            String text = "";
            for (String c : rotoAnalyzer.getCategoryWeaknesses()) {
                if (text.length() > 0)
                    text = text + ", ";
                text = text + c;
            }
            weaknesses.setText(text);
        } else {
            weaknesses.setText("None");
        }

        // Records the final place and grade as a tracking event.
        fireTrackerEvent("Mock Results", "Placed #"
                + rotoAnalyzer.getRank(), "Graded " + grade);

        Tracker screenTracker = ((DraftWizardApplication) getApplication())
                .getTracker(DraftWizardApplication.TrackerName.APP_TRACKER);
        screenTracker.setScreenName("Draft Analysis Screen");
        screenTracker.send(new HitBuilders.ScreenViewBuilder().build());

        TableLayout standingsTableLayout = (TableLayout) findViewById(R.id.standingsTableLayout);

        rotoAnalyzer.createStandingsTable(this, standingsTableLayout,
                highlightTeamColor,
                getResources().getDisplayMetrics().scaledDensity);

    }

    /**
     * Called with the player to draft and the tracking category and label. It runs the user's
     * pick, then the robot picks up to the user's next turn, and animates them in the picks
     * drawer.
     */
    public void draft(FantasyPlayer player, String category, String label) {
        fireTrackerEvent(category, "Tap Draft Button", label);

        // While an earlier round is still animating, the tap is refused with a toast.
        if (!roundAnimationComplete) {
            Toast.makeText(this,
                    "Please wait for the previous round to complete", Toast.LENGTH_SHORT)
                    .show();
        } else {
            pauseTimer();
            roundAnimationComplete = false;

            ((Button) findViewById(R.id.button_revert)).setVisibility(View.INVISIBLE);

            int totalRounds = positions.size();
            // The ad is shown only on the user's pick in the final round, and only when one has
            // loaded.
            if (round == totalRounds && interstitial != null && interstitialAdLoaded) {
                interstitial.show();
            }

            int originalPicks = pickLog.size();
            long delay = 0;
            long pickDelay = 300;
            int theRound = round;
            // The 1-based slot of the user's pick within its round, derived from the log size
            // before the pick.
            int thePos = (originalPicks % teamCount) + 1;

            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.openDrawer(Gravity.START);

            performUserPick(player.getFpid());

            delay += pickDelay;
            new Handler().postDelayed(addLatestPickRunnable(theRound, thePos, player, true), delay);

            // Counts the user's pick so animatePicks starts from the first robot pick after it.
            originalPicks++;
            thePos = thePos + 1;
            if (thePos > teamCount) {
                thePos = 1;
                theRound = theRound + 1;
            }

            simulateNextRound();

            animatePicks(originalPicks, delay, pickDelay, theRound, thePos);
        }
    }

    /**
     * Posts one drawer line per log entry from originalPicks on, pickDelay apart after the given
     * starting delay, then re-enables drafting and closes the drawer; the roster, suggestions and
     * analysis are updated immediately, not after the lines appear.
     */
    private void animatePicks(int originalPicks, long delay, long pickDelay, int theRound, int thePos) {
        final Button revertButton = (Button) findViewById(R.id.button_revert);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        SportCache cache = SportCache.getCache(sport);

        // Every entry advances the round and slot, even -1 ones that draw nothing, so later lines
        // keep their right labels.
        for (int j = originalPicks; j < pickLog.size(); j++) {
            FantasyPlayer p = cache.getPlayerFromId(pickLog.get(j));
            if (p != null) {
                // Players that ended up on the user's roster are drawn as the user's own picks.
                boolean isInTeam = drafters.get(userPos).getPlayers()
                        .contains(p.getFpid());
                delay += pickDelay;
                new Handler().postDelayed(addLatestPickRunnable(theRound, thePos, p, isInTeam), delay);
            }
            thePos = thePos + 1;
            if (thePos > teamCount) {
                thePos = 1;
                theRound = theRound + 1;
            }
        }

        // Runs with the last pick line, re-enabling drafting and reverting.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                revertButton.setVisibility(View.VISIBLE);
                roundAnimationComplete = true;
            }
        }, delay);

        // The drawer closes six pick delays after the last line.
        new Handler().postDelayed(closeDrawerRunnable(drawerLayout, null),
                6 * pickDelay + delay);

        fillRosterView();

        // A finished draft shows the analysis and drops the auto-pick button; otherwise the screen
        // is prepared for the user's next pick.
        if (draftIsCompleted) {
            showAnalysis();
            findViewById(R.id.button_autopick).setVisibility(View.GONE);
        } else {
            refreshSuggestions();
            updateTitleBar();
            fillCheatSheet();
        }
    }

    /**
     * Empties the cards and the already-suggested set, then asks SuggestPlayersService for new
     * suggestions from the state written by saveToIntent; the broadcast receiver fills the cards.
     */
    private void refreshSuggestions() {
        alreadySuggestedPlayers = new HashSet<Long>();
        suggestedPlayers.clear();
        cardAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this, SuggestPlayersService.class);
        saveToIntent(intent);
        startService(intent);
    }

    /**
     * pickLog.size() + 1 is the overall number of the pick about to be made: 23 logged picks give
     * 24, followed by its ordinal suffix from ServerUtils.
     */
    private void updateTitleBar() {
        if (draftIsCompleted) {
            getSupportActionBar().setTitle("Draft Analysis");
        } else {
            getSupportActionBar().setTitle(
                "Round " + round + " of " + totalRounds + " ("
                    + (pickLog.size() + 1)
                    + ServerUtils.getOrdinalFor(pickLog.size() + 1) + " pick)");
        }
    }

    public void showPickLog(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START);

        fireTrackerEvent("Draft Picks Drawer", "View Draft Picks", "Tap Arrow");
    }

    public void showTeam(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.END);

        fireTrackerEvent("Team Drawer", "View Team", "Tap Arrow");
    }

    /**
     * selectedView 0 is remembered so showAdvice returns to this tab.
     */
    public void showPlayerQueue(View view) {
        selectedView = 0;
        findViewById(R.id.playerQueueLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.cheatSheetLayout).setVisibility(View.GONE);
        findViewById(R.id.bottomTabs).setVisibility(View.VISIBLE);
        findViewById(R.id.analyzerLayout).setVisibility(View.GONE);

        ImageButton buttonPlayerQueue = (ImageButton) findViewById(R.id.buttonPlayerQueue);
        buttonPlayerQueue
                .setImageResource(R.drawable.suggestions_selected);
        ImageButton buttonCheatSheet = (ImageButton) findViewById(R.id.buttonCheatSheet);
        buttonCheatSheet.setImageResource(R.drawable.cheatsheet_default);
    }

    /**
     * selectedView 1 is remembered so showAdvice returns to this tab.
     */
    public void showCheatSheet(View view) {
        selectedView = 1;
        findViewById(R.id.playerQueueLayout).setVisibility(View.GONE);
        findViewById(R.id.cheatSheetLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomTabs).setVisibility(View.VISIBLE);
        findViewById(R.id.analyzerLayout).setVisibility(View.GONE);

        ImageButton buttonPlayerQueue = (ImageButton) findViewById(R.id.buttonPlayerQueue);
        buttonPlayerQueue.setImageResource(R.drawable.suggestions_default);
        ImageButton buttonCheatSheet = (ImageButton) findViewById(R.id.buttonCheatSheet);
        buttonCheatSheet.setImageResource(R.drawable.cheatsheet_selected);
    }

    /**
     * Restores whichever advice tab was last chosen.
     */
    public void showAdvice() {
        if (selectedView == 1) {
            showCheatSheet(null);
        } else {
            showPlayerQueue(null);
        }
    }

    /**
     * Shows the analysis area in place of both advice tabs and the tab bar.
     */
    public void hideAdvice() {
        findViewById(R.id.playerQueueLayout).setVisibility(View.GONE);
        findViewById(R.id.cheatSheetLayout).setVisibility(View.GONE);
        findViewById(R.id.bottomTabs).setVisibility(View.GONE);
        findViewById(R.id.analyzerLayout).setVisibility(View.VISIBLE);
    }

    /**
     * selectedCardView 0 marks the votes tab; the range change makes the adapter rebind every
     * card. The chosen tab gets white text and a visible underline, the other two the muted colour
     * and a hidden underline.
     */
    public void showVotes(View button) {
        selectedCardView = 0;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // re-render the cards for the selected tab
        if (recyclerView != null
                && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRangeChanged(0,
                    suggestedPlayers.size());
        }

        ((TextView) findViewById(R.id.buttonVotes))
                .setTextColor(Color.WHITE);
        findViewById(R.id.underlineVotes).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.buttonStats)).setTextColor(Color
                .parseColor("#b3b3b3"));
        findViewById(R.id.underlineStats).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.buttonADP)).setTextColor(Color
                .parseColor("#b3b3b3"));
        findViewById(R.id.underlineADP).setVisibility(View.INVISIBLE);
    }

    /**
     * Same as showVotes with selectedCardView 1 and the stats tab highlighted.
     */
    public void showStats(View button) {
        selectedCardView = 1;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // re-render the cards for the selected tab
        if (recyclerView != null
                && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRangeChanged(0,
                    suggestedPlayers.size());
        }

        ((TextView) findViewById(R.id.buttonVotes)).setTextColor(Color
                .parseColor("#b3b3b3"));
        findViewById(R.id.underlineVotes).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.buttonStats))
                .setTextColor(Color.WHITE);
        findViewById(R.id.underlineStats).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.buttonADP)).setTextColor(Color
                .parseColor("#b3b3b3"));
        findViewById(R.id.underlineADP).setVisibility(View.INVISIBLE);
    }

    /**
     * Same as showVotes with selectedCardView 2 and the ADP tab highlighted.
     */
    public void showADP(View button) {
        selectedCardView = 2;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // re-render the cards for the selected tab
        if (recyclerView != null
                && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemRangeChanged(0,
                    suggestedPlayers.size());
        }

        ((TextView) findViewById(R.id.buttonVotes)).setTextColor(Color
                .parseColor("#b3b3b3"));
        findViewById(R.id.underlineVotes).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.buttonStats)).setTextColor(Color
                .parseColor("#b3b3b3"));
        findViewById(R.id.underlineStats).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.buttonADP)).setTextColor(Color.WHITE);
        findViewById(R.id.underlineADP).setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides every view under root whose tag equals tag; a null root means the suggestion
     * layout.
     */
    private void setViewVisibleByTag(String tag, boolean isVisible, ViewGroup root) {
        if (root == null) {
            root = (LinearLayout) findViewById(R.id.playerQueueLayout);
        }
        if (root != null) {
            for (View v : getViewsByTag(root, tag)) {
                v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Depth-first search of root's descendants, nested matches included; root itself is never
     * tested.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

    /**
     * The choice index becomes selectedAvailIdx, which the adapter and button label in
     * fillCheatSheet read.
     */
    public void switchAvailability(View view) {
        String[] availArray = new String[] { "All Players",
                "Undrafted Players", "Drafted Players" };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        builder.setTitle("Show...");
        builder.setSingleChoiceItems(availArray, selectedAvailIdx,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedAvailIdx = which;
                        fillCheatSheet();
                        dialog.dismiss();

                        fireTrackerEvent(
                                "Cheat Sheet",
                                "Tap Draft Status",
                                selectedAvailIdx == 1 ? "Undrafted"
                                        : (selectedAvailIdx == 2 ? "Drafted"
                                        : "All"));
                    }
                }
        );
        builder.show();
    }

    /**
     * Switches the cheat sheet to another position's rankings and, when needed, resets the sort to
     * ECR so the stat fits the rankings.
     */
    public void switchRankings(View view) {
        String[] posArray = rankingsPositions
                .toArray(new String[rankingsPositions.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        builder.setTitle("Switch to...");
        builder.setSingleChoiceItems(posArray, selectedRankingsIdx,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedRankingsIdx = which;
                        // The label's first word is the position key the list was built from.
                        DraftRankings newRankings = SportCache.getCache(sport).getEcr(
                                rankingsPositions.get(which).split(" ")[0]);
                        // Rankings index 0 and ECR sort are exempt; otherwise a stat sort from the
                        // side that doesn't match the new rankings falls back to ECR.
                        if (selectedSortIdx > 0 && selectedRankingsIdx > 0
                                && newRankings != null) {
                            boolean isPitchingRankings = (newRankings
                                    .getPositionFilter().equals("P")
                                    || newRankings.getPositionFilter().equals(
                                    "SP") || newRankings
                                    .getPositionFilter().equals("RP"));
                            // Sort indexes above the batting count are pitching stats, following
                            // the order statNames was built in.
                            if (selectedSortIdx >
                                    ZeileProjections.DEFAULT_BATTING_SEASON.size()) {
                                if (!isPitchingRankings) {
                                    selectedSortIdx = 0;
                                }
                            } else {
                                if (isPitchingRankings) {
                                    selectedSortIdx = 0;
                                }
                            }
                        }

                        fillCheatSheet();
                        dialog.dismiss();

                        fireTrackerEvent("Cheat Sheet", "Tap Show Filter",
                                newRankings.getPositionFilter());
                    }
                }
        );
        builder.show();
    }

    /**
     * Applies the same fit rule as switchRankings, but here the rankings fall back to index 0 and
     * the newly chosen sort is kept.
     */
    public void sortRankings(View view) {
        String[] statArray = statNames.toArray(new String[statNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        builder.setTitle("Sort by...");
        builder.setSingleChoiceItems(statArray, selectedSortIdx,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedSortIdx = which;
                        if (selectedSortIdx > 0 && selectedRankingsIdx > 0
                                && displayedRankings != null) {
                            boolean isPitchingRankings = (displayedRankings
                                    .getPositionFilter().equals("P")
                                    || displayedRankings.getPositionFilter()
                                    .equals("SP") || displayedRankings
                                    .getPositionFilter().equals("RP"));
                            if (selectedSortIdx > ZeileProjections.DEFAULT_BATTING_SEASON
                                    .size()) {
                                if (!isPitchingRankings) {
                                    selectedRankingsIdx = 0;
                                }
                            } else {
                                if (isPitchingRankings) {
                                    selectedRankingsIdx = 0;
                                }
                            }
                        }

                        fillCheatSheet();
                        dialog.dismiss();

                        fireTrackerEvent("Cheat Sheet", "Tap Sort By",
                                statNames.get(selectedSortIdx));
                    }
                }
        );
        builder.show();
    }

    /**
     * Rebuilds votes, percents and the top-stat lists for the current cards. It must run after any
     * change to suggestedPlayers, because those lists share its indexes.
     */
    public void processVotes() {
        totalVotes = 0;
        votes = new ArrayList<Double>();
        percents = new ArrayList<Double>();
        topPitchingStats = new ArrayList<Double>();
        topBattingStats = new ArrayList<Double>();
        List<Integer> statsCodes;
        List<Double> topStats;
        for (FantasyPlayer player : suggestedPlayers) {
            votes.add(0.0);
            percents.add(0.0);

            // Only a positions string of exactly P counts as a pitcher.
            if (player.getPositions().equals("P")) {
                statsCodes = ZeileProjections.DEFAULT_PITCHING_SEASON;
            } else {
                statsCodes = ZeileProjections.DEFAULT_BATTING_SEASON;
            }
            if (player.getPositions().equals("P")) {
                topStats = topPitchingStats;
            } else {
                topStats = topBattingStats;
            }

            for (int i = 0; i < statsCodes.size(); i++) {
                Double statValue = player.getStatOrProjection(statsCodes.get(i), 2015);
                // The first player to reach a category seeds it, even with null; later values
                // replace a null or beat the current best.
                if (topStats.size() <= i) {
                    topStats.add(statValue);
                } else if (statValue != null) {
                    if (topStats.get(i) == null) {
                        topStats.set(i, statValue);
                    } else if (ZeileProjections.NEGATIVE_STATS
                            .contains(statsCodes.get(i))) {
                        if (statValue < topStats.get(i)) {
                            topStats.set(i, statValue);
                        }
                    } else {
                        if (statValue > topStats.get(i)) {
                            topStats.set(i, statValue);
                        }
                    }

                }
            }
        }
        SportCache cache = SportCache.getCache(sport);
        List<DraftRankings> expertsRankings = cache.getExpertsRankings(this);
        // Each expert votes once, for the suggested player that comes first in its ranking; ids
        // missing from the cache are skipped, and an expert naming none of the cards casts no
        // vote.
        for (DraftRankings expert : expertsRankings) {
            int idx = -1;
            for (Long pid : expert.getPlayerIDs()) {
                if (cache.getPlayerFromId(pid) == null) {
                    continue;
                }
                idx = suggestedPlayers.indexOf(cache.getPlayerFromId(pid));
                if (idx != -1) {
                    break;
                }
            }
            if (idx != -1) {
                votes.set(idx, votes.get(idx) + 1);
                totalVotes++;
            }
        }
        // Shares are divided by the votes actually cast: 2 votes for one card and 1 for another
        // give 0.667 and 0.333.
        if (totalVotes > 0) {
            for (int i = 0; i < suggestedPlayers.size(); i++) {
                percents.set(i, votes.get(i) / totalVotes);
            }
        }
    }

    /**
     * These getters return the live lists, which processVotes replaces rather than refills.
     */
    public List<Double> getVotes() {
        return votes;
    }

    public List<Double> getPercents() {
        return percents;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public List<Double> getTopPitchingStats() {
        return topPitchingStats;
    }

    public List<Double> getTopBattingStats() {
        return topBattingStats;
    }

    /**
     * Adds one more card, scrolls to it and recounts the votes.
     */
    public void suggestMore(View v) {
        fireTrackerEvent("Suggestions", "Tap Suggest Another Player", "Suggest Player Round " + round);

        SportCache cache = SportCache.getCache(sport);
        // Without expert rankings the home page is opened on top of this screen instead.
        if (cache.getExpertsRankings(this).size() == 0) {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
        } else {
            synchronized (this) { // auto-pick may be drafting meanwhile
                suggestPlayers(1, null);
            }
            cardAdapter.notifyDataSetChanged();
            if (suggestedPlayers.size() > 0) {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                // Scrolls toward the end of the cards, where the new one was added.
                recyclerView.smoothScrollToPosition(suggestedPlayers.size() + 1);
            }
            processVotes();
        }
    }

    /**
     * Adds count players to the cards, each eligible at filter when it is not null. Players are
     * drawn one at a time from the user's rankings, so drafted, already suggested and currently
     * dismissed players are never offered.
     */
    public void suggestPlayers(int count, String filter) {
        if (userPos >= 0 && userPos < drafters.size()) {
            // Picks come from a copy made by copyWithRankings, not from the user's own DraftRobot.
            final DraftRobot suggester = drafters.get(userPos)
                    .copyWithRankings(
                            drafters.get(userPos).getRankings());
            SportCache cache = SportCache.getCache(sport);
            int totalRounds = positions.size();

            Set<Long> bannedPlayers = new HashSet<Long>();
            bannedPlayers.addAll(takenPlayers);
            bannedPlayers.addAll(alreadySuggestedPlayers);
            for (Long pid : dismissedPlayers.keySet()) {
                // A dismissal applies while round is below its stored value and the player is
                // still undrafted.
                if (round < dismissedPlayers.get(pid) && !takenPlayers.contains(pid)) {
                    bannedPlayers.add(pid);
                }
            }
            // i advances only for an accepted player, so players skipped by the filter don't count
            // toward count.
            for (int i = 0; i < count;) {
                long pid = suggester.performPick(bannedPlayers, cache,
                        round, totalRounds, pickLog, teamCount,
                        scheduledDraft, false);
                FantasyPlayer player = cache.getPlayerFromId(pid);
                if (player == null) { // no players left
                    return;
                }
                if (filter != null && !player.isEligibleAt(sport,
                        eligibilityRule, filter)) {
                    continue;
                }
                i++;
                alreadySuggestedPlayers.add(pid);
                suggestedPlayers.add(cache.getPlayerFromId(pid));
                if (cardAdapter != null) {
                    // After the add, the new player's adapter position equals the list size
                    // because of the one-place offset.
                    cardAdapter.notifyItemInserted(suggestedPlayers.size());
                }
            }
        }
    }

    public List<FantasyPlayer> getSuggestedPlayers() {
        return suggestedPlayers;
    }

    /**
     * Passes the current draft state to WebAnalyzerActivity through saveToIntent.
     */
    public void viewFullAnalysis(View view) {
        Intent intentAnalyzer = new Intent(this,
                WebAnalyzerActivity.class);
        saveToIntent(intentAnalyzer);
        startActivity(intentAnalyzer);

        fireTrackerEvent("Draft Analysis", "Tap View Detailed Analysis",
                "View Detailed Analysis");
    }

    /**
     * Back leaves the draft only after confirmation; No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit this mock draft?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SimulatorActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial together with the activity.
        if (interstitial != null) {
            interstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // A failed load leaves nothing to show.
        interstitialAdLoaded = false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        interstitialAdLoaded = true;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Cleared once displayed, so the same ad is not shown again.
        interstitialAdLoaded = false;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The timer pauses while the clock dialog is open; the choice made there restarts it.
        if (item.getItemId() == R.id.action_clock) {
            pauseTimer();
            showClockSettings();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Choice index to seconds: 15, 30, 60, 90, 120, and 0 for No Clock. The dialog cannot be
     * cancelled, so every choice ends in startTimer, which for 0 only refreshes the menu.
     */
    protected void showClockSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
        builder.setTitle("Set Clock Settings...");
        builder.setCancelable(false);
        String[] choiceArray = new String[] { "15 seconds", "30 seconds",
                "1 minute", "90 seconds", "2 minutes", "No Clock" };
        builder.setItems(choiceArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        draftClock = 15;
                        break;
                    case 1:
                        draftClock = 30;
                        break;
                    case 2:
                        draftClock = 60;
                        break;
                    case 3:
                        draftClock = 90;
                        break;
                    case 4:
                        draftClock = 120;
                        break;
                    default:
                        draftClock = 0;
                }
                // The chosen clock is also stored under the key Clk through
                // ConfigureMockDraftActivity.setConfigValue.
                ConfigureMockDraftActivity.setConfigValue(
                        SimulatorActivity.this, "Clk", draftClock);
                startTimer();
                dialog.dismiss();

                fireTrackerEvent(getSelectedView() == 1 ? "Cheat Sheet"
                                : "Suggestions", "Adjust Clock Settings",
                        draftClock == 0 ? "No Clock" : String
                                .valueOf(draftClock) + " Seconds"
                );
            }
        });
        builder.show();
    }

    /**
     * Plays every remaining pick, the user's included, in snake order on a background thread,
     * publishing each pick to the UI thread and showing the analysis when done.
     */
    class AutoPickTask extends AsyncTask<Object, Long, Integer> {
        /**
         * Id of the most recent pick made for the user's slot, used by onPostExecute for the
         * revert button.
         */
        private Long lastPickId;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work starts, blocking draft, revert and autopick
            // until onPostExecute.
            roundAnimationComplete = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            SportCache cache = SportCache.getCache(sport);

            int direction;
            int pos;
            // A round of 0 means no pick has been made yet, so the snake starts at the first slot
            // and moves forward. Otherwise it starts at the user's slot, whose pick is due, in the
            // direction of the current round.
            if (round == 0) {
                round = 1;
                direction = 1;
                pos = 0;
            } else {
                direction = (round % 2 == 0) ? -1 : 1;
                pos = userPos;
            }
            // Each outer pass plays one row of the snake, repeating until the last round is
            // finished.
            while (!draftIsCompleted) {
                while (pos >= 0 && pos < teamCount) {
                    // One pick at a time under the lock that the UI thread takes to read or change
                    // the same rosters, logs and sets while this task runs.
                    synchronized (SimulatorActivity.this) {
                        List<Long> dismissedPlayersForRound = new ArrayList<Long>();
                        if (pos == userPos) {
                            // Keep dismissed players out of robot picks for user
                            for (Long pid : dismissedPlayers.keySet()) {
                                if (round < dismissedPlayers.get(pid)
                                        && !takenPlayers.contains(pid)) {
                                    dismissedPlayersForRound.add(pid);
                                }
                            }
                            // Dismissed players are marked taken only for this pick and freed
                            // right after, so the other drafters can still take them.
                            takenPlayers.addAll(dismissedPlayersForRound);
                        }
                        // The slot number is read before the pick adds to pickLog: 23 picks with
                        // 10 teams gives 4.
                        long posInRound = ((pickLog.size() % teamCount) + 1);
                        Long pid = simulatePick(cache, pickLog, takenPlayers,
                                drafters.get(pos), round, totalRounds,
                                drafters.size(), scheduledDraft);
                        if (pos == userPos) {
                            takenPlayers.removeAll(dismissedPlayersForRound);
                            // onPostExecute reads the field to label the revert button.
                            this.lastPickId = pid;
                        }
                        // Progress values are passed as longs: the player id, the round, and the
                        // position in the round. onProgressUpdate turns the last two back into ints.
                        publishProgress(new Long[] { pid, (long) round, posInRound });
                    }
                    pos += direction;
                }
                // pos has run one past the end; turning and stepping once puts it back on the end
                // slot, which picks again at the turn, so 10 becomes 9 and -1 becomes 0.
                direction = -direction;
                pos = pos + direction;
                // The last round marks the draft complete, which ends the outer loop after this
                // pass.
                if (round >= positions.size()) {
                    draftIsCompleted = true;
                    invalidateOptionsMenu();
                }
                // round is still advanced after the last round, so the returned value is one past
                // the final round.
                round++;
            }
            return round;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            SportCache cache = SportCache.getCache(sport);
            FantasyPlayer player = cache.getPlayerFromId(progress[0]);
            if (player != null) {
                boolean isInTeam;
                synchronized (SimulatorActivity.this) {
                    // Roster membership is read under the same lock the background picks hold.
                    isInTeam = drafters.get(userPos).getPlayers().contains(player.getFpid());
                }
                printPlayerLine(progress[1].intValue(),
                        progress[2].intValue(), player, isInTeam);
                ((ScrollView) findViewById(R.id.leftDrawerScroll)).fullScroll(ScrollView.FOCUS_DOWN);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            roundAnimationComplete = true;
            if (tvProcessing != null) {
                LinearLayout pickView = (LinearLayout) findViewById(R.id.pickView);
                pickView.removeView(tvProcessing);
                tvProcessing = null;
            }
            if (interstitialAdLoaded) {
                interstitial.show();
            }
            SportCache cache = SportCache.getCache(sport);
            // This reads the field, which was last set by the user's final robot pick.
            FantasyPlayer lastPick = cache.getPlayerFromId(lastPickId);
            if (lastPick != null) {
                final Button revertButton = (Button) findViewById(R.id.button_revert);
                revertButton.setText(revertLabel(lastPick));
                revertButton.setVisibility(View.VISIBLE);
                ((ScrollView) findViewById(R.id.leftDrawerScroll)).fullScroll(ScrollView.FOCUS_DOWN);
            }

            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Closes the picks drawer so the analysis is in view.
            drawerLayout.closeDrawer(Gravity.START);
            fillRosterView();
            showAnalysis();
        }
    }

    /**
     * Receives the service's suggestions as a comma-separated list of player ids.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(SuggestPlayersService.SUGGESTIONS)) {
                SportCache cache = SportCache
                        .getCache(sport);
                for (String id : intent.getStringExtra(SuggestPlayersService.SUGGESTIONS).split(
                        ",")) {
                    // An id that doesn't parse or isn't in the cache is skipped.
                    try {
                        FantasyPlayer p = cache
                                .getPlayerFromId(Long.valueOf(id));
                        if (p != null) {
                            suggestedPlayers.add(p);
                            // Recorded as suggested so suggestMore never offers the same player
                            // again.
                            alreadySuggestedPlayers.add(p.getFpid());
                        }
                    } catch (Exception e) {
                        // fail silently
                    }
                }
            }
            // Votes are recomputed and the votes tab shown on every broadcast, even one without
            // suggestions.
            processVotes();
            cardAdapter.notifyDataSetChanged();
            showVotes(null);
        }
    };
}
