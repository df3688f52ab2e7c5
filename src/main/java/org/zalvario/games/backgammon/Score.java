/*
 * Shows both players' names and remaining point totals, and draws a border around the side to
 * move. refresh reads Desc.currentColor and Desc's point counts, and changes a view only when the
 * value differs from the cached field. refreshNames is called separately, after nameWhite and
 * nameBlack are set.
 */
package org.zalvario.games.backgammon;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Score {
LinearLayout whiteLayout;
LinearLayout blackLayout;

TextView tvBlackName;
TextView tvWhiteName;

TextView tvBlackValue;
TextView tvWhiteValue;
String nameWhite = "";
String nameBlack = "";
int whiteScore = 0;
int blackScore = 0;
/**
 * Colour last highlighted; because it starts at -1, the first refresh always sets a border.
 */
int curr = -1; // 0-white, 1-black



	public Score(View view) {
		whiteLayout = (LinearLayout)view.findViewById(R.id.white_score_layout);
		blackLayout = (LinearLayout)view.findViewById(R.id.black_score_layout);
		
		tvBlackName = (TextView)view.findViewById(R.id.tv_score_black_name);
		tvWhiteName = (TextView)view.findViewById(R.id.tv_score_while_name);
		
		tvBlackValue = (TextView)view.findViewById(R.id.tv_black_score_value);
		tvWhiteValue = (TextView)view.findViewById(R.id.tv_white_score_value);
	}
	public void refreshNames(){
		Log.e("refreshNames", "nameBlack="+nameBlack);
		tvBlackName.setText(nameBlack + " : ");
		tvWhiteName.setText(nameWhite + " : ");
	}
	/**
	 * Only 0 gives the white side the border; any other value of Desc.currentColor borders black.
	 */
	public void refresh(){
		if(curr!=Desc.currentColor){
			if(Desc.currentColor == 0){
				whiteLayout.setBackgroundResource(R.drawable.score_border);
				blackLayout.setBackgroundDrawable(null);
				
			} else{
				blackLayout.setBackgroundResource(R.drawable.score_border);
				whiteLayout.setBackgroundDrawable(null);

			}
			curr=Desc.currentColor;
		}
		int ws = Desc.getWhitePointsLeft();
		int bs = Desc.getBlackPointsLeft();
		if(ws!=whiteScore){
			whiteScore = ws;
			tvWhiteValue.setText(""+whiteScore);
		}
		if(bs!=blackScore){
			blackScore = bs;
			tvBlackValue.setText(""+blackScore);
		}
	
	}

}
