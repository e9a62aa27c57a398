/*
 * Builds a form-encoded POST body that describes the current draft and loads the analyzer page
 * with it in an embedded WebView. initDraft fills the inherited draft fields from the launching
 * intent before they are read, so it must run first. The body carries the draft settings, the
 * email when one is present, one p parameter per logged pick, and for each team an e name and a t
 * comma-joined player list.
 */
package com.evdenor.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdenor.android.util.LogInService;
import com.evdenor.android.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class WebAnalyzerActivity extends AbstractDraftActivity {

    private static final Logger log = Logger.getLogger();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_analyzer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Intent intent = getIntent();
        initDraft(intent);

        String url = "https://draftwizard.evdenor.com/analyzer/mobile.jsp";
        String postData = "origin=android&action=analyzeLoggedOut";
        postData += "&sport=" + sport;
        postData += "&positions=" + positionDesc;
        postData += "&userPos=" + userPos;
        postData += "&eligibilityRule=" + eligibilityRule;
        postData += "&universe=" + universe;
        postData += "&teamCount=" + teamCount;
        final String email = LogInService.getEmail(this);
        // An empty email leaves the parameter out entirely.
        if (!email.isEmpty())
            postData += "&email=" + Uri.encode(email);
        
        for (int i=0; i<pickLog.size(); i++) {
        	postData += "&p"+i + "=" + pickLog.get(i);
        }
        // drafters must hold at least teamCount entries. Example with two teams and userPos 0:
        // &e0=Your+Team&t0=a,b&e1=...&t1=c,d, since URLEncoder turns spaces into plus signs.
        for (int i=0; i<teamCount; i++) {
        	String name;
        	try {
	        	if (i == userPos)
	        		name = URLEncoder.encode("Your Team", "UTF-8");
	        	else
	        		name = URLEncoder.encode(drafters.get(i).getName(), "UTF-8");
	        	postData += "&e"+i + "=" + name;
        	}
            catch (UnsupportedEncodingException ex) {}
        	
        	postData += "&t"+i + "=";
        	for (int j=0; j<drafters.get(i).getPlayers().size(); j++){
        		if (j > 0)
        			postData += ",";
        		postData += drafters.get(i).getPlayers().get(j);
        	}
        }

        WebView webview = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Keeps followed links inside this WebView instead of handing them to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // This method will be executed for each new link WebView opens.
                return false;
            }
        });

        webview.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

        fireTrackerEvent("Draft Analysis", "Tap View Detailed Analysis", "View Detailed Analysis");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
