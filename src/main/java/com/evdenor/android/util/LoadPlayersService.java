/*
 * Background service that loads the cached players and rankings for the default sport. It starts a
 * players sync when that data is over a day old and the network is up, then broadcasts that
 * loading is done.
 */
package com.evdenor.android.util;

import android.app.IntentService;
import android.content.Intent;

import com.evdenor.android.DraftWizardActivity;

public class LoadPlayersService extends IntentService {
	public static final String BROADCAST_ACTION = "com.evdenor.android.util.LoadPlayersService.displayevent";
	private static final Logger log = Logger.getLogger();

	public LoadPlayersService() {
		super("LoadPlayersService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SportCache cache = SportCache.getCache(FantasySport.DEFAULT_SPORT);

		cache.loadPlayers(this);
		cache.loadRankings(this);

		// Integer division truncates, so data 25.9 hours old counts as 25 hours and triggers a
		// sync.
		long createdInHoursAgo = (System.currentTimeMillis() - cache
				.getPlayersCreated()) / 1000 / 3600;
		log.info("LoadPlayersService: Players were created "
				+ createdInHoursAgo + " hours ago");
		if (createdInHoursAgo > 24) {
			if (DraftWizardActivity.isNetworkAvailable(this)) {
				log.info("We need to sync the json files with the server");
				Intent updateDatabaseSync = new Intent(this,
						SyncJsonFilesService.class);
				updateDatabaseSync.putExtra(SyncJsonFilesService.TYPE, SyncJsonFilesService.PLAYERS);
				startService(updateDatabaseSync);
			}
		}
		// notify activity that all operations are finished
		Intent localIntent = new Intent(BROADCAST_ACTION);
		// This is sent whether or not a sync was started; the sync itself runs in its own service.
		sendBroadcast(localIntent);

	}

}
