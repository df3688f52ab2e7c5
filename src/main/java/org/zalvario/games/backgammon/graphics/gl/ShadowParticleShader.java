/*
 * Draws a mesh's vertices as single-colour round point sprites whose rim fades to transparent.
 * init compiles the program and caches handles; after that each batch is begin, render once per
 * renderable, then end, and dispose frees the program. render takes the colour, the rim width
 * (stored in the AlphaTest attribute) and the point size from the material, then draws GL_POINTS.
 * The fragment shader turns each pixel's distance from the vertex position into alpha, so the disc
 * is solid in the middle and soft at the edge.
 */
package org.zalvario.games.backgammon.graphics.gl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class ShadowParticleShader implements Shader {
	private ShaderProgram program;
	private RenderContext renderContext;
	private int u_projViewTransHandle, u_shadowRadiusHandle, u_pointSizeHandle, a_positionHandle, u_colorHandle;

	/**
	 * Must run before begin; a compile failure throws with the GLSL log.
	 */
	public void init() {
		String vs = VERTEX_SHADER;
		String fs = FRAGMENT_SHADER;
		program = new ShaderProgram(vs, fs);
		if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
        u_projViewTransHandle = program.getUniformLocation("u_projViewTrans");
        u_shadowRadiusHandle = program.getUniformLocation("u_shadow_radius");
        u_pointSizeHandle = program.getUniformLocation("u_size");
        u_colorHandle = program.getUniformLocation("u_color");
        a_positionHandle = program.getAttributeLocation("a_position");
	}

    @Override
    public void begin(Camera camera, RenderContext context) {
		program.begin();
		program.setUniformMatrix(u_projViewTransHandle, camera.combined);
		this.renderContext = context;
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void render (Renderable renderable) {
        // The material must hold a Diffuse colour, AlphaTest and PointSize; if one is missing, get
        // returns null and the field access throws.
        ColorAttribute color = (ColorAttribute) renderable.material.get(ColorAttribute.Diffuse);
        program.setUniformf(u_colorHandle, color.color.r, color.color.g,  color.color.b,  color.color.a);
        // The AlphaTest value is used as the width in pixels of the faded rim, not as an alpha
        // cutoff.
        float shadowRadius = ((FloatAttribute) renderable.material.get(FloatAttribute.AlphaTest)).value;
        program.setUniformf(u_shadowRadiusHandle, shadowRadius);
        float s = ((FloatAttribute) renderable.material.get(PointSizeAttribute.PointSize)).value;
        program.setUniformf(u_pointSizeHandle, s);
		FloatBuffer buf  = renderable.meshPart.mesh.getVerticesBuffer();
        ((Buffer) buf).position(0);
        program.enableVertexAttribute(a_positionHandle);
        int posSize = 2;
        // The 8-byte stride for two floats means the buffer must hold packed x,y pairs only.
        program.setVertexAttribute(a_positionHandle, posSize, GL20.GL_FLOAT, true, 8, buf);
		// Draws meshPart.size points, starting at the part's offset in the buffer.
		Gdx.gl20.glDrawArrays(GL20.GL_POINTS, renderable.meshPart.offset, renderable.meshPart.size);
	};

	@Override
	public void end () {
		program.end();
	}

    @Override
	public void dispose () {
		program.dispose();
	}

    @Override
	public boolean canRender (Renderable renderable) {
		// Accepts every renderable, so choosing this shader is left to the caller.
		return true;
	}

    @Override
	public int compareTo (Shader other) {
		// A null shader sorts after this one; all others compare as equal.
		if (other == null) return -1;
		return 0;
	}

	/**
	 * Passes the untransformed position on as v_position, so the fragment stage can measure each
	 * pixel's distance from the vertex.
	 */
	private static final String VERTEX_SHADER =
            "precision mediump float;\n" +
            "attribute vec2 a_position;\n" +
            "uniform float u_size;\n" +
            "uniform mat4 u_projViewTrans;\n" +
            "varying vec2 v_position; \n"+

            "void main()\n" +
            "{\n" +
            "    gl_Position =  u_projViewTrans * vec4(a_position.xy, 0.0, 1.0);\n" +
            "    v_position = a_position.xy;" +
            "    gl_PointSize = u_size;\n" +

            "}";

	/**
	 * The distance compares v_position with gl_FragCoord, so it is a true pixel radius only when
	 * a_position is in window pixels. For example, u_size 20 gives r = 10, and a rim width of 4
	 * keeps full alpha out to 6 px. At 8 px, smoothstep(6, 10, 8) = 0.5 halves u_color.a, and the
	 * alpha reaches 0 at 10 px.
	 */
	private static final String FRAGMENT_SHADER = ""
			+ "precision mediump float; \n"
			+ " varying vec2 v_position; \n"
			+ " uniform float u_size;\n"
			+ " uniform float u_shadow_radius;\n"
			+ " uniform vec4 u_color; \n"
			+ " void main()\n"
			+ " {\n"
			+ "  float r = u_size/2.0;"
            + "  vec2 p = v_position;"
            + "  p.x-=gl_FragCoord.x;"
            + "  p.y-=gl_FragCoord.y;"
			+ "  float f = smoothstep(r - u_shadow_radius, r, length(p)); \n"
			+ "  vec4 color = vec4(u_color.xyz, u_color.a-f*u_color.a);\n"
			+ "  gl_FragColor = color;\n"
			+ " }";

}
