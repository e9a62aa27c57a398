package com.evdenor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.evdenor.android.util.FantasySport;
import com.evdenor.android.util.LoadPlayersService;
import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.Logger;
import com.evdenor.android.util.SportCache;

import io.fabric.sdk.android.Fabric;

/**
 * Launch screen. It hides the start button until the player list has loaded.
 */
public class HomePageActivity extends FragmentActivity {
      
    private static final Logger log = Logger.getLogger();

    /**
     * The load service sends this broadcast when loading is done. It shows the start button and
     * hides the loading text.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    	  @Override
    	  public void onReceive(Context context, Intent intent) {
    		  // once we receive that broadcast, toggle the start button visibility
    		  findViewById(R.id.start_button).setVisibility(View.VISIBLE);
    		  findViewById(R.id.tvLoading).setVisibility(View.GONE);
    	  }
    	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home_page);
        
        Button loginButton = (Button)findViewById(R.id.login_button);
        
        String username = LogInService.getUsername(this);     // get username

        if (!username.isEmpty()) {
            loginButton.setText("Log out");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
            		LogInService.logOut(context);
                    // Starts a new home page instance to show the logged-out state and closes
                    // this one.
                    startActivity(new Intent(context, HomePageActivity.class)); // reopen the home page to reflect the logged-out state
                    finish();
                }
            });
        } else {
            // else user is not logged in, so clicking log in should show log in
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	showLogIn();
                }
            }); 
        }
        
        // load the players async if not loaded yet
        if(!SportCache.getCache(FantasySport.DEFAULT_SPORT).isLoaded())  {
            reloadPlayers(null);        	
            findViewById(R.id.start_button).setVisibility(View.GONE);
            findViewById(R.id.tvLoading).setVisibility(View.VISIBLE);
        }
        // register broadcastReceiver to load broadcasted event.
        registerReceiver(broadcastReceiver, new IntentFilter(LoadPlayersService.BROADCAST_ACTION));
    }
    
    @Override
    public void onResume() {
      super.onResume();
      registerReceiver(broadcastReceiver, new IntentFilter(LoadPlayersService.BROADCAST_ACTION));
      // a load that finished while this page was paused sent its broadcast to no one
      if (SportCache.getCache(FantasySport.DEFAULT_SPORT).isLoaded()) {
          broadcastReceiver.onReceive(this, null);
      }
    }

    @Override
    public void onPause() {
      super.onPause();
      unregisterReceiver(broadcastReceiver);
    }
 
    /**
     * Called when the user clicks the Start Mock Draft button
     */
    public void configureMockDraft(View view) {
        ((DraftWizardApplication)getApplication()).fireTrackerEvent("Main Menu", "Tap Start Your Draft", "Start Your Draft");
        Intent intent = new Intent(this, ConfigureMockDraftActivity.class);
        startActivity(intent);
    }
    
    public void showLogIn() {
    	Intent intent = new Intent(this, LoginActivity.class);    	
    	 startActivityForResult(intent, DraftWizardActivity.LOGIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // now that user is logged-in, recreate activity so the button reads "Log out"
        if (requestCode == DraftWizardActivity.LOGIN_REQUEST && resultCode == RESULT_OK) {
            recreate();
        }
    }
    
    public void reloadPlayers(View view) {
		// Starts up the load players service
    	Intent intent = new Intent(this, LoadPlayersService.class);
    	startService(intent);
    }

    /**
     * Shows the instructions page
     */
    public void showInstructions(View view) {
        Intent intent = new Intent(this, WebInstructionsActivity.class);
        startActivity(intent);
    }
}
