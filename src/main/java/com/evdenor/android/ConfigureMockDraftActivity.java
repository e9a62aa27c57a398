/*
 * Runs the mock-draft setup screen and owns the draft settings, which are ints stored in the
 * default shared preferences under "config" plus an option code. OPTIONS_CODE and OPTIONS_DESC are
 * parallel arrays that the list adapter pairs by index. The first six codes are draft settings,
 * and the rest, from index CUSTOM_ROSTER_POS + 1, are roster slot counts. startDrafting reads
 * every code through getConfigValue, turns the slot counts into a positions string and launches
 * SimulatorActivity, while setRosters writes a league type's slot counts through setConfigValue.
 * The league buttons are rebuilt on each resume and whenever the sync service broadcasts
 * RELOAD_LEAGUES.
 */
package com.evdenor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdenor.android.ui.OptionsListAdapter;
import com.evdenor.android.util.FantasyLeague;
import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.FantasySport;
import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;
import com.evdenor.android.util.SyncJsonFilesService;
import com.evdenor.draft.ScheduledDraft;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ConfigureMockDraftActivity extends DraftWizardActivity {
      
    private static final Logger log = Logger.getLogger();
    /**
     * Prefix for every preference key, so option T is stored under "configT" and roster slot OF
     * under "configOF".
     */
    public final static String CONFIG = "config"; 
    private static final String POSITION_SPINNER = "POSITION_SPINNER";
    /**
     * Index of "Adv" in OPTIONS_CODE; every later index is a roster position, which setRosters
     * relies on.
     */
    public static final int CUSTOM_ROSTER_POS = 5;
    
    /**
     * Must keep the same length and order as OPTIONS_DESC (24 entries each), because entries are
     * matched by index. Moving a code before "Adv" would also change which codes setRosters
     * resets.
     */
    public static final String[] OPTIONS_CODE = 
    		"T,#,Clk,Unv,Rst,Adv,C,1B,2B,3B,SS,MI,CI,IF,OF,LF,CF,RF,Util,DH,SP,RP,P,BN".split(",");
    public static final String[] OPTIONS_DESC = 
    		"Teams,Your Draft Position,Clock Settings,League Format,Roster Settings,Custom Roster Settings,Catcher,1st base,2nd base,3rd base,Shortstop,Middle Infielder,Corner Infielder,Infielder,Outfielder,Left fielder,Center fielder,Right fielder,Utility player,Designated hitter,Starting pitcher,Relief pitcher,Pitcher,Bench".split(",");

    /**
     * Kept as a field so onResume and invalidateViews can reach the list after onCreate has found
     * it.
     */
    private ListView optionsListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_mock_draft);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // when not in custom roster mode, apply the selected league's default rosters
        if(getConfigValue(this, "Adv") == 1) {
        	// Rewrites every roster count from the chosen league type each time the screen is
        	// created. Hand-edited counts therefore survive only while Adv is above 1.
        	setRosters(this, getConfigValue(this, "Rst"));
        }
        
        optionsListView = (ListView)findViewById(R.id.optionsListView);
        OptionsListAdapter adapter = new OptionsListAdapter(this, OPTIONS_CODE, OPTIONS_DESC);
        optionsListView.setAdapter(adapter);
    }
    
    @Override
    protected void onResume() {
        if(optionsListView != null) {
        	// The adapter is replaced on every resume, including the first one right after
        	// onCreate. The null check covers a resume with no list found.
        	OptionsListAdapter adapter = new OptionsListAdapter(this, OPTIONS_CODE, OPTIONS_DESC);
        	optionsListView.setAdapter(adapter);        	
        }
        super.onResume();
        // Filled before the receiver is registered. Leagues reloaded while the screen was paused,
        // whose broadcast reached no receiver, still appear.
        fillLeagues();
        registerReceiver(leaguesReceiver, new IntentFilter(SyncJsonFilesService.RELOAD_LEAGUES));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registerReceiver in onResume. Unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(leaguesReceiver);
    }

    /** The leagues sync sends this broadcast when the leagues file is reloaded. */
    private BroadcastReceiver leaguesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillLeagues();
        }
    };

    /** Lists the user's leagues; tapping one starts a draft for it. */
    private void fillLeagues() {
        LinearLayout leaguesLayout = (LinearLayout) findViewById(R.id.leaguesLayout);
        // Cleared first because this runs on every resume and every broadcast; otherwise the
        // buttons would pile up.
        leaguesLayout.removeAllViews();
        // Because league is final, each button's listener captures its own league's key.
        for (final ScheduledDraft league : SportCache.getCache(FantasySport.DEFAULT_SPORT).getLeagues(this)) {
            Button button = new Button(this);
            button.setText(league.getLeagueName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDrafting(v, league.getKey());
                }
            });
            leaguesLayout.addView(button);
        }
    }

    /**
     * Redraws the rows without replacing the adapter. It needs onCreate to have set
     * optionsListView first.
     */
    public void invalidateViews() {
    	optionsListView.invalidateViews();
    }
    
    /**
     * Called when the user clicks the Start Drafting button
     */
    public void startDrafting(View view) {
        fireTrackerEvent("Draft Configuration", "Tap Mock Sraft Start", "Mock draft start");
        Intent intent = new Intent(this, SimulatorActivity.class);        
    	String desc = "";
    	boolean isAdvancedMode = false;
    	String rosters = "";
        for(String code : OPTIONS_CODE) {
        	int val = getConfigValue(this, code);
        	if(code.equals("T")) {
                fireTrackerEvent("Draft Configuration", "Team Count", val + " Teams");
        		intent.putExtra(AbstractDraftActivity.TEAM_COUNT, val);
        	} else if(code.equals("#")) {
        		// The position is stored 1-based and the simulator gets it 0-based, so the default
        		// 4 becomes 3.
        		intent.putExtra(AbstractDraftActivity.USER_POS, val - 1);        		
        	} else if(code.equals("Clk")) {
        		intent.putExtra(AbstractDraftActivity.CLOCK, val);
                fireTrackerEvent("Draft Configuration", "Clock Settings", val == 0 ? "No Clock" : String.valueOf(val) + " Seconds");
        	} else if(code.equals("Unv")) {
        		intent.putExtra(AbstractDraftActivity.UNIVERSE, val);
                fireTrackerEvent("Draft Configuration", "Player Universe", val == FantasyPlayer.AL_ONLY ? "AL Only" : val == FantasyPlayer.NL_ONLY ? "NL Only" : "Mixed");
        	} else if(code.equals("Rst")) {
            	// Only a label for the tracker event is built here. The roster counts themselves
            	// are already in preferences and reach the simulator through desc.
            	if(val == FantasyLeague.YAHOO_LEAGUE) {
            		rosters = "Yahoo! Default";
            	} else if(val == FantasyLeague.ESPN_LEAGUE) {
            		rosters = "ESPN Default";
            	} else if(val == FantasyLeague.NFFC_LEAGUE) {
                	// The same league constant gets a different label depending on whether the
                	// default sport is FantasySport.MLB.
                	if(FantasySport.DEFAULT_SPORT.equals(FantasySport.MLB)) {
                		rosters = "NFBC Default";
                	} else {
                		rosters = "NFFC Default";                		
                	}
            	} else if(val == FantasyLeague.CBS_LEAGUE) {
            		rosters = "CBS Default";
            	} else {
            		// Any other league type still gets a label, built from its number.
            		rosters = "League" + val + " Default";
            	}        		
        	} else if(code.equals("Adv")) {
        		// Adv is 1 when the league's default rosters are used, and 1 is also its default.
        		// Only values above 1 count as custom.
        		if(val > 1) isAdvancedMode = true;
        		else isAdvancedMode = false;
        	} else {
        		// Each roster code is appended once per slot, comma-separated. For example, C=1,
        		// 1B=1 and OF=3 yield "C,1B,OF,OF,OF", and a count of 0 adds nothing.
        		for(int i = 0; i < val; i++) {
        			if(!desc.isEmpty()) desc = desc + ",";
        			desc = desc + code;
        		}
        	}
        }
		// desc is sent in both modes, so the simulator always gets the counts currently in
		// preferences. Only the tracked labels differ.
		intent.putExtra(AbstractDraftActivity.POSITIONS_DESC, desc);
		if(isAdvancedMode) {
	        fireTrackerEvent("Draft Configuration", "Roster Settings", "Custom");
	        fireTrackerEvent("Draft Configuration", "Custom Rosters", desc);
		} else {
	        fireTrackerEvent("Draft Configuration", "Roster Settings", rosters);	        	
		}
        startActivity(intent);	
    }
    
    /**
     * Starts the simulator for the given draft key
     */
    public void startDrafting(View view, String draftKey) {
        // Used by the league buttons; only the draft key is passed, none of the stored settings.
        fireTrackerEvent("Draft Configuration", "Tap Mock Draft Start", "Mock draft start");
        Intent intent = new Intent(this, SimulatorActivity.class);
        intent.putExtra(AbstractDraftActivity.DRAFT_KEY, draftKey);
        startActivity(intent);    	
    }
   
    public void addLeague(View view) {    	
        // An empty email means there is no account, so login comes first.
        // DraftWizardActivity.onActivityResult recreates this screen after a successful login.
        if(LogInService.getEmail(this).isEmpty()) {
        	// show the log in screen (which will force acct creation too)
        	showLogIn();
        } else {
	        String url = "http://draftwizard.example/fpStart?force=" + SportCache.getCache(FantasySport.DEFAULT_SPORT).getUserKey();
			try {
				// Only the inner path is URL-encoded, because it travels as a value inside the
				// outer query string. The catch exists because the exception is checked; every
				// Java platform must support UTF-8.
				url += "&cswAction=R" + URLEncoder.encode("/configure/addDraft.jsp?sport=" + FantasySport.DEFAULT_SPORT, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        startActivity(browserIntent);        
        }
    }
    
    public void syncLeagues(View view) {
        if(LogInService.getEmail(this).isEmpty()) {
        	// show the log in screen (which will force acct creation too)
        	showLogIn();
        } else {
        	
        	Intent intent = new Intent(this, SyncJsonFilesService.class);
        	// LEAGUES asks the sync service to reload leagues; PLAYERS (syncPlayers) reloads
        	// players.
        	intent.putExtra(SyncJsonFilesService.TYPE, SyncJsonFilesService.LEAGUES);
        	// RELOAD_LEAGUES matches the filter leaguesReceiver is registered with in onResume,
        	// which is how the league list gets refilled.
        	intent.putExtra(SyncJsonFilesService.BROADCAST_TYPE, SyncJsonFilesService.RELOAD_LEAGUES);
        	startService(intent);
        }        
    }
	
	//
	// STATIC UTILITY METHODS
	//
	
	public static int getConfigValue(Context ctx, String code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // -1 marks a missing key, so a stored -1 is also treated as unset. For Unv this changes
        // nothing, because its default is -1 too.
        int val = prefs.getInt(CONFIG + code, -1);
        if(val == -1) {
        	val = getDefaultValue(code);
        }
        return val;
	}
	
	// returns the default value for the specified option
	public static int getDefaultValue(String code) {
		// Any code not listed here defaults to 1, including C, 1B, 2B, 3B, SS and Adv.
		if("T".equals(code)) return 12;
		else if("#".equals(code)) return 4;
		else if("Clk".equals(code)) return 60;
		else if("Unv".equals(code)) return -1;
		else if("Rst".equals(code)) return FantasyLeague.YAHOO_LEAGUE;
		else if("IF".equals(code) || "CI".equals(code) || "MI".equals(code) 
				|| "DH".equals(code) || "Util".equals(code) || "P".equals(code) || "LF".equals(code) 
				|| "CF".equals(code) || "RF".equals(code)) return 0;
		else if("BN".equals(code) || "SP".equals(code)) return 5;
		else if("RP".equals(code) || "OF".equals(code)) return 3;
		else if("DraftCount".equals(code) || "NeverRate".equals(code)) return 0;
		else return 1;
	}
	
	public static void setConfigValue(Context ctx, String code, int val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CONFIG + code, val);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
	}	
	
	public static void setRosters(Context ctx, int leagueType) {
        // reset every roster position (the options after "Adv") to its default
        for(int i = CUSTOM_ROSTER_POS + 1; i < OPTIONS_CODE.length; i++) {
        	// Resetting first means each league branch below only lists where it differs from
        	// getDefaultValue. An unrecognized league type ends up with just the defaults, e.g. SP
        	// 5, RP 3, OF 3, BN 5.
        	setConfigValue(ctx, OPTIONS_CODE[i], getDefaultValue(OPTIONS_CODE[i]));
        }
        // Each branch overrides only the counts it names. Under YAHOO_LEAGUE, for instance, OF
        // stays at 3 and BN at 5 from the reset.
        if(leagueType == FantasyLeague.YAHOO_LEAGUE) {
        	// yahoo, 2 util, 2 sp, 2 rp, 4 p
            setConfigValue(ctx, "Util", 2);            	
            setConfigValue(ctx, "SP", 2);          
            setConfigValue(ctx, "RP", 2);            	
            setConfigValue(ctx, "P", 4);          
        } else if(leagueType == FantasyLeague.ESPN_LEAGUE) {
        	// espn - 1 mi, 1 ci, 5 of, 1 util, no SP/RP, 9 p, 3 bn
            setConfigValue(ctx, "MI", 1);       
            setConfigValue(ctx, "CI", 1);       
            setConfigValue(ctx, "OF", 5);       
            setConfigValue(ctx, "Util", 1);       
            setConfigValue(ctx, "SP", 0);       
            setConfigValue(ctx, "RP", 0);       
            setConfigValue(ctx, "P", 9);       
            setConfigValue(ctx, "BN", 3);       
        } else if(leagueType == FantasyLeague.CBS_LEAGUE) {
        	// cbs - 1 mi, 1 ci, 5 of, 1 util, no SP/RP, 9 p, 6 bn
            setConfigValue(ctx, "MI", 1);       
            setConfigValue(ctx, "CI", 1);       
            setConfigValue(ctx, "OF", 5);       
            setConfigValue(ctx, "Util", 1);       
            setConfigValue(ctx, "SP", 0);       
            setConfigValue(ctx, "RP", 0);       
            setConfigValue(ctx, "P", 9);       
            setConfigValue(ctx, "BN", 6);       
        } else if(leagueType == FantasyLeague.NFFC_LEAGUE) {
        	// NFBC - 2 c, 1 mi, 1 ci, 5 of, 1 util, no SP/RP, 9 p, 7 bn
        	setConfigValue(ctx, "C", 2);       
            setConfigValue(ctx, "MI", 1);       
            setConfigValue(ctx, "CI", 1);       
            setConfigValue(ctx, "OF", 5);       
            setConfigValue(ctx, "Util", 1);       
            setConfigValue(ctx, "SP", 0);       
            setConfigValue(ctx, "RP", 0);       
            setConfigValue(ctx, "P", 9);       
            setConfigValue(ctx, "BN", 7);       
        }
	}
}
