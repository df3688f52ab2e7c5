/*
 * Runs a local backgammon game on a GameView, with a banner strip that switches between an InMobi
 * ad and an AdServer ad. onCreate sets up the full-screen window, starts a game, links a Score
 * panel to the view, and calls addBanners. onResume copies the user's preferences into the static
 * Lib fields each time the activity returns to the foreground. Ad callbacks drive which strip is
 * shown through the three set*Visible methods, using the shared adServerADready flag. The Back key
 * and the menu route to undo, new game, settings, rotation or exit.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import org.zalvario.games.backgammon.ui.activities.SettingsActivity;

public class WHuman extends Activity {
 
	  /**
	   * Container whose height the set*Visible methods switch between zero and wrap-content;
	   * addBanners gives it weight 1, and setAllAdInVisible replaces that at the end of the same
	   * call.
	   */
	  LinearLayout adLayout;
	  /**
	   * Receives the AdServerView that adAdOcean creates.
	   */
	  LinearLayout adOceanLayout;
	  /**
	   * Stays null until the first InMobi banner failure; the null check in adAdOcean keeps it to
	   * a single instance.
	   */
	  private AdServerView adServerView;
	  private IMAdView mIMAdView;
	  private IMAdRequest mAdRequest;  
	  private IMAdInterstitial   mIMAdInterstitial;
	  /**
	   * Set to true when the InMobi banner loads and to false when its request fails.
	   */
	  private boolean  inmobiready    = false;	 
	  /**
	   * True after an AdServer download ends and false after an error; onAdRequestFailed reads it
	   * to decide which strip to show.
	   */
	  private boolean  adServerADready = false;
	

	  
    
    GameView gView;
    private Score score;
    
    LinearLayout mainLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and requestWindowFeature come before setContentView, because Android
        // rejects window features requested after the content is set.
        this.getWindow().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.game_inet_layout);      
        Lib.context=this;
        gView =(GameView)  findViewById(R.id.gameView);  
        // gView.score is assigned further down, after this first newGame call.
        gView.newGame(0);

		// Makes the hardware volume keys control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Starts in landscape; rotateScreen can switch the orientation later.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        score=new Score(findViewById(R.id.score_lay));
        if (score==null){
        	Log.e("не нашли","score_lay");
        } else {
        	 // Each name is the same resource string with " 1" or " 2" appended; refreshNames
        	 // pushes both names to the panel.
        	 score.nameWhite=getResources().getString(R.string.tableheadplayer)+" 1" ;
             score.nameBlack=getResources().getString(R.string.tableheadplayer)+" 2" ;
             score.refreshNames();
        }
       
        
        gView.score=score;
        
        
        // Both layouts must be looked up before addBanners, since it and every set*Visible method
        // dereference them.
        adLayout = (LinearLayout) findViewById(R.id.adsLayout);  
        adOceanLayout= (LinearLayout) findViewById(R.id.adOceanLayout);
            addBanners();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}
	
	

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 0, 7, 5, 4 and 3 are matched in onOptionsItemSelected, so a change here
        // needs the same change there. All items share order 0, so they keep the order in which
        // they are added.
        menu.add(0, 0, 0, getResources().getString(R.string.menu_newgame)).setIcon(R.drawable.menu_newgame);
        menu.add(0, 7, 0, getResources().getString(R.string.menu_sponsor)).setIcon(R.drawable.menu_sponsor);
        menu.add(0, 5, 0, getResources().getString(R.string.menu_settings)).setIcon(R.drawable.menu_settings);       
        menu.add(0, 4, 0, getResources().getString(R.string.menu_rotate)).setIcon(R.drawable.menu_rotate);                
        menu.add(0, 3, 0, getResources().getString(R.string.menu_exittomenu)).setIcon(R.drawable.menu_exit);       
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Picks the opposite of the current shape. For example, an 800x480 display has width greater
	 * than height, so it requests portrait. A square display also requests portrait.
	 */
	private void rotateScreen() {
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();        	    
	    int width = display.getWidth();
	    int height = display.getHeight();
	    // Определяем текущую ориентацию экрана и устанавливаем противоположную
	    if (height > width){
	    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	}
	    else {
	    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	}   
	    }
	
	/**
	 * Any changes made in SettingsActivity take effect through onResume when this activity comes
	 * back to the front.
	 */
	private void show_settings(){		
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), SettingsActivity.class);
		startActivity(intent);		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Reloads on every resume, so settings changed elsewhere apply without a restart. The
		// defaults are true for sound, hints and popups and false for dices; the dice images are
		// reinitialised after these values are loaded.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		 Lib.sound=new Boolean(sharedPreferences.getBoolean("sound", true));
	     Lib.hints=new Boolean(sharedPreferences.getBoolean("hints", true));        	       
	     Lib.popups=new Boolean(sharedPreferences.getBoolean("popups", true));        	       	     
	     Lib.dices=new Boolean(sharedPreferences.getBoolean("dices", false)); 
	     AnimatedDices.init(this.getResources());
	}
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not listed here fall through to the superclass, which reports them as unhandled.
        switch (item.getItemId()) {
       
       case 0:
	        askStartNewGame();       
           return true;
        case 7:
        	show_sponsor();
            return true;
        case 5:
        	show_settings();
            return true;
        case 4:
            rotateScreen();
            return true;                   
        case 3:
        	showaskforexit();        
            return true;                  
        }
        return super.onOptionsItemSelected(item);
    }
	
	private void show_sponsor(){
		Intent intent = new Intent(); 
        intent.setClass(getBaseContext(), Ad_Remove.class);
        this.startActivity(intent);
    }
	
	private void show_rules(){		
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), WAndroid_rulesActivity.class);
		startActivity(intent);		
	}
	
	private void show_rules2(){		
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), WAndroid_rules2Activity.class);
		startActivity(intent);		
	}


	
	
	public void exitToMainMenu(){
		this.finish();	
	
	}
	
    @Override 
    public void onBackPressed (){
    	// Back undoes the last step while undo is possible, and asks about exiting only when
    	// nothing is left to undo. super is never called, so Back never closes the activity
    	// directly.
    	if (gView.canUndo==true){
    		gView.doUndo();
    	} else {
    	showaskforexit();
    	}
    }
	
	private void showaskforexit(){
		AlertDialog.Builder ask = new AlertDialog.Builder(this);
		ask.setIcon(android.R.drawable.ic_dialog_alert);
		ask.setMessage(R.string.askfromexit);
		// Yes ends the activity; No has a null listener, so it only dismisses the dialog.
		ask.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						exitToMainMenu();
					}
		}).setNegativeButton(R.string.no, null).show();		
	}
	
	
