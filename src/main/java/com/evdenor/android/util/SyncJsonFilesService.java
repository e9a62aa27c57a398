/*
 * Background service that downloads JSON data files from a configurable server into app-private
 * storage and reloads the sport cache from them. The intent's TYPE extra picks one job: refresh
 * the player files, refresh the signed-in user's leagues, or empty the leagues file. An unmatched
 * TYPE runs no job. Afterwards, if the intent names a BROADCAST_TYPE action, a broadcast with that
 * action is sent so listeners can react. Each download goes to a ".part" file that replaces the
 * target only after the whole stream is read.
 */
package com.evdenor.android.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SyncJsonFilesService extends IntentService {

	private static final Logger log = Logger.getLogger();
	public static final String TYPE = "TYPE";
	public static final int PLAYERS = 1;
	public static final int LEAGUES = 2;
	public static final int CLEAN_LEAGUES = 3;

	public static final String BROADCAST_TYPE = "BROADCAST_TYPE";

	public static final String RELOAD_PLAYERS = "com.evdenor.android.util.SyncJsonFilesService.reloadPlayers";
	public static final String RELOAD_LEAGUES = "com.evdenor.android.util.SyncJsonFilesService.reloadLeagues";
	/** Default SharedPreferences key of the data server's address. */
	public static final String DATA_SERVER = "DATA_SERVER";

	public SyncJsonFilesService() {
		super("PlayersService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String sport = FantasySport.DEFAULT_SPORT;
		String server = PreferenceManager.getDefaultSharedPreferences(this).getString(DATA_SERVER, "http://data.example");
		// A failed download is only logged inside syncFile and leaves the previous file in place,
		// and the cache loads below still run.
		if (intent.getIntExtra(TYPE,0) == PLAYERS) {
			syncFile(server + "/json/players?sport=" + sport, sport + "_players.json");
			syncFile(server + "/json/rankings?sport=" + sport, sport + "_rankings.json");
			syncFile(server + "/json/stats?sport=" + sport + "&year=2014", sport + "_stats_2014.json");
			syncFile(server + "/json/stats?sport=" + sport + "&year=121314", sport + "_stats_121314.json");
			syncFile(server + "/json/stats?sport=" + sport + "&year=2015", sport + "_stats_2015.json");

			SportCache.getCache(sport).loadPlayers(this);
			SportCache.getCache(sport).loadRankings(this);
		} else if (intent.getIntExtra(TYPE,0) == LEAGUES) {
			String email = LogInService.getEmail(this);
			// With no signed-in email the cached leagues are reset instead of fetched. The email
			// is URI-encoded so characters such as '@' or '+' survive the query string.
			if(email.isEmpty()){
				SportCache.getCache(sport).resetLeagues();
			}
			else {
				syncFile(server + "/json/userLeagues?sport=" + sport + "&email=" + Uri.encode(email), sport + "_leagues.json");
				SportCache.getCache(sport).loadLeagues(this);
			}
		} else if (intent.getIntExtra(TYPE, 0) == CLEAN_LEAGUES){
			cleanFile(sport + "_leagues.json");
		}
		// This runs for every TYPE, including unknown ones, so a caller can use the broadcast as a
		// completion signal.
		if(intent.getStringExtra(BROADCAST_TYPE) != null) {
			Intent localIntent =
					new Intent(intent.getStringExtra(BROADCAST_TYPE));
			sendBroadcast(localIntent);
		}
	}

	/**
	 * Copies the response body in 1 KB chunks. The output file is opened only on the first chunk,
	 * so an empty response leaves the existing file unchanged. Any exception is printed and
	 * swallowed before the rename, so the target keeps its old contents.
	 */
	private void syncFile(String urlToDownload, String filename) {
		try {
			URL url = new URL(urlToDownload);

			URLConnection connection = url.openConnection();
			connection.connect();

			// download the file
			InputStream input = new BufferedInputStream(connection.getInputStream());
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			FileOutputStream output = null;

			while ((count = input.read(data)) != -1) {
				total += count;
				if(output == null){
					// written beside the cache file, which it replaces only once complete
					output = this.openFileOutput(filename + ".part", Context.MODE_PRIVATE);
				}
				output.write(data, 0, count);
			}
			if(output != null){
				output.flush();
				output.close();
				getFileStreamPath(filename + ".part").renameTo(getFileStreamPath(filename));
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening in MODE_PRIVATE without append truncates the file to zero bytes rather than deleting
	 * it.
	 */
	public void cleanFile(String filename){
		try {
			FileOutputStream output = this.openFileOutput(filename, Context.MODE_PRIVATE);
			output.flush();
			output.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
