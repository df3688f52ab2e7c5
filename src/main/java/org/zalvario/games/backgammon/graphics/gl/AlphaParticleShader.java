/*
 * Draws a mesh's vertices as textured point sprites for libGDX's 3D renderer, with each sprite's
 * alpha scaled by a value taken from the material. init must run once to compile the GLSL pair and
 * cache handles; after that each batch is begin, render once per renderable, then end, and dispose
 * frees the program. begin binds the program, loads the camera matrix and enables standard alpha
 * blending. render pulls the alpha factor, point size and diffuse texture from the material and
 * draws the vertices as GL_POINTS.
 */
package org.zalvario.games.backgammon.graphics.gl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class AlphaParticleShader implements Shader {
	private ShaderProgram program;
	private RenderContext renderContext;
	private int u_projViewTransHandle, u_alphaHandle, u_pointSizeHandle, a_positionHandle, u_textureHandle;

	/**
	 * Must run before begin; a compile failure throws with the GLSL log rather than leaving the
	 * handles unset.
	 */
	public void init() {
		String vs = VERTEX_SHADER;
		String fs = FRAGMENT_SHADER;
		program = new ShaderProgram(vs, fs);
		if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
        u_projViewTransHandle = program.getUniformLocation("u_projViewTrans");
        u_alphaHandle = program.getUniformLocation("u_alphaTest");
        u_pointSizeHandle = program.getUniformLocation("u_size");
        u_textureHandle = program.getUniformLocation("u_texture");
        a_positionHandle = program.getAttributeLocation("a_position");
	}

    @Override
    public void begin(Camera camera, RenderContext context) {
		program.begin();
		program.setUniformMatrix(u_projViewTransHandle, camera.combined);
		// Kept so render can bind textures through this context's texture binder.
		this.renderContext = context;
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void render (Renderable renderable) {
        // An empty mesh part returns before any material lookup, so it needs no attributes.
        if(renderable.meshPart.size == 0) return;
        // The material must carry AlphaTest, PointSize and a Diffuse texture; if one is missing,
        // get returns null and the field access throws. AlphaTest here is not a cutoff but a
        // multiplier on the texel alpha.
        float alphaTest = ((FloatAttribute) renderable.material.get(FloatAttribute.AlphaTest)).value;
        program.setUniformf(u_alphaHandle, alphaTest);
        float s = ((FloatAttribute) renderable.material.get(PointSizeAttribute.PointSize)).value;
        program.setUniformf(u_pointSizeHandle, s);
        Texture texture = ((TextureAttribute) renderable.material.get(TextureAttribute.Diffuse)).textureDescription.texture;
        // The binder picks the texture unit, and that unit number is what the sampler uniform
        // needs.
        int unit = renderContext.textureBinder.bind(texture);
        program.setUniformi(u_textureHandle, unit);
		FloatBuffer buf  = renderable.meshPart.mesh.getVerticesBuffer();
        ((Buffer) buf).position(0);
        program.enableVertexAttribute(a_positionHandle);
        int posSize = 2;
        // Two floats per vertex with an 8-byte stride means the buffer must hold packed x,y pairs
        // and nothing else.
        program.setVertexAttribute(a_positionHandle, posSize, GL20.GL_FLOAT, true, 8, buf);
		// Draws meshPart.size points counted from vertex 0 of the buffer.
		Gdx.gl20.glDrawArrays(GL20.GL_POINTS, 0, renderable.meshPart.size);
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
	 * Projects each 2D position at z = 0 and sets the sprite size in pixels from u_size.
	 */
	private static final String VERTEX_SHADER = ""
            + "attribute vec2 a_position;\n"

            + "uniform float u_size;\n"
            + "uniform mat4 u_projViewTrans;\n"

            + "void main()\n"
            + "{\n"
            + "    gl_Position =  u_projViewTrans * vec4(a_position.xy, 0.0, 1.0);\n"
            + "    gl_PointSize = u_size;\n"

            + "}";

	/**
	 * Samples the texture across the sprite with gl_PointCoord and scales its alpha; for example,
	 * a texel alpha of 0.8 with u_alphaTest 0.5 gives 0.4.
	 */
	private static final String FRAGMENT_SHADER = ""
			+ "precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"

            + "uniform float u_alphaTest;\n"

			+ "void main()\n"
			+ "{\n"
			+ " vec4 texColor;\n"
			+ " texColor = texture2D( u_texture, gl_PointCoord );\n"
            + " texColor.w = texColor.w * u_alphaTest; \n"
			+ " gl_FragColor = texColor;\n"
			+ "}";

}
