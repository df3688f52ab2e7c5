/*
 * Draws a backgammon board and its pieces on Android canvases, in a portrait and a landscape
 * layout, and maps touch points back to board cells. State is kept in static fields. init must run
 * first: it stores the screen size, derives widthFishka, loads and scales the piece bitmaps, sets
 * up the shared textPaint and builds the whiteOut and blackOut drop zones. Board and background
 * images are composed once into Drawables. The per-frame methods read piece counts from Desc and
 * record each cell's stack position in centersY, which the hit tests then read. isFishkaBlackHere
 * and isFishkaWhiteHere lift a piece by decrementing its count, and onFishkaDrag either puts it on
 * a new cell or puts it back.
 */
package org.zalvario.games.backgammon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * The static fields hold one screen size, one set of bitmaps and one layout, and every caller
 * shares them, so a second init call replaces them for everyone.
 */
public class DrawMaster {

	/**
	 * Shared text paint with the custom typeface. drawPointsLeft changes its colour and sets it
	 * back to white before it returns, so callers that draw afterwards still get white text.
	 */
	public static Paint textPaint;
	
	/**
	 * Piece bitmaps drawn on the board. init redraws them into a widthFishka square whenever their
	 * decoded width differs from widthFishka by more than 5 pixels.
	 */
	public static Bitmap whiteFishka;
	public static Bitmap blackFishka;

	/**
	 * Larger source images, read only in init as the source for that rescaling.
	 */
	public static Bitmap bitmapWhiteFishka;
	public static Bitmap bitmapBlackFishka;
	/**
	 * Drawn half transparent over cells and drop zones that Desc reports as legal targets.
	 */
	public static Bitmap bitmapPlaceHolder;
	public static Bitmap letterBitmap;
	
	/**
	 * Cell width in pixels: screenWidth/16 in landscape, screenWidth/15 otherwise. For example
	 * 800x480 gives 50 and 480x800 gives 32.
	 */
	public static int widthFishka;
	
	/**
	 * Soft white disc built by getOreol at the end of init.
	 */
	public static Bitmap bmFishkaOreol;
	
	private static Context mContext;
	
	public static Typeface mTypeface;
	
	public Rect chatNewMessageRect;
	private static Resources res;
	
	/**
	 * Stay 0 until init runs; getDescDrawable checks for this and returns null.
	 */
	public static int screenWidth=0;
	public static int screenHeight=0;

	/**
	 * One entry per board cell at index cell-1. The stack drawing methods write it and the hit
	 * tests and placeholder drawing read it, so a frame must be drawn before touches are tested
	 * against these values.
	 */
	public static int[] centersY = new int[24];
	
	/**
	 * Configured in init. Alpha 0 with DST_IN multiplies the destination alpha by zero, which
	 * clears every pixel the shape covers instead of painting it.
	 */
	private static Paint erasePaint = new Paint();
	/**
	 * Drop zones for taking a piece off the board. init replaces them with rectangles for the
	 * orientation it sees, so they only match the layout that was current when init ran.
	 */
	private static Rect whiteOut = new Rect();
	private static Rect blackOut = new Rect();
	
	private static int dx=0;
	
	/**
	 * Must be called before any other method, because the others use res, the bitmaps and the
	 * sizes set here.
	 */
	public static void init(Context context, int scrWidth, int scrHeight){
		mContext = context;
		screenWidth = scrWidth;
		screenHeight = scrHeight;

		// Landscape splits the width into 16 columns, leaving the extra one for the side column;
		// portrait uses 15.
		if(scrWidth>scrHeight) widthFishka = scrWidth/16;
		else widthFishka = scrWidth/15;
		
// Logs the width, height and derived cell width under one tag.
Log.e("ez2 sh",String.valueOf(scrWidth));
Log.e("ez2 sh",String.valueOf(scrHeight));
Log.e("ez2 sh",String.valueOf(widthFishka));
		
		res = mContext.getResources();
		bitmapWhiteFishka = BitmapFactory.decodeResource(res, R.drawable.whitemyfbig);
		bitmapBlackFishka = BitmapFactory.decodeResource(res, R.drawable.blackmyfbig);
		bitmapPlaceHolder = BitmapFactory.decodeResource(res, R.drawable.fishka_yellow);
		letterBitmap = BitmapFactory.decodeResource(res, R.drawable.letter);
		
		// Shared eraser used to cut round notches out of the highlight triangles in onDragFishka,
		// onDragFishkaLS and onPopFishka.
		erasePaint.setAlpha(0);
	    erasePaint.setStyle(Paint.Style.FILL);
	    erasePaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	    erasePaint.setAntiAlias(true);
	    
	    // Portrait zones sit at the right edge. For 480x800, whiteOut is (456, 592, 480, 768) in
	    // the lower half of the board and blackOut is (456, 352, 480, 528) in the upper half.
	    if(screenHeight>screenWidth){
		    whiteOut = new Rect(screenWidth*3/4+(screenWidth*3/15),
		    		screenHeight-screenWidth/2+(screenWidth/15),
		    		screenWidth,
		    		screenHeight-screenWidth/15);
		    	    
		    blackOut = new Rect(screenWidth*3/4+(screenWidth*3/15),
		    		screenHeight-screenWidth+(screenWidth/15),
		    		screenWidth,
		    		screenHeight-screenWidth/2-(screenWidth/15));
	    }else{
		    // Landscape zones fill the right part of each half. For 800x480 with widthFishka 50,
		    // whiteOut is (712, 290, 775, 430) below the middle and blackOut is (712, 50, 775,
		    // 190) above it.
		    whiteOut = new Rect((screenWidth-widthFishka)*3/4+(widthFishka*3),
		    		screenHeight/2+widthFishka,
		    		screenWidth-widthFishka/2,
		    		screenHeight-widthFishka);
		    	    
		    blackOut = new Rect((screenWidth-widthFishka)*3/4+(widthFishka*3),
		    		widthFishka,
		    		screenWidth-widthFishka/2,
		    		screenHeight/2-widthFishka);	    	
	    }

		whiteFishka = BitmapFactory.decodeResource(res, R.drawable.whitemyf);
		blackFishka = BitmapFactory.decodeResource(res, R.drawable.blackmyf);

		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/dsgoose.ttf");
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(mTypeface);
		textPaint.setColor(0xFFFFFFFF);
		// The size is chosen only by an exact width of 240 or 320. Every other width, smaller or
		// larger, gets 25.
		switch(screenWidth){
		case 240:
			textPaint.setTextSize(15);
			break;			
		case 320:
			textPaint.setTextSize(16);
			break;			
			default:
				textPaint.setTextSize(25);
		}

		// A tolerance of 5 pixels keeps the decoded bitmaps when they are already close to the
		// cell width, and avoids a redraw.
		if(Math.abs(whiteFishka.getWidth()-widthFishka)>5){
			Bitmap tempBitmap = Bitmap.createBitmap(widthFishka, widthFishka, Bitmap.Config.ARGB_8888);
			Rect desRect = new Rect(0,0,widthFishka,widthFishka);
			// The source rectangle uses the width for both sides. A square source is drawn whole,
			// and a taller one is cropped to its top square.
			Rect sourcRect = new Rect(0,0,bitmapWhiteFishka.getWidth(),bitmapWhiteFishka.getWidth());
			Canvas canvas = new Canvas(tempBitmap);
			canvas.drawBitmap(bitmapWhiteFishka, sourcRect, desRect, textPaint);
			whiteFishka = tempBitmap;
			
			tempBitmap = Bitmap.createBitmap(widthFishka, widthFishka, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(tempBitmap);
			canvas.drawBitmap(bitmapBlackFishka, sourcRect, desRect, textPaint);
			blackFishka = tempBitmap;
		
		
		}
		// Built last, because it depends on widthFishka computed above.
		bmFishkaOreol = getOreol();
	}
	
	/**
	 * Returns a 2*widthFishka square holding a white disc of radius widthFishka. Its alpha stays
	 * full out to half the radius, then falls to 0x1F at the rim. The corners outside the disc
	 * stay fully transparent.
	 */
	private static Bitmap getOreol(){
		Bitmap holst = Bitmap.createBitmap(widthFishka*2, widthFishka*2, Bitmap.Config.ARGB_8888);
		Paint wPaint = new Paint();
		wPaint.setColor(0xFFFFFFFF);
		wPaint.setStyle(Paint.Style.FILL);
		Canvas canva = new Canvas(holst);
		canva.drawCircle(widthFishka, widthFishka, widthFishka, wPaint);
    	int linColors[]={0xFF000000,0x1F000000};	 
    	float linPositions[]={0.5f, 1f};	  
		RadialGradient gradient = new RadialGradient(widthFishka, widthFishka, widthFishka, linColors, linPositions, TileMode.CLAMP);
        wPaint.setShader(gradient);	         
	    // DST_IN keeps the disc's white and scales its alpha by the gradient. The rectangle covers
	    // the whole bitmap, so the disc's edge is faded as well.
	    wPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, holst.getWidth(), holst.getHeight(), wPaint);
		return holst;
	}
	
	//начальная заставка
	public static Drawable getBackgroud(){
		// Builds a full-screen wood texture that fades toward the edges. Each call decodes and
		// recycles its own tile, and returns a new BitmapDrawable.
		Bitmap backGroundBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Bitmap bitmapTile = BitmapFactory.decodeResource(res, R.drawable.wood_tile);
		Canvas canvas = new Canvas(backGroundBitmap);
		// The step is one pixel less than the tile size, so neighbouring tiles overlap by a pixel.
		int w = bitmapTile.getWidth()-1;
		int h = bitmapTile.getHeight()-1;
		// Here y walks across the width and x down the height. They are passed to drawBitmap as
		// left and top in that order.
		for (int y=0; y < screenWidth; y = y+w) {
			 for (int x=0; x < screenHeight; x = x+h) {
				 canvas.drawBitmap(bitmapTile, y, x, null);
				 }
		}
		
		// The fade is centred left of the middle and above it: (160, 320) on a 480x800 screen.
		int cx = screenWidth/3;
		int cy = (screenHeight*2)/5;
		
		bitmapTile.recycle();		
    	int linColors[];
    	float linPositions[]={0.0f, 1f};	  
		float radius;
		
			// The radius uses integer arithmetic before the float assignment: 3*800/5 = 480 for
			// 480x800, and 4*800/5 = 640 for 800x480.
			linColors = new int[]{0xFFFFFFFF,0x0F0F0F0F};	  
			if(screenHeight>screenWidth)
				radius = (screenHeight*3)/5;
			else
				radius = (screenWidth*4)/5;
		
    	    
		Paint paint = new Paint();
		RadialGradient shader = new RadialGradient(cx, cy, radius, linColors, linPositions, TileMode.CLAMP);
		paint.setShader(shader);	         
	    // DST_IN multiplies the wood's alpha by the gradient, from 0xFF at the centre to 0x0F at
	    // the radius. CLAMP keeps 0x0F beyond the radius, so far corners are almost transparent.
	    paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
		return new BitmapDrawable(backGroundBitmap);
		
	}
	
	/**
	 * Per-frame drag feedback in portrait. It highlights the triangle under (x, y) in green (0,
	 * 255, 127) when Desc allows the held piece at AnimatedFishka.cell to move there, and in red
	 * otherwise. Over the current colour's drop zone it adds an arrow or a cross. The method
	 * itself changes no counts.
	 */
	public static void onDragFishka(Canvas canvas, int x, int y, int dices[]){
		DescTriangle dragRect = getCellRect(x, y);
		
		Paint blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setARGB(255, 0, 255, 127);
		blackPaint.setStyle(Paint.Style.FILL);
		
		Paint transparentPaint = new Paint();
		transparentPaint.setAlpha(180);

		// getCellRect returns null when the point is over no triangle; then only the drop-zone
		// check below runs.
		if(dragRect!=null){
			int heightTriangle = dragRect.rect.height();
			int widthTriangle = dragRect.rect.width();

			// A new bitmap the size of the cell rectangle is allocated on every call.
			Bitmap bitmapTriangle = Bitmap.createBitmap(dragRect.rect.width(), dragRect.rect.height(), Bitmap.Config.ARGB_8888);	
			if(Desc.currentColor==0){
				if(Desc.avaibleCellsWhite(AnimatedFishka.cell, dragRect.no, dices))
					blackPaint.setARGB(255, 0, 255, 127);
				else
					blackPaint.setARGB(255, 255, 0, 0);
			}else{
				if(Desc.avaibleCellsBlack(AnimatedFishka.cell, dragRect.no, dices))
					blackPaint.setARGB(255, 0, 255, 127);
				else
					blackPaint.setARGB(255, 255, 0, 0);				
			}
			// Cells 1 to 12 are in the bottom row, so their triangle points up with its apex at
			// the top of the rectangle. The base is placed one triangle width above the
			// rectangle's bottom. The erased circle centred on the base cuts a half-round notch
			// into it. Cells 13 and up use the mirrored shape.
			if(dragRect.no < 13){
					Path path = new Path();
					path.moveTo(2, heightTriangle-widthTriangle);
					path.lineTo(widthTriangle/2, 0);
					path.lineTo(widthTriangle-2, heightTriangle-widthTriangle);	
					path.lineTo(2, heightTriangle-widthTriangle);		
					path.close();
					Canvas triangeCanvas = new Canvas(bitmapTriangle);
					triangeCanvas.drawPath(path, blackPaint);
					triangeCanvas.drawCircle(widthTriangle/2, heightTriangle-widthTriangle, widthTriangle/2-1, erasePaint);
			}else{
					Path path = new Path();
					path.moveTo(2, widthTriangle);
					path.lineTo(widthTriangle/2, heightTriangle);
					path.lineTo(widthTriangle-2, widthTriangle);	
					path.lineTo(2, widthTriangle);		
					path.close();
					Canvas triangeCanvas = new Canvas(bitmapTriangle);
					triangeCanvas.drawPath(path, blackPaint);
					triangeCanvas.drawCircle(widthTriangle/2, widthTriangle, widthTriangle/2-1, erasePaint);
			}

			// Paint alpha 180 lets the board show through the highlight.
			canvas.drawBitmap(bitmapTriangle, dragRect.rect.left, dragRect.rect.top, transparentPaint);
		}
		
		// Inside the zone, feedback appears only when Desc.isAllFishkaInHouse is true. Otherwise
		// nothing is drawn even when the finger is over the zone.
		if(Desc.currentColor == 0)
			if(whiteOut.contains(x, y)){
				if(Desc.isAllFishkaInHouse()){
					if(Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
						drawGreenArrow(canvas);
					}else{
						drawRedCross(canvas);
					}
				}
				
			}
		if(Desc.currentColor == 1)
			if(blackOut.contains(x, y)){
				if(Desc.isAllFishkaInHouse()){
					if(Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
						drawGreenArrow(canvas);
					}else{
						drawRedCross(canvas);
					}
				}
			}
	}
	
