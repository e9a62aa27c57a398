/*
 * Logs a user in or registers them by posting a form to the account server, saves the returned
 * account fields in the default SharedPreferences, and reports the outcome through a local
 * broadcast. The static helpers read those saved fields or clear them on logout. A successful
 * login also starts a leagues sync through SyncJsonFilesService. The constants serve as preference
 * keys and broadcast extra names.
 */
package com.evdenor.android.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogInService extends IntentService {
    public static final String SUCCESS = "SUCCESS";
    public static final String MESSAGE = "MESSAGE";
    /**
     * Matches the JSON field name read for the user id.
     */
    public static final String USER_ID = "id";
    public static final String USERNAME = "username";
    public static final String PRODUCTS = "products";
    private static final Logger log = Logger.getLogger();
    public static final String API_KEY = "apikey";
    public static final String BROADCAST_ACTION = "com.evdenor.android.util.LogInService.displayevent";
    public static final String EMAIL = "email";
    /** Default SharedPreferences key of the account server's address. */
    public static final String ACCOUNT_SERVER = "ACCOUNT_SERVER";

    /**
     * Clears the saved account fields, then empties the leagues file by opening it for private
     * writing without writing anything, then resets the cached leagues. A failure on the file is
     * logged and the cache is still reset.
     */
    public static void logOut(Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EMAIL, "");
        editor.putString(API_KEY, "");
        editor.putInt(USER_ID, 0);
        editor.putString(USERNAME, "");
        editor.commit();

        // also empty the league file
        try {
            // With the default sport this is "mlb_leagues.json".
            String filename = FantasySport.DEFAULT_SPORT + "_leagues.json";
            FileOutputStream outputStream = ctx.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            log.severe(e.toString());
        }

        SportCache cache = SportCache.getCache(FantasySport.DEFAULT_SPORT);
        cache.resetLeagues();
    }

    public static String getEmail(Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Returns an empty string after logout or before any login.
        return prefs.getString(EMAIL, "");
    }

    public static String getUsername(Context ctx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return prefs.getString(USERNAME, "");
    }

    public static boolean hasUpgraded(Context ctx, String sectionCode) {
        // This is a plain substring test on the comma-joined product list saved at login, so with
        // no saved products any non-empty code returns false.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString(PRODUCTS, "").contains(sectionCode);
    }

    public LogInService() {
        super("LogInService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent is built before the try so the success and failure paths send the same
        // broadcast action.
        Intent localIntent = new Intent(BROADCAST_ACTION);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String server = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(ACCOUNT_SERVER, "https://secure.draftsite.example");
            // Only the presence of the CREATE extra matters: it picks the register endpoint and
            // adds the registration fields below.
            HttpPost httppost = new HttpPost((intent.hasExtra("CREATE")) ? server + "/api/register/"
                    : server + "/api/login/");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("username", intent
                    .getStringExtra("USERNAME")));
            nameValuePairs
                    .add(new BasicNameValuePair("token", intent
                            .getStringExtra("TOKEN")));
            if (intent.hasExtra("CREATE")) {
                nameValuePairs.add(new BasicNameValuePair("affiliate",
                        "dw_mlb_android"));
                nameValuePairs.add(new BasicNameValuePair("email", intent
                        .getStringExtra("EMAIL")));
                // Registration sends the one password twice, as password1 and password2, plus a
                // fixed affiliate tag.
                nameValuePairs.add(new BasicNameValuePair("password1", intent
                        .getStringExtra("PASSWORD")));
                nameValuePairs.add(new BasicNameValuePair("password2", intent
                        .getStringExtra("PASSWORD")));
            } else {
                nameValuePairs.add(new BasicNameValuePair("password", intent
                        .getStringExtra("PASSWORD")));
            }

            // POST data
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // make POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httppost);
            httpResponse.getStatusLine().getStatusCode();
            // receive response as inputStream
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStreamReader isRead = new InputStreamReader(
                    httpEntity.getContent());
            BufferedReader reader = new BufferedReader(isRead);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back before parsing.
                sb.append(line + "\n");
            }

            isRead.close();
            reader.close();
            // A body that is not a JSON object throws here and ends in the failure broadcast.
            JSONObject jsObj = new JSONObject(sb.toString());
            // An email field marks success, but apikey, id and username must then also be present.
            // Otherwise the JSONException skips the commit and nothing is saved.
            if (jsObj.has("email")) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(EMAIL, jsObj.getString("email"));
                editor.putString(API_KEY, jsObj.getString("apikey"));
                editor.putInt(USER_ID, jsObj.getInt("id"));
                editor.putString(USERNAME, jsObj.getString("username"));
                String products = "";
                if (jsObj.has(PRODUCTS)) {
                    // Joins the product codes with commas, so ["a","b"] becomes "a,b"; with no
                    // products key an empty string is stored.
                    for (int i = 0; i < jsObj.getJSONArray(PRODUCTS).length(); i++) {
                        if (products.length() > 0)
                            products += ",";
                        products += jsObj.getJSONArray(PRODUCTS).getString(i);
                    }
                }
                editor.putString(PRODUCTS, products);
                // commit writes synchronously, so the fields are stored before the sync starts and
                // before the broadcast.
                editor.commit();
                localIntent.putExtra(SUCCESS, true);

                // After a login or registration a leagues sync is started.
                Intent updateDatabaseSync = new Intent(this,
                        SyncJsonFilesService.class);
                updateDatabaseSync.putExtra(SyncJsonFilesService.TYPE, SyncJsonFilesService.LEAGUES);
                startService(updateDatabaseSync);

            } else if (jsObj.has("message")) {
                // A server message without an email leaves SUCCESS unset, so receivers see
                // whatever default they ask for.
                localIntent.putExtra(MESSAGE, jsObj.getString("message"));
            } else {
                localIntent.putExtra(MESSAGE, "Server Error");
            }

        } catch (Exception e) {
            log.severe(e.toString());

            // Network, HTTP and parse failures all land here and report the exception text as the
            // message.
            localIntent.putExtra(SUCCESS, false);
            localIntent.putExtra(MESSAGE, e.toString());
        }
        // LocalBroadcastManager delivers only to receivers inside this app, unlike the global
        // broadcast in LoadPlayersService.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
