/*
 * Holds every checker position in one point-list Mesh, so all checkers draw as a single
 * Renderable. Callers write x,y pairs into the public coords array, then call flushCoords with the
 * number of filled pairs. That uploads those pairs and sets how many points the mesh part draws.
 */
package org.zalvario.games.backgammon.graphics;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;

import org.zalvario.games.backgammon.graphics.gl.PointSizeAttribute;

/**
 * Отрисовка всех фишек на поле из одного Mesh
 */
public class FishkasMesh extends Renderable implements Disposable {

    public static final int POSITION_COMPONENTS = 2;

    private int maxCount;
    private final Mesh mesh;
    /**
     * Two floats per vertex, x then y, with room for maxCount vertices; only the first count pairs
     * named in flushCoords reach the GPU.
     */
    public final float[] coords;

    public FishkasMesh(int maxCount, Texture texture, float pointSize, float alphaTest) {
        this.maxCount = maxCount;
        mesh = new Mesh(false, maxCount, 0,
                new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"));
        coords = new float[maxCount * POSITION_COMPONENTS];
        mesh.setVertices(coords);

        // Each vertex is drawn as one textured point.
        meshPart.set(null, mesh, 0, mesh.getVertexSize(), GL20.GL_POINTS);
        material = new Material();
        material.set(TextureAttribute.createDiffuse(texture));
        material.set(PointSizeAttribute.createPointSize(pointSize));
        material.set(FloatAttribute.createAlphaTest(alphaTest));
        // The mesh part starts with zero vertices to draw, so nothing renders before the first
        // flushCoords.
        meshPart.size = 0;
    }

    /**
     * count must not exceed maxCount. Example: count 3 uploads coords[0..5] and draws 3 points;
     * count 0 skips the upload and draws nothing.
     */
    public void flushCoords(int count) {
        if (count > 0) {
            mesh.updateVertices(0, Arrays.copyOf(coords, count * POSITION_COMPONENTS));
        }
        meshPart.size = count;
    }

    @Override
    public void dispose() {
        mesh.dispose();
    }

}
