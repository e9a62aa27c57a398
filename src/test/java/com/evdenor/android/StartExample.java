package com.evdenor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        DraftStandInServer server = Host.startServer();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Host.runStartedServices();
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
