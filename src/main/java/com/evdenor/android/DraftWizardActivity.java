/*
 * Base activity for the draft screens, holding what they share: the action-bar menu, the login
 * round trip, a draft-again flow with a rate prompt, a position-to-drawable lookup, a network
 * check, a player sync request and tracker events forwarded to the application. Login state comes
 * from LogInService. onPrepareOptionsMenu shows the login or logout item depending on it, and a
 * successful return from LoginActivity, matched by LOGIN_REQUEST, recreates the screen. The rate
 * prompt's counters live in the same preference store as the draft settings, reached through
 * ConfigureMockDraftActivity's getConfigValue and setConfigValue.
 */
package com.evdenor.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SyncJsonFilesService;

public abstract class DraftWizardActivity extends ActionBarActivity {
      
    private static final Logger log = Logger.getLogger();
    /**
     * Request code for LoginActivity; HomePageActivity uses this same value when it starts the
     * login.
     */
    public static final int LOGIN_REQUEST = 1; 
    // the in-app products
    public static final String MAIN_UPGRADE = "mlb15pro";
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        // Handle presses on the action bar items 
        int id = item.getItemId(); 
        // Each handled item returns true. Anything else falls through to the superclass.
        if (id == R.id.action_settings) {        	
            Intent intent = new Intent(this, ConfigureMockDraftActivity.class);
            startActivity(intent);
            return true; 
        } else if (id == R.id.action_help) {        	
            Intent intent = new Intent(this, WebInstructionsActivity.class);
            startActivity(intent);
            return true; 
        } else if (id == R.id.action_feedback) {        	
	        // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject is
	        // prefilled.
	        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	            "mailto","support-mockdraft-android@mockdraft.example", null));
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Mock Draft Feedback");
	        startActivity(Intent.createChooser(emailIntent, "Send email..."));
	        return true;
        }
		return super.onOptionsItemSelected(item);
	}

	public void showLogIn() {
    	Intent intent = new Intent(this, LoginActivity.class);    	
    	// Started for a result so that onActivityResult can react when login finishes.
    	startActivityForResult(intent, LOGIN_REQUEST);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LOGIN_REQUEST) {
			// Only RESULT_OK recreates the screen; a cancelled login leaves it as it was.
			if (resultCode == RESULT_OK) {
				// now that user is logged-in, recreate activity
				recreate();
			}
		}
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        String username = LogInService.getUsername(this);
    	MenuItem itemLogin = menu.findItem(R.id.action_login);
    	// findItem returns null when the inflated menu has no such item, so each item is checked
    	// before use.
    	if(itemLogin != null) {
			itemLogin.setVisible(username.isEmpty());
    	}
    	
        MenuItem itemLogout = menu.findItem(R.id.action_logout);
    	if(itemLogout != null) {
			itemLogout.setVisible(!username.isEmpty());
    	}

        return true;
    }
    
    public void menuLogin(MenuItem item) {
    	showLogIn();
    }

    public void menuLogout(MenuItem item) {
		LogInService.logOut(getApplicationContext());
    	// Recreated so the menu, via onPrepareOptionsMenu, shows the login item again.
    	recreate();
    }
    
	/**
	 * Called when the user clicks the Again link (draft again). Here we will use 
	 * a rate-app dialog on the 2nd and every 5th mock draft until the user sets the "never rate" option.
	 * 
	 */
	public void draftAgain(View view) {
		// Both counters default to 0 in getDefaultValue, so the first call raises DraftCount to 1.
		int draftCount = ConfigureMockDraftActivity.getConfigValue(this, "DraftCount");
		boolean neverRate = ConfigureMockDraftActivity.getConfigValue(this, "NeverRate") > 0;
		draftCount++;

		ConfigureMockDraftActivity.setConfigValue(this, "DraftCount", draftCount);
		// Prompts on the 2nd, 5th, 10th, 15th and later multiples of 5. Counts 1, 3 and 4 skip it,
		// and 5 qualifies only through the modulo test.
		if(!neverRate && ((draftCount == 2) || (draftCount % 5 == 0))) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Because the dialog is cancelable, backing out of it opens nothing and leaves
    		// NeverRate unchanged.
    		builder
    			.setTitle("Rate Mock Draft MLB '15")
    			.setCancelable(true)
    			.setMessage("If you enjoy using Acme Mock Draft MLB '15, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!");
    		// Never and OK both set NeverRate to 1, which stops all later prompts. Later leaves it
    		// at 0, so the prompt returns at the next multiple of 5.
    		builder.setNegativeButton("Never", new DialogInterface.OnClickListener() { 
  			  		public void onClick(DialogInterface dialog, int which) { 
      					dialog.dismiss();	        					
      					ConfigureMockDraftActivity.setConfigValue(DraftWizardActivity.this, "NeverRate", 1);	        					  			    			
      					configureMockDraft();
      					}
  			  		});
  		    		builder.setNeutralButton("Later", new DialogInterface.OnClickListener() { 
 			  		public void onClick(DialogInterface dialog, int which) { 
     					dialog.dismiss();	        					
     					configureMockDraft();
     					}
 			  		});
    		// Unlike the other two buttons, OK opens the store listing for this package rather
    		// than the setup screen.
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			  		public void onClick(DialogInterface dialog, int which) { 
    					dialog.dismiss();	        					
    					ConfigureMockDraftActivity.setConfigValue(DraftWizardActivity.this, "NeverRate", 1);
    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
    							.parse("market://details?id=" + getPackageName()));
    					startActivity(intent);
    					}
			  });
    		builder.show();
		} else {
			// just open the mock draft configuration
			configureMockDraft();
		}
		// Logged on both branches as soon as the tap is handled, before any answer to the dialog.
		fireTrackerEvent("Draft Analysis", "Tap Draft Again Button", "Draft Again");
	}

	public void configureMockDraft() {    	
		Intent intent = new Intent(this, ConfigureMockDraftActivity.class);
		startActivity(intent);		
	}
	
	public void menuStartMockDraft(MenuItem item) {
		configureMockDraft();
	}
	
	// returns the appropriate drawable for each position
	public static int getDrawable(String position) {
		// Positions in the same group share one drawable; for example, 1B, 3B and CI get the same
		// one. Any other string, null included, gets the fallback at the end.
		if("C".equals(position)) return R.drawable.rounded_corner_75a374;
		else if ("1B".equals(position) || "3B".equals(position)
				|| "CI".equals(position) )  return R.drawable.rounded_corner_c08ceb;
		else if ("2B".equals(position) || "SS".equals(position)
				|| "MI".equals(position) )  return R.drawable.rounded_corner_5882fa;
		else if ("LF".equals(position) || "CF".equals(position)
				|| "RF".equals(position) || "OF".equals(position) )  return R.drawable.rounded_corner_f5ca49;
		else if ("DH".equals(position) || "Util".equals(position)
				|| "IF".equals(position) || "BN".equals(position) )  return R.drawable.rounded_corner_999999;
		else if ("P".equals(position) || "SP".equals(position) || "RP".equals(position))  return R.drawable.rounded_corner_de926d;		

		return R.drawable.rounded_corner_4a4a4a;
	}
	
	public static boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network, which is what this
	    // test checks.
	    return connectivityManager.getActiveNetworkInfo() != null;
	}

	public void syncPlayers(View view) {		
        // When offline, the user gets a toast and no service is started.
        if (isNetworkAvailable(view.getContext())) {
    		// Starts up the sync service to reload the players
        	Intent intent = new Intent(this, SyncJsonFilesService.class);
        	intent.putExtra(SyncJsonFilesService.TYPE, SyncJsonFilesService.PLAYERS);
        	// Mirrors syncLeagues, but asks the service to load players and broadcast
        	// RELOAD_PLAYERS.
        	intent.putExtra(SyncJsonFilesService.BROADCAST_TYPE, SyncJsonFilesService.RELOAD_PLAYERS);
        	startService(intent);        	
        } else {
        	Toast.makeText(this, "Please connect to the Internet", Toast.LENGTH_LONG).show();
        	log.info("no network connection");
        }
	}

    /**
     * Casts getApplication, so the app's Application class must be DraftWizardApplication.
     */
    public void fireTrackerEvent(String category, String action, String label) {
        ((DraftWizardApplication) getApplication()).fireTrackerEvent(category, action, label);    	
    }
}
