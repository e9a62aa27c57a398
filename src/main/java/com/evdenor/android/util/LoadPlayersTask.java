/*
 * Runs the same load as an AsyncTask: players and rankings for the default sport load off the UI
 * thread. A players sync starts when the data is more than 24 whole hours old and the network is
 * up.
 */
package com.evdenor.android.util;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;

import com.evdenor.android.DraftWizardActivity;

public class LoadPlayersTask extends AsyncTask<Void, Integer, String> {
	private ContextWrapper contextRef;
	private static final Logger log = Logger.getLogger();

	public LoadPlayersTask(ContextWrapper myContextRef) {
		this.contextRef = myContextRef;

	}

	@Override
	protected String doInBackground(Void... arg0) {
		SportCache cache = SportCache.getCache(FantasySport.DEFAULT_SPORT);

		cache.loadPlayers(contextRef);
		cache.loadRankings(contextRef);

		long createdInHoursAgo = (System.currentTimeMillis() - cache
				.getPlayersCreated()) / 1000 / 3600;
		log.info("Players were created " + createdInHoursAgo + " hours ago");
		if (createdInHoursAgo > 24) {
			if (DraftWizardActivity.isNetworkAvailable(contextRef)) {
				log.info("We need to sync the json files with the server");
				Intent updateDatabaseSync = new Intent(contextRef,
						SyncJsonFilesService.class);
				updateDatabaseSync.putExtra(SyncJsonFilesService.TYPE, SyncJsonFilesService.PLAYERS);
				contextRef.startService(updateDatabaseSync);
			}
		}

		// The result is always null and, unlike LoadPlayersService, nothing is broadcast when
		// loading ends.
		return null;
	}

}
