/*
 * Base class for flat or 3D objects drawn with OpenGL ES 2.0. It holds a model matrix, the screen
 * size, a position, a size, an RGBA color and an optional texture. onCreateSurface stores the
 * program and looks up its attribute and uniform locations, so it must run before onDraw. Each
 * onDraw binds the texture and the interleaved vertex buffer set through setVNTBufferHandler, then
 * uploads the view-model and projection-view-model matrices and the color. The static helpers
 * build direct native-order buffers and GL buffer objects for subclasses.
 */
package org.zalvario.games.backgammon.graphics.mygl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public abstract class GLObject {
	
	/**
	 * Reset to identity by the constructor and by every onCreateSurface; onDraw multiplies it
	 * after the view matrix.
	 */
	protected float[] mModelMatrix = new float[16];
	
	protected int mProgrameHandler;
	
	protected int mScreenWidth;
	protected int mScreenHeight;
	
	protected float x;
	protected float y;
	protected float z;
	
	protected int mWidth;
	protected int mHeight;
	
	protected int mMVMatrixHandler;
	protected int mMVPMatrixHandler;
	
	protected int mAttributeVertexHandle;
	protected int mAttributeNormalHandle;
	
	protected int mVNTBufferHandle;
	
	protected int mAttributeTextureCoordHandle;
	protected int mUniformTextureHandler;
	
	protected int mAttributeColor;
	protected int mUniformColor;
	/**
	 * RGBA in 0..1, sent to u_Color on every draw; setAlfa and setColor write into this array.
	 */
	public float [] color = {0.0f,0.0f,0.0f,1.0f};
	
	protected MyTexture mTexture;
	
	/**
	 * Scratch matrix: onDraw first stores view×model in it, then projection×view×model.
	 */
	protected float[] mMVPMatrix = new float[16];
	
	protected FloatBuffer mVNTBuffer;
	
	public GLObject(){
		Matrix.setIdentityM(mModelMatrix, 0);		
	}
	
	public static FloatBuffer convertToFloatBuffer(float[] arr){
		// Four bytes per float; GL needs a direct buffer in native byte order to read it.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(arr.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuf = byteBuf.asFloatBuffer();
		floatBuf.put(arr);
		// Rewinds so a reader starts at the first element instead of after the last put.
		floatBuf.position(0);
		return floatBuf;
	}
	
	public int convertGLXtoX(float xgl){
		// Maps a GL x in [-aspect, aspect] to a pixel column. For example, at 800×400 the aspect
		// is 2, so xgl 0 gives (0/2+1)*800/2 = 400 and xgl 2 gives 800.
		return (int)(( xgl / ((float)mScreenWidth/mScreenHeight) + 1 ) * mScreenWidth / 2);
	}
	
	public int convertGLYtoY(float ygl){
		// GL y 1 maps to pixel row 0 and -1 to the screen height; with height 400, ygl 0 gives
		// 200.
		return (int)((1 - ygl) * mScreenHeight / 2);
	}
	
	public static float convertXtoXGL(float x, int width, int screen_width){
		// Example: x 300, width 400, screen_width 800 gives ((600/400)-1)*400/800 = 0.25; when
		// width equals screen_width the range is [-1, 1].
		return ((2 * x / width)- 1) * (float)width / screen_width;		
	}
	
	public static float convertYtoYGL(float y, int height){
		// Pixel row 0 gives 1 and row height gives -1, so y grows downward on screen and upward in
		// GL.
		return 1 - 2 * y / height;		
	}
	
	/*
	 * Найдем следующую степень 2
	 */
	public static int apprPow2(int num)
	{
		// Rounds up through base-2 logarithms: 100 has log2 about 6.64, the ceiling is 7, and the
		// result is 128; 1 gives 2^0 = 1.
		return (int) Math.pow(2, (int) Math.ceil(Math.log(num) / Math.log(2)) );
	}
	
	/*
	 * load buffer
	 */
	public static int createBuffer(float[] buffet_data) {
		
		IntBuffer	buffer;
		int[] tmp = new int[1];
		FloatBuffer buf = ByteBuffer.allocateDirect(buffet_data.length *  4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buf.put(buffet_data);
		buf.position(0);

		// generate 1 buffer name (stored in tmp[0] after this call)
		// attach buffer
		// copy data into the buffer object
		// set the buffer for reading		
		GLES20.glGenBuffers (1, tmp, 0);
		buffer = IntBuffer.wrap (tmp);
		
		int handler = buffer.get();
		GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, handler);
		// Size is given in bytes, four per float; GL_STATIC_DRAW marks data that is uploaded once
		// and drawn many times.
		GLES20.glBufferData (GLES20.GL_ARRAY_BUFFER, buffet_data.length * 4, buf, GLES20.GL_STATIC_DRAW);
        // Unbinds so later GL_ARRAY_BUFFER calls cannot change this buffer.
        GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, 0);
		
		//	return the buffer name (integer ID)
		return handler;    
	}
		
	public static FloatBuffer createFloatBuffer(float[] buffet_data){
		
		FloatBuffer buf = ByteBuffer.allocateDirect(buffet_data.length *  4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buf.put(buffet_data);
		buf.position(0);
		return buf;
		
	}
	
	public static ShortBuffer createShortBuffer(short[] arr) {
		ShortBuffer buf = ByteBuffer.allocateDirect(arr.length *  2).order(ByteOrder.nativeOrder()).asShortBuffer();
		buf.put(arr);
		buf.position(0);
		return buf;
	}	
	
	/**
	 * vertexCount counts floats (times 4 bytes) and indexCount counts shorts (times 2 bytes); the
	 * returned array holds the vertex buffer name at 0 and the index buffer name at 1.
	 */
	public static int[] createVBO(FloatBuffer vertexBuffer, int vertexCount, ShortBuffer indexBuffer, int indexCount){		
		int vbo[] = new int[2];      
		
		// generate 2 buffer names (stored in vbo after this call)
		// attach buffer
		// copy data into the buffer object
		// set the buffer for reading		
		GLES20.glGenBuffers ( 2, vbo, 0 );
		
		//vertex data
		GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, vbo[0]);
		GLES20.glBufferData (GLES20.GL_ARRAY_BUFFER, vertexCount * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, 0);	

		//index data
		GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo[1]);
		GLES20.glBufferData (GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);	
		
		return vbo;
	}
		
	public static float getScalarMultipyVector(final float[] v1, final int offset1, float[] v2, final int offset2) {
		// Dot product of the three components starting at each offset.
		return v1[offset1]*v2[offset2] + v1[offset1+1]*v2[offset2+1] + v1[offset1+2]*v2[offset2+2];
	}

	public static float[] getVectorMultiply(final float[] v1, final int offset1, float[] v2, final int offset2){
		//get the vector product of two vectors		
		float[] result = new float[4];
		// Cross product v1×v2; for example (1,0,0)×(0,1,0) gives (0,0,1). The fourth slot of the
		// result stays 0.
		result[0] = (v1[offset1+1] * v2[offset2+2] -  v1[offset1+2] * v2[offset2+1] );
		result[1]= (v1[offset1+2] * v2[offset2] -  v1[offset1] * v2[offset2+2] );
		result[2] = ( v1[offset1] * v2[offset2+1] -  v1[offset1+1] * v2[offset2] );
		return result;
	}

	/**
	 * Must be called on the GL thread after the program is linked; location handles belong to that
	 * program, so they are looked up again on every surface creation.
	 */
	public void onCreateSurface(int programHandler) {
		mProgrameHandler = programHandler;
		
		Matrix.setIdentityM(mModelMatrix, 0);		
		loadShaderHandlers();
	}
	
	public void onChangeSurface(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void onDraw(float[] mViewMatrix, float[] mProjectionMatrix) {
		GLES20.glUseProgram(mProgrameHandler);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		// With no texture, whatever texture is already bound to unit 0 is used.
		if (mTexture != null)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getNumber());
		
		// Points the sampler at unit 0, matching the glActiveTexture call above.
		GLES20.glUniform1i(mUniformTextureHandler, 0);
		
		/*set array of vertices*/
		GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, mVNTBufferHandle);
				
		GLES20.glEnableVertexAttribArray(mAttributeVertexHandle);
        // Each vertex is 32 bytes (8 floats): position xyz at byte 0, normal at 12 and texture uv
        // at 24.
        GLES20.glVertexAttribPointer(mAttributeVertexHandle, 3, GLES20.GL_FLOAT, false, 32, 0);
        
        GLES20.glEnableVertexAttribArray(mAttributeNormalHandle);
        GLES20.glVertexAttribPointer(mAttributeNormalHandle, 3, GLES20.GL_FLOAT, false, 32, 12);
        		
		GLES20.glEnableVertexAttribArray(mAttributeTextureCoordHandle);
        GLES20.glVertexAttribPointer(mAttributeTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 32, 24);
				
		// Unbinding is allowed here because each attribute pointer keeps the buffer that was bound
		// when it was set.
		GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, 0);
		
		//General Matrix
		Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		
		//Matrix vertex normal
		GLES20.glUniformMatrix4fv(mMVMatrixHandler, 1, false, mMVPMatrix, 0);
		
		//Matrix project
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix.clone(), 0);		
		// The clone above is needed because Matrix.multiplyMM gives undefined results when the
		// result array overlaps an input; u_MVMatrix already got view×model before this overwrite.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandler, 1, false, mMVPMatrix, 0);
		
		//color			
		GLES20.glUniform4f(mUniformColor, color[0], color[1], color[2], color[3]);
		
	}

	public void onDestroy() {
		if (mTexture != null)
			mTexture.destroy();
	}
	
	public void setTextureFromBitmap(Bitmap bitmap){
		// The one-argument MyTexture constructor recycles the bitmap after upload, so the caller
		// must not use it afterwards; GL calls need the GL thread.
		mTexture = new MyTexture(bitmap);
	}
	
	public void setTextureFromBitmap(Bitmap bitmap, boolean recycle){
		mTexture = new MyTexture(bitmap, recycle);
	}
	
	public void setTextureFromResource(Resources res, int resId){
				
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		setTextureFromBitmap(bitmap);
	}
	
	public void setPosition(float x2, float y2){
		x = x2;
		y = y2;
	}
	
	/**
	 * Position becomes the rectangle's center in pixels, and the size its width and height.
	 */
	public void setBounds(Rect bounds){
		x = bounds.centerX();
		y = bounds.centerY();
		mWidth = bounds.width();
		mHeight = bounds.height();
	}
	
	/**
	 * A name that is missing from the program yields -1, and GL ignores calls that use that
	 * location.
	 */
	protected void loadShaderHandlers(){
		//vertext array
		mAttributeVertexHandle = GLES20.glGetAttribLocation(mProgrameHandler, "a_vertex");
		//texture coords array
		mAttributeTextureCoordHandle = GLES20.glGetAttribLocation(mProgrameHandler, "a_texture");
		//normals array
		mAttributeNormalHandle = GLES20.glGetAttribLocation(mProgrameHandler, "a_normal");
		//not used yet - just one color
		mAttributeColor = GLES20.glGetAttribLocation(mProgrameHandler, "a_color");
		
		//matrix transformed normals 
		mMVMatrixHandler = GLES20.glGetUniformLocation(mProgrameHandler, "u_MVMatrix");
		//matrix transformed vertext
		mMVPMatrixHandler = GLES20.glGetUniformLocation(mProgrameHandler, "u_MVPMatrix");
		//search the texture
		mUniformTextureHandler = GLES20.glGetUniformLocation(mProgrameHandler, "u_texture");
		//search the color uniform
		mUniformColor = GLES20.glGetUniformLocation(mProgrameHandler, "u_Color");
	}
	
	public static final String SHADER_A_NORMAL = "a_normal";
	public static final String SHADER_A_VERTEX = "a_vertex";	
	public static final String SHADER_A_TEXTURE = "a_texture";
	public static final String SHADER_A_COLOR = "a_color";
	public static final String SHADER_U_MVMATRIX = "u_MVMatrix";
	public static final String SHADER_U_MVPMATRIX = "u_MVPMatrix";
	public static final String SHADER_U_TEXTURE = "u_texture";
	public static final String SHADER_U_COLOR = "u_Color";
	
	public void setVNTBufferHandler(int VNTBufferHandler) {
		mVNTBufferHandle = VNTBufferHandler;		
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public MyTexture getTexture() {
		return mTexture;
	}

	protected static final int BYTES_FOR_FLOAT = 4;

	public void setTexture(MyTexture lastWinAnimTexture) {
		this.mTexture = lastWinAnimTexture;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Changes global GL state, so it also affects every later draw until it is changed again;
	 * source alpha weights the new color over the old one.
	 */
	public void setBlending(boolean enable){
		if (enable){
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);			
		} else 
			GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	public void setAlfa(float alfa){
		color[3] = alfa;
	}
	
	public float getAlfa(){
		return color[3];
	}
	
	public void setColor(int colorARGB){
		// Unpacks ARGB bytes to 0..1 floats; the unsigned shift keeps an alpha of 0x80 or more
		// positive. For example, 0x80FF0000 gives alpha 128/255 ≈ 0.50, red 1, green 0 and blue 0.
		color[3] =  ((colorARGB & 0xff000000) >>> 24) / 255f;
		color[0] =  ((colorARGB & 0x00ff0000) >>> 16) / 255f;
		color[1] =  ((colorARGB & 0x0000ff00) >>> 8 ) / 255f;
		color[2] =  ( colorARGB & 0x000000ff) / 255f;
	}
}
