/*
 * Shows the game rules in a portrait-locked WebView, filled with the HTML text of
 * R.raw.game_rules.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

public class WAndroid_rulesActivity extends Activity {
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Lib.readRawTextFile returns the whole resource as one string, which is loaded into the
        // WebView below.
        String html = Lib.readRawTextFile(getBaseContext(), R.raw.game_rules);
        
        WebView wv = (WebView) findViewById(R.id.webView1);

		
        // Loading the text with a base URL, rather than opening a file URL, lets the page come
        // straight from memory.
        wv.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8","");
    }
}