	/**
	 * Builds the same tiled and faded texture as getBackgroud, but ends at alpha 0x1F and always
	 * uses a radius of 4*screenHeight/5: 640 on an 800-pixel-tall screen, in either orientation.
	 */
	public static Drawable getBackgroudGame(){
		Bitmap backGroundBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Bitmap bitmapTile = BitmapFactory.decodeResource(res, R.drawable.wood_tile);
		Canvas canvas = new Canvas(backGroundBitmap);
		int w = bitmapTile.getWidth()-1;
		int h = bitmapTile.getHeight()-1;
		for (int y=0; y < screenWidth; y = y+w) {
			 for (int x=0; x < screenHeight; x = x+h) {
				 canvas.drawBitmap(bitmapTile, y, x, null);
				 }
		}
		
		int cx = screenWidth/3;
		int cy = (screenHeight*2)/5;
		
		bitmapTile.recycle();		
    	int linColors[]={0xFFFFFFFF,0x1F1F1F1F};	 
    	float radius = (screenHeight*4)/5;
		
    	    
    	float linPositions[]={0.0f, 1f};	  
		Paint paint = new Paint();
		RadialGradient shader = new RadialGradient(cx, cy, radius, linColors, linPositions, TileMode.CLAMP);
		paint.setShader(shader);	         
	    paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
		return new BitmapDrawable(backGroundBitmap);
		
	}
	/**
	 * Builds the portrait board as a screenWidth square off screen and then draws it at y =
	 * screenHeight - screenWidth. The board fills the bottom of the screen, and the strip above it
	 * stays free for chat, names and status. A new board bitmap is built on each call.
	 */
	public static void drawDesc(Canvas canvas){
		Bitmap desc = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Bitmap bitmapTile = BitmapFactory.decodeResource(res, R.drawable.wood_tile);
		Canvas canva = new Canvas(desc);
		int w = bitmapTile.getWidth()-1;
		int h = bitmapTile.getHeight()-1;
		// Both loops run to screenWidth because the board bitmap is square.
		for (int y=0; y < screenWidth; y = y+w) {
			 for (int x=0; x < screenWidth; x = x+h) {
				 canva.drawBitmap(bitmapTile, y, x, null);
				 }
		}
		
		// Each half table is centred at a quarter or three quarters of the width, halfway down the
		// board.
		drawHalfTable(canva, screenWidth/4, screenWidth/2);
		drawHalfTable(canva, screenWidth*3/4, screenWidth/2);
		
		// The right half gets a copy rotated by 180 degrees, so each image is centred on its own
		// half table.
		Bitmap dragon = BitmapFactory.decodeResource(res, R.drawable.draco);
		canva.drawBitmap(rotate(dragon, 180), screenWidth*3/4-dragon.getWidth()/2, screenWidth/2-dragon.getHeight()/2, null);
		canva.drawBitmap(dragon, screenWidth/4-dragon.getWidth()/2, screenWidth/2-dragon.getHeight()/2, null);
		
    	// The vertical pass keeps full alpha between 17% and 83% of the height and ramps down to
    	// 0x50 at the top and bottom edges, which darkens the board's ends.
    	int linColors[]={0x50000000,0xFF000000, 0xFF000000,0x50000000};	 
    	float linPositions[]={0.0f, 0.17f,0.83f, 1f};	  
		LinearGradient vertical = new LinearGradient(0, 0, 0, screenWidth, linColors, linPositions, TileMode.CLAMP);
		paint.setShader(vertical);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, screenWidth, screenWidth, paint);
		
