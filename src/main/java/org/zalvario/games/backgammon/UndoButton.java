/*
 * Draws a two-state bitmap button centred on a point chosen from the screen shape and
 * Desc.currentColor, and stores its bounds in the shared static rect. onPress hit-tests touches
 * against those bounds. All state is static: state picks which bitmap draw renders, and rect
 * changes only while drawing. Until the first visible draw, rect is empty and onPress returns
 * false, so draw must run before touches can hit. Portrait screens go through drawPT and landscape
 * or square ones through drawLS.
 */
package org.zalvario.games.backgammon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class UndoButton {
	
			public static final int BUTTON_STATE_INVISIBLE = 0;
			public static final int BUTTON_STATE_UNPRESSED = 1;
			public static final int BUTTON_STATE_PRESSED = 2;
			
			/**
			 * Holds one of the three BUTTON_STATE values; it starts at 0 (invisible), so nothing
			 * is drawn until another class sets it.
			 */
			public static int state = 0;
			private static Bitmap bitmapNotPressState;
			private static Bitmap bitmapPressState;
			/**
			 * Hit area shared by every instance; drawPT and drawLS replace it on each visible
			 * draw.
			 */
			public static Rect rect = new Rect();
			private static int x; 
			private static int y;
			
			public static void init (Resources res) {
			}
			
			/**
			 * Only a strictly taller-than-wide screen counts as portrait, so a square screen uses
			 * the landscape layout.
			 */
			public static void draw (Canvas canvas) {
				if (DrawMaster.screenHeight > DrawMaster.screenWidth) {
					drawPT(canvas);
				} else {
					drawLS(canvas);
				}
			}
			
			/**
			 * Uses the static rect from the last visible draw, whatever instance it is called on;
			 * the x and y parameters shadow the static fields.
			 */
			public boolean onPress(int x, int y)  {
				return rect.contains(x, y);
			}
			
			private static void drawPT(Canvas canvas) {
				// On a 480x800 portrait screen this gives y = 800 - 240 = 560, and x becomes 360
				// when currentColor is nonzero, otherwise 120.
				y = (DrawMaster.screenHeight)-(DrawMaster.screenWidth/2);
				if (Desc.currentColor!=0) {
					x = (DrawMaster.screenWidth*3)/4;
				} else
				{
					x = (DrawMaster.screenWidth)/4;
				}
				// BUTTON_STATE_INVISIBLE and any other value match no case, so nothing is drawn
				// and rect keeps its previous bounds.
				switch (state) { 
					case BUTTON_STATE_UNPRESSED:
						canvas.drawBitmap(bitmapNotPressState, x - bitmapNotPressState.getWidth()/2, y - bitmapNotPressState.getHeight()/2, null);
						// The rect extends half the bitmap size on each side of (x, y), so the
						// touch area covers the image drawn on the line above.
						rect = new Rect(x - bitmapNotPressState.getWidth()/2, y - bitmapNotPressState.getHeight()/2, x + bitmapNotPressState.getWidth()/2, y + bitmapNotPressState.getHeight()/2); 
						break;
					case BUTTON_STATE_PRESSED:
						canvas.drawBitmap(bitmapPressState, x - bitmapPressState.getWidth()/2, y - bitmapPressState.getHeight()/2, null);
						rect = new Rect(x - bitmapPressState.getWidth()/2, y - bitmapPressState.getHeight()/2, x + bitmapPressState.getWidth()/2, y + bitmapPressState.getHeight()/2);
						break;
				}
			
			}

			private static void drawLS(Canvas canvas) {
				y = (DrawMaster.screenHeight/2);
				// On an 800x480 landscape screen, widthCell is 50 and y is 240. x is (750*3)/4 =
				// 562 for a nonzero currentColor, otherwise 750/4 = 187.
				int widthCell = DrawMaster.screenWidth/16;
				if (Desc.currentColor!=0) {
					x = ((DrawMaster.screenWidth - widthCell)*3)/4;
				}else
				{
					x = ((DrawMaster.screenWidth - widthCell))/4;
				}
				switch (state) { 
				case BUTTON_STATE_UNPRESSED:
					canvas.drawBitmap(bitmapNotPressState, x - bitmapNotPressState.getWidth()/2, y - bitmapNotPressState.getHeight()/2, null);
					rect = new Rect(x - bitmapNotPressState.getWidth()/2, y - bitmapNotPressState.getHeight()/2, x + bitmapNotPressState.getWidth()/2, y + bitmapNotPressState.getHeight()/2); 
					break;
				case BUTTON_STATE_PRESSED:
					canvas.drawBitmap(bitmapPressState, x - bitmapPressState.getWidth()/2, y - bitmapPressState.getHeight()/2, null);
					rect = new Rect(x - bitmapPressState.getWidth()/2, y - bitmapPressState.getHeight()/2, x + bitmapPressState.getWidth()/2, y + bitmapPressState.getHeight()/2);
					break;
			}
		}
}