private void askStartNewGame(){
		
	    // Asks for confirmation before restarting with the same newGame(0) call that onCreate
	    // uses.
	    AlertDialog.Builder ask = new AlertDialog.Builder(this);
		ask.setIcon(android.R.drawable.ic_dialog_alert);
		ask.setMessage(R.string.askfornewgame);
		ask.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						gView.newGame(0);
					}
		}).setNegativeButton(R.string.no, null).show();	
	};



@Override
public void onDestroy() {
		super.onDestroy();
}


/***
* Sets up the InMobi banner and interstitial; ad layouts stay hidden until an ad loads.
*/
private void addBanners() {
    // This weight-1 layout is overwritten by setAllAdInVisible at the end of this method, so the
    // strip stays collapsed until an ad arrives.
    adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT, 1));
    // Gets the InMobi banner view
    mIMAdView = (IMAdView) findViewById(R.id.imAdview);


    mAdRequest = new IMAdRequest();


    // Requests live ads, not test ads.
    mAdRequest.setTestMode(false);

    mIMAdView.setIMAdRequest(mAdRequest);
   
    // Uses the same value of 120 as the AdServer update time in adAdOcean.
    mIMAdView.setRefreshInterval(120);

    // Sets the listener for IMAdView.
    mIMAdView.setIMAdListener(mIMAdListener);

   
    Log.e("ad","try Inmobi");
    
    // The interstitial only gets a listener here, and that listener only logs.
    mIMAdInterstitial =  new IMAdInterstitial(this, Lib.inmobiID);
    mIMAdInterstitial.setImAdInterstitialListener(mIMAdInListener);
    this.setAllAdInVisible();
}


/**
 * Reached only from an InMobi banner failure. The site and zone ids are parsed from Lib strings,
 * so a non-numeric value throws NumberFormatException. The view has a fixed 320x50 size and is
 * added to adOceanLayout only once.
 */