    	// Each half gets its own horizontal pass. The stops differ (11%/95% on the left, 5%/89% on
    	// the right), so each half is shaded unevenly toward its outer and inner edges.
    	float linPositions1[]=new float[]{0.0f, 0.11f,0.95f, 1f};	  
    	float linPositions2[]=new float[]{0.0f, 0.05f,0.89f, 1f};
		LinearGradient horizontal = new LinearGradient(0,0, screenWidth/2, 0, linColors, linPositions1, TileMode.CLAMP);
		paint.setShader(horizontal);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, screenWidth/2, screenWidth, paint);
		horizontal = new LinearGradient(screenWidth/2,0, screenWidth, 0, linColors, linPositions2, TileMode.CLAMP);
		paint.setShader(horizontal);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(screenWidth/2, 0, screenWidth, screenWidth, paint);
		
		// Grooves and rims are drawn after the fades, so they stay fully opaque.
		drawKanaki(canva);
		drawBortik(canva);
		
		canvas.drawBitmap(desc, 0, screenHeight-screenWidth, null);
	}
	
	/**
	 * Draws one half of the board: two ring outlines of radius 0.1979*screenWidth and 95% of that
	 * around (cx, cy). For each i from 0 to 2 it draws four triangles, one left and one right of
	 * cx in both the bottom and the top row, which makes 12 per half.
	 */
	private static void drawHalfTable(Canvas canvas, float cx, float cy){
		float radiuscircle = (float) (screenWidth*0.1979);
		Paint blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radiuscircle, blackPaint);
		canvas.drawCircle(cx, cy, (float) (radiuscircle*0.95), blackPaint);
		
						// With integer division first: 480/15 = 32 pixels per triangle.
						float widthTriangle = ((screenWidth)/15);
						float x[] = new float[3];
						blackPaint.setStyle(Paint.Style.FILL);
						
						Paint eraserPaint = new Paint();
					    eraserPaint.setAlpha(0);
					    eraserPaint.setStyle(Paint.Style.FILL);
					    eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					    eraserPaint.setAntiAlias(true);
					    
						for(int i=0; i<3; i++){
							x[i] = (float) ((i+0.5)*widthTriangle);
							// The height stops each tip on the ring. For a 480 board the radius is
							// about 95, so i = 0, 1, 2 (x = 16, 48, 80) give heights of about 146,
							// 158 and 188. The tip of the i = 0 bottom triangle is at 480-146 =
							// 334, about 240 + 93.6.
							float heightTriangle = (float) (screenWidth/2-Math.sqrt(radiuscircle*radiuscircle-x[i]*x[i]));
							Bitmap bitmapTriangle = Bitmap.createBitmap((int) widthTriangle, (int) heightTriangle, Bitmap.Config.ARGB_8888);
							Path path = new Path();
							// The base sits one triangle width above the bitmap's bottom, so the
							// lowest widthTriangle rows stay empty where the groove strip is drawn
							// later.
							path.moveTo(2, heightTriangle-widthTriangle);
							path.lineTo(widthTriangle/2, 0);
							path.lineTo(widthTriangle-2, heightTriangle-widthTriangle);	
							path.lineTo(2, heightTriangle-widthTriangle);		
							path.close();
							Canvas triangeCanvas = new Canvas(bitmapTriangle);
							triangeCanvas.drawPath(path, blackPaint);
							triangeCanvas.drawCircle(widthTriangle/2, heightTriangle-widthTriangle, widthTriangle/2-1, eraserPaint);
							
							// The same bitmap is drawn mirrored about cx, at +x and -x, before it
							// is recycled.
							canvas.drawBitmap(bitmapTriangle, x[i]+cx-widthTriangle/2, screenWidth-heightTriangle, blackPaint);
							canvas.drawBitmap(bitmapTriangle, cx-x[i]-widthTriangle/2, screenWidth-heightTriangle, blackPaint);
							bitmapTriangle.recycle();
							
							bitmapTriangle = Bitmap.createBitmap((int) widthTriangle, (int) heightTriangle, Bitmap.Config.ARGB_8888);
							path = new Path();
							// The top-row version points down. Its base is widthTriangle rows
							// below the top, and it is drawn at y = 0.
							path.moveTo(2, widthTriangle);
							path.lineTo(widthTriangle/2, heightTriangle);
							path.lineTo(widthTriangle-2, widthTriangle);	
							path.lineTo(2, widthTriangle);		
							path.close();
							triangeCanvas = new Canvas(bitmapTriangle);
							triangeCanvas.drawPath(path, blackPaint);
							triangeCanvas.drawCircle(widthTriangle/2, widthTriangle, widthTriangle/2-1, eraserPaint);
							canvas.drawBitmap(bitmapTriangle, x[i]+cx-widthTriangle/2, 0, blackPaint);
							canvas.drawBitmap(bitmapTriangle, cx-x[i]-widthTriangle/2, 0, blackPaint);
							bitmapTriangle.recycle();
						}
	}
	
	/**
	 * Lists chat messages in the area above the portrait board, one per line, in the order
	 * Chat.sort leaves them. Each line starts with the message's time string.
	 */
	public static void drawChat(Canvas canvas){
		Chat.sort();
		Paint paint = new Paint();
		// The line height doubles as the text size: 16 pixels on a 480-wide screen.
		int delta = screenWidth/30;
		paint.setTextSize(delta);
		int i = 0;
		// Lines stop at whichever comes first: the board top at screenHeight - screenWidth, or the
		// last message. On 480x800 that is at most 19 lines (y = 16 to 304).
		for(int y=delta; y<screenHeight-screenWidth && i<Chat.getCount(); y=y+delta,i++){
			String auth = Chat.getMsg(i).author;
			String msg = Chat.getMsg(i).msg;
			String strtime = Chat.getMsg(i).strtime;
			// Messages from the "sys" author are drawn entirely in yellow with no author column.
			if(auth.equals("sys")){
				paint.setColor(Color.YELLOW);
				canvas.drawText(strtime, 10, y, paint);
				canvas.drawText(msg, paint.measureText(strtime)+12, y, paint);
			}else{
				paint.setColor(Color.CYAN);
				canvas.drawText(strtime, 10, y, paint);
				paint.setColor(Color.BLUE);
				canvas.drawText(auth,  paint.measureText(strtime)+12, y, paint);
				paint.setColor(Color.BLACK);
				// The message is offset by the measured width of time and author together, plus 15
				// pixels, so it follows both of them.
				canvas.drawText(msg, paint.measureText(strtime+auth)+15, y, paint);
			}
		}
	}
	
    /**
     * Returns a new bitmap rotated about its centre. It returns the same bitmap when degrees is 0,
     * when b is null, or when the allocation runs out of memory. Callers therefore cannot assume
     * the result is a separate object. A 90-degree turn swaps width and height, which the rim
     * drawing relies on.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                // keep the unrotated bitmap when memory is short
            }
        }
        return b;
    }
	
	/**
	 * Composes the board for the current orientation into a full-screen Drawable, or returns null
	 * before init has set a non-zero size.
	 */
	public static Drawable getDescDrawable(){
		Drawable descDrawable = null;
		if(screenWidth!=0 && screenHeight!=0){
			Bitmap fonbitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(fonbitmap);
			// Portrait uses the square board plus a horizontal strip above it. Landscape uses the
			// wide board plus a column at the right edge.
			if(screenHeight>screenWidth){
				drawDesc(canvas);
				drawApendix(canvas);
			}else{
				drawDescLandScape(canvas);
				drawApendixLS(canvas);
			}
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			descDrawable = new BitmapDrawable(fonbitmap);
		}
		return descDrawable;
	}
	
	/**
	 * Draws every portrait stack from the Desc counts and refreshes centersY. Cells 1 to 12 stack
	 * up from the bottom edge, and cells 13 to 24 stack down from the board top.
	 */
	public static void drawFishkas(Canvas canvas) {
		for(int i=1; i<=12; i++){
			int count =Desc.cellsCountBlack[i-1];
			if(count>0)
				drawStackBottom(canvas, blackFishka, count ,getCellX(i), i);
			count =Desc.cellsCountWhite[i-1];
			if(count>0)
				drawStackBottom(canvas, whiteFishka, count , getCellX(i), i);
			// An empty cell gets a default position near its edge so hit tests still have a value.
			// For 480x800 that is 784 at the bottom and 304 near the top.
			if(Desc.cellsCountWhite[i-1] == 0 && Desc.cellsCountBlack[i-1] == 0 ) centersY[i-1] = screenHeight-screenWidth/30;
		}
		for(int i=13; i<=24; i++){
			int count =Desc.cellsCountBlack[i-1];
			if(count>0)
				drawStackTop(canvas, blackFishka, count , getCellX(i), i);
			count =Desc.cellsCountWhite[i-1];
			if(count>0)
				drawStackTop(canvas, whiteFishka, count , getCellX(i), i);
			if(Desc.cellsCountWhite[i-1] == 0 && Desc.cellsCountBlack[i-1] == 0 ) centersY[i-1] = screenHeight-screenWidth-screenWidth/30;
		}
	}
	
	/**
	 * Returns the x centre of a cell; 0 is the middle bar. Portrait 480 wide, widthCell 32: cell 1
	 * is 360 + 2.5*32 = 440, cell 6 is 280, cell 7 is 120 + 2.5*32 = 200, cell 12 is 40, and the
	 * bar is 224.
	 */
	public static int getCellX(int no) {
		int x, nocell=no;
		if(screenWidth > screenHeight){
			// screenWidth/16 is an integer division before the cast, so 800 gives exactly 50.0.
			float widthCell = (float)(screenWidth/16),deltaX;
			if(no==0){
				x = (int) (screenWidth/2 - widthCell);
			} else {
				// Top-row cells mirror the bottom row through 25 - no, so cell 13 shares cell 12's
				// x and cell 24 shares cell 1's x.
				if (nocell > 12 ) nocell = 25 - nocell;
				if (nocell <= 6 ) {
					// In landscape the halves are centred on the board width without the side
					// column: for 800 wide, 0.75*750 = 562.5, so cell 1 lands at (int)(562.5 +
					// 125) = 687.
					deltaX = (float)(screenWidth - widthCell)*3/4;
					x = (int) (deltaX + (3.5 - nocell) * widthCell);
				} else {
					deltaX = (float)(screenWidth - widthCell)/4;
					x = (int) (deltaX + (9.5 - nocell) * widthCell);
				}
			}
		}else{
			float widthCell = (float)(screenWidth/15),deltaX;
			if(no==0){
				x = (int) (screenWidth/2 - widthCell/2);
			} else {
				if (nocell > 12 ) nocell = 25 - nocell;
				if (nocell <= 6 ) {
					deltaX = screenWidth*3/4;
					x = (int) (deltaX + (3.5 - nocell) * widthCell);
				} else {
					deltaX = screenWidth/4;
					x = (int) (deltaX + (9.5 - nocell) * widthCell);
				}
			}
		}
		return x;
	}
	
	/**
	 * Portrait hit test. It finds the triangle rectangle containing (x, y) and returns its cell
	 * number and rectangle, or null. Rectangles are tested in a fixed order, and the first match
	 * wins.
	 */
	public static DescTriangle getCellRect(int x, int y) {
		int i, deltaX, heightTriangle;
		Rect rectTriangle;
		int widthFiska = screenWidth/15;
		
		// Same ring radius and same heights as drawHalfTable, so the touch areas match the drawn
		// triangles.
		float radiuscircle = (float) (screenWidth*0.1979);
		
		DescTriangle result = new DescTriangle();
		
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenWidth/2-Math.sqrt(radiuscircle*radiuscircle-deltaX*deltaX));
			// Bottom rectangles reach from the triangle top to the screen bottom. Top rectangles
			// start at the board top, screenHeight - screenWidth.
			rectTriangle = new Rect(screenWidth/4+deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth/4+deltaX+widthFiska/2,screenHeight);
			if(rectTriangle.contains(x, y)) {
				// Numbering in the left half: bottom right of centre is 9, 8, 7 and bottom left is
				// 10, 11, 12. Top right is 16, 17, 18 and top left is 15, 14, 13. Bottom cells
				// count right to left and top cells count left to right.
				result.no=9-i;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect(screenWidth/4-deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth/4-deltaX+widthFiska/2,screenHeight);
			if(rectTriangle.contains(x, y)) {
				result.no=i+10;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect(screenWidth/4+deltaX-widthFiska/2,screenHeight - screenWidth,screenWidth/4+deltaX+widthFiska/2,screenHeight - screenWidth + heightTriangle);
			if(rectTriangle.contains(x, y)) {
				result.no=i+16;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect(screenWidth/4-deltaX-widthFiska/2,screenHeight - screenWidth,screenWidth/4 - deltaX + widthFiska/2,screenHeight - screenWidth+heightTriangle);
			if(rectTriangle.contains(x, y)) {
				result.no=15-i;
				result.rect=rectTriangle;
				return result;
			}
		}
		// In the right half the bottom right is 3, 2, 1 and the bottom left is 4, 5, 6. The top
		// left is 21, 20, 19 and the top right is 22, 23, 24.
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenWidth/2-Math.sqrt(radiuscircle*radiuscircle-deltaX*deltaX));
			rectTriangle = new Rect(screenWidth*3/4+deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth*3/4+deltaX+widthFiska/2,screenHeight);
			if(rectTriangle.contains(x, y)) {
				result.no=3-i;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect(screenWidth*3/4-deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth*3/4-deltaX+widthFiska/2,screenHeight);
			if(rectTriangle.contains(x, y)) {
				result.no=i+4;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect(screenWidth*3/4+deltaX-widthFiska/2,screenHeight - screenWidth,screenWidth*3/4+deltaX+widthFiska/2,screenHeight - screenWidth + heightTriangle);
			if(rectTriangle.contains(x, y)) {
				result.no=i+22;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect(screenWidth*3/4-deltaX-widthFiska/2,screenHeight - screenWidth,screenWidth*3/4 - deltaX + widthFiska/2,screenHeight - screenWidth+heightTriangle);
			if(rectTriangle.contains(x, y)) {
				result.no=21-i;
				result.rect=rectTriangle;
				return result;
			}
		}
		return null; 
	}
	
	/**
	 * Draws count copies upward from the bottom edge, at x centred on the given cell x. centersY
	 * for cell noc ends up holding the value for the last, highest copy.
	 */
	private static void drawStackBottom(Canvas canvas, Bitmap bitmapFishka, int count, int x, int noc) {
		
		int heightStack = screenWidth/3;
		int widthFishka = screenWidth/15;
		int t,startY = screenHeight-widthFishka/2;
		// Stacks higher than a third of the screen width are squeezed. With a 480 width, up to 5
		// pieces step by 32; with 6 the step is (160-32)/5 = 25, so the whole stack stays within
		// 160 pixels.
		if(count*widthFishka<=heightStack){
			t=widthFishka;
		}else{
			t=(heightStack-widthFishka)/(count-1);
		}
		for(int i=0; i<count; i++){
			canvas.drawBitmap(bitmapFishka, x-widthFishka/2,startY-widthFishka-t*i, null);
			// For a 32-pixel bitmap and startY 784, the first copy gives 784-16-16 = 752, the same
			// y the bitmap was drawn at.
			centersY[noc-1] = startY-bitmapFishka.getHeight()/2-widthFishka/2-t*i;
		}
	}
	
	/**
	 * Mirror of drawStackBottom for the top row: copies go downward from startY = screenHeight -
	 * screenWidth + widthFishka/2 (336 on 480x800), with the same squeeze rule.
	 */
	private static void drawStackTop(Canvas canvas, Bitmap bitmapFishka, int count, int x, int noc) {
		
		int heightStack = screenWidth/3;
		int widthFishka = screenWidth/15;
		int t, startY = screenHeight - screenWidth + widthFishka/2;
		if(count*widthFishka<=heightStack){
			t=widthFishka;
		}else{
			t=(heightStack-widthFishka)/(count-1);
		}
		for(int i=0; i<count; i++){
			canvas.drawBitmap(bitmapFishka, x-widthFishka/2, startY+t*i, null);
			centersY[noc-1] = startY+t*i+widthFishka/2-bitmapFishka.getHeight()/2;
		}
	}

	/**
	 * Draws the wooden rims of the portrait board. One vertical strip is turned by 90 degrees
	 * three times to make all four edges, and a wider strip with a line goes down the centre, with
	 * two hinge images on it.
	 */
	private static void drawBortik(Canvas canvas){
		int widthBortik = screenWidth/35;
		int widthBortikCenter = screenWidth/35*2;
		// The rim is screenWidth/35 wide (13 for a 480 board), and the centre strip is twice that
		// integer (26).
		Bitmap bitmapBortik = Bitmap.createBitmap(widthBortik, screenWidth, Bitmap.Config.ARGB_8888);
		Bitmap bitmapBortikCenter = Bitmap.createBitmap(widthBortikCenter, screenWidth, Bitmap.Config.ARGB_8888);
		
		Bitmap bitmapWood = BitmapFactory.decodeResource(res, R.drawable.wood1);
		int heightTile = bitmapWood.getHeight();
		int widthTile = bitmapWood.getWidth();
		
		Canvas canva = new Canvas(bitmapBortik);
		for (int i=0; i < screenWidth; i = i+widthTile) {
			 for (int j=0; j < screenWidth; j = j + heightTile) {
				 canva.drawBitmap(bitmapWood, i, j, null);
				 }
		}
		
		Paint eraserPaint = new Paint();
	    eraserPaint.setAlpha(0);
	    eraserPaint.setStyle(Paint.Style.FILL);
	    eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	    eraserPaint.setAntiAlias(true);
		
	    // Erasing a corner triangle at each end gives 45-degree ends, so the four strips meet in
	    // mitred corners.
	    Path path = new Path();
	    path.moveTo(0, 0);
	    path.lineTo(widthBortik, 0);
		path.lineTo(widthBortik, widthBortik);	
		path.lineTo(0, 0);		
		canva.drawPath(path, eraserPaint);
		
		path = new Path();
	    path.moveTo(0, screenWidth);
	    path.lineTo(widthBortik, screenWidth-widthBortik);
		path.lineTo(widthBortik, screenWidth);	
		path.lineTo(0, screenWidth);		
		canva.drawPath(path, eraserPaint);
		
		canva = new Canvas(bitmapBortikCenter);
		for (int i=0; i < screenWidth; i = i+heightTile) {
			 for (int j=0; j < widthBortikCenter; j = j + bitmapWood.getWidth()) {
				 canva.drawBitmap(bitmapWood, j, i, null);
				 }
		}
		Paint paintLine = new Paint();
		paintLine.setColor(0xFF000000);
		// The line is drawn with a default Paint, which is black, down the middle of the centre
		// strip.
		canva.drawLine(widthBortikCenter/2, 0, widthBortikCenter/2, screenWidth, new Paint());
		
		bitmapWood.recycle();

		// Each rotation starts from the previous result: the left edge, then the top at (0,0),
		// then the right at screenWidth - widthBortik, then the bottom. Each bitmap is recycled
		// only after the next one has been made from it.
		canvas.drawBitmap(bitmapBortik, 0, 0, null);
		Bitmap tbitmap = rotate(bitmapBortik, 90);
		canvas.drawBitmap(tbitmap, 0, 0, null);
		bitmapBortik.recycle();
		bitmapBortik=rotate(tbitmap, 90);
		canvas.drawBitmap(bitmapBortik, screenWidth-widthBortik, 0, null);
		tbitmap.recycle();
		tbitmap=rotate(bitmapBortik, 90);
		canvas.drawBitmap(tbitmap, 0, screenWidth-widthBortik, null);
		bitmapBortik.recycle();
		tbitmap.recycle();
		canvas.drawBitmap(bitmapBortikCenter, screenWidth/2-widthBortikCenter/2, 0, null);
		bitmapBortikCenter.recycle();
		Bitmap bitmapPetli = BitmapFactory.decodeResource(res, R.drawable.petli);
		// The hinges are placed two hinge heights from the top and three from the bottom.
		canvas.drawBitmap(bitmapPetli, screenWidth/2-bitmapPetli.getWidth()/2, bitmapPetli.getHeight()*2, null);
		canvas.drawBitmap(bitmapPetli, screenWidth/2-bitmapPetli.getWidth()/2, screenWidth-bitmapPetli.getHeight()*3, null);
		bitmapPetli.recycle();
	}
	
	/**
	 * Draws a groove strip with round notches under each half's bottom row, and a copy rotated by
	 * 180 degrees above each top row.
	 */
	private static void drawKanaki(Canvas canvas){
		
		// For a 480 board: height 30-13 = 17 and width 192 + 34 = 226, so the strip overhangs the
		// six cells by one groove height on each side.
		int heightKanavki = screenWidth/16-screenWidth/35;
		int widthKanavki = screenWidth*2/5 + heightKanavki*2;
		Bitmap bitmapKanavki = Bitmap.createBitmap(widthKanavki, heightKanavki, Bitmap.Config.ARGB_8888);
		
		Bitmap bitmapWood = BitmapFactory.decodeResource(res, R.drawable.wood2);
		int widthWood = bitmapWood.getWidth();
		
		Canvas canva = new Canvas(bitmapKanavki);
		int heightTile = bitmapWood.getHeight();
		for (int i=0; i < screenWidth; i = i+heightTile) {
			 for (int j=0; j < widthKanavki; j = j + widthWood) {
				 canva.drawBitmap(bitmapWood, j, i, null);
				 }
		}
		
		Paint eraserPaint = new Paint();
	    eraserPaint.setAlpha(0);
	    eraserPaint.setStyle(Paint.Style.FILL);
	    eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	    eraserPaint.setAntiAlias(true);
	    // Notch centres sit one cell width apart, starting half a cell past the overhang. For 480,
	    // the strip starts at 120-113 = 7, so the first notch is at 7+17+16 = 40, which is cell
	    // 12's x.
	    for(int i = 0; i<6; i++)
	    	canva.drawCircle((float) (heightKanavki+(i+0.5)*(screenWidth)/15), -2, (screenWidth/30+1), eraserPaint);
	    
	    // The strip rests just inside the bottom rim, at screenWidth - rim - height.
	    canvas.drawBitmap(bitmapKanavki, screenWidth/4-widthKanavki/2, screenWidth-screenWidth/35-heightKanavki, null);
		canvas.drawBitmap(bitmapKanavki, screenWidth*3/4-widthKanavki/2, screenWidth-screenWidth/35-heightKanavki, null);
		
	    Bitmap rbitmap = rotate(bitmapKanavki, 180);
	    canvas.drawBitmap(rbitmap, screenWidth/4-widthKanavki/2, screenWidth/35, null);
		canvas.drawBitmap(rbitmap, screenWidth*3/4-widthKanavki/2, screenWidth/35, null);
	    rbitmap.recycle();
	    
	    bitmapKanavki.recycle();
		bitmapWood.recycle();
	}
	
	/**
	 * Tests whether (x, y) picks up a black piece. On success it removes that piece from its count
	 * and stores the source in AnimatedFishka.cell, with 0 meaning the bar, so the caller must
	 * later put it back or move it through onFishkaDrag.
	 */
	public static boolean isFishkaBlackHere(int x, int y) {
		Rect fishkaRect; 
		boolean portrait;
		
		if(screenHeight>screenWidth)
			portrait = true;
		else
			portrait = false;
		
		// While Desc.barBlackes is above 0, only the bar can be picked, and the board cells are
		// not tested at all.
		if(Desc.barBlackes <= 0){
			for(int i=1; i<=24; i++){
				// Cell 12 is skipped when Desc.fishkasFromHead is 0 or less.
				if(Desc.cellsCountBlack[i-1]>0 && !(i==12 && Desc.fishkasFromHead <=0)){
					int x1=getCellX(i),
					y1=centersY[i-1];
					// The touch box is one cell wide. It reaches half a width above the value
					// stored in centersY and one and a half widths below it.
					fishkaRect = new Rect(x1-widthFishka/2,y1-widthFishka/2,widthFishka/2+x1,widthFishka*3/2+y1);
					if(fishkaRect.contains(x, y)){
						Desc.cellsCountBlack[i-1]--;
						AnimatedFishka.cell = i;
						return true;
					}
				}
			}
			return false;
		} else {
			// The bar box starts just below the middle and is as tall as the stack, capped at a
			// third of the smaller screen side. For 480x800 with 2 pieces, it spans y = 576 to 640
			// around x = 240.
			int h = Math.min(Math.min(screenWidth/3,screenHeight/3),Desc.barBlackes*widthFishka) ;
			int y1,x1;
			if (portrait) {
				y1 = screenHeight - screenWidth/2 + widthFishka/2;
				x1 = screenWidth/2;
			} else {
				y1 = screenHeight/2 + widthFishka/2;
				x1 = (screenWidth - widthFishka)/2;
			}
			fishkaRect = new Rect(x1-widthFishka/2,y1,widthFishka/2+x1,y1+h); 
			if(fishkaRect.contains(x, y)){
				Desc.barBlackes--;
				AnimatedFishka.cell = 0;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Same pick-up contract as isFishkaBlackHere for white. Cell 24 is the one skipped when
	 * Desc.fishkasFromHead is 0 or less.
	 */
	public static boolean isFishkaWhiteHere(int x, int y) {
		Rect fishkaRect; 
		boolean portrait;
		
		if(screenHeight>screenWidth)
			portrait = true;
		else
			portrait = false;
		
		if(Desc.barWhites <= 0){
			for(int i=1; i<=24; i++){
				if(Desc.cellsCountWhite[i-1]>0 && !(i==24 && Desc.fishkasFromHead <=0 )){
					int x1=getCellX(i),
					y1=centersY[i-1];
					fishkaRect = new Rect(x1-widthFishka/2,y1-widthFishka/2,widthFishka/2+x1,widthFishka*3/2+y1);
					if(fishkaRect.contains(x, y)){
						Desc.cellsCountWhite[i-1]--;
						AnimatedFishka.cell = i;
						return true;
					}
				}
			}
			return false;
		} else {
			// The white bar box extends upward from just above the middle, matching the stack that
			// drawBar grows upward. For 480x800 with one piece, it spans y = 512 to 544.
			int h = Math.min(Math.min(screenWidth/3,screenHeight/3),Desc.barWhites*widthFishka) ;
			int y1,x1;
			if (portrait) {
				y1 = screenHeight - screenWidth/2 - widthFishka/2;
				x1 = screenWidth/2; 
			} else {
				y1 = screenHeight/2 - widthFishka/2;
				x1 = (screenWidth - widthFishka)/2;
			}
			fishkaRect = new Rect(x1-widthFishka/2,y1-h,widthFishka/2+x1,y1); 
			if(fishkaRect.contains(x, y)){
				Desc.barWhites--;
				AnimatedFishka.cell = 0;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Portrait target hints: draws bitmapPlaceHolder half transparent on each cell the current
	 * colour may reach, and in the drop zone when taking a piece off the board is allowed. When
	 * both dice are 0 nothing is drawn.
	 */
	public static void drawAvailblePlaces(Canvas canvas, int dices[]){
		if(dices[0] == 0 && dices[1] == 0 ){
			return;
		}
		Paint halfTranspPaint = new Paint();
		halfTranspPaint.setAntiAlias(true);
		halfTranspPaint.setAlpha(120);
		
		Boolean favaible=false;
		
		int widthFishka = screenWidth/15;

		boolean f = false;
		
		// With a piece in hand, targets are checked from AnimatedFishka.cell. Without one, each
		// cell is asked whether it is reachable from anywhere.
		if(AnimatedFishka.isFishka){
			for(int i=1; i<=24; i++){
				if(Desc.currentColor == 0) f = Desc.avaibleCellsWhite(AnimatedFishka.cell,i,dices);
				if(Desc.currentColor == 1) f = Desc.avaibleCellsBlack(AnimatedFishka.cell,i,dices);				
				if(f){
					// An occupied cell gets the hint one cell width beyond its stack's stored y.
					// An empty cell uses a fixed y near its edge. The hint is then centred on y +
					// widthFishka/2.
					int x = getCellX(i) - bitmapPlaceHolder.getWidth()/2,y;
					if((Desc.cellsCountWhite[i-1] > 0) || (Desc.cellsCountBlack[i-1] > 0)){
						if(i>12) {
							y  = centersY[i-1]+widthFishka;
						} else {
							y  = centersY[i-1]-widthFishka;
						}
					} else {
						if(i>12) y = screenHeight - screenWidth + widthFishka/2;
						else y = screenHeight - widthFishka*3/2;
					}
					canvas.drawBitmap(bitmapPlaceHolder, x, y+widthFishka/2-bitmapPlaceHolder.getHeight()/2, halfTranspPaint);
				}
			}
			// The drop-zone hint goes to the bottom right for white and below the board top at the
			// right for black.
			if(Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
				if(Desc.currentColor==0)
					canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka, screenHeight-widthFishka*2, halfTranspPaint);
				else
					canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka, screenHeight-screenWidth+widthFishka, halfTranspPaint);
			}
		}else{
			for(int i=1; i<=24; i++){
				if(Desc.currentColor == 0) favaible = Desc.isCellAvailableForWhite(i,dices);
				if(Desc.currentColor == 1) favaible = Desc.isCellAvailableForBlack(i,dices);				
				if(favaible){
					int x = getCellX(i) - bitmapPlaceHolder.getWidth()/2,y;
					if((Desc.cellsCountWhite[i-1] > 0) || (Desc.cellsCountBlack[i-1] > 0)){
						if(i>12) {
							y  = centersY[i-1]+widthFishka;
						} else {
							y  = centersY[i-1]-widthFishka;
						}
					} else {
						if(i>12) y = screenHeight - screenWidth + widthFishka/2;
						else y = screenHeight - widthFishka*3/2;
					}
					canvas.drawBitmap(bitmapPlaceHolder, x, y+widthFishka/2-bitmapPlaceHolder.getHeight()/2, halfTranspPaint);
				}
				// Without a held piece, the drop-zone hint is drawn for each own cell from which
				// Desc.avaibleFromHome is true, which can draw it more than once at the same spot.
				if(Desc.currentColor == 0) {
					if(Desc.cellsCountWhite[i-1] > 0 && Desc.avaibleFromHome(i, dices))
						canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka, screenHeight-widthFishka*2, halfTranspPaint);
				}
				else {
					if(Desc.cellsCountBlack[i-1] > 0 && Desc.avaibleFromHome(i, dices)) {
						canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka, screenHeight-screenWidth+widthFishka, halfTranspPaint);
					}
				}
			}
		}
	}
	
	/**
	 * Completes a drop at (x, y) for the piece lifted by isFishka*Here. It returns the distance
	 * value from Desc.getDelta or Desc.getMinDices on a valid move, or 0 when the piece goes back
	 * to its source cell or the bar.
	 */
	public static int onFishkaDrag(int x, int y, int dices[]) {
		int delta = 0;
		DescTriangle desctr = getCellRect(x,y);
		if (screenHeight>screenWidth) {
			desctr = getCellRect(x,y);
		} else {
			desctr = getCellRectLS(x,y);
		}
		
		
		// Not over a triangle: a drop inside the colour's zone counts as taking the piece off the
		// board, and any other drop returns the piece to where it was lifted.
		if(desctr == null) { //если не над треугольником
			if(Desc.currentColor == 1){
				if(Desc.avaibleFromHome(AnimatedFishka.cell, dices) && blackOut.contains(x, y)){ //при вытаскивании
					if(AnimatedFishka.isDraging){
						Desc.countBlackOut++;
					}
					// Black returns here directly, using 25 - cell as the distance. White below
					// uses the cell number itself.
					return Desc.getMinDices(dices, 25-AnimatedFishka.cell);
				} else {
					if(AnimatedFishka.cell==0)
						Desc.barBlackes++;
					else
						Desc.cellsCountBlack[AnimatedFishka.cell-1]++;
				}
			}
			if(Desc.currentColor == 0){
				if(Desc.avaibleFromHome(AnimatedFishka.cell, dices) && whiteOut.contains(x, y)){
					// The off-board counters and the target cell counts only grow while
					// AnimatedFishka.isDraging is set.
					if(AnimatedFishka.isDraging){
						Desc.countWhiteOut++;
					}
					delta =Desc.getMinDices(dices,AnimatedFishka.cell);
				}else {
					if(AnimatedFishka.cell==0)
						Desc.barWhites++;
					else
						Desc.cellsCountWhite[AnimatedFishka.cell-1]++;
				}
			}
		} else {
			int cellfrom = AnimatedFishka.cell;
			int cellto = desctr.no;
			
			Boolean f=false;;
			if(Desc.currentColor == 0) f = Desc.avaibleCellsWhite(cellfrom, cellto, dices);
			if(Desc.currentColor == 1) f = Desc.avaibleCellsBlack(cellfrom, cellto, dices);			
			if(f){
				
				if(Desc.currentColor==0 && AnimatedFishka.isDraging){
					Desc.cellsCountWhite[cellto-1]++;
					// Landing on a cell with exactly one opposing piece sends that piece to the
					// opponent's bar and records the cell in Desc.eaten_cells.
					if(Desc.cellsCountBlack[cellto-1]==1){
						Desc.cellsCountBlack[cellto-1]=0;
						Desc.barBlackes++;
						Desc.eaten_cells.add(cellto);
					}
				}
				if(Desc.currentColor==1 && AnimatedFishka.isDraging){
					Desc.cellsCountBlack[cellto-1]++;
					if(Desc.cellsCountWhite[cellto-1]==1){
						Desc.cellsCountWhite[cellto-1]=0;
						Desc.barWhites++;
						Desc.eaten_cells.add(cellto);
					}
				}
				delta = Desc.getDelta(cellfrom, cellto);
			} else {
				// Invalid target: the lifted piece is added back to its source, so the count taken
				// at pick-up is restored.
				if(Desc.currentColor == 1){
					if(AnimatedFishka.cell==0)
						Desc.barBlackes++;
					else
						Desc.cellsCountBlack[AnimatedFishka.cell-1]++;
				}
				if(Desc.currentColor == 0){
					if(AnimatedFishka.cell==0)
						Desc.barWhites++;
					else
						Desc.cellsCountWhite[AnimatedFishka.cell-1]++;
				}				
			}
		}
		return delta;
	}
	
	/**
	 * Draws a red X over the current colour's drop zone, built from two crossing bands.
	 */
	private static void drawRedCross(Canvas canvas){
		Rect rect;
		if(screenHeight>screenWidth){
			if(Desc.currentColor==0){
				rect = new Rect(screenWidth*3/4+(screenWidth*3/15),
						screenHeight-screenWidth/2+(screenWidth/15),
						screenWidth,
						screenHeight-screenWidth*2/15);
			}else{
				rect = new Rect(0,
						screenHeight-screenWidth+(screenWidth*2/15),
						screenWidth/4-(screenWidth*3/15),
						screenHeight-screenWidth/2-(screenWidth/15));
			}
		} else {
			if(Desc.currentColor==0){
				rect = new Rect((screenWidth-widthFishka)*3/4+(widthFishka*3),
						screenHeight/2+widthFishka,
						screenWidth-widthFishka/2,
						screenHeight-widthFishka);
			}else{
				rect = new Rect(0,
						widthFishka,
						(screenWidth-widthFishka)/4-(widthFishka*3),
						screenHeight/2-widthFishka);
			}
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		Path path = new Path();
		int w = rect.width();
		int h = rect.height();
		// For 480x800 white the rectangle is (456, 592, 480, 736), with w = 24 and h = 144. Then
		// width = 9, the diagonal is about 146 and cos is about 0.062. The first band runs from
		// (456, 593.5) to (471.1, 736) to (480, 734.5) to (464.9, 592), a thin strip corner to
		// corner.
		int width = (int)(w/(double)2.5);
		double lengthDiag = Math.sqrt(w*w+h*h);	
		double cos = width/lengthDiag;
		path.moveTo(rect.left, (float) (rect.top + cos*w));
		path.lineTo((float) (rect.right-cos*h), rect.bottom);
		path.lineTo(rect.right, (float) (rect.bottom-cos*w));	
		path.lineTo((float) (rect.left+cos*h), rect.top);	
		path.lineTo(rect.left, (float) (rect.top + cos*w));		
		canvas.drawPath(path, paint);
		Path path1 = new Path();
		path1.moveTo((float) (rect.right-cos*h), rect.top);
		path1.lineTo(rect.left, (float) (rect.bottom-cos*w));
		path1.lineTo((float) (rect.left + cos*h), rect.bottom);	
		path1.lineTo(rect.right, (float) (rect.top + cos*w));	
		path1.lineTo((float) (rect.right-cos*h), rect.top);	
		canvas.drawPath(path1, paint);
	}
	/**
	 * Draws a green arrow over the current colour's drop zone: a rectangle whose right side is
	 * pointed, with the tip one rim width, screenWidth/35, beyond the shoulders. For 480x800 white
	 * the points are (456,592), (456,736), (467,736), (480,664) and (467,592).
	 */
	private static void drawGreenArrow(Canvas canvas){
		Rect rect ;
		
		int widthBortik = screenWidth/35;
		Path path = new Path();
		
		if(Desc.currentColor == 0){
			if(screenHeight>screenWidth){
				rect = new Rect(screenWidth*3/4+(screenWidth*3/15),
							screenHeight-screenWidth/2+(screenWidth/15),
							screenWidth,
							screenHeight-screenWidth*2/15);
			} else {
				rect = new Rect((screenWidth-widthFishka)*3/4+(widthFishka*3),
						screenHeight/2+widthFishka,
						screenWidth-widthFishka/2,
						screenHeight-widthFishka);
			}
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.left, rect.bottom);
			path.lineTo(rect.right-widthBortik, rect.bottom);
			path.lineTo(rect.right, (rect.bottom+rect.top)/2);
			path.lineTo(rect.right-widthBortik, rect.top);
			path.lineTo(rect.left, rect.top);
		}else{
			if(screenHeight>screenWidth){
				rect = new Rect(screenWidth*3/4+(screenWidth*3/15),
						screenHeight-screenWidth+screenWidth*2/15,
						screenWidth,
						screenHeight-screenWidth/2-screenWidth/15);
			} else {
				rect = new Rect((screenWidth-widthFishka)*3/4+(widthFishka*3),
						widthFishka,
						screenWidth-widthFishka/2,
						screenHeight/2-widthFishka);
			}
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.left, rect.bottom);
			path.lineTo(rect.right-widthBortik, rect.bottom);
			path.lineTo(rect.right, (rect.bottom+rect.top)/2);
			path.lineTo(rect.right-widthBortik, rect.top);
			path.lineTo(rect.left, rect.top);
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Draws a wooden strip, widthFishka + 6 pixels tall, right above the portrait board. Its top
	 * and bottom are faded to alpha 0x50 outside the middle 70%.
	 */
	public static void drawApendix(Canvas canvas){
		int widthFishka = screenWidth/15;
		// The tile is turned 90 degrees before the strip is filled along its length; only one row
		// of tiles is drawn, starting at the strip's top.
		Bitmap woodTile = rotate(BitmapFactory.decodeResource(res, R.drawable.wood_tile),90);
		Bitmap bitmapApendix = Bitmap.createBitmap(screenWidth, widthFishka+6, Bitmap.Config.ARGB_8888);
				
		int widthTile = woodTile.getWidth();
		Canvas canva = new Canvas(bitmapApendix);
		for (int i=0; i < screenWidth; i = i+widthTile) {
			 canva.drawBitmap(woodTile, i, 0, null);			 
		}
		
		Paint paint = new Paint();
    	int linColors[]={0x50000000,0xFF000000, 0xFF000000,0x50000000};	 
    	float linPositions[]={0.0f, 0.15f,0.85f, 1f};	  
		LinearGradient vertical = new LinearGradient(0, 0, 0,bitmapApendix.getHeight(), linColors, linPositions, TileMode.CLAMP);
		paint.setShader(vertical);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, screenWidth, bitmapApendix.getHeight(), paint);
		
		canvas.drawBitmap(bitmapApendix, 0, screenHeight - screenWidth - bitmapApendix.getHeight(), null);
	}
	
	/**
	 * Draws the pieces taken off the board in the strip above the portrait board: black from the
	 * left edge rightward, white from the right edge leftward.
	 */
	public static void drawFishkaOut(Canvas canvas){
		int widthFishka = screenWidth/15;
		int startY = screenHeight - screenWidth - 3 -widthFishka;
		if(Desc.countBlackOut>0){
			int step;
			// Each row is squeezed to a third of the width. For 480 with 8 pieces, 256 > 160, so
			// the step is (160-32)/7 = 18.
			if(Desc.countBlackOut*widthFishka<=screenWidth/3){
				step = widthFishka;
			}else{
				step = (screenWidth/3-widthFishka)/(Desc.countBlackOut-1);
			}
			for(int i=0; i<Desc.countBlackOut; i++){
				canvas.drawBitmap(blackFishka, 3+step*i, startY , null);			 
			}
		}
		if(Desc.countWhiteOut>0){
			int step;
			if(Desc.countWhiteOut*widthFishka<=screenWidth/3){
				step = widthFishka;
			}else{
				step = (screenWidth/3-widthFishka)/(Desc.countWhiteOut-1);
			}
			for(int i=0; i<Desc.countWhiteOut; i++){
				canvas.drawBitmap(whiteFishka, screenWidth-widthFishka-3-step*i, startY , null);			 
			}
		}
	}
	
	/**
	 * Writes the status line above the board. A state of -1 or -2 shows one of two waiting
	 * messages; any other value shows the turn text for Desc.currentColor with that colour's piece
	 * behind it.
	 */
	public static void drawWhosActive(Canvas canvas, int state){
		if(state == -1){
			String text = res.getString(R.string.waitforoponent);
			// Text is centred, with its baseline at screenHeight - screenWidth - screenWidth/15 -
			// 8, which is 280 on 480x800.
			canvas.drawText(text, screenWidth/2-textPaint.measureText(text)/2, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
		} else
		if(state == -2){
			String text = res.getString(R.string.waitforoponentready);
			canvas.drawText(text, screenWidth/2-textPaint.measureText(text)/2, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
		}
		else{
			String text;
			if(Desc.currentColor == 0){
				text = res.getString(R.string.whitemove);
				canvas.drawBitmap(whiteFishka, screenWidth/2-whiteFishka.getWidth()/2, screenHeight-screenWidth-3-screenWidth/15, null);			 
			} else{
				text = res.getString(R.string.blackmove);
				canvas.drawBitmap(blackFishka, screenWidth/2-blackFishka.getWidth()/2, screenHeight-screenWidth-3-screenWidth/15, null);							
			}
	        canvas.drawText(text, screenWidth/2-textPaint.measureText(text)/2, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
		}		
	}
	
	/**
	 * Writes the first name right-aligned and the second left-aligned, one row above the status
	 * line, with a white or black piece drawn near each.
	 */
	public static void drawNames(Canvas canvas){
		
		if(Table.firstPlayerName != null){
			canvas.drawText(Table.firstPlayerName, screenWidth - textPaint.measureText(Table.firstPlayerName) - 5, screenHeight - screenWidth - screenWidth*2/15 - 8, textPaint);
			canvas.drawBitmap(whiteFishka, (screenWidth - 5 - (textPaint.measureText(Table.firstPlayerName)/2)-blackFishka.getWidth()/2), screenHeight-screenWidth-3-screenWidth*2/15, null);
		}
		if(Table.secondPlayerName != null){
			canvas.drawText(Table.secondPlayerName, 5, screenHeight - screenWidth - screenWidth*2/15 - 8, textPaint);
			// The black piece is centred on the name, but never closer than half a piece plus 5
			// pixels to the left edge.
			int x0 = (int)Math.max((textPaint.measureText(Table.secondPlayerName)/2+5)-blackFishka.getWidth()/2 , blackFishka.getWidth()/2+5);
			canvas.drawBitmap(blackFishka, x0, screenHeight-screenWidth-3-screenWidth*2/15, null);
		}
				
	}
	
	//женерик
	public static Drawable getBackgroud(int drwidth, int drheight){
		// Builds the same faded wood texture as the no-argument getBackgroud, but sized to the
		// given width and height instead of the screen.
		Bitmap backGroundBitmap = Bitmap.createBitmap(drwidth, drheight, Bitmap.Config.ARGB_8888);
		Bitmap bitmapTile = BitmapFactory.decodeResource(res, R.drawable.wood_tile);
		Canvas canvas = new Canvas(backGroundBitmap);
		int w = bitmapTile.getWidth()-1;
		int h = bitmapTile.getHeight()-1;
		for (int y=0; y < drwidth; y = y+w) {
			 for (int x=0; x < drheight; x = x+h) {
				 canvas.drawBitmap(bitmapTile, y, x, null);
				 }
		}
		
		int cx = drwidth/3;
		int cy = (drheight*2)/5;
		
		bitmapTile.recycle();		
    	int linColors[];
    	float linPositions[]={0.0f, 1f};	  
		float radius;
		
			linColors = new int[]{0xFFFFFFFF,0x0F0F0F0F};	  
			if(drheight>drwidth)
				radius = (drheight*3)/5;
			else
				radius = (drwidth*4)/5;
		
    	    
		Paint paint = new Paint();
		RadialGradient shader = new RadialGradient(cx, cy, radius, linColors, linPositions, TileMode.CLAMP);
		paint.setShader(shader);	         
	    paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawRect(0, 0, drwidth, drheight, paint);
		return new BitmapDrawable(backGroundBitmap);
		
	}
	/**
	 * Draws a positive countdown next to the current player's name area: on the right for white,
	 * on the left for black. 0 or less draws nothing.
	 */
	public static void drawTime(Canvas canvas, int time){
		if(time>0){
			if(Desc.currentColor == 0)
				canvas.drawText(String.valueOf(time), screenWidth - textPaint.measureText(Table.firstPlayerName)/2 - blackFishka.getWidth()/2 -textPaint.measureText(String.valueOf(time)) - 5, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
			else
				canvas.drawText(String.valueOf(time), textPaint.measureText(Table.secondPlayerName)/2 +blackFishka.getWidth()/2 + 5, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
		}
	}
	/**
	 * Builds the landscape board screenWidth - widthFishka wide and screenHeight tall, leaving the
	 * right column for drawApendixLS, and draws it at the top-left corner.
	 */
	public static void drawDescLandScape(Canvas canvas){
		int widthFishka = screenWidth/16;
		Bitmap desc = Bitmap.createBitmap(screenWidth - widthFishka, screenHeight, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Bitmap bitmapTile = BitmapFactory.decodeResource(res, R.drawable.wood_tile);
		Canvas canva = new Canvas(desc);
		int w = bitmapTile.getWidth()-1;
		int h = bitmapTile.getHeight()-1;
		for (int y=0; y < screenWidth-widthFishka; y = y+w) {
			 for (int x=0; x < screenHeight; x = x+h) {
				 canva.drawBitmap(bitmapTile, y, x, null);
				 }
		}
		
		// Both half tables are centred on the narrowed width: 187 and 562 for an 800-wide screen.
		drawHalfTableLS(canva, (screenWidth-widthFishka)/4, screenHeight/2);
		drawHalfTableLS(canva, (screenWidth-widthFishka)*3/4, screenHeight/2);

		Bitmap dragon = BitmapFactory.decodeResource(res, R.drawable.draco2);
		canva.drawBitmap(rotate(dragon, 180), (screenWidth-widthFishka)*3/4-dragon.getWidth()/2, screenHeight/2-dragon.getHeight()/2, null);
		canva.drawBitmap(dragon, (screenWidth-widthFishka)/4-dragon.getWidth()/2, screenHeight/2-dragon.getHeight()/2, null);
		
    	int linColors[]={0x50000000,0xFF000000, 0xFF000000,0x50000000};	 
    	float linPositions[]={0.0f, 0.17f,0.83f, 1f};	  
		LinearGradient vertical = new LinearGradient(0, 0, 0, screenHeight, linColors, linPositions, TileMode.CLAMP);
		paint.setShader(vertical);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, screenWidth-widthFishka, screenHeight, paint);
		
    	float linPositions1[]=new float[]{0.0f, 0.11f,0.95f, 1f};	  
    	float linPositions2[]=new float[]{0.0f, 0.05f,0.89f, 1f};
		LinearGradient horizontal = new LinearGradient(0,0, (screenWidth-widthFishka)/2, 0, linColors, linPositions1, TileMode.CLAMP);
		paint.setShader(horizontal);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, (screenWidth-widthFishka)/2, screenHeight, paint);
		horizontal = new LinearGradient((screenWidth-widthFishka)/2,0, screenWidth-widthFishka, 0, linColors, linPositions2, TileMode.CLAMP);
		paint.setShader(horizontal);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect((screenWidth-widthFishka)/2, 0, screenWidth-widthFishka, screenHeight, paint);
		
		drawKanakiLS(canva);
		drawBortikLS(canva);
		
		canvas.drawBitmap(desc, 0, 0, null);		
	}
	
	/**
	 * Landscape half table. Triangles are screenWidth/16 wide, and their bases lie on a circle of
	 * radius screenHeight, so heights vary only slightly. No ring outlines are drawn here.
	 */
	private static void drawHalfTableLS(Canvas canvas, float cx, float cy){
		int radiuscircle = screenHeight;
		Paint blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.STROKE);
		
						float widthTriangle = ((screenWidth)/16);
						float x[] = new float[3];
						blackPaint.setStyle(Paint.Style.FILL);
						
						Paint eraserPaint = new Paint();
					    eraserPaint.setAlpha(0);
					    eraserPaint.setStyle(Paint.Style.FILL);
					    eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					    eraserPaint.setAntiAlias(true);
					    
					    // Vertical shift applied to both rows: 800/35 - 480/35 = 22 - 13 = 9 for
					    // 800x480.
					    int delta = screenWidth/35-screenHeight/35;
					    
					    // deltaHeight makes a triangle at the half's outer edge, x = 3 widths,
					    // exactly screenHeight/2 tall. For 800x480 it is 455, and the heights for
					    // i = 0, 1, 2 come out at about 215, 220 and 231.
					    int deltaHeight =(int)Math.sqrt(radiuscircle*radiuscircle - widthTriangle * widthTriangle * 9);
						for(int i=0; i<3; i++){
							x[i] = (float) ((i+0.5)*widthTriangle);
							float heightTriangle = (float) (screenHeight/2+deltaHeight-Math.sqrt(radiuscircle*radiuscircle-x[i]*x[i]));
							Bitmap bitmapTriangle = Bitmap.createBitmap((int) widthTriangle, (int) heightTriangle, Bitmap.Config.ARGB_8888);
							Path path = new Path();
							path.moveTo(2, heightTriangle-widthTriangle);
							path.lineTo(widthTriangle/2, 0);
							path.lineTo(widthTriangle-2, heightTriangle-widthTriangle);	
							path.lineTo(2, heightTriangle-widthTriangle);		
							path.close();
							Canvas triangeCanvas = new Canvas(bitmapTriangle);
							triangeCanvas.drawPath(path, blackPaint);
							triangeCanvas.drawCircle(widthTriangle/2, heightTriangle-widthTriangle, widthTriangle/2-1, eraserPaint);
							// Bottom triangles are pushed down by delta and top ones up by delta,
							// partly off the bitmap.
							canvas.drawBitmap(bitmapTriangle, x[i]+cx-widthTriangle/2, screenHeight - heightTriangle+delta , blackPaint);
							canvas.drawBitmap(bitmapTriangle, cx-x[i]-widthTriangle/2, screenHeight - heightTriangle+delta, blackPaint);
							bitmapTriangle.recycle();
							
							bitmapTriangle = Bitmap.createBitmap((int) widthTriangle, (int) heightTriangle, Bitmap.Config.ARGB_8888);
							path = new Path();
							path.moveTo(2, widthTriangle);
							path.lineTo(widthTriangle/2, heightTriangle);
							path.lineTo(widthTriangle-2, widthTriangle);	
							path.lineTo(2, widthTriangle);		
							path.close();
							triangeCanvas = new Canvas(bitmapTriangle);
							triangeCanvas.drawPath(path, blackPaint);
							triangeCanvas.drawCircle(widthTriangle/2, widthTriangle, widthTriangle/2-1, eraserPaint);
							canvas.drawBitmap(bitmapTriangle, x[i]+cx-widthTriangle/2, -delta, blackPaint);
							canvas.drawBitmap(bitmapTriangle, cx-x[i]-widthTriangle/2, -delta, blackPaint);
							bitmapTriangle.recycle();
						}
	}
	
	/**
	 * Landscape grooves. For 800x480, the height is 50-22 = 28 and the width is 750*2/5 + 56 =
	 * 356. Notches have radius 800/32 + 1 = 26 and sit one 50-pixel cell apart.
	 */
	private static void drawKanakiLS(Canvas canvas){
		
		int widthFishka = screenWidth/16;
		int heightKanavki = screenWidth/16-screenWidth/35;
		int widthKanavki = (screenWidth-widthFishka)*2/5 + heightKanavki*2;
		Bitmap bitmapKanavki = Bitmap.createBitmap(widthKanavki, heightKanavki, Bitmap.Config.ARGB_8888);
		
		Bitmap bitmapWood = BitmapFactory.decodeResource(res, R.drawable.wood2);
		int widthWood = bitmapWood.getWidth();
		
		Canvas canva = new Canvas(bitmapKanavki);
		int heightTile = bitmapWood.getHeight();
		for (int i=0; i < screenWidth; i = i+heightTile) {
			 for (int j=0; j < widthKanavki; j = j + widthWood) {
				 canva.drawBitmap(bitmapWood, j, i, null);
				 }
		}
		
		Paint eraserPaint = new Paint();
	    eraserPaint.setAlpha(0);
	    eraserPaint.setStyle(Paint.Style.FILL);
	    eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	    eraserPaint.setAntiAlias(true);
	    for(int i = 0; i<6; i++)
	    	canva.drawCircle((float) (heightKanavki+(i+0.5)*(screenWidth)/16), -2, (screenWidth/32+1), eraserPaint);
	    
	    // The strips sit screenHeight/35 (13) in from the top and bottom edges.
	    int delta = screenHeight/35;
	    canvas.drawBitmap(bitmapKanavki, (screenWidth-widthFishka)/4-widthKanavki/2, screenHeight-delta-heightKanavki, null);
		canvas.drawBitmap(bitmapKanavki, (screenWidth-widthFishka)*3/4-widthKanavki/2, screenHeight-delta-heightKanavki, null);
		
	    Bitmap rbitmap = rotate(bitmapKanavki, 180);
	    canvas.drawBitmap(rbitmap, (screenWidth-widthFishka)/4-widthKanavki/2, delta, null);
		canvas.drawBitmap(rbitmap, (screenWidth-widthFishka)*3/4-widthKanavki/2, delta, null);
	    rbitmap.recycle();
	    
	    bitmapKanavki.recycle();
		bitmapWood.recycle();
	}	
	/**
	 * Landscape rims, made by the same rotate-three-times chain as drawBortik. The rim is a third
	 * of a cell wide (16 for 800 wide), and the centre strip is one cell wide. The strip is cut to
	 * the board width, so the vertical copies run past the screen height and are clipped by the
	 * canvas.
	 */
	private static void drawBortikLS(Canvas canvas){
		int widthFishka = screenWidth/16;
		int widthBortik = widthFishka/3;
		int widthBortikCenter = widthFishka;
		Bitmap bitmapBortik = Bitmap.createBitmap(widthBortik, screenWidth-widthFishka, Bitmap.Config.ARGB_8888);
		Bitmap bitmapBortikCenter = Bitmap.createBitmap(widthBortikCenter, screenHeight, Bitmap.Config.ARGB_8888);
		
		Bitmap bitmapWood = BitmapFactory.decodeResource(res, R.drawable.wood1);
		int heightTile = bitmapWood.getHeight();
		int widthTile = bitmapWood.getWidth();
		
		Canvas canva = new Canvas(bitmapBortik);
		for (int i=0; i < screenWidth; i = i+widthTile) {
			 for (int j=0; j < screenWidth; j = j + heightTile) {
				 canva.drawBitmap(bitmapWood, i, j, null);
				 }
		}
		
		Paint eraserPaint = new Paint();
	    eraserPaint.setAlpha(0);
	    eraserPaint.setStyle(Paint.Style.FILL);
	    eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	    eraserPaint.setAntiAlias(true);
		
	    Path path = new Path();
	    path.moveTo(0, 0);
	    path.lineTo(widthBortik, 0);
		path.lineTo(widthBortik, widthBortik);	
		path.lineTo(0, 0);		
		canva.drawPath(path, eraserPaint);
		
		path = new Path();
	    path.moveTo(0, screenWidth-widthFishka);
	    path.lineTo(widthBortik, screenWidth-widthFishka-widthBortik);
		path.lineTo(widthBortik, screenWidth-widthFishka);	
		path.lineTo(0, screenWidth-widthFishka);		
		canva.drawPath(path, eraserPaint);
		
		canva = new Canvas(bitmapBortikCenter);
		for (int i=0; i < screenWidth; i = i+heightTile) {
			 for (int j=0; j < widthBortikCenter; j = j + bitmapWood.getWidth()) {
				 canva.drawBitmap(bitmapWood, j, i, null);
				 }
		}
		Paint paintLine = new Paint();
		paintLine.setColor(0xFF000000);
		canva.drawLine(widthBortikCenter/2, 0, widthBortikCenter/2, screenWidth, new Paint());
		
		bitmapWood.recycle();

		canvas.drawBitmap(bitmapBortik, 0, 0, null);
		Bitmap tbitmap = rotate(bitmapBortik, 90);
		canvas.drawBitmap(tbitmap, 0, 0, null);
		bitmapBortik.recycle();
		bitmapBortik=rotate(tbitmap, 90);
		// The right rim goes just left of the side column, at screenWidth - widthBortik -
		// widthFishka.
		canvas.drawBitmap(bitmapBortik, screenWidth - widthBortik - widthFishka, 0, null);
		tbitmap.recycle();
		tbitmap=rotate(bitmapBortik, 90);
		canvas.drawBitmap(tbitmap, 0, screenHeight - widthBortik, null);
		bitmapBortik.recycle();
		tbitmap.recycle();
		canvas.drawBitmap(bitmapBortikCenter, (screenWidth - widthFishka)/2-widthBortikCenter/2, 0, null);
		bitmapBortikCenter.recycle();
		Bitmap bitmapPetli = BitmapFactory.decodeResource(res, R.drawable.petli);
		canvas.drawBitmap(bitmapPetli, (screenWidth - widthFishka)/2-bitmapPetli.getWidth()/2, bitmapPetli.getHeight()*2, null);
		canvas.drawBitmap(bitmapPetli, (screenWidth - widthFishka)/2-bitmapPetli.getWidth()/2, screenHeight-bitmapPetli.getHeight()*3, null);
		bitmapPetli.recycle();
	}

	/**
	 * Landscape counterpart of drawFishkas, including the refresh of centersY.
	 */
	public static void drawFishkasLS(Canvas canvas) {
		for(int i=1; i<=12; i++){
			int count =Desc.cellsCountBlack[i-1];
			if(count>0)
				drawStackBottomLS(canvas, blackFishka, count ,getCellX(i), i);
			count =Desc.cellsCountWhite[i-1];
			if(count>0)
				drawStackBottomLS(canvas, whiteFishka, count , getCellX(i), i);
			// For 800x480 an empty bottom cell gets 480 - 25 + 9 = 464, and an empty top cell gets
			// 25 - 9 = 16.
			if(Desc.cellsCountWhite[i-1] == 0 && Desc.cellsCountBlack[i-1] == 0 ) centersY[i-1] = screenHeight-widthFishka/2+(screenWidth/35-screenHeight/35);
		}
		for(int i=13; i<=24; i++){
			int count =Desc.cellsCountBlack[i-1];
			if(count>0)
				drawStackTopLS(canvas, blackFishka, count , getCellX(i), i);
			count =Desc.cellsCountWhite[i-1];
			if(count>0)
				drawStackTopLS(canvas, whiteFishka, count , getCellX(i), i);
			if(Desc.cellsCountWhite[i-1] == 0 && Desc.cellsCountBlack[i-1] == 0 ) centersY[i-1] = widthFishka/2-(screenWidth/35-screenHeight/35);
		}
	}
	
	/**
	 * Draws a landscape bottom stack. The stack height is capped at screenHeight/2.5, 192 for 480:
	 * with 50-pixel pieces, 4 fit at full step, and 5 pieces step by (192-50)/4 = 35.
	 */
	private static void drawStackBottomLS(Canvas canvas, Bitmap bitmapFishka, int count, int x, int noc) {
		
		int heightStack = (int) (screenHeight/2.5);
		int widthFishka = screenWidth/16;
		int t,startY = screenHeight-widthFishka/2+(screenWidth/35-screenHeight/35);
		// The count == 1 case never reaches the squeeze formula, whose divisor count-1 would be
		// zero.
		if(count*widthFishka<=heightStack || count==1){
			t=widthFishka;
		}else{
			t=(heightStack-widthFishka)/(count-1);
		}
		for(int i=0; i<count; i++){
			canvas.drawBitmap(bitmapFishka, x-widthFishka/2,startY-widthFishka-t*i, null);
			centersY[noc-1] = startY-bitmapFishka.getHeight()/2-widthFishka/2-t*i;
		}
	}
	
	/**
	 * Mirror of drawStackBottomLS, stacking downward from startY = widthFishka/2 minus the shift
	 * (16 for 800x480).
	 */
	private static void drawStackTopLS(Canvas canvas, Bitmap bitmapFishka, int count, int x, int noc) {
		
		int heightStack = (int) (screenHeight/2.5);
		int widthFishka = screenWidth/16;
		int t, startY = widthFishka/2-(screenWidth/35-screenHeight/35);
		if(count*widthFishka<=heightStack || count==1){
			t=widthFishka;
		}else{
			t=(heightStack-widthFishka)/(count-1);
		}
		for(int i=0; i<count; i++){
			canvas.drawBitmap(bitmapFishka, x-widthFishka/2, startY+t*i, null);
			centersY[noc-1] = startY+t*i+widthFishka/2-bitmapFishka.getHeight()/2;
		}
	}
	
	/**
	 * Landscape counterpart of drawAvailblePlaces, using the landscape edge offsets. The drop-zone
	 * hint is placed just left of the side column: at the bottom for white and at the top for
	 * black.
	 */
	public static void drawAvailblePlacesLS(Canvas canvas, int dices[]){
		if(dices[0] == 0 && dices[1] == 0 ){
			return;
		}
		Paint halfTranspPaint = new Paint();
		halfTranspPaint.setAntiAlias(true);
		halfTranspPaint.setAlpha(120);
		
		Boolean favaible=false;
		
		int widthFishka = screenWidth/16;

		boolean f = false;
		
		if(AnimatedFishka.isFishka){
			for(int i=1; i<=24; i++){
				if(Desc.currentColor == 0) f = Desc.avaibleCellsWhite(AnimatedFishka.cell,i,dices);
				if(Desc.currentColor == 1) f = Desc.avaibleCellsBlack(AnimatedFishka.cell,i,dices);				
				if(f){
					int x = getCellX(i) - bitmapPlaceHolder.getWidth()/2,y;
					if((Desc.cellsCountWhite[i-1] > 0) || (Desc.cellsCountBlack[i-1] > 0)){
						if(i>12) {
							y  = centersY[i-1]+widthFishka;
						} else {
							y  = centersY[i-1]-widthFishka;
						}
					} else {
						// These fixed positions match the defaults drawFishkasLS stores for empty
						// cells, shifted by the same screenWidth/35 - screenHeight/35 offset.
						if(i>12) y = widthFishka/2-(screenWidth/35-screenHeight/35);
						else y = screenHeight - widthFishka*3/2+(screenWidth/35-screenHeight/35);
					}
					canvas.drawBitmap(bitmapPlaceHolder, x, y+widthFishka/2-bitmapPlaceHolder.getHeight()/2, halfTranspPaint);
				}
			}
			if(Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
				if(Desc.currentColor==0)
					canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka-bitmapPlaceHolder.getWidth(), screenHeight-widthFishka*2, halfTranspPaint);
				else
					canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka-bitmapPlaceHolder.getWidth(), widthFishka, halfTranspPaint);
			}
		} else {
			for(int i=1; i<=24; i++){
				if(Desc.currentColor == 0) favaible = Desc.isCellAvailableForWhite(i,dices);
				if(Desc.currentColor == 1) favaible = Desc.isCellAvailableForBlack(i,dices);				
				if(favaible){
					int x = getCellX(i) - bitmapPlaceHolder.getWidth()/2,y;
					if((Desc.cellsCountWhite[i-1] > 0) || (Desc.cellsCountBlack[i-1] > 0)){
						if(i>12) {
							y  = centersY[i-1]+widthFishka;
						} else {
							y  = centersY[i-1]-widthFishka;
						}
					} else {
						if(i>12) y = widthFishka/2-(screenWidth/35-screenHeight/35);
						else y = screenHeight - widthFishka*3/2+(screenWidth/35-screenHeight/35);
					}
					canvas.drawBitmap(bitmapPlaceHolder, x, y+widthFishka/2-bitmapPlaceHolder.getHeight()/2, halfTranspPaint);
				}
				if(Desc.currentColor == 0) {
					if(Desc.cellsCountWhite[i-1] > 0 && Desc.avaibleFromHome(i, dices))
						canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka-bitmapPlaceHolder.getWidth(), screenHeight-widthFishka*2, halfTranspPaint);
				}
				else {
					if(Desc.cellsCountBlack[i-1] > 0 && Desc.avaibleFromHome(i, dices)) {
						canvas.drawBitmap(bitmapPlaceHolder, screenWidth-widthFishka-bitmapPlaceHolder.getWidth(), widthFishka, halfTranspPaint);
					}
				}
			}
		}
	}
	
	/**
	 * Landscape counterpart of onDragFishka. It hit-tests with getCellRectLS and uses the same
	 * colours, notch and drop-zone feedback.
	 */
	public static void onDragFishkaLS(Canvas canvas, int x, int y, int dices[]){
		DescTriangle dragRect = getCellRectLS(x,y);
		
		Paint blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setARGB(255, 0, 255, 127);
		blackPaint.setStyle(Paint.Style.FILL);
		
		Paint transparentPaint = new Paint();
		transparentPaint.setAlpha(180);

		if(dragRect!=null){
			int heightTriangle = dragRect.rect.height();
			int widthTriangle = dragRect.rect.width();

			Bitmap bitmapTriangle = Bitmap.createBitmap(dragRect.rect.width(), dragRect.rect.height(), Bitmap.Config.ARGB_8888);	
			if(Desc.currentColor==0){
				if(Desc.avaibleCellsWhite(AnimatedFishka.cell, dragRect.no, dices))
					blackPaint.setARGB(255, 0, 255, 127);
				else
					blackPaint.setARGB(255, 255, 0, 0);
			}else{
				if(Desc.avaibleCellsBlack(AnimatedFishka.cell, dragRect.no, dices))
					blackPaint.setARGB(255, 0, 255, 127);
				else
					blackPaint.setARGB(255, 255, 0, 0);				
			}
			if(dragRect.no < 13){
					Path path = new Path();
					path.moveTo(2, heightTriangle-widthTriangle);
					path.lineTo(widthTriangle/2, 0);
					path.lineTo(widthTriangle-2, heightTriangle-widthTriangle);	
					path.lineTo(2, heightTriangle-widthTriangle);		
					path.close();
					Canvas triangeCanvas = new Canvas(bitmapTriangle);
					triangeCanvas.drawPath(path, blackPaint);
					triangeCanvas.drawCircle(widthTriangle/2, heightTriangle-widthTriangle, widthTriangle/2-1, erasePaint);
			}else{
					Path path = new Path();
					path.moveTo(2, widthTriangle);
					path.lineTo(widthTriangle/2, heightTriangle);
					path.lineTo(widthTriangle-2, widthTriangle);	
					path.lineTo(2, widthTriangle);		
					path.close();
					Canvas triangeCanvas = new Canvas(bitmapTriangle);
					triangeCanvas.drawPath(path, blackPaint);
					triangeCanvas.drawCircle(widthTriangle/2, widthTriangle, widthTriangle/2-1, erasePaint);
			}

			canvas.drawBitmap(bitmapTriangle, dragRect.rect.left, dragRect.rect.top, transparentPaint);
		}
		
		if(Desc.currentColor == 0)
			if(whiteOut.contains(x, y)){
				if(Desc.isAllFishkaInHouse()){
					if(Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
						drawGreenArrow(canvas);
					}else{
						drawRedCross(canvas);
					}
				}
				
			}
		if(Desc.currentColor == 1)
			if(blackOut.contains(x, y)){
				if(Desc.isAllFishkaInHouse()){
					if(Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
						drawGreenArrow(canvas);
					}else{
						drawRedCross(canvas);
					}
				}
			}
	}
	
	/**
	 * Landscape hit test with the same cell numbering and test order as getCellRect. Every
	 * rectangle is (int)(screenHeight/2.5) tall, 192 for 480, instead of following the circle. For
	 * 800x480, cell 9 covers (187, 297, 237, 489).
	 */
	public static DescTriangle getCellRectLS(int x, int y) {
		int i, deltaX, heightTriangle;
		Rect rectTriangle;
		int widthFiska = screenWidth/16;
		
		
		DescTriangle result = new DescTriangle();
		
		// This local shadows the static dx. It shifts the bottom rectangles down and the top ones
		// up by 9 pixels on 800x480, as in the drawing code.
		int dx = screenWidth/35-screenHeight/35;
		
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenHeight/2.5);
			rectTriangle = new Rect((screenWidth-widthFiska)/4+deltaX-widthFiska/2,screenHeight-heightTriangle+dx,(screenWidth-widthFiska)/4+deltaX+widthFiska/2,screenHeight+dx);
			if(rectTriangle.contains(x, y)) {
				result.no=9-i;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect((screenWidth-widthFiska)/4-deltaX-widthFiska/2,screenHeight-heightTriangle+dx,(screenWidth-widthFiska)/4-deltaX+widthFiska/2,screenHeight+dx);
			if(rectTriangle.contains(x, y)) {
				result.no=i+10;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect((screenWidth-widthFiska)/4+deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)/4+deltaX+widthFiska/2,heightTriangle-dx);
			if(rectTriangle.contains(x, y)) {
				result.no=i+16;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect((screenWidth-widthFiska)/4-deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)/4 - deltaX + widthFiska/2,heightTriangle-dx);
			if(rectTriangle.contains(x, y)) {
				result.no=15-i;
				result.rect=rectTriangle;
				return result;
			}
		}
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenHeight/2.5);
			rectTriangle = new Rect((screenWidth-widthFiska)*3/4+deltaX-widthFiska/2,screenHeight-heightTriangle+dx,(screenWidth-widthFiska)*3/4+deltaX+widthFiska/2,screenHeight+dx);
			if(rectTriangle.contains(x, y)) {
				result.no=3-i;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect((screenWidth-widthFiska)*3/4-deltaX-widthFiska/2,screenHeight-heightTriangle+dx,(screenWidth-widthFiska)*3/4-deltaX+widthFiska/2,screenHeight+dx);
			if(rectTriangle.contains(x, y)) {
				result.no=i+4;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect((screenWidth-widthFiska)*3/4+deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)*3/4+deltaX+widthFiska/2,heightTriangle-dx);
			if(rectTriangle.contains(x, y)) {
				result.no=i+22;
				result.rect=rectTriangle;
				return result;
			}
			
			rectTriangle = new Rect((screenWidth-widthFiska)*3/4-deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)*3/4 - deltaX + widthFiska/2,heightTriangle-dx);
			if(rectTriangle.contains(x, y)) {
				result.no=21-i;
				result.rect=rectTriangle;
				return result;
			}
		}
		return null;
	}
	/**
	 * Fills the right column, one cell wide and full height, with wood, and fades its left and
	 * right edges to alpha 0x50 outside the middle 70%.
	 */
	public static void drawApendixLS(Canvas canvas){
		int widthFishka = screenWidth/16;
		Bitmap woodTile = BitmapFactory.decodeResource(res, R.drawable.wood_tile);
		Bitmap bitmapApendix = Bitmap.createBitmap(widthFishka, screenHeight, Bitmap.Config.ARGB_8888);
				
		int widthTile = woodTile.getWidth();
		int heightTile = woodTile.getHeight();
		Canvas canva = new Canvas(bitmapApendix);
		for (int i=0; i < widthFishka; i = i+widthTile) {
			 for (int j=0; j < screenHeight; j = j+heightTile) {
				 canva.drawBitmap(woodTile, i, j, null);
			 }
		}
		
		Paint paint = new Paint();
    	int linColors[]={0x50000000,0xFF000000, 0xFF000000,0x50000000};	 
    	float linPositions[]={0.0f, 0.15f,0.85f, 1f};	  
		// Despite the variable name, this gradient runs horizontally across the column's width.
		LinearGradient vertical = new LinearGradient(0, 0, bitmapApendix.getWidth(), 0, linColors, linPositions, TileMode.CLAMP);
		paint.setShader(vertical);	         
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canva.drawRect(0, 0, bitmapApendix.getWidth(), screenHeight, paint);
		
		canvas.drawBitmap(bitmapApendix, screenWidth-widthFishka, 0, null);
	}
	
	/**
	 * Landscape status. For -1 and -2 it writes the waiting message at the same y formula as
	 * portrait. Otherwise it shows only the current colour's piece in the right column, centred at
	 * half height, with no turn text.
	 */
	public static void drawWhosActiveLS(Canvas canvas, int state){
		if(state == -1){
			String text = res.getString(R.string.waitforoponent);
			canvas.drawText(text, screenWidth/2-textPaint.measureText(text)/2, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
		} else
		if(state == -2){
			String text = res.getString(R.string.waitforoponentready);
			canvas.drawText(text, screenWidth/2-textPaint.measureText(text)/2, screenHeight - screenWidth - screenWidth/15 - 8, textPaint);
		}
		else{
			if(Desc.currentColor == 0){
				canvas.drawBitmap(whiteFishka, screenWidth-whiteFishka.getWidth(), screenHeight/2-screenWidth/32, null);			 
			} else{
				canvas.drawBitmap(blackFishka, screenWidth-blackFishka.getWidth(), screenHeight/2-screenWidth/32, null);							
			}
		}
		
	}
	
	/**
	 * Draws the pieces taken off the board in the right column: black from the top down, white
	 * from the bottom up. Each stack is squeezed to screenHeight/2.5. For 480 tall and 6 pieces,
	 * 300 > 192, so the step is (int)(142/5.0) = 28.
	 */
	public static void drawFishkaOutLS(Canvas canvas){
		int widthFishka = screenWidth/16;
		int startx = screenWidth - widthFishka;
		if(Desc.countBlackOut>0){
			int step;
			if(Desc.countBlackOut*widthFishka<=screenHeight/2.5){
				step = widthFishka;
			}else{
				step = (int)((screenHeight/2.5-widthFishka)/(Desc.countBlackOut-1));
			}
			for(int i=0; i<Desc.countBlackOut; i++){
				canvas.drawBitmap(blackFishka, startx, 3+step*i , null);			 
			}
		}
		if(Desc.countWhiteOut>0){
			int step;
			if(Desc.countWhiteOut*widthFishka<=screenHeight/2.5){
				step = widthFishka;
			}else{
				step = (int)((screenHeight/2.5-widthFishka)/(Desc.countWhiteOut-1));
			}
			for(int i=0; i<Desc.countWhiteOut; i++){
				canvas.drawBitmap(whiteFishka, startx, screenHeight-widthFishka-3-step*i , null);			 
			}
		}
	}
	
	
	/**
	 * Draws the bar stacks in the middle. White grows upward from just above the centre and black
	 * grows downward from just below it. The piece size comes from the actual bitmap width.
	 */
	public static void drawBar(Canvas canvas){
		int widthFishka = whiteFishka.getWidth();
		boolean portrait;
		
		if(screenHeight>screenWidth)
			portrait = true;
		else
			portrait = false;
		
		// Each bar stack is capped at a third of the smaller screen side, 160 on 480x800.
		int heightOfStack = Math.min(screenWidth/3,screenHeight/3) ;
		int x, startY, deltaY;
		
		if(portrait){
			x = screenWidth/2 - widthFishka/2;
		}else{
			x = screenWidth/2 - widthFishka;
		}
		if(Desc.barWhites > 0){
			if(portrait){
				startY = screenHeight - screenWidth/2 - widthFishka*3/2;
			}else{
				startY = screenHeight/2 - widthFishka*3/2;
			}
			// The white step is negative so the stack rises. For 6 pieces of 32 on 480x800, it is
			// (32-160)/5 = -25, because integer division rounds toward zero, giving rows at 512,
			// 487, 462 and so on.
			if(Desc.barWhites > 1 && (Desc.barWhites*widthFishka>heightOfStack)){
				deltaY = (int)((widthFishka-heightOfStack)/(Desc.barWhites-1));
			}else{
				deltaY = - widthFishka;				
			}
			for(int i=0; i<Desc.barWhites; i++){
				canvas.drawBitmap(whiteFishka, x, startY+deltaY*i, null);
			}
		}
		if(Desc.barBlackes > 0){
			if(portrait){
				startY = screenHeight - screenWidth/2 + widthFishka/2;
			}else{
				startY = screenHeight/2 + widthFishka/2;
			}
			// Black uses the positive form of the same squeeze, so 6 pieces step 25 downward from
			// 576.
			if(Desc.barBlackes > 1 && (Desc.barBlackes*widthFishka>heightOfStack))
				deltaY = (int)((heightOfStack-widthFishka)/(Desc.barBlackes-1));
			else
				deltaY = widthFishka;
			for(int i=0; i<Desc.barBlackes; i++){
				canvas.drawBitmap(blackFishka, x, startY+deltaY*i, null);
			}
		}	
	}
	
	/**
	 * Returns the y one step past the last bar piece of the given colour (0 for white, anything
	 * else for black), which is where one more piece would go. For 480x800 with 2 white pieces it
	 * is 512 - 64 = 448.
	 */
	public static int getBarY(int color){
		int widthFishka = whiteFishka.getWidth();
		boolean portrait;
		
		if(screenHeight>screenWidth)
			portrait = true;
		else
			portrait = false;
		
		int heightOfStack = Math.min(screenWidth/3,screenHeight/3) ;
		int startY, deltaY;
		
		if(color==0){
			if(portrait){
				startY = screenHeight - screenWidth/2 - widthFishka*3/2;
			}else{
				startY = screenHeight/2 - widthFishka*3/2;
			}
			if(Desc.barWhites > 1 && (Desc.barWhites*widthFishka>heightOfStack)){
				deltaY = (int)((widthFishka-heightOfStack)/(Desc.barWhites-1));
			}else{
				deltaY = - widthFishka;				
			}
			return startY+deltaY*Desc.barWhites;
		}else{
			if(portrait){
				startY = screenHeight - screenWidth/2 + widthFishka/2;
			}else{
				startY = screenHeight/2 + widthFishka/2;
			}
			if(Desc.barBlackes > 1 && (Desc.barBlackes*widthFishka>heightOfStack))
				deltaY = (int)((heightOfStack-widthFishka)/(Desc.barBlackes-1));
			else
				deltaY = widthFishka;
			return startY+deltaY*Desc.barBlackes;
		}		
	}
	
	/**
	 * Returns a portrait y derived from the cell's stack, using the larger of the two colours'
	 * counts and the squeeze rule of drawStackBottom. For an empty bottom cell it is startY minus
	 * the bitmap height, 752 on 480x800, the spot a first piece is drawn at.
	 */
	public static int getcellY(int cell){
		int heightStack = screenWidth/3;
		

		int startY = screenHeight-widthFishka/2;
		int count = Math.max(Desc.cellsCountWhite[cell-1],Desc.cellsCountBlack[cell-1]);
		
		int step;
		if(count*widthFishka<=heightStack){
			step=widthFishka;
		}else{
			step=(heightStack-widthFishka)/(count-1);
		}
		int retY;
		// For an occupied bottom cell with 32-pixel bitmaps, the result is 720 - (count-1)*step,
		// one piece above the highest drawn copy.
		if(cell<13){
			if(Desc.cellsCountWhite[cell-1] ==0 && Desc.cellsCountBlack[cell-1] == 0 )
				retY = startY-whiteFishka.getHeight();
			else
				retY = startY-whiteFishka.getHeight()/2-widthFishka/2-(count-1)*step-whiteFishka.getHeight();
				
		}else{
			// For top cells the result is startY for an empty cell (336 on 480x800), otherwise
			// startY + (count-1)*step when the bitmap height equals widthFishka.
			startY = screenHeight-screenWidth+widthFishka/2;
			
			if(Desc.cellsCountWhite[cell-1] ==0 && Desc.cellsCountBlack[cell-1] == 0 )
				retY = startY;
			else
				retY = startY+(count-1)*step+widthFishka/2-whiteFishka.getHeight()/2;
		}
		return retY;
	}
	
	/**
	 * Landscape variant of getcellY, with the stack capped at screenHeight/2.5 and the edge offset
	 * screenWidth/35 - screenHeight/35. For occupied top cells it adds half the bitmap height
	 * instead of subtracting it.
	 */
	public static int getcellYLS(int cell){
		int heightStack = (int) (screenHeight/2.5);
		

		int startY = screenHeight-widthFishka/2+(screenWidth/35 - screenHeight/35);
		int count = Math.max(Desc.cellsCountWhite[cell-1],Desc.cellsCountBlack[cell-1]);
		
		int step;
		if(count*widthFishka<=heightStack){
			step=widthFishka;
		}else{
			step=(heightStack-widthFishka)/(count-1);
		}
		int retY;
		if(cell<13){
			if(Desc.cellsCountWhite[cell-1] ==0 && Desc.cellsCountBlack[cell-1] == 0 )
				retY = startY-whiteFishka.getHeight();
			else
				retY = startY-whiteFishka.getHeight()/2-widthFishka/2-(count-1)*step-whiteFishka.getHeight();
				
		}else{
			startY = widthFishka/2 - (screenWidth/35 - screenHeight/35);
			
			if(Desc.cellsCountWhite[cell-1] ==0 && Desc.cellsCountBlack[cell-1] == 0 )
				retY = startY;
			else
				retY = startY+(count-1)*step+widthFishka/2+whiteFishka.getHeight()/2;
		}
		return retY;
	}
	
	/**
	 * Draws the letter icon at the right edge: just above the status line in portrait, or in the
	 * bottom-right corner in landscape.
	 */
	public static void drawLetter(Canvas canvas){
		boolean portrait;
		if(screenHeight>screenWidth)
			portrait = true;
		else
			portrait = false;
		if(portrait){
			canvas.drawBitmap(letterBitmap, screenWidth - letterBitmap.getWidth(), screenHeight - screenWidth - screenWidth/15-8 - letterBitmap.getHeight(), null);
		} else {
			canvas.drawBitmap(letterBitmap, screenWidth - letterBitmap.getWidth(), screenHeight - letterBitmap.getHeight(), null);
		}
	}
	
	/**
	 * Writes each colour's remaining count from Desc with a one-pixel offset copy for contrast.
	 * Black's number is drawn white and then black on top; white's is drawn black and then white,
	 * which leaves textPaint white again.
	 */
	public static void drawPointsLeft(Canvas canvas){
		String textWhite = Integer.toString(Desc.getWhitePointsLeft());
		String textBlack = Integer.toString(Desc.getBlackPointsLeft());

		int textWidthWhite = (int) textPaint.measureText(textWhite);
		int textWidthBlack = (int) textPaint.measureText(textBlack);
		
		int whiteY, blackY, blackX, whiteX;
		
		// In portrait both numbers sit 5 pixels above the board, on either side of a one-cell gap
		// at the centre: black to the left and white to the right.
		if(screenHeight>screenWidth) {
			whiteY = screenHeight - screenWidth - 5;
			blackY = screenHeight - screenWidth - 5;
			whiteX = screenWidth/2 + widthFishka/2 + 2; 
			blackX = screenWidth/2 - widthFishka/2 - 2 - textWidthBlack;
		} else {
			// In landscape a number that fits in the side column is centred in it; a wider one is
			// right-aligned 2 pixels from the edge. For 800x480 with text size 25, white sits at
			// baseline 290 below the middle and black at 215 above it.
			if(textWidthWhite > widthFishka) {
				whiteX = screenWidth - textWidthWhite - 2;
			} else {
				whiteX = screenWidth - widthFishka / 2 - textWidthWhite / 2;
			}
			if(textWidthBlack > widthFishka) {
				blackX = screenWidth - textWidthBlack - 2;
			} else {
				blackX = screenWidth - widthFishka / 2 - textWidthBlack / 2;
			}
			whiteY = (int)(screenHeight/2 + widthFishka/2 + textPaint.getTextSize());
			blackY = screenHeight/2  - widthFishka/2;
		}
		
        canvas.drawText (textBlack, blackX, blackY , textPaint);
        textPaint.setColor(0xFF000000);
        canvas.drawText (textBlack, blackX-1, blackY-1, textPaint);
        canvas.drawText (textWhite, whiteX, whiteY, textPaint);
        textPaint.setColor(0xFFFFFFFF);
        canvas.drawText (textWhite, whiteX-1, whiteY-1, textPaint);

	}
	
	/**
	 * Highlights every triangle the held piece at AnimatedFishka.cell may move to, without needing
	 * a touch position, and adds the green arrow when taking the piece off the board is allowed.
	 * It draws nothing for blocked cells.
	 */
	public static void onPopFishka(Canvas canvas, int dices[]){
		Rect rects[] ;
		if(screenHeight>screenWidth){	
			rects = getTriangleRects();
		}else{
			rects = getTriangleRectsLS();
		}
		
		Paint blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setARGB(255, 0, 255, 127);
		blackPaint.setStyle(Paint.Style.FILL);
		
		Paint transparentPaint = new Paint();
		transparentPaint.setAlpha(180);

		// Cells run from 1 to 24 because the rectangle arrays are indexed by cell number and slot
		// 0 stays null.
		for(int i=1; i<25; i++){
			boolean avaible;
			if(Desc.currentColor==0){
				avaible = Desc.avaibleCellsWhite(AnimatedFishka.cell, i, dices);
			}else{
				avaible = Desc.avaibleCellsBlack(AnimatedFishka.cell, i, dices);
			}
			
			if(avaible){
				// Each highlight is sized to its cell rectangle. The notch geometry is the same as
				// in onDragFishka.
				int heightTriangle = rects[i].height();
				int widthTriangle = rects[i].width();
				
				Bitmap bitmapTriangle = Bitmap.createBitmap(rects[i].width(), rects[i].height(), Bitmap.Config.ARGB_8888);	
				
				if(i < 13){
					Path path = new Path();
					path.moveTo(2, heightTriangle-widthTriangle);
					path.lineTo(widthTriangle/2, 0);
					path.lineTo(widthTriangle-2, heightTriangle-widthTriangle);	
					path.lineTo(2, heightTriangle-widthTriangle);		
					path.close();
					Canvas triangeCanvas = new Canvas(bitmapTriangle);
					triangeCanvas.drawPath(path, blackPaint);
					triangeCanvas.drawCircle(widthTriangle/2, heightTriangle-widthTriangle, widthTriangle/2-1, erasePaint);
				}else{
					Path path = new Path();
					path.moveTo(2, widthTriangle);
					path.lineTo(widthTriangle/2, heightTriangle);
					path.lineTo(widthTriangle-2, widthTriangle);	
					path.lineTo(2, widthTriangle);		
					path.close();
					Canvas triangeCanvas = new Canvas(bitmapTriangle);
					triangeCanvas.drawPath(path, blackPaint);
					triangeCanvas.drawCircle(widthTriangle/2, widthTriangle, widthTriangle/2-1, erasePaint);
				}
				
				canvas.drawBitmap(bitmapTriangle, rects[i].left, rects[i].top, transparentPaint);
			}
		}
		
		if(Desc.currentColor == 0)
			if(Desc.isAllFishkaInHouse() && Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
				drawGreenArrow(canvas);
			}
		if(Desc.currentColor == 1)
			if(Desc.isAllFishkaInHouse() && Desc.avaibleFromHome(AnimatedFishka.cell, dices)){
				drawGreenArrow(canvas);
			}
	}
	
	/**
	 * Precomputes all portrait cell rectangles, with the same geometry and numbering as
	 * getCellRect, into an array indexed by cell number. Index 0 is left null.
	 */
	public static Rect[] getTriangleRects(){
		Rect res[] = new Rect[25];
		int i, deltaX, heightTriangle;
		int widthFiska = screenWidth/15;
		float radiuscircle = (float) (screenWidth*0.1979);
		
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenWidth/2-Math.sqrt(radiuscircle*radiuscircle-deltaX*deltaX));
			
			res[9-i]    = new Rect(screenWidth/4+deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth/4+deltaX+widthFiska/2,screenHeight);
			res[10+i]   = new Rect(screenWidth/4-deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth/4-deltaX+widthFiska/2,screenHeight);
			res[16+i]   = new Rect(screenWidth/4+deltaX-widthFiska/2,screenHeight-screenWidth,screenWidth/4+deltaX+widthFiska/2,screenHeight-screenWidth+heightTriangle);

			res[15-i]   = new Rect(screenWidth/4-deltaX-widthFiska/2,screenHeight - screenWidth,screenWidth/4 - deltaX + widthFiska/2,screenHeight - screenWidth+heightTriangle);
		}
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenWidth/2-Math.sqrt(radiuscircle*radiuscircle-deltaX*deltaX));			
			res[3-i]    = new Rect(screenWidth*3/4+deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth*3/4+deltaX+widthFiska/2,screenHeight);
			res[4+i]    = new Rect(screenWidth*3/4-deltaX-widthFiska/2,screenHeight-heightTriangle,screenWidth*3/4-deltaX+widthFiska/2,screenHeight);
			res[22+i]   = new Rect(screenWidth*3/4+deltaX-widthFiska/2,screenHeight-screenWidth,screenWidth*3/4+deltaX+widthFiska/2,screenHeight-screenWidth+heightTriangle);

			res[21-i]   = new Rect(screenWidth*3/4-deltaX-widthFiska/2,screenHeight-screenWidth,screenWidth*3/4 - deltaX + widthFiska/2,screenHeight-screenWidth+heightTriangle);
		}
		
		return res;		
	}
	
	/**
	 * Landscape rectangles with heights from the circle formula of drawHalfTableLS. Each one is
	 * stretched to cover its stack using centersY, so drawFishkasLS must have run for the current
	 * counts first.
	 */
	public static Rect[] getTriangleRectsLS(){
		Rect res[] = new Rect[25];
		int i, deltaX, heightTriangle;
		int widthFiska = screenWidth/16;
		
		int dx = screenWidth/35 - screenHeight/35;
		int y2 = screenWidth/35 - screenHeight/35;
		
		int radiuscircle = screenHeight;
		// For 800x480 this is 455, the same value drawHalfTableLS uses, so these rectangles line
		// up with the drawn triangles.
		int deltaHeight =(int)Math.sqrt(radiuscircle*radiuscircle - widthFiska * widthFiska * 9);
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenHeight/2+deltaHeight-Math.sqrt(radiuscircle*radiuscircle-deltaX*deltaX));
			
			// A bottom rectangle's top is the higher of the triangle top and half a cell above the
			// stored stack y, so a tall stack stays inside its own highlight.
			res[9-i]    = new Rect((screenWidth-widthFiska)/4+deltaX-widthFiska/2,Math.min(centersY[9-i-1]-widthFishka/2, screenHeight-heightTriangle+dx),(screenWidth-widthFiska)/4+deltaX+widthFiska/2,screenHeight+dx);
			res[10+i]   = new Rect((screenWidth-widthFiska)/4-deltaX-widthFiska/2,Math.min(centersY[10+i-1]-widthFishka/2, screenHeight-heightTriangle+dx),(screenWidth-widthFiska)/4-deltaX+widthFiska/2,screenHeight+dx);
			// A top rectangle's bottom extends to one and a half cells below the stored stack y
			// when that is lower than the triangle's tip.
			res[16+i]   = new Rect((screenWidth-widthFiska)/4+deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)/4+deltaX+widthFiska/2,Math.max(centersY[16+i-1]+widthFishka*3/2, heightTriangle-dx));

			res[15-i]   = new Rect((screenWidth-widthFiska)/4-deltaX-widthFiska/2, -dx,(screenWidth-widthFiska)/4 - deltaX + widthFiska/2,Math.max(centersY[15-i-1]+widthFishka*3/2, heightTriangle-dx));
		}
		for(i=0; i<3; i++){
			deltaX = (int) ((i+0.5)*widthFiska);
			heightTriangle = (int) (screenHeight/2+deltaHeight-Math.sqrt(radiuscircle*radiuscircle-deltaX*deltaX));			
			res[3-i]    = new Rect((screenWidth-widthFiska)*3/4+deltaX-widthFiska/2,Math.min(centersY[3-i-1]-widthFishka/2,screenHeight-heightTriangle+dx),(screenWidth-widthFiska)*3/4+deltaX+widthFiska/2,screenHeight+dx);
			res[4+i]    = new Rect((screenWidth-widthFiska)*3/4-deltaX-widthFiska/2,Math.min(centersY[4+i-1]-widthFishka/2,screenHeight-heightTriangle+dx),(screenWidth-widthFiska)*3/4-deltaX+widthFiska/2,screenHeight+dx);
			res[22+i]   = new Rect((screenWidth-widthFiska)*3/4+deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)*3/4+deltaX+widthFiska/2,Math.max(centersY[22+i-1]+widthFishka*3/2,heightTriangle-dx));

			res[21-i]   = new Rect((screenWidth-widthFiska)*3/4-deltaX-widthFiska/2,-dx,(screenWidth-widthFiska)*3/4 - deltaX + widthFiska/2,Math.max(centersY[21-i-1]+widthFishka*3/2,heightTriangle-dx));
		}
		
		return res;		
	}
	
	/**
	 * Square screens count as landscape, the same test the drawing methods use.
	 */
	public static boolean isPortrait(){
		return screenHeight>screenWidth;
		
	}
	
	/**
	 * Returns the cell number under (x, y) when it holds at least one piece of the current colour,
	 * or 0 otherwise. Unlike isFishka*Here it leaves the counts unchanged.
	 */
	public static int onTriangleClick(int x, int y){
		int noCell = 0;
		DescTriangle trangle;
		
		if(isPortrait()){
			trangle = getCellRect(x,y);
		}else{
			trangle = getCellRectLS(x,y);
		}
		if(trangle != null){
			// The same head-cell rule as the pick-up tests applies: white cannot select 24 and
			// black cannot select 12 while Desc.fishkasFromHead is 0 or less.
			if(Desc.currentColor==0 && Desc.cellsCountWhite[trangle.no - 1] > 0 && !(trangle.no == 24 && Desc.fishkasFromHead <=0 )){
				noCell = trangle.no;
			}else if(Desc.currentColor==1 && Desc.cellsCountBlack[trangle.no - 1] > 0 && !(trangle.no == 12 && Desc.fishkasFromHead <=0)){
				noCell = trangle.no;				
			}
		}
		return noCell;
	}
	
	
}
