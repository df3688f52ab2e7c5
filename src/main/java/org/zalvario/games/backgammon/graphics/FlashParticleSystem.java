/*
 * Spawns short-lived glowing points at random spots in a ring around the screen center, grows each
 * one in, holds it at full size, then drops it. All points draw as one GL point list. Setup order
 * matters: call setMaxCount and the pixel-range setters before setShaderProgram, which sizes the
 * buffer from the max count. Each act adds a random number of points, updates sizes from the
 * uptime clock and repacks the buffer. draw then feeds that buffer to the shader's a_position and
 * a_size inputs and must run while the shader is begun.
 */
package org.zalvario.games.backgammon.graphics;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.zalvario.games.backgammon.utils.DescUtils;

/**
 * рандомные моргающие точки
 */
public class FlashParticleSystem extends Actor {

    public static final int PARTICLE_SIZE = 4;

    /**
     * Cumulative thresholds read by getGlowPointCount: the index of the first entry at or above a
     * random float is the number of points added in that act.
     */
    public static final float[] COUNTS = {0.2857143f, 0.52380955f, 0.71428573f,
            0.85714287f, 0.95238096f, 1.0f};

    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Four floats per point: x, y, a constant 1 used as z, and the current size.
     */
    private FloatBuffer mParticles;

    private int mMaxCount;
    private int mMinHeightPixels;
    private int mMaxHeightPixels;
    private Random mRandom = new Random();
    private Texture mGlowTexture;
    private int mTextureId;
    private int mPointSize;

    protected int mAttributePositionHandle;
    protected int mAttributeSizeHandle;
    protected int mUniformTextureHandle;

    /**
     * Live points, in the same order as their slots in mParticles after each fillBuffer.
     */
    List<GlowPoint> mPoints = new ArrayList<GlowPoint>();
    private int mGlowingTime;
    private int mGlowTime;
    private ShaderProgram shaderProgram;
    /**
     * Scratch point reused for every new particle; getRandomPoint writes into it.
     */
    private PointF mRandomPoint;

    public FlashParticleSystem(Texture glowTexture, int pointSize, int glowingTime, int glowTime) {
        mGlowTexture = glowTexture;
        mPointSize = pointSize;
        mGlowingTime = glowingTime;
        mGlowTime = glowTime;
        mRandomPoint = new PointF();
    }

    /**
     * выделение буфера для точек
     */
    public void setShaderProgram(ShaderProgram shaderProgram) {
        this.shaderProgram = shaderProgram;

        // Sized from mMaxCount, so setMaxCount must run first; with a count of 0 the buffer holds
        // nothing.
        mParticles = ByteBuffer.allocateDirect(mMaxCount * 4 * Float.SIZE / 8)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mParticles.put(new float[mMaxCount * 4]);
        mParticles.position(0);

        mUniformTextureHandle = this.shaderProgram.getUniformLocation("u_texture");
        mAttributePositionHandle = this.shaderProgram.getAttributeLocation("a_position");
        mAttributeSizeHandle = this.shaderProgram.getAttributeLocation("a_size");
    }

    public void setMaxCount(int count) {
        mMaxCount = count;
    }

    public void setMinimumPixels(int minHeight) {
        mMinHeightPixels = minHeight;
    }

    public void setMaximumPixels(int height) {
        mMaxHeightPixels = height;
    }

