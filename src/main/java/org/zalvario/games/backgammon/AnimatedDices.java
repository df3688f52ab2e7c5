/*
 * Static rendering of the two dice, both while they roll and once they settle. init cuts three
 * horizontal sprite strips into COUNT_FRAMES square frames each. Each strip holds two faces, one
 * at frame 0 and one at its last frame: 3 and 1, 5 and 2, 6 and 4. The roll toward one face plays
 * the strip forward and the roll toward the other plays it backward. nextFrame moves the per-die
 * counters no1/no2 and the die positions, and draw shows an animation frame while a counter is
 * between 1 and 10. It shows the settled face only while the counter is -1. init must run before
 * draw, and positions depend on DrawMaster's screen size and Desc.currentColor.
 */
package org.zalvario.games.backgammon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class AnimatedDices {
	public static final int COUNT_FRAMES = 11; 
	/**
	 * -1 means the die is at rest. A value of 0, or COUNT_FRAMES and above, makes draw skip this
	 * die entirely.
	 */
	public static int no1 = -1;
	public static int no2 = -1;
	static Bitmap[] anim31 = new Bitmap[COUNT_FRAMES];
	static Bitmap[] anim52 = new Bitmap[COUNT_FRAMES];
	static Bitmap[] anim64 = new Bitmap[COUNT_FRAMES];
	/**
	 * The side of one frame, taken from the strip's height so each frame is square.
	 */
	public static int widthAnim = 0;
	static int dice1X = 0;
	static int dice1Y = 0;
	static int dice2X = 0;
	static int dice2Y = 0;
	/**
	 * Face (1..6) that the rolling animation of the first die ends on; res2 is the same for the
	 * second die.
	 */
	public static int res1;
	public static int res2;
	public static int deltaX1;
	public static int deltaY1;
	public static int deltaX2;
	public static int deltaY2;
	/**
	 * 0 places the first die at three-quarters of the screen width; any other value places it at
	 * one quarter.
	 */
	public static int color1 = 0;
	public static int color2 = 0;
	/**
	 * Face shown once the die is at rest; 0 keeps the die hidden.
	 */
	static int diceValue1 = 0;
	static int diceValue2 = 0;
	private static Paint paint = new Paint();
	
	public static void init(Resources res){
        Bitmap dice = BitmapFactory.decodeResource(res, R.drawable.dice31);
        widthAnim = dice.getHeight();
        Canvas canvas;
        for (int i=0; i< COUNT_FRAMES; i++){
        	anim31[i] = Bitmap.createBitmap(widthAnim, widthAnim, Bitmap.Config.ARGB_8888);
        	canvas = new Canvas(anim31[i]);
        	// Shifting the strip left by widthAnim*i copies its i-th square into the frame. For
        	// example, with widthAnim 60 and i=3, strip columns 180..239 land in the frame.
        	canvas.drawBitmap(dice, -widthAnim*i, 0, null);
        }
        dice = BitmapFactory.decodeResource(res, R.drawable.dice52);
        for (int i=0; i< COUNT_FRAMES; i++){
        	anim52[i] = Bitmap.createBitmap(widthAnim, widthAnim, Bitmap.Config.ARGB_8888);
        	canvas = new Canvas(anim52[i]);
        	canvas.drawBitmap(dice, -widthAnim*i, 0, null);
        }
        dice = BitmapFactory.decodeResource(res, R.drawable.dice64);
        for (int i=0; i< COUNT_FRAMES; i++){
        	anim64[i] = Bitmap.createBitmap(widthAnim, widthAnim, Bitmap.Config.ARGB_8888);
        	canvas = new Canvas(anim64[i]);
        	canvas.drawBitmap(dice, -widthAnim*i, 0, null);
        }
	}
	
	
	public static void draw(Canvas canvas, int[] dices, int state){
		
		if (no1 > 0 && no1 < COUNT_FRAMES) {
			drawDiceAnim(canvas, dice1X - widthAnim/2, dice1Y, res1, no1);
		}
		if (no2 > 0 && no2 < COUNT_FRAMES){
			drawDiceAnim(canvas, dice2X - widthAnim/2, dice2Y, res2, no2);
		}
		if (no1 == -1 && diceValue1 > 0){
			if (color1 == 0){
				// The multiplication runs before the division. For example, with screenWidth 800,
				// widthAnim 60 and deltaX1 20, dice1X is 600 - 30 - 20 = 550.
				dice1X = DrawMaster.screenWidth * 3/4 - widthAnim/2 - deltaX1;
			} else {
				dice1X = DrawMaster.screenWidth / 4 - widthAnim/2 - deltaX1;
			}
			// In portrait the dice row sits half a screen width above the bottom edge; in
			// landscape it sits at mid-height.
			if (DrawMaster.screenHeight > DrawMaster.screenWidth){
				dice1Y = DrawMaster.screenHeight - DrawMaster.screenWidth/2 + deltaY1;
			} else {
				dice1Y = DrawMaster.screenHeight/2 + deltaY1;
			}
			// On doubles each die is drawn twice, the copies 0.7*widthAnim apart (at 60 px, x-21
			// and x+21). dices[0..3] then tell which of the four moves are still unused, so the
			// array needs four entries.
			if (diceValue1 == diceValue2 && state != 0){
				drawDice(canvas, (int)(dice1X - widthAnim/2 + 0.15f*widthAnim), dice1Y, diceValue1, dices[0] != 0);
				drawDice(canvas, (int)(dice1X + widthAnim/2 - 0.15f*widthAnim), dice1Y, diceValue1, dices[1] != 0);
			} else {
				// With state 0 a single die is always drawn bright, whatever the dices flags say.
				drawDice(canvas, dice1X, dice1Y, diceValue1, dices[0] != 0 || state == 0);
			}
		}
		if (no2 == -1 && diceValue2 > 0){
			if (color2 == 0){
				dice2X = DrawMaster.screenWidth * 3/4 - widthAnim/2 + deltaX2;
			} else {
				dice2X = DrawMaster.screenWidth / 4 - widthAnim/2 + deltaX2;
			}
			if (DrawMaster.screenHeight > DrawMaster.screenWidth){
				dice2Y = DrawMaster.screenHeight - DrawMaster.screenWidth/2 + deltaY2;
			} else {
				dice2Y = DrawMaster.screenHeight/2 + deltaY2;
			}
			if (diceValue1 == diceValue2 && state != 0){
				drawDice(canvas, (int)(dice2X - widthAnim/2 + 0.15f*widthAnim), dice2Y, diceValue2, dices[2] != 0);
				drawDice(canvas, (int)(dice2X + widthAnim/2 - 0.15f*widthAnim), dice2Y, diceValue2, dices[3] != 0);
			} else {
				drawDice(canvas, dice2X, dice2Y, diceValue2, dices[1] != 0 || state == 0);
			}
		}
	}
	
	/**
	 * type 1 animates the first die, -1 the second and 2 both; any other value changes nothing.
	 * Each call resets the position to the bottom of the screen and then offsets it by
	 * counter*delta/COUNT_FRAMES, so the position depends only on the counter. For example, with
	 * min 480, deltaY1 40 and no1 5, dice1Y is screenHeight - 5*200/11 = screenHeight - 90. The
	 * first die drifts left, the second drifts right, and each counter goes up by one per call.
	 */
	public static void nextFrame(int type){
		int min = Math.min(DrawMaster.screenWidth, DrawMaster.screenHeight);
		int widthSet = 0;
		if (Desc.currentColor == 0){
			widthSet = DrawMaster.screenWidth * 3/4;
		} else {
			widthSet = DrawMaster.screenWidth / 4;
		}
		switch (type){
		case 1:
			dice1X = widthSet;
			dice1Y = DrawMaster.screenHeight;
			break;
		case -1:
			dice2X = widthSet;
			dice2Y = DrawMaster.screenHeight;
			break;
		case 2:
			dice1X = widthSet;
			dice1Y = DrawMaster.screenHeight;
			dice2X = widthSet;
			dice2Y = DrawMaster.screenHeight;
			break;
		}
		switch (type){
		case 1:
			dice1X -= no1 * deltaX1/COUNT_FRAMES;
			dice1Y -= no1 * (min/2 - deltaY1)/COUNT_FRAMES;
			no1++;
			break;
		case -1:
			dice2X += no2 * deltaX2/COUNT_FRAMES;
			dice2Y -= no2 * (min/2 - deltaY2)/COUNT_FRAMES;
			no2++;
			break;
		case 2:
			dice1X -= no1 * deltaX1/COUNT_FRAMES;
			dice1Y -= no1 * (min/2 - deltaY1)/COUNT_FRAMES;
			no1++;
			dice2X += no2 * deltaX2/COUNT_FRAMES;
			dice2Y -= no2 * (min/2 - deltaY2)/COUNT_FRAMES;
			no2++;
			break;
		}

	}
	/**
	 * Inactive dice are drawn with paint alpha 150 and so appear translucent. A result outside
	 * 1..6 draws nothing.
	 */
	private static void drawDice(Canvas canvas, int x, int y, int result, boolean isactive){
		if (isactive){
			paint.setARGB(255,255,255,255);
		} else{
			paint.setARGB(150,150,150,150);
		}
		switch (result){
		case 1:
			// y is the die's vertical centre, so the bitmap top is y - widthAnim/2.
			canvas.drawBitmap(anim31[COUNT_FRAMES-1], x, y-widthAnim/2, paint);
			break;
		case 2:
			canvas.drawBitmap(anim52[COUNT_FRAMES-1], x, y-widthAnim/2, paint);
			break;
		case 3:
			canvas.drawBitmap(anim31[0], x, y-widthAnim/2, paint);
			break;
		case 4:
			canvas.drawBitmap(anim64[COUNT_FRAMES-1], x, y-widthAnim/2, paint);
			break;
		case 5:
			canvas.drawBitmap(anim52[0], x, y-widthAnim/2, paint);
			break;
		case 6:
			canvas.drawBitmap(anim64[0], x, y-widthAnim/2, paint);
			break;
		}
	}
	/**
	 * Reversed indexing makes faces 3, 5 and 6 end on frame 0, which matches what drawDice shows
	 * at rest.
	 */
	private static void drawDiceAnim(Canvas canvas, int x, int y, int result, int frame){
		switch (result){
		case 1:
			canvas.drawBitmap(anim31[frame], x, y-widthAnim/2, null);
			break;
		case 2:
			canvas.drawBitmap(anim52[frame], x, y-widthAnim/2, null);
			break;
		case 3:
			canvas.drawBitmap(anim31[COUNT_FRAMES-1-frame], x, y-widthAnim/2, null);
			break;
		case 4:
			canvas.drawBitmap(anim64[frame], x, y-widthAnim/2, null);
			break;
		case 5:
			canvas.drawBitmap(anim52[COUNT_FRAMES-1-frame], x, y-widthAnim/2, null);
			break;
		case 6:
			canvas.drawBitmap(anim64[COUNT_FRAMES-1-frame], x, y-widthAnim/2, null);
			break;
		}
	}
}
