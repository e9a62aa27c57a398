/*
 * Runs on the IntentService worker thread and computes player suggestions through a new
 * SimulatorActivity built from the intent. It calls suggestPlayers with 4 and null and joins the
 * suggested players' fpids with commas, e.g. "12,7", or "" when none. The result is broadcast
 * under SUGGESTIONS with BROADCAST_ACTION.
 */
package com.evdenor.android.util;

import android.app.IntentService;
import android.content.Intent;

import com.evdenor.android.SimulatorActivity;

import java.util.List;

public class SuggestPlayersService extends IntentService {
		public SuggestPlayersService() {
			super("SuggestPlayersService");
		}
		private static final Logger log = Logger.getLogger();

        public static final String BROADCAST_ACTION = "com.evdenor.android.util.SuggestPlayersService.displayevent";
        public static final String SUGGESTIONS = "SUGGESTIONS";

		@Override
		protected void onHandleIntent(Intent intent) {			
			SimulatorActivity fakeActivity = new SimulatorActivity();
			// The draft state comes entirely from the extras of the incoming intent.
			fakeActivity.initDraft(intent);

            fakeActivity.suggestPlayers(4, null);

            List<FantasyPlayer> players = fakeActivity.getSuggestedPlayers();
            String suggestions = "";
            for (FantasyPlayer p: players) {
                if(!suggestions.isEmpty()) {
                    suggestions += ",";
                }
                suggestions += p.getFpid();
            }

            Intent localIntent =
                    new Intent(BROADCAST_ACTION);
            localIntent.putExtra(SUGGESTIONS, suggestions);
            sendBroadcast(localIntent);
		}
}
