package com.evdenor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdenor.android.util.SportCache;
import com.evdenor.android.util.SyncJsonFilesService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import stubserver.DraftStandInServer;

/** Syncing players and leagues from the configure screen, and drafting a synced league. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private DraftStandInServer server;
    private final SportCache cache = SportCache.getCache("mlb");

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.loadPlayers();
        cache.resetLeagues();
    }

    @After
    public void tearDown() {
        // Resets leagues again after the server stops so that leagues one test loaded are not seen
        // by the next.
        server.stop();
        cache.resetLeagues();
    }

    private static ConfigureMockDraftActivity configure() {
        return Robolectric.buildActivity(ConfigureMockDraftActivity.class).setup().get();
    }

    private static String started(android.app.Activity activity) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call
        // returns the next activity started after the one read before.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void syncPlayersSavesFilesAndReloadsCache() {
        ConfigureMockDraftActivity screen = configure();
        View view = screen.findViewById(R.id.optionsListView);
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the sync shows a toast and starts no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.syncPlayers(view);
        assertEquals("Please connect to the Internet", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextService());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Taken before the sync so that the cache's players-created time can be shown to come from
        // this sync.
        long before = System.currentTimeMillis();
        screen.syncPlayers(view);
        Intent sync = Host.nextService();
        assertEquals(SyncJsonFilesService.PLAYERS, sync.getIntExtra(SyncJsonFilesService.TYPE, 0));
        Host.run(sync);
        // Each of the five synced files, e.g. mlb_stats_2015.json, must exist with more than 1000
        // bytes.
        for (String name : "players,rankings,stats_2014,stats_121314,stats_2015".split(",")) {
            assertTrue(name, new File(Host.app().getFilesDir(), "mlb_" + name + ".json").length() > 1000);
        }
        assertTrue(cache.getPlayersCreated() >= before);
        // 688 players come from the synced file, and the cache reports itself loaded once the
        // service has run, with no separate load call in the test.
        assertEquals(688, cache.getPlayers(Host.app()).size());
        assertTrue(cache.isLoaded());
    }

    /** Answers every request with the start of a chunked body, then drops the connection. */
    private static void dropEachDownload(ServerSocket socket) {
        // Loops until closing the server socket makes accept throw, which ends this thread.
        try {
            while (true) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads and discards header lines up to the blank line that ends the request.
                    while (!in.readLine().isEmpty()) {
                        // request headers
                    }
                    // Sends a 200 with chunked transfer encoding and one chunk of size f (15
                    // bytes) of partial JSON. It then closes the connection with no closing
                    // zero-size chunk, so the body is cut off in the middle of a player object.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "f\r\n{\"players\":[{\"f\r\n").getBytes());
                }
            }
        } catch (IOException closed) {
            // test over
        }
    }

    @Test
    public void droppedDownloadKeepsTheFilesItHad() throws Exception {
        File players = new File(Host.app().getFilesDir(), "mlb_players.json");
        // Puts the bundled players asset in place as the file a sync would replace, and keeps its
        // bytes to compare later.
        Files.copy(new File("src/main/assets/mlb_players.json").toPath(), players.toPath());
        byte[] before = Files.readAllBytes(players.toPath());
        // Port 0 lets the system choose a free port, with a backlog of 5, on the loopback address
        // only. Closing the socket at the end of the try block stops the dropping thread.
        try (ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> dropEachDownload(dropping)).start();
            // Points the sync service at the dropping server. commit writes the preference
            // synchronously, so the service reads the new address.
            PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                    .putString(SyncJsonFilesService.DATA_SERVER, "http://127.0.0.1:" + dropping.getLocalPort()).commit();
            Host.run(new Intent(Host.app(), SyncJsonFilesService.class)
                    .putExtra(SyncJsonFilesService.TYPE, SyncJsonFilesService.PLAYERS));
        }
        // The cut-off download leaves the file unchanged byte for byte, and the cache still loads
        // 688 players from it.
        assertArrayEquals(before, Files.readAllBytes(players.toPath()));
        assertEquals(688, cache.getPlayers(Host.app()).size());
    }

    @Test
    public void syncedLeagueIsListedAndDrafted() {
        AccountTest.logInDemo();
        // Logs in through the demo account, then removes the leagues file and resets the cache so
        // the screen starts with no league buttons.
        new File(Host.app().getFilesDir(), "mlb_leagues.json").delete();
        cache.resetLeagues();
        ConfigureMockDraftActivity screen = configure();
        LinearLayout leagues = (LinearLayout) screen.findViewById(R.id.leaguesLayout);
        assertEquals(0, leagues.getChildCount());
        screen.syncLeagues(leagues);
        Intent sync = Host.nextService();
        assertEquals(SyncJsonFilesService.LEAGUES, sync.getIntExtra(SyncJsonFilesService.TYPE, 0));
        // The intent carries the RELOAD_LEAGUES broadcast type; after Host.run the screen's
        // leagues layout holds one button per synced league, two here.
        assertEquals(SyncJsonFilesService.RELOAD_LEAGUES, sync.getStringExtra(SyncJsonFilesService.BROADCAST_TYPE));
        Host.run(sync);
        assertEquals(2, leagues.getChildCount());
        Button first = (Button) leagues.getChildAt(0);
        assertEquals("Sandlot 12-Team Snake", first.getText().toString());

        first.performClick();
        Intent draft = shadowOf(screen).getNextStartedActivity();
        // Building the simulator from the intent the league button started loads that league: 4
        // picks already logged, 12 teams, and the user at index 4, which matches the team name at
        // index 4.
        SimulatorActivity sim = Robolectric.buildActivity(SimulatorActivity.class, draft).setup().get();
        assertEquals(4, sim.pickLog.size());
        assertEquals(12, sim.teamCount);
        assertEquals(4, sim.userPos);
        assertEquals("Bleacher Creatures", sim.teamNames.get(0));
        assertEquals("Demo Dingers", sim.teamNames.get(4));
        assertEquals("C,1B,2B,3B,SS,OF,OF,OF,Util,SP,SP,RP,RP,P,P,BN,BN", String.join(",", sim.positions));

        screen.addLeague(null);
        // addLeague opens a browser VIEW intent whose link carries the cache's user key after
        // force=. The key must not be empty, or the contains check would pass trivially.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("force=" + cache.getUserKey()));
        assertTrue(cache.getUserKey().length() > 0);
    }

    @Test
    public void loggedOutLeaguesOpenLogIn() throws Exception {
        // An empty leagues file exists but no one is logged in, so there are no buttons. Syncing
        // and adding a league both open LoginActivity, and no service starts.
        new File(Host.app().getFilesDir(), "mlb_leagues.json").createNewFile();
        ConfigureMockDraftActivity screen = configure();
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.leaguesLayout)).getChildCount());
        screen.syncLeagues(null);
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertNull(Host.nextService());
        screen.addLeague(null);
        assertEquals(LoginActivity.class.getName(), started(screen));
    }
}
