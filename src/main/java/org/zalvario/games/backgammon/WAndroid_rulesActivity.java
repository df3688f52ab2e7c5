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
        // Rules are always shown in portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The raw resource is looked up by name in the longnards package. If it isn't found,
        // getIdentifier returns 0.
        String html = Lib.readRawTextFile(getBaseContext(), getResources().getIdentifier("whuman_rules", "raw", "org.zalvario.games.longnards"));
        
        WebView wv = (WebView) findViewById(R.id.webView1);

		
        // Renders the HTML string directly, with a placeholder base URL and an empty history URL.
        wv.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8","");
    }
}
