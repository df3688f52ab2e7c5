/*
 * Renderer that shows one or two rotating dice. When the surface is created it sets up GLDice and
 * attaches each die to the per-vertex program. When the size changes it loads one dice texture,
 * shares it between the dice, then sizes, places and starts the slow rotation of each die. Each
 * frame draws the second die, if any, and then the first.
 */
package org.zalvario.games.backgammon.graphics.mygl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.zalvario.games.backgammon.utils.Utils;

public class WaitDicesRender extends AbstractGL20Render {
		
	/*
	 * Если больше 1, рисуются две кости
	 **/
	private int mDiceCount;
	
	private GLDice mDice1 = new GLDice();
	private GLDice mDice2;
	private MyTexture mDiceTexture;
		
	/**
	 * The second die exists only when diceCount is above 1, and every later use is guarded by that
	 * same test.
	 */
	public WaitDicesRender(Context context, int diceCount) {
		super(context);	
		mDiceCount = diceCount;
		if (mDiceCount > 1)
			mDice2 = new GLDice();
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		super.onSurfaceCreated(unused, config);			
			
		GLDice.init(mContext);
		
		mDice1.onCreateSurface(mPerVertexProgramHandle);
		
		if (mDiceCount > 1)
			mDice2.onCreateSurface(mPerVertexProgramHandle);		
	}
	
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {		
		super.onSurfaceChanged(unused, width, height);
		
		mDice1.onChangeSurface(width, height);
		
		Bitmap bitmap = Utils.getBitmapFromAsset(mContext, "images/dice_rounded_white.png");
		// Passing true recycles the bitmap once it is uploaded; one texture object is shared by
		// both dice.
		mDiceTexture = new MyTexture(bitmap, true);
		mDice1.setTexture(mDiceTexture);
		
		if (mDiceCount > 1){
			mDice2.onChangeSurface(width, height);
			mDice2.setTexture(mDiceTexture);
		}
		
		//кость с учетом теней
		int facePixels = (int)(height * 1.3);
		mDice1.setFaceHeight(facePixels, height);
		mDice1.setPosition(facePixels / 2, height /2);
		mDice1.setStateSlowRotation(0.72f);
		mDice1.prepareRandomRotation();
		
		if (mDiceCount > 1){
			// Continuing the example, the second face is 468 pixels, placed at x = 520 − 46 = 474.
			int secondFacePixels = (int)(facePixels * 0.9f); //вторая меньше
			mDice2.setFaceHeight(secondFacePixels, height);
			mDice2.setPosition(facePixels - secondFacePixels/10, height /2);
			mDice2.setStateSlowRotation(0.48f);
			mDice2.prepareRandomRotation();
		}
	}

	@Override
	public void onDrawFrame(GL10 unused) {		
		super.onDrawFrame(unused); 
		
		SystemClock.uptimeMillis();
		
		//начало
		if (mDiceCount > 1)
			mDice2.onDraw(mViewMatrix, mProjectionMatrix);
		mDice1.onDraw(mViewMatrix, mProjectionMatrix);		
	}

	/**
	 * Deletes the shared texture, then lets each die release its own texture reference.
	 */
	public void onDestroy() {
		mDiceTexture.destroy();
		mDice1.onDestroy();
		if (mDice2 != null)
			mDice2.onDestroy();
	}	
}
