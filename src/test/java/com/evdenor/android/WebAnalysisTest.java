/*
 * Finishes a short draft, asks for the detailed analysis, and builds the analyzer activity from
 * the intent that request starts. A shadow WebView records the URL and form body the activity
 * posts. The body is split on "&" and checked field by field: the sport, positions, user position
 * and team count, the URL-encoded team names and email, each pick pN from the pick log, and each
 * team's player ids as tN.
 */
package com.evdenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.evdenor.android.util.LogInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/** Detailed web analysis: the finished draft is posted to the analyzer page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebAnalysisTest.PostRecordingWebView.class)
public class WebAnalysisTest {

    /** Records what the app posts (ShadowWebView keeps no post data). */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Set by postUrl; both fields stay null if the page never posts.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The form body is URL-encoded text, so it is read back with the platform's default
            // charset.
            postedData = new String(postData);
        }
    }

    @Test
    public void detailedAnalysisPostsTheDraft() throws Exception {
        SimulatorActivity sim = AutoPickTest.finish(RevertTest.startDraft(0));
        sim.viewFullAnalysis(null);
        Intent intent = shadowOf(sim).getNextStartedActivity();
        assertEquals(WebAnalyzerActivity.class.getName(), intent.getComponent().getClassName());

        // Saved before the analyzer activity is built, so it is posted as the email field with "+"
        // and "@" encoded as %2B and %40.
        PreferenceManager.getDefaultSharedPreferences(sim).edit()
                .putString(LogInService.EMAIL, "ann+mock@example.com").commit(); // logged in
        WebAnalyzerActivity web = Robolectric.buildActivity(WebAnalyzerActivity.class, intent).setup().get();
        PostRecordingWebView shadow = Shadow.extract(web.findViewById(R.id.webView));
        assertEquals("https://draftwizard.evdenor.com/analyzer/mobile.jsp", shadow.postedUrl);
        List<String> fields = Arrays.asList(shadow.postedData.split("&"));
        // userPos=1 matches team 1, whose posted name is "Your+Team". The loop below skips team 1
        // for that reason and checks the other names against the analyzer's drafters.
        assertTrue(fields.containsAll(Arrays.asList("sport=mlb", "positions=OF,SP,BN", "userPos=1",
                "teamCount=4", "e1=Your+Team", "email=ann%2Bmock%40example.com")));
        // 4 teams with 3 roster positions give 12 picks, p0 to p11.
        for (int i = 0; i < 12; i++) {
            assertTrue(fields.contains("p" + i + "=" + sim.pickLog.get(i)));
        }
        for (int team = 0; team < 4; team++) {
            StringBuilder players = new StringBuilder();
            // Joins the team's ids in the order getPlayers gives them, e.g. "t0=12,40,7".
            for (Long pid : sim.drafters.get(team).getPlayers()) {
                players.append(players.length() > 0 ? "," : "").append(pid);
            }
            assertTrue(fields.contains("t" + team + "=" + players));
            if (team != 1) {
                String name = URLEncoder.encode(web.drafters.get(team).getName(), "UTF-8");
                assertTrue(fields.contains("e" + team + "=" + name));
            }
        }
    }
}
