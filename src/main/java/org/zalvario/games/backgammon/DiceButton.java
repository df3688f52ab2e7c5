/*
 * Draws the dice button as one of two bitmaps chosen by state and records its on-screen bounds so
 * that touches can be tested against them. init must load both bitmaps before draw runs in a
 * visible state. draw picks a portrait or landscape layout from DrawMaster's screen size and
 * places the button on the current player's side. In the invisible state nothing is drawn and the
 * previous rect stays as it was.
 */
package org.zalvario.games.backgammon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public class DiceButton {
	public static final int BUTTON_STATE_INVISIBLE = 0;
	public static final int BUTTON_STATE_UNPRESSED = 1;
	public static final int BUTTON_STATE_PRESSED = 2;
	
	private static int x, y;
	/**
	 * It is rebuilt on every visible draw, and onPress tests a touch against the last drawn
	 * position.
	 */
	public static Rect rect = new Rect();
	private static Bitmap bitmapPressState;
	private static Bitmap bitmapNotPressState;
	public static int  state = BUTTON_STATE_INVISIBLE;
	
	public static void init(Resources res){
		bitmapPressState = BitmapFactory.decodeResource(res, R.drawable.pressdice);
		bitmapNotPressState = BitmapFactory.decodeResource(res, R.drawable.dontpressdice);
	}
	
	public static void draw(Canvas  canvas){
		if (DrawMaster.screenHeight > DrawMaster.screenWidth) {
			drawPT(canvas);
		} else {
			drawLS(canvas);
		}
		
	}

	/**
	 * This instance method reads only the static rect, so every instance gives the same answer.
	 */
	public boolean onPress(int x, int y){
		return rect.contains(x, y);
	}
	
	private static void drawPT(Canvas canvas){
		// In portrait the button is centered half a screen width above the bottom, at three
		// quarters of the width for white and one quarter for black.
		y = DrawMaster.screenHeight - DrawMaster.screenWidth / 2;
		
		if (Desc.currentColor == Desc.WHITE) {
			x = DrawMaster.screenWidth * 3/4;
		} else {
			x = DrawMaster.screenWidth / 4;
		}
		
		switch (state){
		case BUTTON_STATE_UNPRESSED:
			canvas.drawBitmap(bitmapNotPressState, x - bitmapNotPressState.getWidth() / 2,  y - bitmapNotPressState.getHeight() / 2, null);
			// The rect covers the bitmap centered on (x, y), matching what was just drawn.
			rect = new Rect( x - bitmapNotPressState.getWidth() / 2,  y - bitmapNotPressState.getHeight() / 2, x + bitmapNotPressState.getWidth() / 2, y + bitmapNotPressState.getHeight() / 2);
			break;
			
		case BUTTON_STATE_PRESSED:
			canvas.drawBitmap(bitmapPressState, x - bitmapPressState.getWidth() / 2, y - bitmapPressState.getHeight() / 2, null);
			rect = new Rect( x - bitmapPressState.getWidth() / 2,  y - bitmapPressState.getHeight() / 2, x + bitmapPressState.getWidth() / 2, y + bitmapPressState.getHeight() / 2);
			break;
		}
	}
	
	private static void drawLS(Canvas canvas) {
		y = DrawMaster.screenHeight / 2 ;
		// In landscape one sixteenth of the width is taken off before the quarters. Example: width
		// 1600 gives widthCell 100, so x is 1125 for white and 375 for black.
		int widthCell = DrawMaster.screenWidth / 16;
		
		if (Desc.currentColor == Desc.WHITE) {
			x = (DrawMaster.screenWidth-widthCell) * 3/4;
		} else {
			x = (DrawMaster.screenWidth-widthCell) / 4;
		}
		
		switch (state){
		case BUTTON_STATE_UNPRESSED:
			canvas.drawBitmap(bitmapNotPressState, x - bitmapNotPressState.getWidth() / 2,  y - bitmapNotPressState.getHeight() / 2, null);
			rect = new Rect( x - bitmapNotPressState.getWidth() / 2,  y - bitmapNotPressState.getHeight() / 2, x + bitmapNotPressState.getWidth() / 2, y + bitmapNotPressState.getHeight() / 2);
			break;
			
		case BUTTON_STATE_PRESSED:
			canvas.drawBitmap(bitmapPressState, x - bitmapPressState.getWidth() / 2, y - bitmapPressState.getHeight() / 2, null);
			rect = new Rect( x - bitmapPressState.getWidth() / 2,  y - bitmapPressState.getHeight() / 2, x + bitmapPressState.getWidth() / 2, y + bitmapPressState.getHeight() / 2);
			break;
		}
	}
}
