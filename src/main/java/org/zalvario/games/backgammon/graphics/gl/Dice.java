/*
 * Draws a textured, lit die with OpenGL ES 2.0 and animates it through a small state machine held
 * in mState. The static init loads interleaved vertex data and indexes from assets once,
 * createShader compiles the program shared by all dice, and each constructor uploads that data
 * into its own buffer objects, so init must run first and construction, like drawing, needs a
 * current GL context. startThrowAnimation rolls the die from a start point toward a target, then
 * doAlign turns it until the nearest face looks at the viewer and the listener receives that face.
 * Each onDraw advances the animation from the wall clock, rebuilds mModelMatrix and issues one or
 * more draw calls.
 */
package org.zalvario.games.backgammon.graphics.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Random;

import org.zalvario.games.backgammon.graphics.DrawMaster;
import org.zalvario.games.backgammon.utils.DamnOscillation;
import org.zalvario.games.backgammon.utils.DescUtils;

public class Dice {

    private static final String TAG = "Dice";

    /**
     * Receives the face that ended up toward the viewer once the alignment after a throw finishes.
     */
    public interface OnDiceRollOverListener {
        void onDiceRollOver(int value);
    }

    /**
     * Length in milliseconds of the alignment roll that follows a throw; copied into
     * mAlignDuration.
     */
    private final int ALIGN_DURAION = 1000;

