/*
 * Checks home page start-up: the Start button stays hidden until the player load service has run.
 * Also covered are what the loaded cache holds, when a load starts the data sync, and the
 * instructions page. Robolectric only queues the services the app starts, so each test takes them
 * from the queue through Host and runs them. The run also delivers their broadcasts.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.android.util.LoadPlayersService;
import com.evdenor.android.util.SportCache;
import com.evdenor.android.util.SyncJsonFilesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/** Home page start-up: loading players, the cache contents, the sync of old data, instructions. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /** Writes the bundled players file to the files folder with its created time the given hours ago. */
    private static void writePlayersCreatedHoursAgo(int hours) throws Exception {
        String json = new String(Files.readAllBytes(new File("src/main/assets/mlb_players.json").toPath()))
                .replace("1797596490131", String.valueOf(System.currentTimeMillis() - hours * 3600_000L));
        // The next load reads this copy, which decides whether a sync starts.
        Files.write(new File(Host.app().getFilesDir(), "mlb_players.json").toPath(), json.getBytes());
    }

    @Test
    public void startButtonAppearsWhenPlayersAreLoaded() throws Exception {
        // The cache is shared across activities, so setting its rankings list to empty makes it
        // report not loaded.
        Field experts = SportCache.class.getDeclaredField("expertsRankings");
        experts.setAccessible(true);
        experts.set(SportCache.getCache("mlb"), new ArrayList<>()); // not loaded yet
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View start = home.findViewById(R.id.start_button);
        View loading = home.findViewById(R.id.tvLoading);
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The page queues the load service but does not run it.
        Intent load = Host.nextService();
        assertEquals(LoadPlayersService.class.getName(), load.getComponent().getClassName());
        // Running the service delivers its broadcast, and the page swaps the loading text for
        // Start.
        Host.run(load);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(SportCache.getCache("mlb").isLoaded());

        // a load that ends while the page is paused (instructions open) shows Start on return
        experts.set(SportCache.getCache("mlb"), new ArrayList<>());
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Pausing first makes the load finish while the page is paused; the Start button must
        // still show after resume.
        controller.pause();
        Host.run(Host.nextService());
        controller.resume();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.start_button).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.tvLoading).getVisibility());
    }

    @Test
    public void cacheHoldsEveryBundledFile() {
        Host.loadPlayers();
        SportCache cache = SportCache.getCache("mlb");
        assertEquals(688, cache.getPlayers(Host.app()).size());
        assertEquals(1797596490131L, cache.getPlayersCreated());
        FantasyPlayer player = cache.getPlayerFromId(4329L);
        assertEquals("Eli Parorbrook", player.getFullName());
        assertEquals(27.0, player.getStatOrProjection(27, 2014), 0);
        assertEquals(24.0, player.getStatOrProjection(27, 121314), 0);
        assertEquals(87.0, player.getStatOrProjection(28, 2015), 0);
        assertEquals(4329L, (long) cache.getEcr("Overall").getPlayerIDs().get(0));
        // Every position from getPositions(false) has its own ranking list filtered by that
        // position.
        for (String pos : cache.getPositions(false).split(",")) {
            assertEquals(pos, cache.getEcr(pos).getPositionFilter());
        }
        assertEquals(12, cache.getExpertsRankings(Host.app()).size());
        // A new cache instance reads the rankings when they are first asked for, without a load.
        assertEquals(12, new SportCache("mlb").getExpertsRankings(Host.app()).size()); // read when first asked
        assertEquals(5, cache.getPlayerADP(4446L));
    }

    @Test
    public void loadingOldPlayersStartsSyncOnlyWhenOnline() throws Exception {
        writePlayersCreatedHoursAgo(23);
        Host.run(new Intent(Host.app(), LoadPlayersService.class));
        // A 23-hour-old file starts no sync.
        assertNull(Host.nextService());

        // At 25 hours a sync of the players starts, so the cut-off lies between the two.
        writePlayersCreatedHoursAgo(25);
        Host.run(new Intent(Host.app(), LoadPlayersService.class));
        Intent sync = Host.nextService();
        assertEquals(SyncJsonFilesService.class.getName(), sync.getComponent().getClassName());
        assertEquals(SyncJsonFilesService.PLAYERS, sync.getIntExtra(SyncJsonFilesService.TYPE, 0));

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even the 25-hour-old file starts no sync.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.run(new Intent(Host.app(), LoadPlayersService.class));
        assertNull(Host.nextService());
    }

    @Test
    public void instructionsShowFaqPage() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // showInstructions takes a View and accepts null.
        home.showInstructions(null);
        Intent started = shadowOf(home).getNextStartedActivity();
        WebInstructionsActivity web = Robolectric.buildActivity(WebInstructionsActivity.class, started).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        // Only the /faq/ path of the loaded URL is checked.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/faq/"));
    }
}