    /**
     * Example: a random value of 0.6 passes 0.2857143 and 0.52380955 and first fits 0.71428573, so
     * 2 points are requested; values up to 0.2857143 give 0.
     */
    public int getGlowPointCount() {
        float value = mRandom.nextFloat();
        for (int i = 0; i < COUNTS.length; i++) {
            if (value <= COUNTS[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Получение случайной точки на окружности
     */
    private void getRandomPoint(PointF point) {
        // The angle spans -π to π, so a point can fall in any direction. nextInt needs the maximum
        // above the minimum or it throws IllegalArgumentException. Example: min 100, max 300 and
        // height 1000 give rho from 0.1 up to just under 0.3.
        double angle = (mRandom.nextFloat() * 2 - 1) * Math.PI;
        // rho is distance between (x, y) and origin, relative to the screen height
        final double rho = (float) (mRandom.nextInt(
                mMaxHeightPixels - mMinHeightPixels) + mMinHeightPixels) / DescUtils.height;

        // compute projections of the point onto the coordinate axes
        point.x = (float) (Math.cos(angle) * rho);
        point.y = (float) (rho * Math.sin(angle));
    }

    /**
     * заполняем буфер
     */
    private void fillBuffer() {
        // Writes by absolute index and leaves the buffer position unchanged; slots past
        // mPoints.size() keep old values, but draw reads only that many points.
        int i = 0;
        for (GlowPoint point : mPoints) {
            mParticles.put(i * 4, point.position[0]);
            mParticles.put(i * 4 + 1, point.position[1]);
            mParticles.put(i * 4 + 2, 1f);
            mParticles.put(i * 4 + 3, point.size);
            i++;
        }
    }

    @Override
    public void act(float delta) {
        // New points are capped at mMaxCount; once it is reached, the rest requested this frame
        // are skipped.
        int count = getGlowPointCount();
        for (int i = 0; i < count; i++) {
            if (mPoints.size() < mMaxCount) {
                GlowPoint point = new GlowPoint();
                getRandomPoint(mRandomPoint);
                point.position[0] = mRandomPoint.x;
                point.position[1] = mRandomPoint.y;
                point.startTime = SystemClock.uptimeMillis();
                mPoints.add(point);
            } else {
                break;
            }
        }

        // обновления размера точек
        long now = SystemClock.uptimeMillis();
        // Walks backward so removing an expired point does not shift points not yet visited. delta
        // is not used; ages come from the uptime clock in milliseconds.
        for (int i = mPoints.size() - 1; i >= 0; i--) {
            GlowPoint point = mPoints.get(i);
            // A point lives mGlowTime plus mGlowingTime ms. With 400 and 800 it grows for 400 ms,
            // stays at full size until 1200 ms, then is removed.
            if (point.startTime + mGlowTime + mGlowingTime < now) {
                mPoints.remove(i);
            } else {
                if (point.startTime + mGlowTime > now) {
                    // Example: glowTime 400 and age 200 give 0.5, and the accelerate-decelerate
                    // curve maps 0.5 to 0.5, so a point size of 20 draws at 10. A point added this
                    // frame has age 0 and size 0.
                    float timeProcess = (float) (now - point.startTime) / mGlowTime;
                    point.size = mPointSize * INTERPOLATOR.getInterpolation(timeProcess);
                } else {
                    point.size = mPointSize;
                }
            }
        }
        fillBuffer();
    }

    public void draw() {
        if (mPoints.size() == 0) {
            return;
        }

        // Both attribute pointers share the buffer with a 16-byte stride: position reads three
        // floats from slot 0, and size reads one float from slot 3.
        mParticles.position(0);
        GLES20.glVertexAttribPointer(mAttributePositionHandle, 3,
                GLES20.GL_FLOAT, false, (3 + 1) * 4, mParticles);
        GLES20.glEnableVertexAttribArray(mAttributePositionHandle);
        mParticles.position(3);
        GLES20.glVertexAttribPointer(mAttributeSizeHandle, 1,
                GLES20.GL_FLOAT, false, (3 + 1) * 4, mParticles);
        GLES20.glEnableVertexAttribArray(mAttributeSizeHandle);

        // прозрачность
        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending, so overlapping glows brighten rather than cover each other.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        mGlowTexture.bind();
        // The sampler reads texture unit 0.
        GLES20.glUniform1i(mUniformTextureHandle, 0);
        // This must run between the shader's begin and end.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPoints.size());
    }

    public static class GlowPoint {
        public float[] position;
        public long startTime;
        public float size;

        public GlowPoint() {
            position = new float[2];
        }
    }

}
