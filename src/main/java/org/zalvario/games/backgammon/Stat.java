/*
 * Shows the game statistics kept in the hitable shared preferences and lets the player reset them.
 * set_text copies the five stored counters into Lib's static fields and writes them into the
 * labelled text views, both on creation and on every resume. The clear menu item asks for
 * confirmation, writes zeros to the same keys, and calls set_text to redraw.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Stat extends Activity
{
    /**
     * Menu item ids; MENU_EXITMENU only finishes the activity.
     */
    private static final int MENU_CLEAR       = 0;
    private static final int MENU_EXITMENU    = 1;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stat);
        set_text();
    }
    
	private void set_text()
	{
	    // Missing keys read as 0, so a fresh install shows all zeros; these key names must match
	    // the ones written in clear_statistics.
	    SharedPreferences records = getSharedPreferences("hitable", Context.MODE_PRIVATE);
	    Lib.stat_total = records.getLong("tot_games",0);
	    Lib.stat_win = records.getLong("win",0);
	    Lib.stat_win_mars = records.getLong("win_mars",0);
	    Lib.stat_loose = records.getLong("loose",0);
	    Lib.stat_loose_mars = records.getLong("loose_mars",0);
	  
	    TextView edTotal = (TextView)findViewById(R.id.edTotal);
	    edTotal.setText(getString(R.string.stat_total)+": "+Lib.stat_total);
	    edTotal.setTypeface(DrawMaster.mTypeface);
	    TextView edWin = (TextView)findViewById(R.id.edWin);
	    edWin.setText(getString(R.string.stat_win)+": "+Lib.stat_win);
	    edWin.setTypeface(DrawMaster.mTypeface);
	    TextView edWinMars = (TextView)findViewById(R.id.edWinMars);
	    edWinMars.setText(getString(R.string.stat_win_mars)+": "+Lib.stat_win_mars);
	    edWinMars.setTypeface(DrawMaster.mTypeface);
	    TextView edLoose = (TextView)findViewById(R.id.edLoose);
	    edLoose.setText(getString(R.string.stat_loose)+": "+Lib.stat_loose);
	    edLoose.setTypeface(DrawMaster.mTypeface);
	    TextView edLooseMars = (TextView)findViewById(R.id.edLooseMars);
	    edLooseMars.setText(getString(R.string.stat_loose_mars)+": "+Lib.stat_loose_mars);
	    edLooseMars.setTypeface(DrawMaster.mTypeface);
	    
		
	}
    
	@Override
	  protected void onResume() {
	        super.onResume();
	        set_text();
	    }
	
	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CLEAR, 0, getResources().getString(R.string.menu_clear)).setIcon(R.drawable.menu_clear);
        menu.add(0, MENU_EXITMENU, 0, getResources().getString(R.string.menu_exittomenu)).setIcon(R.drawable.menu_exit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
        case MENU_CLEAR:
            clear_statistics();
            break;

        case MENU_EXITMENU:
            exitToMainMenu();
            break;
            
        default:
            // Unhandled ids go to the superclass, which decides the return value.
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Asks before wiping. Only the yes button writes the zeros and commits them; set_text then
     * reloads the zeros into Lib and the views. The no button cancels the dialog, and back does
     * the same because the dialog is cancelable.
     */
    public void clear_statistics(){
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getString(R.string.menu_clear_ask));
		alertDialog.setCancelable(true);
		
		alertDialog.setButton(getString(R.string.yes),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
			    SharedPreferences records = getSharedPreferences("hitable", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = records.edit();
			    editor.putLong("tot_games", 0L);
			    editor.putLong("win", 0L);
			    editor.putLong("win_mars", 0L);
			    editor.putLong("loose", 0L);
			    editor.putLong("loose_mars", 0L);
				// commit updates the preferences before returning, so set_text on the next line
				// reads the zeros.
				editor.commit();
				set_text();
			}
		});
		alertDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
			}
		});
	        
    	alertDialog.show();
    }
    
    public void exitToMainMenu()
    {
        finish();
    }
    
    /**
     * Back only finishes, the same as the exit menu item.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        
    	}
}
