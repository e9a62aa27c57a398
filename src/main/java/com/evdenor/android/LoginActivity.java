/*
 * Collects a username and password, starts LogInService with them plus a time-derived token, and
 * waits for that service's local broadcast to decide the outcome. The receiver is registered in
 * onResume and removed in onPause, so results are handled only while the screen is in front. A
 * success broadcast ends the activity with RESULT_OK, and a failure that carries a message is
 * shown as a toast. The create-account screen is launched for result with request code 1, and a
 * RESULT_OK from it opens HomePageActivity.
 */
package com.evdenor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.Logger;

public class LoginActivity extends DraftWizardActivity {
    /**
     * Extra keys under which logIn hands its values to LogInService.
     */
    public final static String USERNAME = "USERNAME";
    public final static String PASSWORD = "PASSWORD";
    public final static String TOKEN = "TOKEN";

    private static final Logger log = Logger.getLogger();

    /**
     * Hands an empty RESULT_OK intent back to whichever activity started this one for result, then
     * closes the screen.
     */
    public void finishLogin() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // The log-in result comes only from this app's own service, never from another app.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver,
                new IntentFilter(LogInService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first

        // Pairs with the registration in onResume, so a broadcast sent while the screen is paused
        // does not reach this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing SUCCESS extra counts as failure, and a failure without MESSAGE is ignored,
            // so the user stays on the form with no feedback.
            if (intent.getBooleanExtra(LogInService.SUCCESS, false))
                finishLogin();
            else if (intent.getStringExtra(LogInService.MESSAGE) != null) {
                Toast.makeText(context, intent.getStringExtra(LogInService.MESSAGE),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        log.info("requestCode = " + requestCode);
        log.info("resultCode = " + resultCode);
        switch (requestCode) {
            // request code 1 is the create-account screen
            case 1:
                if (resultCode == RESULT_OK) {
                    //The user has created an account so proceed to the main app
                    Intent intent = new Intent(this, HomePageActivity.class);
                    startActivity(intent);
                } else
                    super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void logIn(View view) {
        EditText editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        String username = editTextUsername.getText().toString();
        EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        String password = editTextPassword.getText().toString();

        // Worked example: 1234 seconds truncates to 1200, adding 38296 gives 39496, and times 28
        // gives 1105888; because of the truncation the token is the same throughout each aligned
        // 100-second window.
        long ts = System.currentTimeMillis() / 1000; //current time stamp in seconds
        ts = (ts / 100) * 100; //Truncate
        long salt = 38296;
        ts += salt;
        ts *= 28;
        // And now ts is the encoded token

        Intent intent = new Intent(this, LogInService.class);
        intent.putExtra(USERNAME, username);
        intent.putExtra(PASSWORD, password);
        intent.putExtra(TOKEN, String.valueOf(ts));
        startService(intent);
    }

    public void showCreateAccount(View view) {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivityForResult(intent, 1);
    }

}
