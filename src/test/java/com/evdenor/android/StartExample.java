package com.evdenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.SyncJsonFilesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.DraftStandInServer;

/**
 * Starts the app under Robolectric: `mvn -B test -Dtest=StartExample`. The stand-in server runs on
 * this machine and the app's server settings point at it. The example plays the host: it runs
 * each service the app starts and the main looper until the home page has loaded, then writes
 * target/home_page.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        DraftStandInServer server = DraftStandInServer.start(0, new File("src/main/assets"));
        String address = "http://127.0.0.1:" + server.getPort();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SyncJsonFilesService.DATA_SERVER, address)
                .putString(LogInService.ACCOUNT_SERVER, address).commit();

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("Running " + started.getComponent().getShortClassName());
            Class<? extends IntentService> service = Class.forName(started.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, started).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        System.out.println("Start button visible: "
                + (home.findViewById(R.id.start_button).getVisibility() == View.VISIBLE));

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home_page.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home_page.png");
    }
}
