/*
 * Screen where the user earns in-app units through the SponsorPay SDK. It registers with the
 * advertiser SDK on create, can open the offer wall, and can poll the currency server for newly
 * awarded coins. Positive coin deltas are added to the shared balance Lib.mUnits. That balance is
 * saved to shared preferences on pause and reloaded on resume, so the stored value is what carries
 * over between visits. Runtime exceptions from the SDK are caught and shown in a cancellable
 * dialog instead of ending the activity.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

import java.util.Calendar;
import java.util.Date;

public class Ad_Remove extends Activity {
	TextView status;
	int screenWidth, screenHeight;
	Layout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_remove);
		// Uses the shared Lib.background drawable, so it must be loaded before this screen opens.
		findViewById(R.id.ad_remove).setBackgroundDrawable(Lib.background);
		// A failed registration is reported in a dialog, and the screen stays usable.
		try {
			SponsorPayAdvertiser.register(getApplicationContext(), "YOUR_APP_ID");
		} catch (RuntimeException e) {
			showCancellableAlertBox("Exception from SDK", e.getMessage());
		}
		
	}

	public void onExit(View v){
		finish();
	}
	
	/**
	 * Used for both SDK exceptions and currency server errors; the user can dismiss it with back.
	 */
	public void showCancellableAlertBox(String title, String text) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
		.setMessage(text)
		.setCancelable(true);
		dialogBuilder.show();
	}
	
	public void onCheckStatus(View v){
	}

	public void onRequestNewCoinsClick(View v) {
		Log.e("ez", "coins uid: " + Lib.mUserId);
		SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {
			
			@Override
			public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
		
				showCancellableAlertBox("Ошибка запроса", String.format("%s\n%s\n%s\n",
	                    response.getErrorType(), response.getErrorCode(), response.getErrorMessage()));
				
			}
			
			@Override
			public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
				// Only positive deltas change the balance, so zero or negative responses leave it
				// alone. The new value reaches disk only at the next onPause.
				if (response.getDeltaOfCoins() > 0) {
					Lib.mUnits += (float)response.getDeltaOfCoins();
				}
			}
		};
		
		try {
			
			// Access the Currency Server and retrieve the amount of coins awarded for this user since the last call.
			SponsorPayPublisher.requestNewCoins(getApplicationContext(), 
													Lib.mUserId, 
													requestListener, 
													null, 
													"YOUR_SECURITY_TOKEN", 
													"YOUR_APP_ID"); 
		} catch (RuntimeException e1) {
			showCancellableAlertBox("Exception from SDK", e1.getMessage());
		}
	}
	
	/**
	 * Opens the offer wall for result with request code 255, using the same user id as the coin
	 * request.
	 */
	public void onLaunchOfferwallClick(View v) {
		Log.e("ez", "offers uid: " + Lib.mUserId);
		// Launch the SponsorPay Offer Wall
		startActivityForResult(SponsorPayPublisher.getIntentForOfferWallActivity(getApplicationContext(), 
																					Lib.mUserId, 
																					false, 
																					"YOUR_APP_ID"), 
									255);
	}
	
	/**
	 * Diagnostic only: logs the current time and the time one calendar month later.
	 */
	public void onCheckDate(View v){
		Calendar calendar = Calendar.getInstance();
		Date dt = new Date();
		Log.e("ez", "before: " +dt);
		calendar.add(Calendar.MONTH, 1);
		dt = calendar.getTime();
		Log.e("ez", "after: " + dt);
	}
	@Override
	protected void onPause() {
		// The preference file name and key must match those read in onResume, or the balance would
		// reset to 0 on the next resume.
		SharedPreferences prefs = getSharedPreferences("SponsorPayAdvertiserState",
				MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putFloat("CURRENCY_BALANCE", Lib.mUnits);
		// commit writes synchronously, so the balance is on disk before the activity finishes
		// pausing.
		prefsEditor.commit();
		Log.e("ez","pause uid: " + Lib.mUserId);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the in-memory balance with the stored one, defaulting to 0.0 when nothing is
		// saved. A change to Lib.mUnits made elsewhere without saving it under this key is lost
		// when this screen resumes.
		Lib.mUnits = getSharedPreferences("SponsorPayAdvertiserState",
				MODE_PRIVATE).getFloat("CURRENCY_BALANCE", 0.0f);
		Log.e("ez", "" + Lib.mUnits);
		Log.e("ez","resume uid: " + Lib.mUserId);
	}

}
