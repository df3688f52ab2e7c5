/*
 * Shows the privacy policy, read from a raw HTML resource, in a WebView and records the user's
 * agreement. The exit button stores the agreed flag in preferences, sets RESULT_OK and finishes
 * the activity. Going back does not store the flag.
 */
package org.zalvario.games.backgammon.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.Utils;

public class TermsAgreeActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.terms_agree);		
		
		String privacyPolicy = Utils.readRawTextFile(getBaseContext(), R.raw.policy);

		WebView privacyPolicyContainer = (WebView) findViewById(R.id.webView1);
		// The HTML is loaded from a string rather than fetched from a URL, and is decoded as
		// UTF-8.
		privacyPolicyContainer.loadDataWithBaseURL("fake://not/needed", privacyPolicy, "text/html", "utf-8", "");

		findViewById( R.id.idExitButton ).setOnClickListener( view -> close() );

		Utils.hideSystemBarsModern(this);
	}

	private void close(){
		// The agreed flag is saved before the result is set and the activity finishes, so the
		// choice persists even if the caller ignores the result.
		PreferenceUtils.get().setTermsAgreed(true);
		setResult(RESULT_OK);
		finish();
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		newBase = PreferenceUtils.getLocalisedContext(newBase) ;
		super.attachBaseContext(newBase);
	}
}
