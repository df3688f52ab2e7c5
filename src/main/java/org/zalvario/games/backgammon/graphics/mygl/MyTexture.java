package org.zalvario.games.backgammon.graphics.mygl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one GL texture name; 0 means none.
 */
public class MyTexture {
	
	private static final String TAG = "MyTexture";
	private int mTextureNumber;	
	
	/**
	 * Wraps an existing name; destroy() will delete it.
	 */
	public MyTexture(int textureNumber){
		mTextureNumber = textureNumber;
	}
	
	public MyTexture(Bitmap bitmap){
		this(bitmap, true);
	}
	
	/**
	 * When recycling, the caller must not use the bitmap afterwards.
	 */
	public MyTexture(Bitmap bitmap, boolean immediatellyRecycle){
		loadFromBitmap(bitmap);
		if (immediatellyRecycle){
			bitmap.recycle();
		}
	}
	
	private void loadFromBitmap(Bitmap bitmap) {
		final int[] textureHandle = new int[1];
        
        GLES20.glGenTextures(1, textureHandle, 0);

        mTextureNumber = textureHandle[0];
        
		// Byte alignment lets rows of any width unpack without padding.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureNumber);
        
        // The mipmap min filter needs the glGenerateMipmap call below. In ES 2.0, mipmaps and
        // REPEAT also need power-of-two sizes, or the texture is incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);  // Linear Filtering  
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT); 
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		// Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D); // full mipmap support
	}	
	
	/**
	 * Tries ETC1 first. Falls back to the bitmap when ETC1 is unsupported (the number stays 0) or
	 * the load returns 0.
	 */
	public MyTexture(Context ctx, int compressed_resource_id, int resource_id) {
		if (ETC1Util.isETC1Supported()) {
			Log.e(TAG, "try load compressed texture");
			mTextureNumber = loadCompressedTexture(ctx, compressed_resource_id);
		}
		if (mTextureNumber == 0) {
			Log.e(TAG, "compressed failed - load from res");
			Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resource_id);
			loadFromBitmap(bitmap);
		}
	}
	
	private int loadCompressedTexture(Context ctx, int resource_id) {
		if (!ETC1Util.isETC1Supported()) {
			return 0;
		}
		int texture[] = new int[1];
		// Создаём заготовки под текстуры.
        GLES20.glGenTextures(1, texture, 0);
        
		// Проверяем ошибку при создании заготовок.
        if (texture[0] != 0) {
			InputStream textureStream = ctx.getResources().openRawResource(resource_id);
			// Готовим OpenGL к работе с текстурой. Текущая текстура будет использоваться для всех
			// дальнейших функций с текстурами.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
			// Указываем параметры отображения. GL_TEXTURE_MIN_FILTER — это фильтрация, если текстел
			// меньше, чем пиксел. GL_TEXTURE_MAG_FILTER — это фильтрация, если текстел больше, чем пиксел.
			// GL_NEAREST означает, что будет использоваться цвет ближайшего текстела,
			// GL_LINEAR означает, что цвет будет браться как среднее соседних текстов,
			// но это работает дольше.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR); 
			// Загружаем данные в текущую текстуру (texture[0]).
			try {
				// ETC1 holds no alpha. The RGB 565 format and type are used when the hardware
				// cannot take ETC1.
				ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, textureStream);
		        
		        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D); // full mipmap support
			} catch (IOException e) {
				// Сбрасываем текстуру.
				texture[0] = 0;
				// Returning 0 makes the constructor fall back to the bitmap.
				Log.e(TAG, "code load compressed texture");
			} finally {
				try {
					textureStream.close();
				} catch (IOException e) {
					// Проглатываем ошибку закрытия потока.
				}
			}
        }
        // Возвращаем результат;
		return texture[0];
	}	

	public int getNumber() {
		return mTextureNumber;
	}
	
	public void destroy(){
		// Only positive names are deleted; the number itself is kept.
		if (mTextureNumber > 0) {
			GLES20.glDeleteTextures(1, new int[] {mTextureNumber}, 0);
        }
	}	
}