    /**
     * Allocates a direct buffer in native byte order sized at 4 bytes per float, e.g. 800 floats
     * take 3200 bytes.
     */
    public static FloatBuffer createFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        // put leaves the position at the end, so it is rewound to 0 for GL to read from the first
        // element.
        buffer.position(0);
        return buffer;
    }

    /**
     * Same as createFloatBuffer with 2 bytes per short.
     */
    public static ShortBuffer createShortBuffer(short[] data) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * Short.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    /**
     * Generates two buffer objects, fills the first with the vertex data and the second with the
     * indexes, and returns their ids in that order. The lengths are element counts and are
     * converted to bytes here. Both targets are unbound afterwards so no buffer stays bound when
     * the method returns.
     */
    private static int[] createVBO(FloatBuffer vntBuffer, int lengthVNT, ShortBuffer indexBuffer, int lengthIndex) {
        int[] buffersID = new int[2];
        GLES20.glGenBuffers(2, buffersID, 0);

        // for vertex
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffersID[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, ((Float.SIZE / Byte.SIZE) * lengthVNT), vntBuffer,
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // for index
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffersID[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, ((Short.SIZE / Byte.SIZE) * lengthIndex), indexBuffer,
                GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        return buffersID;
    }

    /**
     * reads an asset as a sequence of floats (interleaved vertex, normal, texture data)
     * 
     * @param fileName
     * @param context
     * @return float[] or null if the asset length is unknown
     */
    public static float[] loadFloatsFromAssets(String fileName, Context context) {
        // check length
        long length = 0;
        // The length comes from the asset's file descriptor; if openFd fails the exception is
        // printed, the length stays 0 and the method returns null.
        try {
            length = context.getAssets().openFd(fileName).getLength();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (length == 0)
            return null;
        // calc array length
        final int arrayLenght = (int) (length / (Float.SIZE / Byte.SIZE));
        // prepare array for vertex, normals, texture
        float[] floatArray = new float[arrayLenght];
        InputStream is = null;
        DataInputStream dis = null;
        // DataInputStream reads big-endian values, one per 4 bytes, and the integer division drops
        // trailing bytes, e.g. 3202 bytes give 800 floats. An IOException stops the loop, leaves
        // the remaining entries 0, and the partly filled array is still returned.
        try {
            is = context.getAssets().open(fileName);
            dis = new DataInputStream(is);
            for (int i = 0; i < floatArray.length; i++) {
                floatArray[i] = dis.readFloat();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return floatArray;
    }

    /**
     * Reads the asset as big-endian 16-bit indexes the same way loadFloatsFromAssets reads floats:
     * null when the descriptor length is 0 or can't be read, one short per 2 bytes (a 601-byte
     * asset gives 300), and a read failure leaves the rest at 0.
     */
    public static short[] loadShortsFromAssets(String fileName, Context context) {
        // check length
        long length = 0;
        try {
            length = context.getAssets().openFd(fileName).getLength();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (length == 0)
            return null;
        // calc array length
        final int arrayLenght = (int) (length / (Short.SIZE / Byte.SIZE));
        // prepare array for indexes
        short[] shortArray = new short[arrayLenght];
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = context.getAssets().open(fileName);
            dis = new DataInputStream(is);
            for (int i = 0; i < shortArray.length; i++) {
                shortArray[i] = dis.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return shortArray;
    }

    /**
     * used for accelerate loading (save in memory static data set)
     */
    private static FloatBuffer sVNTBuffer;
    /**
     * Number of floats in sVNTBuffer, passed to createVBO as the vertex data length.
     */
    private static int sVNTCount;
    /**
     * used for accelerate loading (save in memory static data set)
     */
    private static ShortBuffer sIndexesBuffer;
    /**
     * Number of indexes; createVBO uploads this many and glDrawElements draws this many.
     */
    private static int sIndexesCount;

    // render
    private static ShaderProgram program = null;
    /**
     * Per-instance camera built by setupCamera; draw uses its view and projection matrices.
     */
    private OrthographicCamera camera;

    /**
     * Attribute and uniform locations of the shared program, set by createShader; draw reads them,
     * so createShader must run before the first draw.
     */
    protected static int mAttributeVertexHandle, mAttributeTextureCoordHandle, mAttributeNormalHandle, mMVMatrixHandler,
            mMVPMatrixHandler, mUniformTextureHandler, mUniformColor;

    private Texture texture;

    /**
     * Static but assigned in every constructor, so it holds the index buffer created by the most
     * recently constructed die, although each die uploads its own copy.
     */
    private static int sIndexBufferHandle;
    /**
     * Id of this die's own vertex buffer from createVBO.
     */
    private final int mVNTBufferHandle;

    /* STATES */
    public static final int STATE_NO_VISIBLE = 0;
    public static final int STATE_BEFORE_THROW_ANIMATION = 1;
    public static final int STATE_THROW_ANIMATION = 2;
    public static final int STATE_THROW_STOPPING_ANIMATION = 3;
    public static final int STATE_STATIC = 4;
    public static final int STATE_SLOW_ROTATE = 5;

    /**
     * One of the STATE_ constants; volatile, so a write is visible to whichever thread reads it
     * next. During a throw, setThrowStopAnimation and doAlign move it on to the stopping and
     * static states.
     */
    private volatile int mState;

    private static final int LENGHT_AXIS_ARRAY = 100;
    /**
     * Axis table for doRotaion: 100 triples (x, y, z), one chosen per elapsed period modulo 100;
     * prepareRotation and prepareRandomRotation set every entry to 1.
     */
    private float[] all_rorate_axists = new float[LENGHT_AXIS_ARRAY * 3];
    private volatile int current_rotate_sign = 1;

    /**
     * startAnimationTime marks the start of the current phase; lastFrameTime is the time of the
     * last incremental rotation, so each frame rotates only by the time passed since then.
     */
    private volatile long startAnimationTime, lastFrameTime;

    private static final int THROW_DURATION_MILLIS = 600;

    /**
     * Throw length chosen by prepareRotation, from 600 to 899 ms.
     */
    private volatile int mThrowDurationMillis;

    /**
     * The fall scale shrinks back to 1 during the first 300 ms of a throw.
     */
    private static final int FALL_DURATION_MILIS = 300;

    /**
     * Face value reported to the listener; getNearestFaceNormal also overwrites it.
     */
    private volatile int mValue;

    /**
     * Roll angle in degrees of a throw, from calcThrowParameters.
     */
    private float mAngleDistance;
    /**
     * Straight-line travel of a throw, from start point to target.
     */
    private float mDistanceX, mDistanceY;

    /**
     * Scale applied while throwing: 1.4 at the start, falling to 1 after FALL_DURATION_MILIS.
     */
    private float mFallScale;

    /**
     * Alignment roll: angle in degrees, length in ms, and the travel that goes with rolling that
     * angle.
     */
    private float mAlignAngleDistance, mAlignDuration, mAlignDistanceX, mAlignDistanceY;

    /**
     * Degrees per millisecond used by doSlowRotation.
     */
    private float mSlowRotateAnglePerMillis;

    /**
     * Start position of the current throw; setPosition stores it so each frame can rebuild
     * mTranslateMatrix from it.
     */
    private float x, y;
    /**
     * Edge length that turns roll angles into travel and sets shadow offsets; taken from
     * DescUtils.height in the constructor and replaced by setSize.
     */
    private int mFaceHeight = 1;

    private float mRotationMatrix[] = new float[16];
    private float mTranslateMatrix[] = new float[16];
    private float mScaleMatrix[] = new float[16];
    private float mModelMatrix[] = new float[16];
    /**
     * Rotation from the throw roll, rebuilt each frame by doRoll.
     */
    private float mRotateStop[] = new float[16];
    /**
     * Rotation from the alignment roll, rebuilt each frame by doAlign.
     */
    private float mRotateAlign[] = new float[16];
    private float mMVPMatrix[] = new float[16];
    /**
     * RGBA from setColor; only the alpha reaches the fragment shader, and setAlfa overwrites it.
     */
    private float color[] = new float[4];

    /**
     * Unit axis of the throw roll, in the screen plane at right angles to the travel.
     */
    private float mRollVector[] = new float[3];
    private float mAlignRollVector[] = new float[3];

    /**
     * Replaced by prepareAlign for each throw with either a linear or a decelerating interpolator.
     */
    private Interpolator mThrowInterpolator = new LinearInterpolator();
    private Interpolator mAlignInterpolator = new DamnOscillation();

    private OnDiceRollOverListener listener;

    private Random mRandom = new Random();

    /**
     * Radians per millisecond of elapsed time by which doSlowRotation swings its rotation axis
     * around z.
     */
    private static final double SLOW_AXIS_ROTATE_SPEED = 0.00010471975511965977;
    /**
     * Start scale of a throw; the die falls from 1.4 times its size to 1.
     */
    private static final float SCALE_PERSPECTIVE_FACTOR = 1.4f;

    /**
     * loads the shared vertex and index data from assets once
     */
    public static void init(Context context) {
        // Each buffer loads only while still null, so later calls reuse the data already in
        // memory; the counts are kept for createVBO and glDrawElements.
        if (sVNTBuffer == null) {
            float[] vntData = loadFloatsFromAssets("dices/vnt_data.wmv", context);
            sVNTCount = vntData.length;
            sVNTBuffer = createFloatBuffer(vntData);
        }
        if (sIndexesBuffer == null) {
            short[] indexData = loadShortsFromAssets("dices/ind_data.wmv", context);
            sIndexesCount = indexData.length;
            sIndexesBuffer = createShortBuffer(indexData);
        }
    }

    /**
     * Orthographic camera covering the screen in pixels with y pointing up, moved 500 units along
     * z with far plane 1000 so a die near z = 0 lies inside the depth range.
     */
    public void setupCamera() {
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.setToOrtho(false);
        camera.far = 1000;
        camera.position.add(0, 0, 500);
        camera.update();
    }

    /**
     * Splits the packed int into four floats via DrawMaster.splitColor; the alpha then changes per
     * frame through setAlfa.
     */
    public void setColor(int color) {
        this.color = DrawMaster.splitColor(color);
    }

    /**
     * Switches to a free spin at the given degrees per millisecond; startAnimationTime and
     * lastFrameTime keep their earlier values.
     */
    public void setStateSlowRotation(float angle) {
        mSlowRotateAnglePerMillis = angle;
        mState = STATE_SLOW_ROTATE;
    }

    /**
     * Resets the spin timers and axes before entering the state that draws a fading spin trail.
     */
    public void setBeforeThrowState() {
        prepareRotation();
        mState = STATE_BEFORE_THROW_ANIMATION;
    }

    public Dice() {
        Matrix.setIdentityM(mRotationMatrix, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.setIdentityM(mRotateStop, 0);
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mTranslateMatrix, 0);
        // mTranslateMatrix starts as a shift of 2 along z; the first setPosition replaces it with
        // an x-y shift.
        Matrix.translateM(mTranslateMatrix, 0, 0, 0, 2);
        // Needs init to have filled the static buffers and a current GL context.
        int[] VBDid = createVBO(sVNTBuffer, sVNTCount, sIndexesBuffer, sIndexesCount);
        mVNTBufferHandle = VBDid[0];
        sIndexBufferHandle = VBDid[1];
        prepareRotation();
        mFaceHeight = DescUtils.height;
        setupCamera();
    }

    /**
     * Compiles the shared program and looks up its locations, throwing IllegalArgumentException
     * with the compile log if compiling fails. The vertex shader lights each vertex with a diffuse
     * term from a fixed point light at z = 2000 in model-view space, clamped below at 0.2 so faces
     * turned away stay visible; the fragment shader multiplies that light by the texture and takes
     * alpha from u_Color.w.
     */
    public static ShaderProgram createShader() {
        String vertexShader = "  " + "uniform mat4 u_MVMatrix;      \n"
                + "uniform mat4 u_MVPMatrix;       \n" + "attribute vec4 a_vertex;     \n"
                + "attribute vec3 a_normal;       \n" + "attribute vec2 a_texture; \n" + "varying vec4 v_Color;          \n"
                + " varying vec2  v_TexCoordinate ;   \n" + "void main()                    \n"
                + "{                              \n"
                + "   vec3 u_LightPos = vec3(0.0,0.0,2000.0);                               \n"
                + "   vec3 a_Color = vec3(1.0,1.0,1.0);                               \n"
                + "   vec3 modelViewVertex = vec3(u_MVMatrix * a_vertex);              \n"
                + "   vec3 modelViewNormal = normalize( vec3(u_MVMatrix * vec4(a_normal, 0.0)));     \n"
                + "   vec3 lightVector = normalize(u_LightPos - modelViewVertex);        \n"
                + "   float diffuse = max(dot(modelViewNormal, lightVector), 0.2);       \n"
                + "   v_Color = vec4(a_Color*diffuse,1.0) ;                                       \n"
                + "   v_TexCoordinate = a_texture; \n" + "   gl_Position = u_MVPMatrix * a_vertex;                            \n"
                + "}                                                                     \n";

        String fragmentSahder = "precision mediump float;       \n" + " uniform sampler2D u_Texture;  \n"
                + " uniform vec4 u_Color;         \n" + " varying vec2 v_TexCoordinate;   \n"
                + " varying vec4 v_Color;          \n" + "void main()                    \n" + "{                              \n"
                + "     vec4 resColor = v_Color*texture2D(u_Texture, v_TexCoordinate);       \n"
                + "     gl_FragColor = vec4(resColor.xyz,resColor.w*u_Color.w);   \n" + "}                              \n";

        program = new ShaderProgram(vertexShader, fragmentSahder);
        if (!program.isCompiled()) {
            throw new IllegalArgumentException("Error compiling shader: " + program.getLog());
        }
        mAttributeVertexHandle = program.getAttributeLocation("a_vertex");
        mAttributeTextureCoordHandle = program.getAttributeLocation("a_texture");
        mAttributeNormalHandle = program.getAttributeLocation("a_normal");
        mMVMatrixHandler = program.getUniformLocation("u_MVMatrix");
        mMVPMatrixHandler = program.getUniformLocation("u_MVPMatrix");
        mUniformTextureHandler = program.getUniformLocation("u_Texture");
        mUniformColor = program.getUniformLocation("u_Color");

        return program;
    }

    /**
     * Returns 1 at input 0 and 0 at input 1, falling faster near the end, e.g. 0.5 gives 0.75.
     */
    private float fallInterpolator(float input) {
        return 1 - input * input;
    }

    /**
     * Issues one indexed draw of the whole mesh with the current mModelMatrix and alpha;
     * createShader, setTexture and setupCamera must all have run first.
     */
    private void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        program.begin();
        texture.bind();
        // Each vertex holds 8 floats (32 bytes): position at byte 0, normal at byte 12 and texture
        // coordinates at byte 24.
        int strideBytes = 8 * (Float.SIZE / Byte.SIZE);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVNTBufferHandle);
        GLES20.glEnableVertexAttribArray(mAttributeVertexHandle);
        GLES20.glVertexAttribPointer(mAttributeVertexHandle, 3, GLES20.GL_FLOAT, false, strideBytes, 0);

        GLES20.glEnableVertexAttribArray(mAttributeNormalHandle);
        GLES20.glVertexAttribPointer(mAttributeNormalHandle, 3, GLES20.GL_FLOAT, false, strideBytes, 3
                * (Float.SIZE / Byte.SIZE));

        GLES20.glEnableVertexAttribArray(mAttributeTextureCoordHandle);
        GLES20.glVertexAttribPointer(mAttributeTextureCoordHandle, 2, GLES20.GL_FLOAT, false, strideBytes, 6
                * (Float.SIZE / Byte.SIZE));

        // Unbinding is allowed here because the attribute pointers have already captured this
        // buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // u_MVMatrix receives view × model, then u_MVPMatrix receives projection × that product;
        // the clone keeps the input apart from the result array, since multiplyMM does not allow
        // them to overlap.
        Matrix.multiplyMM(mMVPMatrix, 0,
                camera.view.val, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandler, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, camera.projection.val, 0, mMVPMatrix.clone(), 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandler, 1, false, mMVPMatrix, 0);

        GLES20.glUniform4f(mUniformColor, color[0], color[1], color[2], color[3]);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, sIndexBufferHandle);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, sIndexesCount, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        program.end();
        // Culling is turned off again while blending stays enabled for later drawing.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    /**
     * In the throw, slow-rotation and before-throw states onDraw overwrites the passed alpha.
     */
    public void onDrawWithAlpha(final float a) {
        setAlfa(a);
        onDraw();
    }

    /**
     * Advances the animation for the current state from the wall clock, then draws; in the
     * stopping state doAlign may switch to STATE_STATIC, and this frame still draws the final
     * pose.
     */
    public void onDraw() {
        switch (mState) {
        case STATE_NO_VISIBLE:
            break;
        case STATE_BEFORE_THROW_ANIMATION:
            drawRotation();
            break;
        case STATE_THROW_ANIMATION:
            doThrow(System.currentTimeMillis());
            setAlfa(1f);
            makeModelMatrix();
            draw();
            return;
        case STATE_THROW_STOPPING_ANIMATION:
            doAlign(System.currentTimeMillis());
            makeModelMatrix();
            draw();
            return;
        case STATE_STATIC:
            makeModelMatrix();
            draw();
            return;
        case STATE_SLOW_ROTATE:
            doSlowRotation();
            makeModelMatrix();
            draw();
            return;
        }

    }

    /**
     * Draws four samples of the spin taken 24, 18, 12 and 6 ms in the past; each sample advances
     * mRotationMatrix through doRotaion before it is drawn. With dAlpha = 0.7 / 4 = 0.175, the 24
     * ms sample gets alpha 0.3 + 0.175 × 4 = 1.0 and the 6 ms sample gets 0.475.
     */
    private void drawRotation() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        final long currentTime = System.currentTimeMillis();
        final int previousSteps = 4;
        final float MAX_ALPHA = 1.0f;
        final float BEGIN_ALPHA = 0.3f;
        int millis = 6;
        float dAlpha = (MAX_ALPHA - BEGIN_ALPHA) / previousSteps;
        // draws a fading trail of the previous rotation steps
        for (int i = previousSteps; i > 0; i--) {
            doRotaion(currentTime - millis * i, ROTATE_ANGLE_PER_MILIS, PERIOD_DURATION_MILIS);

            makeModelMatrix();

            float alpha = (BEGIN_ALPHA + dAlpha * i);
            setAlfa(alpha);
            draw();
        }

    }

    /**
     * Turns mRotationMatrix further by the angle for the time since the last frame, taken modulo
     * 2000 ms, e.g. 0.05 degrees/ms over 20 ms gives 1 degree. The axis (sin s, cos s, 1), with s
     * growing with time since startAnimationTime, swings slowly around z; setRotateM normalizes
     * it.
     */
    private void doSlowRotation() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        setAlfa(1f);
        final long currentTime = System.currentTimeMillis();
        final float ROTATE_ANGLE_PER_MILIS = mSlowRotateAnglePerMillis;
        float angle = ROTATE_ANGLE_PER_MILIS * ((currentTime - lastFrameTime) % (float) PERIOD_DURATION_MILIS);

        float axisVector[] = new float[16];
        double speed = (float) (SLOW_AXIS_ROTATE_SPEED * ((int) (currentTime - startAnimationTime)));

        float x = (float) Math.sin(speed);
        float y = (float) Math.cos(speed);
        float z = 1f;

        Matrix.setRotateM(axisVector, 0, angle, x, y, z);
        // Premultiplying applies the new step after all earlier rotations, so the spin accumulates
        // over frames.
        Matrix.multiplyMM(mRotationMatrix, 0, axisVector, 0, mRotationMatrix.clone(), 0);
        lastFrameTime = currentTime;
    }

    private static final int PERIOD_DURATION_MILIS = 2000;
    private static final float REVS_IN_PERIOD = 8.0f;
    private static final float ROTATE_ANGLE_PER_MILIS = 1.44f;

    /**
     * Restarts the timers at the current time, sets every axis entry to 1 and picks a new throw
     * length of 600 ms plus 0 to 299 ms.
     */
    private void prepareRotation() {
        current_rotate_sign = 1;
        startAnimationTime = System.currentTimeMillis();

        // init axis do roll
        Random r = new Random();

        for (int i = 0; i < all_rorate_axists.length; i++) {
            all_rorate_axists[i] = 1;
        }
        lastFrameTime = startAnimationTime;

        mThrowDurationMillis = r.nextInt(300) + 600;
    }

    /**
     * Adds one spin step to mRotationMatrix. The direction flips each duration: with 2000 ms,
     * elapsed 0–1999 turns forward and 2000–3999 backward. The step is rate × sign × (time since
     * lastFrameTime modulo duration), e.g. 1.44 × 10 ms = 14.4 degrees, about the axis triple for
     * the current period.
     */
    private void doRotaion(long currentTime, float rotateAnglePerMills, int duration) {
        int sign = 0;
        sign = ((((currentTime - startAnimationTime) % (duration * 2)) < duration)) ? 1 : -1;
        current_rotate_sign = sign;

        int index = (int) (((currentTime - startAnimationTime) / duration) % LENGHT_AXIS_ARRAY);
        float angle = rotateAnglePerMills * sign * ((float) (currentTime - lastFrameTime) % duration);
        float axisVector[] = new float[16];
        // Clamps to 0 a negative index, which a sample time a full period or more before
        // startAnimationTime would give.
        index = Math.max(index, 0);
        Matrix.setRotateM(axisVector, 0, angle, all_rorate_axists[index * 3],
                all_rorate_axists[index * 3 + 1], all_rorate_axists[index * 3 + 2]);
        Matrix.multiplyMM(mRotationMatrix, 0, axisVector, 0, mRotationMatrix.clone(), 0);
        lastFrameTime = currentTime;
    }

    /**
     * Advances the throw: the fall scale during the first 300 ms, e.g. 150 ms gives 0.4 ×
     * fallInterpolator(0.5) + 1 = 1.3, then the roll at the fraction of mThrowDurationMillis
     * passed, e.g. 300 of 600 ms gives 0.5. Once that length is exceeded the roll is completed at
     * 1 and the alignment starts.
     */
    private void doThrow(long currentTime) {
        int dTime = (int) (currentTime - startAnimationTime);
        if (dTime < FALL_DURATION_MILIS) {
            mFallScale = (SCALE_PERSPECTIVE_FACTOR - 1.f) * fallInterpolator(dTime / (float) FALL_DURATION_MILIS) + 1f;
        } else {
            mFallScale = 1;
        }

        // Resetting the translation to the start point first makes doRoll's shift relative to that
        // point instead of adding to the previous frame's shift.
        setPosition(x, y);

        if (dTime > mThrowDurationMillis) {
            doRoll(1.0f, mDistanceX, mDistanceY, mAngleDistance, mRollVector, mRotateStop, mThrowInterpolator);
            setThrowStopAnimation();
        } else {
            doRoll((float) dTime / mThrowDurationMillis, mDistanceX, mDistanceY, mAngleDistance, mRollVector, mRotateStop,
                    mThrowInterpolator);
        }
    }

    /**
     * Shifts mTranslateMatrix by the interpolated part of (distX, distY) and rebuilds rotateMatrix
     * from identity as the interpolated part of angle about vector. The shift is added to whatever
     * mTranslateMatrix already holds, so callers reset it with setPosition first.
     */
    public void doRoll(float time, float distX, float distY, float angle, float[] vector, float[] rotateMatrix,
            Interpolator interpolatur) {
        float x = distX * interpolatur.getInterpolation(time);
        float y = distY * interpolatur.getInterpolation(time);

        Matrix.translateM(mTranslateMatrix, 0, x, y, 0);

        Matrix.setIdentityM(rotateMatrix, 0);
        Matrix.rotateM(rotateMatrix, 0, angle * interpolatur.getInterpolation(time), vector[0], vector[1],
                vector[2]);
    }

    /**
     * Measures how far the nearest face is from looking at the viewer after the roll and sets up
     * the alignment roll: its angle in degrees, its axis, and a travel of angle in radians ×
     * mFaceHeight at right angles to that axis. For axis (0, 1, 0), 0.5 rad and height 100 the die
     * moves 50 along x. It then switches state, restarts the clock and computes the first
     * alignment frame.
     */
    private void setThrowStopAnimation() {

        makeModelMatrix();

        // getNearestFaceNormal also sets mValue to the face found, which is the value later
        // reported to the listener.
        float normal[] = getNearestFaceNormal(FACE_NORMALS, mModelMatrix);
        float last[] = EYE_VECTOR;

        double alignAngleRad = ((Math.acos(DrawMaster.getScalarMultipyVector(normal, 0, last, 0))));

        mAlignAngleDistance = (float) ((alignAngleRad) * 180 / Math.PI);

        mAlignRollVector = DrawMaster.getVectorMultiply(normal, 0, last, 0);
        DrawMaster.normalizeVector(mAlignRollVector);
        float distAlignDistance = (float) (alignAngleRad * mFaceHeight);
        mAlignDistanceX = distAlignDistance * mAlignRollVector[1];
        mAlignDistanceY = -distAlignDistance * mAlignRollVector[0];
        mAlignDuration = ALIGN_DURAION;

        mState = STATE_THROW_STOPPING_ANIMATION;
        startAnimationTime = System.currentTimeMillis();
        doAlign(startAnimationTime);
    }

    /**
     * Reapplies the full throw roll, then the alignment roll at its current fraction, e.g. 500 ms
     * into 1000 gives 0.5. After mAlignDuration it switches to STATE_STATIC and calls the
     * listener; onDraw does not call doAlign in that state, so during drawing the listener fires
     * once per throw.
     */
    public void doAlign(long currentTime) {
        float uTime = 0;
        if (currentTime > (startAnimationTime + (long) mAlignDuration)) {
            mState = STATE_STATIC;
            uTime = 1;
        } else
            uTime = (float) (currentTime - startAnimationTime) / mAlignDuration;

        // Both doRoll calls add their shift to this reset translation, so the die ends at start +
        // throw travel + alignment travel.
        setPosition(x, y);
        doRoll(1, mDistanceX, mDistanceY, mAngleDistance, mRollVector, mRotateStop, mThrowInterpolator);
        doRoll(uTime, mAlignDistanceX, mAlignDistanceY, mAlignAngleDistance, mAlignRollVector, mRotateAlign, mAlignInterpolator);

        if (mState == STATE_STATIC)
            fireListener();
    }

    /**
     * Starts a throw from (x, y) toward (dx, dy) meant to end with value facing the viewer; the
     * die first gets the pose showing value plus a random tilt.
     */
    public void startThrowAnimation(int x, int y, int dx, int dy, int value) {
        mState = STATE_THROW_ANIMATION;

        setPosition(x, y);
        // Offset (value − 1) × 4 picks the normal of that face, at 4 floats per normal.
        mRotationMatrix = getRotateMatrixBy2Vector(FACE_NORMALS, (value - 1) * 4, EYE_VECTOR, 0);

        // Tilt angle in [−10, 10) degrees about an axis whose components each lie in [−1, 1).
        float angle = mRandom.nextFloat() * 20 - 10.f;
        float vx = mRandom.nextFloat() * 2 - 1;
        float vy = mRandom.nextFloat() * 2 - 1;
        float vz = mRandom.nextFloat() * 2 - 1;
        float rm2[] = new float[16];
        Matrix.setIdentityM(rm2, 0);
        Matrix.rotateM(rm2, 0, angle, vx, vy, vz);
        Matrix.multiplyMM(mRotationMatrix, 0, rm2, 0, mRotationMatrix.clone(), 0);

        calcThrowParameters(x, y, dx, dy);
        float mDistAngleMatrix[] = new float[16];
        Matrix.setIdentityM(mDistAngleMatrix, 0);
        // Turning back by −mAngleDistance about the roll axis cancels the full roll that doRoll
        // applies at time 1, so the throw lands in the tilted pose showing value.
        Matrix.rotateM(mDistAngleMatrix, 0, -mAngleDistance, mRollVector[0], mRollVector[1], mRollVector[2]);
        Matrix.multiplyMM(mRotationMatrix, 0, mDistAngleMatrix, 0, mRotationMatrix.clone(), 0);

        // prepareAlign's trial roll writes mRotateStop and mTranslateMatrix and sets mValue, so
        // the lines below reset mRotateStop to identity, mValue to the requested value and the
        // position to the start.
        prepareAlign(x, y);
        Matrix.setIdentityM(mRotateStop, 0);

        startAnimationTime = System.currentTimeMillis();

        this.mValue = value;

        setPosition(x, y);
    }

    /**
     * Builds model = translate × size scale × alignment × throw roll × base rotation, with the
     * fall scale applied to the vertices first while throwing. Each roll matrix is included only
     * in the states that use it, so vertices are fall-scaled, turned by the base rotation, rolled,
     * sized and then moved.
     */
    private void makeModelMatrix() {

        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mRotationMatrix, 0, mModelMatrix.clone(), 0); // 1

        if (mState == STATE_THROW_ANIMATION) {
            if (mFallScale != 0)
                Matrix.scaleM(mModelMatrix, 0, mFallScale, mFallScale, mFallScale); // 2
            Matrix.multiplyMM(mModelMatrix, 0, mRotateStop, 0, mModelMatrix.clone(), 0);
        }

        if ((mState == STATE_THROW_STOPPING_ANIMATION) || (mState == STATE_STATIC)) {
            Matrix.multiplyMM(mModelMatrix, 0, mRotateStop, 0, mModelMatrix.clone(), 0);
            Matrix.multiplyMM(mModelMatrix, 0, mRotateAlign, 0, mModelMatrix.clone(), 0);
        }

        Matrix.multiplyMM(mModelMatrix, 0, mScaleMatrix, 0, mModelMatrix.clone(), 0); // 3
        getX();
        Matrix.multiplyMM(mModelMatrix, 0, mTranslateMatrix, 0, mModelMatrix.clone(), 0); // 4

    }

    private void fireListener() {
        if (listener != null)
            listener.onDiceRollOver(mValue);
    }

    public void setTexture(Texture t) {
        texture = t;
    }

    /**
     * Replaces the translation with a pure x-y shift, so the z shift of 2 set in the constructor
     * is lost on the first call.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        Matrix.setIdentityM(mTranslateMatrix, 0);
        Matrix.translateM(mTranslateMatrix, 0, x, y, 0);

    }

    /**
     * Sets only the alpha, which draw passes to the shader as u_Color.w.
     */
    public void setAlfa(float alfa) {
        color[3] = alfa;
    }

    /**
     * Scales the mesh uniformly by dim and uses dim as the face height for roll travel and shadow
     * offsets.
     */
    public void setSize(int dim) {
        Matrix.setIdentityM(mScaleMatrix, 0);
        Matrix.scaleM(mScaleMatrix, 0, dim, dim, dim);
        mFaceHeight = dim;
    }

    public boolean isStaticState() {
        return mState == STATE_STATIC;
    }

    public int getValue() {
        return mValue;
    }

    public int getSize() {
        return mFaceHeight;
    }

    public void setListener(OnDiceRollOverListener l) {
        this.listener = l;
    }

    /**
     * Runs the throw roll to its end once, finds the face nearest the viewer from mModelMatrix,
     * and derives the alignment roll as setThrowStopAnimation does. It then picks the throw
     * interpolator from the angle between the roll and alignment directions in the screen plane:
     * above 45 degrees linear, otherwise decelerating, e.g. both along +x gives 0 degrees and
     * deceleration.
     */
    private void prepareAlign(int x, int y) {

        makeModelMatrix();
        doRoll(1f, mDistanceX, mDistanceY, mAngleDistance, mRollVector, mRotateStop, new LinearInterpolator());

        float normal[] = getNearestFaceNormal(FACE_NORMALS, mModelMatrix);
        float last[] = { 0, 0, 1, 0 };

        float alignAngleRad = ((float) Math.acos(DrawMaster.getScalarMultipyVector(normal, 0, last, 0)));
        mAlignAngleDistance = alignAngleRad * 180 / (float) Math.PI;

        mAlignRollVector = DrawMaster.getVectorMultiply(normal, 0, last, 0);
        DrawMaster.normalizeVector(mAlignRollVector);
        float distAlignDistance = alignAngleRad * mFaceHeight;
        mAlignDistanceX = distAlignDistance * mAlignRollVector[1];
        mAlignDistanceY = -distAlignDistance * mAlignRollVector[0];
        mAlignDuration = ALIGN_DURAION;
        
        float vRollDirect[] = {mDistanceX, mDistanceY,0};
        DrawMaster.normalizeVector(vRollDirect);
        float vAlignDirect[] = {mAlignDistanceX, mAlignDistanceY,0};
        DrawMaster.normalizeVector(vAlignDirect);
        // decelerate the roll only when it goes roughly in the align direction
        double angleAlignRoll = Math.acos(DrawMaster.getScalarMultipyVector(vRollDirect, 0, vAlignDirect, 0));
        if (angleAlignRoll > (Math.PI/4))
            mThrowInterpolator = new LinearInterpolator();
        else
            mThrowInterpolator = new DecelerateInterpolator();
        

    }

    public boolean isVisible() {
        return mState != STATE_NO_VISIBLE;
    }

    /**
     * Reads the x shift from the translation column of mTranslateMatrix, which includes any roll
     * travel of the current frame.
     */
    public float getX() {
        return mTranslateMatrix[12];
    }

    public float getY() {
        return mTranslateMatrix[13];
    }

    /**
     * The roll axis (−dy, dx, 0) lies in the screen plane at right angles to the travel, and the
     * roll angle is travel divided by 1.5π × face height, times 360 degrees. For a 300 px throw
     * along x with height 100 the axis is (0, 1, 0) and the angle 300 / 471.24 × 360 ≈ 229.2
     * degrees.
     */
    private void calcThrowParameters(int x, int y, int dx, int dy) {
        setAlfa(1f);
        float distance_x = dx - x;
        float distance_y = dy - y;
        this.mDistanceX = distance_x;
        this.mDistanceY = distance_y;
        mRollVector[0] = -distance_y;
        mRollVector[1] = distance_x;
        mRollVector[2] = 0f;
        DrawMaster.normalizeVector(mRollVector);
        float perimetr = mFaceHeight * (float) Math.PI * 1.5f;
        mAngleDistance = (float) ((float) Math.sqrt(distance_x * distance_x + distance_y * distance_y) / perimetr * 360);
    }

    /**
     * create rotate matrix which turns the normal-vector at normalOffset to the vector at vectorOffset
     * 
     * @return rotation matrix
     */
    private static float[] getRotateMatrixBy2Vector(float[] normals, int normalOffset, float[] vector, int vectorOffset) {
        // A scalar product of 1 means the vectors already match, so identity is returned. At −1
        // they are opposite and the y axis is used, so face 2's normal (0, 0, −1) turns 180
        // degrees about y onto EYE_VECTOR. Otherwise the normalized vector product is the axis and
        // acos of the scalar product, in degrees, the angle.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        float cosValue = DrawMaster.getScalarMultipyVector(normals, normalOffset, vector, vectorOffset);
        if (cosValue == 1f)
            return matrix;

        float vRotation[] = null;
        if (cosValue == -1) {
            vRotation = new float[] { 0, 1, 0, 0 };
        } else {
            vRotation = DrawMaster.getVectorMultiply(normals, normalOffset, vector, vectorOffset);
            DrawMaster.normalizeVector(vRotation);
        }
        float angle = ((float) Math.acos(cosValue));
        Matrix.rotateM(matrix, 0, angle * 180 / (float) Math.PI, vRotation[0], vRotation[1], vRotation[2]);

        return matrix;
    }

    /**
     * Outward normals of the six faces, four floats each with w = 0 so multiplyMV ignores
     * translation; the face at index i has value i + 1.
     */
    public static final float[] FACE_NORMALS = {
            0.0f, 0.0f, 1.0f, 0, // Front face
            0.0f, 0.0f, -1.0f, 0, // Back face
            0.0f, 1.0f, 0.0f, 0, // Top face
            0.0f, -1.0f, 0.0f, 0, // Bottom face
            -1.0f, 0, 0.0f, 0, // Left face
            1.0f, 0.0f, 0.0f, 0 // Right face
    };

    private static final float[] EYE_VECTOR = { 0, 0, 1, 0 };

    /**
     * Transforms each face normal by modelMatrix, normalizes it to remove scale, and keeps the one
     * with the largest scalar product with the viewing direction (0, 0, 1). The start value −2
     * lies below any cosine, so the first face is always taken; on a tie the earlier face stays.
     * As a side effect mValue becomes the chosen face's value.
     */
    public float[] getNearestFaceNormal(float[] normals, float[] modelMatrix) {
        float vEye[] = { 0, 0, 1, 0 };
        float normal[] = new float[4], resultnormal[] = new float[4];
        float cosAngle = -2;
        for (int i = 0; i < 6; i++) {
            Matrix.multiplyMV(normal, 0, modelMatrix, 0, normals, 4 * i);
            DrawMaster.normalizeVector(normal);
            float angle = DrawMaster.getScalarMultipyVector(vEye, 0, normal, 0);
            if (cosAngle < angle) {
                cosAngle = angle;
                resultnormal = Arrays.copyOf(normal, 4);
                mValue = i + 1;
            }
        }

        return resultnormal;
    }

    /**
     * Shows value toward the viewer at (x, y) without animation; clearing both roll matrices makes
     * makeModelMatrix use only the base rotation.
     */
    public void setStaticState(int value, float x, float y) {
        this.mValue = value;
        mState = STATE_STATIC;
        mRotationMatrix = getRotateMatrixBy2Vector(FACE_NORMALS, (value - 1) * 4, EYE_VECTOR, 0);
        Matrix.setIdentityM(mRotateAlign, 0);
        Matrix.setIdentityM(mRotateStop, 0);
        setPosition(x, y);
    }

    public void setStateNoVisible() {
        mState = STATE_NO_VISIBLE;
    }

    /**
     * Resets the spin timers and axes like prepareRotation but keeps the current throw length.
     */
    public void prepareRandomRotation() {
        current_rotate_sign = 1;
        startAnimationTime = System.currentTimeMillis();
        new Random();
        for (int i = 0; i < all_rorate_axists.length; i++) {
            all_rorate_axists[i] = 1;
        }
        lastFrameTime = startAnimationTime;
    }

    /**
     * fills coords with the shadow position for the current state
     * 
     * @return true if a shadow has to be drawn
     */
    public boolean getShadowCoordinates(int[] coords, int level) {
        // coords[0] and coords[1] receive the shadow's x and y, shifted right and down from the
        // die. Before the throw the offsets are h/2 and h/3, e.g. 45 and 30 for h = 90; while
        // throwing they follow the fall scale; when stopping or static they are h/10 (9 for h =
        // 90) and drawn only for a positive level.
        switch (mState) {
        case STATE_BEFORE_THROW_ANIMATION:
            coords[0] = (int) (getX() + mFaceHeight / 2.0f);
            coords[1] = (int) (getY() - mFaceHeight / 3.0f);
            return true;
        case STATE_THROW_ANIMATION: {
            // mFaceHeight / 10 is integer division before it becomes the float min.
            float deltaX = getShadowDelta(mFaceHeight / 2.0f, mFaceHeight / 10);
            float deltaY = getShadowDelta(mFaceHeight / 3.0f, mFaceHeight / 10);
            coords[0] = (int) (getX() + deltaX);
            coords[1] = (int) (getY() - deltaY);
            return true;
        }
        case STATE_THROW_STOPPING_ANIMATION:
        case STATE_STATIC:
            if (level <= 0)
                return false;
            coords[0] = (int) (getX() + mFaceHeight / 10);
            coords[1] = (int) (getY() - mFaceHeight / 10);
            return true;
        default:
            return false;
        }
    }

    // shadow offset grows with the fall scale
    private float getShadowDelta(float max, float min) {
        // Linear in the fall scale: 1.0 gives min and 1.3 gives max, e.g. for h = 90 the x offset
        // is 9 at rest and 45 at scale 1.3.
        return (mFallScale - 1.0f) / 0.3f * (max - min) + min;
    }

}