private void adAdOcean() {
    if (adServerView==null) {
    	adServerView=new AdServerView(this, Integer.valueOf(Lib.oceanSiteID), Integer.valueOf(Lib.oceanZoneID));    
    adServerView.setId(1);
    adServerView.setMinSizeX(320);
    adServerView.setMinSizeY(50);
    adServerView.setMaxSizeX(320);
    adServerView.setMaxSizeY(50);  
    adServerView.setUpdateTime(120);
    adServerView.setTest(Lib.oceantest);
    adServerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    adOceanLayout.addView(adServerView);
    adServerView.setOnAdDownload(adDownload);
    }
    // Hides both strips. The calling failure handler may show the AdServer strip again right after
    // this, if an AdServer download has already finished.
    this.setAllAdInVisible();
}



/**
 * A finished download marks the AdServer ad ready and shows its strip. An error clears the flag
 * but leaves the current layout as it is.
 */
AdServerViewCore.OnAdDownload adDownload = new AdServerViewCore.OnAdDownload() {

   public void error(AdServerView arg0, String arg1) {
	   Log.e("Server AD error",  arg1);
	   adServerADready=false;
      }

   public void end(AdServerView arg0) {
	   adServerADready=true;
	   setServerAdVisible();
   }

   public void begin(AdServerView arg0) {
	   Log.e("AdServerView", "send request to the server");      
   }     
};

private IMAdListener mIMAdListener = new IMAdListener() {
    /** Called when an ad request failed; falls back to the AdServer banner.
     *
     * @param adViewInMobi The IMAdView which sent the message.
     * @param errorCode The reason for the error.
     */
    public void onAdRequestFailed(IMAdView adViewInMobi, IMAdRequest.ErrorCode errorCode) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestFailed, adView: " + adViewInMobi +
                " ,errorCode: " + errorCode);
        // Order matters: adAdOcean hides both strips first, then the flag decides. For example, on
        // the first failure the view is new and the flag is false, so everything stays hidden
        // until the AdServer end callback shows its strip. On a later failure after an AdServer ad
        // has loaded, that strip is shown at once.
        adAdOcean();
        inmobiready=false;
        if (adServerADready) {
        	setServerAdVisible();
        } else {
        	setAllAdInVisible();
        }
    }

    /** Called when an ad request succeeded.
     *
     * @param adViewInMobi The IMAdView which sent the message.
     */
    public void onAdRequestCompleted(IMAdView adViewInMobi) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestCompleted, adView: "
                + adViewInMobi);
        // A successful InMobi load collapses the AdServer strip even if its ad is ready.
        inmobiready=true;
        setInMobiAdVisible();
    }

    /** Called when an ad screen is shown.
    *
    * @param adViewInMobi The IMAdView which sent the message.
    */
    public void onShowAdScreen(IMAdView adViewInMobi) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adView: " + adViewInMobi);
    }

    /** Called when the ad screen is dismissed.
     *
     * @param adViewInMobi The IMAdView which sent the message.
     */
    public void onDismissAdScreen(IMAdView adViewInMobi) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adView: "
            + adViewInMobi);
    }
};

private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {

    /** Called when an ad request succeeded.
    *
    * @param adInterstitial The IMAdInterstitial which sent the message.
    */
    public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestLoaded, adInterstitial: "
                + adInterstitial);
    }

    /** Called when an ad request failed.
     *
     * @param adInterstitial The IMAdInterstitial which sent the message.
     * @param errorCode The reason for the error.
     */
    public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestFailed, adInterstitial: "
                + adInterstitial + " ,errorCode: " + errorCode);
    }

    /** Called when the ad screen is shown.
    *
    * @param adInterstitial The IMAdInterstitial which sent the message.
    */
    public void onShowAdScreen(IMAdInterstitial adInterstitial) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adInterstitial: "
                + adInterstitial);
    }

    /** Called when the ad screen has been dismissed.
    *
    * @param adInterstitial The IMAdInterstitial which sent the message.
    */
    public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
        Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adInterstitial: "
                + adInterstitial);
    }
};
 
/**
 * A height of 0 with weight 0 collapses a layout. Each of these three methods sets both layouts,
 * so at most one ad strip is ever visible.
 */
public void setAllAdInVisible(){
	adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0));
	 adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0));  
}
public void setInMobiAdVisible(){
	adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
	adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0));  
}
public void setServerAdVisible(){
	adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 0));
	adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));  
}
}
