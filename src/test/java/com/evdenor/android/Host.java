package com.evdenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evdenor.android.util.LoadPlayersService;
import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.SyncJsonFilesService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import stubserver.DraftStandInServer;

/**
 * Plays the host's part in tests: runs the services the app starts and the main looper.
 */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until nothing is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs one started service with the intent the app sent, then delivers its broadcasts. */
    public static void run(Intent started) {
        try {
            Class<? extends IntentService> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, started).create().handleIntent();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The next service the app started, or null. */
    public static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }

    /** Runs every service the app has started, and those they start, in order. */
    public static void runStartedServices() {
        Intent started;
        while ((started = nextService()) != null) {
            run(started);
        }
    }

    /**
     * Loads players, stats and rankings the way the home page has them loaded. The sync that the
     * load starts once the bundled data is a day old is dropped, not run.
     */
    public static void loadPlayers() {
        run(new Intent(app(), LoadPlayersService.class));
        while (nextService() != null) {
            // dropped
        }
    }

    /** Starts the stand-in server on a free local port and points the app's settings at it. */
    public static DraftStandInServer startServer() throws IOException {
        DraftStandInServer server = DraftStandInServer.start(0, new File("src/main/assets"));
        String address = "http://127.0.0.1:" + server.getPort();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(SyncJsonFilesService.DATA_SERVER, address)
                .putString(LogInService.ACCOUNT_SERVER, address).commit();
        return server;
    }
}
