/*
 * Static state and drawing of the single checker the player is handling. While isDraging is set,
 * the drag bitmap is drawn centred on the touch point x,y. Otherwise the checker is drawn at its
 * cell's board position, with a highlight halo beneath it unless isFirstTouch is set. Cell 0 is
 * the bar, whose height depends on the checker's colour. Color 1 draws black and any other value
 * draws white.
 */
package org.zalvario.games.backgammon;

import android.graphics.Canvas;

public class AnimatedFishka {
	public static int x = 0;
	public static int y = 0;
	public static int cell;
	public static int color = 0;
	public static boolean isFishka = false;
	public static boolean isDraging = false;
	public static boolean isFirstTouch = true;
	
	public static void draw(Canvas canvas){
		if (isFishka){
			if (isDraging){
				// The drag bitmaps (bitmapBlackFishka/bitmapWhiteFishka) are separate from the
				// ones used for a checker resting on a cell.
				if (color == 1){
					canvas.drawBitmap(DrawMaster.bitmapBlackFishka, x - DrawMaster.bitmapBlackFishka.getWidth()/2, 
									  y - DrawMaster.bitmapBlackFishka.getHeight()/2, null);
				} else {
					canvas.drawBitmap(DrawMaster.bitmapWhiteFishka, x - DrawMaster.bitmapWhiteFishka.getWidth()/2, 
									  y - DrawMaster.bitmapWhiteFishka.getHeight()/2, null);
				}
			} else {
				int posy = 0;
				int posx = 0;
				if (cell == 0){
					posy = DrawMaster.getBarY(color) + DrawMaster.widthFishka/2;
					posx = DrawMaster.getCellX(cell) + DrawMaster.widthFishka/2;
				} else {
					posx = DrawMaster.getCellX(cell);
					// Portrait and landscape boards use different Y helpers for the same cell.
					if (DrawMaster.screenHeight > DrawMaster.screenWidth){
						posy = DrawMaster.getcellY(cell);
					} else {
						posy = DrawMaster.getcellYLS(cell);
					}

					// Both branches add half a checker width, so the centre shifts down by the
					// same amount for every cell.
					posy += cell > 12 ? DrawMaster.widthFishka/2 : DrawMaster.widthFishka/2;
					
				}
				// The halo is drawn first so that the checker covers its centre.
				if (!isFirstTouch){
					canvas.drawBitmap(DrawMaster.bmFishkaOreol, posx - DrawMaster.bmFishkaOreol.getWidth()/2, 
											  posy - DrawMaster.bmFishkaOreol.getHeight()/2, null);
				}
				if (color == 1){
					
					canvas.drawBitmap(DrawMaster.blackFishka,
									  posx - DrawMaster.blackFishka.getWidth()/2, 
									  posy - DrawMaster.blackFishka.getHeight()/2, null);
				} else {
					canvas.drawBitmap(DrawMaster.whiteFishka,
							  posx - DrawMaster.whiteFishka.getWidth()/2, 
							  posy - DrawMaster.whiteFishka.getHeight()/2, null);
				}
			}
		}
	}
}
