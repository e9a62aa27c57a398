/*
 * Shows the mobile FAQ page for the default sport in an embedded WebView with JavaScript and pinch
 * zoom enabled, requested by GET with origin and sport query parameters.
 */
package com.evdenor.android;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdenor.android.util.FantasySport;
import com.evdenor.android.util.Logger;

public class WebInstructionsActivity extends DraftWizardActivity {

    private static final Logger log = Logger.getLogger();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_instructions);

        // The trailing question mark opens the query string that the next two lines extend, giving
        // ...?origin=android&sport= followed by the default sport.
        String url = "http://draftwizard.evdenor.com/faq/mobile.jsp?";
        url += "origin=android";
        url += "&sport=" + FantasySport.DEFAULT_SPORT;

        WebView webview = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        webview.loadUrl(url);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
