/*
 * Draws one backgammon die as an indexed triangle mesh whose vertex and index data are loaded once
 * from assets into static buffers by init, which must run before onCreateSurface turns them into
 * GPU buffers. Each instance keeps its own rotation, scale and translation matrices, and onDraw
 * combines them into the model matrix before drawing. A die stays hidden until
 * setStateSlowRotation switches it into the animated state, where every frame adds a small
 * rotation on top of the accumulated one. setPosition and setFaceHeight turn screen pixels into
 * the translation and scale used by that matrix.
 */
package org.zalvario.games.backgammon.graphics.mygl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class GLDice extends GLObject {
    /* Current state */
    private volatile int mState;
    /* State for slow rotation of the dice */
    private static final int STATE_SLOW_ROTATE = 1;

    /* State when the dice is not visible */
    private static final int STATE_NO_VISIBLE = 0;
    // Slow axis rotation, 6 degrees per second (radians per millisecond)
    private static final double SLOW_AXIS_ROTATE_SPEED = 0.00010471975511965977;
    /* Starting time of current animation */
    private volatile long startAnimationTime;
    /* time of last frame */
    private volatile long lastFrameTime;

    private static final float REVS_IN_PERIOD = 8f;
    private static final int PERIOD_DURATION_MILIS = 2000;

    /* length of array of rotation angle (periodical) */
    private static final int LENGHT_AXIS_ARRAY = 100;

	/* Rotation axis values, three per entry */
    private float[] all_rorate_axists = new float[LENGHT_AXIS_ARRAY * 3];

	/* Speed of slow angle rotation in degrees per millisecond */
    static final float ROTATE_ANGLE_PER_MILIS = 1.44f;

    /**
     * Degrees added per elapsed millisecond; with ROTATE_ANGLE_PER_MILIS and a 16 ms frame the
     * step is 23.04 degrees.
     */
    private float mSlowRotateAnglePerMillis;
    private int mFaceHeight = 1;

    private float[] mRotationMatrix = new float[16];
    private float[] mTranslateMatrix = new float[16];
    private float[] mScaleMatrix = new float[16];

    private float[] mRotateStop = new float[16];
    private float[] mRotateAlign = new float[16];

    public static final String TAG = "GLDice";

    // Value shown by the dice
    private volatile int mValue;

    GLDice() {
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mScaleMatrix, 0);

        Matrix.setIdentityM(mRotateStop, 0);
        Matrix.setIdentityM(mRotateAlign, 0);

        Matrix.setIdentityM(mTranslateMatrix, 0);
        // Default depth of 2 matches the z used by setPosition, so a die that was never placed
        // still sits at the same depth.
        Matrix.translateM(mTranslateMatrix, 0, 0f, 0f, 2f);
    }

    @Override
    public void onCreateSurface(int width) {
        super.onCreateSurface(width);
        int[] handles = createVBO(sVNTBuffer, sVNTCount, sIndexesBuffer, sIndexesCount);
        mVNTBufferHandle = handles[0];
        // The index buffer handle is static and shared, so the last die to create its surface sets
        // the handle every die draws with.
        sIndexBufferHandle = handles[1];
    }

    private static int sVNTCount;
    private static FloatBuffer sVNTBuffer;

    private static int sIndexesCount;
    private static ShortBuffer sIndexesBuffer;

    private static int sIndexBufferHandle;

    public static void init(Context c) {
        // The null checks make repeated calls cheap; buffers are built only on the first call and
        // shared by all dice.
        if (sVNTBuffer == null) {
            float[] vnit_data = loadFloatsFromAssets("dices/vnt_data.wmv", c);
            sVNTCount = vnit_data.length;
            sVNTBuffer = createFloatBuffer(vnit_data);
        }
        if (sIndexesBuffer == null) {
            short[] ind_data = loadShortsFromAssets("dices/ind_data.wmv", c);
            sIndexesCount = ind_data.length;
            sIndexesBuffer = createShortBuffer(ind_data);
        }
    }

    @Override
    public void onChangeSurface(int width, int height) {
        super.onChangeSurface(width, height);
        prepareRotation();
        mFaceHeight = mScreenHeight;

        // Recomputes the translation for the new screen size; a die left at (0,0) keeps its old
        // translation.
        if (getX() != 0 || getY() != 0)
            setPosition(getX(), getY());
    }

    private void drawSlowRotation() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        setAlfa(1f);
        long currentTime = System.currentTimeMillis();
        // The modulo keeps the elapsed time below 2000 ms, so a long pause cannot produce one huge
        // jump.
        float angle = mSlowRotateAnglePerMillis
                * ((currentTime - lastFrameTime) % 2000.0f);

        int diff = (int) (currentTime - startAnimationTime);
        double diff_rad = (float) (diff * SLOW_AXIS_ROTATE_SPEED);
        float x = (float) Math.sin(diff_rad);
        // The axis (sin t, cos t, 1) sweeps slowly around z; at t = pi/2 it becomes (1, 0, 1).
        float y = (float) Math.cos(diff_rad);

        float[] mTempMatrix = new float[16];
        Matrix.setRotateM(mTempMatrix, 0, angle, x, y, 1f);
        // Multiplying the new step onto a copy of the old matrix accumulates orientation frame by
        // frame; the clone keeps the output array from also being an input.
        Matrix.multiplyMM(mRotationMatrix, 0, mTempMatrix, 0, mRotationMatrix.clone(), 0);

        lastFrameTime = currentTime;
    }

    void setStateSlowRotation(float speed) {
        mSlowRotateAnglePerMillis = speed;
        mState = STATE_SLOW_ROTATE;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Any state other than the two listed still falls through and draws the die without
        // updating its rotation.
        switch (mState) {
            case STATE_SLOW_ROTATE:
                drawSlowRotation();
                break;

            case STATE_NO_VISIBLE:
                return;
        }
        makeModelMatrix();
        drawDice(viewMatrix, projectionMatrix);
    }

    private void drawDice(float[] viewMatrix, float[] projectionMatrix) {
        super.onDraw(viewMatrix, projectionMatrix);

        // Draw all faces
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, sIndexBufferHandle);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, sIndexesCount,
                GLES20.GL_UNSIGNED_SHORT, 0);
        // Unbinding the element buffer stops later draws from using the dice indices by accident.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    private void makeModelMatrix() {
        // Each multiply puts its matrix on the left, giving translate * scale * rotate, so
        // vertices rotate about their own center before being scaled and moved.
        Matrix.setIdentityM(mModelMatrix, 0);

        Matrix.multiplyMM(mModelMatrix, 0, mRotationMatrix, 0, mModelMatrix.clone(), 0);

        Matrix.multiplyMM(mModelMatrix, 0, mScaleMatrix, 0, mModelMatrix.clone(), 0);

        Matrix.multiplyMM(mModelMatrix, 0, mTranslateMatrix, 0, mModelMatrix.clone(), 0);

    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Before the first surface size is known the pixel position is only stored, not converted.
        if (mScreenWidth != 0 && mScreenHeight != 0) {

            float gl_x = convertXtoXGL(x, mScreenWidth, mScreenHeight);
            float gl_y = convertYtoYGL(y, mScreenHeight);

            Matrix.setIdentityM(mTranslateMatrix, 0);
            Matrix.translateM(mTranslateMatrix, 0, gl_x, gl_y, 2f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    void prepareRandomRotation() {
        startAnimationTime = System.currentTimeMillis();

        for (int i = 0; i < all_rorate_axists.length; i++)
            all_rorate_axists[i] = 1f;
        // Setting the last frame time to the start makes the first frame's rotation step close to
        // zero.
        lastFrameTime = startAnimationTime;
    }

    private void prepareRotation() {
        startAnimationTime = System.currentTimeMillis();

        for (int i = 0; i < all_rorate_axists.length; i++)
            all_rorate_axists[i] = 1f;
        lastFrameTime = startAnimationTime;
    }

    private static float[] loadFloatsFromAssets(String path, Context c) {
        // Reading array of floats
        long size = 0;
        try {
            // If the length cannot be read, size stays 0 and the method returns null instead of an
            // array.
            size = c.getAssets().openFd(path).getLength();
        } catch (IOException e) {
            e.printStackTrace();

        }
        if (size == 0)
            return null;
        // Four bytes per float; a 4800-byte asset gives 1200 floats, read big-endian by
        // DataInputStream. A read error leaves the rest as zeros.
        int count = (int) (size / 4);

        float[] vnit_data = new float[count];

        try {
            InputStream is = c.getAssets().open(path);
            DataInputStream dis = new DataInputStream(is);

            for (int i = 0; i < vnit_data.length; i++) {
                vnit_data[i] = dis.readFloat();
            }
        } catch (IOException e1) {
            e1.printStackTrace();

        }
        return vnit_data;
    }

    private static short[] loadShortsFromAssets(String path, Context c) {
        // Reading array of shorts
        long size = 0;
        try {
            size = c.getAssets().openFd(path).getLength();
        } catch (IOException e) {
            e.printStackTrace();

        }
        if (size == 0)
            return null;
        // Two bytes per short; a 600-byte asset yields 300 indices.
        int count = (int) (size / 2);

        short[] data = new short[count];

        try {
            InputStream is = c.getAssets().open(path);
            DataInputStream dis = new DataInputStream(is);

            for (int i = 0; i < data.length; i++) {
                data[i] = dis.readShort();
            }
        } catch (IOException e1) {
            e1.printStackTrace();

        }
        return data;
    }

    void setFaceHeight(int h, int screenHeight) {
        mFaceHeight = h;
        // Scale is the face height as a fraction of screen height; 120 px on a 960 px screen gives
        // 0.125.
        float scale = (float) mFaceHeight / screenHeight;

        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.scaleM(mScaleMatrix, 0, scale, scale, scale);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }
}
