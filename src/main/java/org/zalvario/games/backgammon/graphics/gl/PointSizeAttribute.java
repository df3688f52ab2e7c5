/*
 * Adds a float material attribute that holds a point-sprite size, registered under the type name
 * PointSize.
 */
package org.zalvario.games.backgammon.graphics.gl;

import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

public class PointSizeAttribute extends FloatAttribute {

    private final static String POINT_SIZE="PointSize";

    /**
     * Registered once at class load; the returned type bit is the key shaders pass to
     * material.get.
     */
    public final static long PointSize = register(POINT_SIZE);

    /**
     * Builds the attribute already tagged with the PointSize type.
     */
    public static PointSizeAttribute createPointSize(float size) {
        return new PointSizeAttribute(PointSize, size);
    }

    private PointSizeAttribute (long type) {
        super(type);
    }


    public PointSizeAttribute (long type, float flValue) {
        super(type);
        value = flValue;
    }

}
