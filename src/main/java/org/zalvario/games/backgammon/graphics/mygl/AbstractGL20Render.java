package org.zalvario.games.backgammon.graphics.mygl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer for GLSurfaceView: keeps the view and projection matrices and two shader programs
 * that subclasses draw with. All methods that call GLES20 must run on the GL thread.
 */
public class AbstractGL20Render implements GLSurfaceView.Renderer {

    public final static String TAG = "GL20_RENDER";

    protected float[] mViewMatrix = new float[16];
    protected float[] mProjectionMatrix = new float[16];
    protected float[] mMVPMatrix = new float[16];

    protected int mPerVertexProgramHandle;
    protected int mSimpleProgrammeHandle;

    protected final Context mContext;


    public AbstractGL20Render(Context c) {
        mContext = c;
    }

    /**
     * Colour-only program. Its attributes are bound as a_vertex = 0 and a_color = 1 in
     * onSurfaceCreated.
     */
    protected String getSimpleVertexShader() {
        return " uniform mat4 u_MVMatrix;      \n"                                     // A constant representing the combined model/view matrix.
                + " uniform mat4 u_MVPMatrix;     \n"
                + " attribute vec4 a_vertex;       \n"
                + " attribute vec4 a_color;       \n"                                     // Per-vertex color information we will pass in.
                + " varying vec4 v_Color;          \n"                                     // This will be passed into the fragment shader.
                + " void main()                   \n"                                      // The entry point for our vertex shader.
                + "{                             \n"
                // Pass through the color.
                + "   v_Color = a_color ;          \n"
                + "   gl_Position = u_MVPMatrix * a_vertex;      \n"
                + "} ";
    }

    protected String getSimpleFragmentShader() {
        return ("precision mediump float;           \n"                         // Set the default precision to medium.
                + "varying vec4 v_Color;     \n"                                     // This is the color from the vertex shader.
                + "void main()              \n"                     // The entry point for our fragment shader.
                + "{                              \n"
                + "   gl_FragColor = v_Color;     \n"                                 // Pass the color directly through the pipeline.
                + "}                              \n");
    }

    /**
     * Lit, textured program. The light sits at a fixed eye-space point (0,0,2) and the base colour
     * is white. Normals use the model-view matrix with w = 0, so lighting stays correct only while
     * the model matrix scales uniformly.
     */
    protected String getVertexShader() {
        return "  uniform mat4 u_MVMatrix;      \n"
                + "uniform mat4 u_MVPMatrix;       \n"
                + "attribute vec4 a_vertex;     \n"                                        // Per-vertex position information we will pass in.
                + "attribute vec3 a_normal;       \n"                                       // Per-vertex normal information we will pass in.
                + "attribute vec2 a_texture; \n"
                + "varying vec4 v_Color;          \n"                                          // This will be passed into the fragment shader.
                + " varying vec2  v_TexCoordinate ;   \n"
                + "void main()                    \n"                                          // The entry point for our vertex shader.
                + "{                              \n"
                // Transform the vertex into eye space.
                + "   vec3 u_LightPos = vec3(0.0,0.0,2.0);                               \n"
                + "   vec3 a_Color = vec3(1.0,1.0,1.0);                               \n"
                + "   vec3 modelViewVertex = vec3(u_MVMatrix * a_vertex);              \n"
                // Transform the normal's orientation into eye space.
                + "   vec3 modelViewNormal = normalize( vec3(u_MVMatrix * vec4(a_normal, 0.0)));     \n"
                // Get a lighting direction vector from the light to the vertex.
                + "   vec3 lightVector = normalize(u_LightPos - modelViewVertex);        \n"
                // Calculate the dot product of the light vector and vertex normal. If the normal and light vector are
                // pointing in the same direction then it will get max illumination.
                + "   float diffuse = max(dot(modelViewNormal, lightVector), 0.2);       \n"
                // Multiply the color by the illumination level. It will be interpolated across the triangle.
                + "   v_Color = vec4(a_Color*diffuse,1.0) ;                                       \n"
                    + "   v_TexCoordinate = a_texture; \n"
                // gl_Position is a special variable used to store the final position.
                // Multiply the vertex by the matrix to get the final point in normalized screen coordinates.
                + "   gl_Position = u_MVPMatrix * a_vertex;                            \n"
                + "}                                                                     \n";
    }

    /**
     * Output is the lit texel plus u_Color.rgb, with alpha multiplied by u_Color.w. For example,
     * u_Color = (0,0,0,1) leaves the texel unchanged, and (0,0,0,0.5) halves its opacity.
     */
    protected String getFragmentShader() {
        // Set the default precision to medium. We don't need as high of a precision in the fragment shader.
        return "precision mediump float;       \n" +
                " uniform sampler2D u_Texture;  \n" +
                " varying vec2 v_TexCoordinate;   \n" +
                // This is the color from the vertex shader interpolated across the triangle per fragment.
                "varying vec4 v_Color;          \n" +
                "uniform vec4 u_Color;         \n"
                + "void main()                    \n"                                                                // The entry point for our fragment shader.
                + "{                              \n"
                + "     vec4 resColor = v_Color*texture2D(u_Texture, v_TexCoordinate);       \n"
                + "     gl_FragColor = vec4(resColor.xyz+u_Color.xyz,resColor.w*u_Color.w);   \n"
                + "}                              \n";
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // onSurfaceCreated runs again whenever the EGL context is recreated, and every earlier
        // program, shader and buffer handle is then invalid. That is why the programs are compiled
        // here rather than in the constructor.
        Log.e("onSurfaceCreated", "" + this);
        // Clears to transparent black (alpha 0).
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Back faces are skipped, so meshes must use the default counter-clockwise front winding.
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // Set the view matrix. This matrix can be said to represent the camera position.
        // NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
        // view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, -5.0f, 0.0f, 1.0f, 0.0f);

        // load and compile Shaders
        mPerVertexProgramHandle = compileProgramme(getVertexShader(), getFragmentShader(),
                new String[]{"a_vertex", "a_normal", "a_texture"});

        // Attribute names are bound to locations by array index, so a_vertex is location 0 in both
        // programs.
        mSimpleProgrammeHandle = compileProgramme(getSimpleVertexShader(), getSimpleFragmentShader(),
                new String[]{"a_vertex", "a_color"});


    }

    /**
     * Compiles the vertex shader, then the fragment shader, and links them. Each name in format
     * gets its array index as its attribute location. Throws RuntimeException if any step fails.
     */
    public int compileProgramme(String vHandle, String fHandle, String[] format) {
        // Compile both shaders and link them into a program
        return createAndLinkProgram(compileShader(GLES20.GL_VERTEX_SHADER, vHandle), compileShader(GLES20.GL_FRAGMENT_SHADER, fHandle), format);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.e("onSurfaceChanged", "" + this);
        // Set the OpenGL viewport to the same size as the surface.
        GLES20.glViewport(0, 0, width, height);

        // Create an orthographic projection matrix. The height will stay the same
        // while the width will vary as per aspect ratio.
        float ratio = (float) width / height;
        // Orthographic projection in which y spans -1..1 and x spans -ratio..ratio. For example,
        // 1280x720 gives a ratio of 1.778. With the eye at z = 5, near 1 and far 10 keep world z
        // from 4 down to -5. A height of 0 makes ratio infinite or NaN.
        Matrix.orthoM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 1f, 10);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Only the colour buffer is cleared; no depth buffer is used here.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Reads a raw resource as text. Line terminators are dropped, so all lines are joined into
     * one. If an IOException occurs, the text read so far is returned.
     */
    public String readFromRaw(int raw_res) {

        InputStream inputStream = mContext.getResources().openRawResource(raw_res);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder result = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    // Compile a vertex or fragment shader
    private int compileShader(int shaderType, String source) {

        // Create a new shader to attach.
        int shader = GLES20.glCreateShader(shaderType);

        // glCreateShader returns 0 on failure, and that case falls through to the exception below.
        if (shader != 0) {
            // Tell OpenGL to use this shader.
            GLES20.glShaderSource(shader, source);

            // Compile the shader
            GLES20.glCompileShader(shader);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            // The info log is read before the shader is deleted, because deleting it discards the
            // log.
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                Log.e(TAG, "Error compiling shader: "
                        + (shaderType == GLES20.GL_VERTEX_SHADER ? "vertex" : "fragment")
                        + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        // Throw Exception if failed create shader
        if (shader == 0) {
            // Reached both when creation failed and when compilation failed.
            throw new RuntimeException("Error creating " + getTypeShader(shaderType) + " shader. "
                    + GLES20.glGetError());
        }

        return shader;
    }

    /**
     * Only used to build error text.
     */
    private String getTypeShader(int shaderType) {
        switch (shaderType) {
            case GLES20.GL_FRAGMENT_SHADER:
                return "fragment";
            case GLES20.GL_VERTEX_SHADER:
                return "vertex";
            default:
                return "wrong type";
        }
    }


    /**
     * Attach vertex and fragment shader, bind array of attribute name, and link it.
     *
     * @param vertexShaderHandle   A vertex shader handle for the program
     * @param fragmentShaderHandle A fragment shader handle for the program
     * @param attributes           Array of attributes name to bind before linking.
     * @return ID of program
     */
    private int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {

        // create new program
        int programHandle = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure, which leads to the exception below.
        if (programHandle != 0) {
            // Bind the vertex shader to the program.
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            // Bind the fragment shader to the program.
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);

            // Bind attributes
            if (attributes != null) {
                final int size = attributes.length;
                for (int i = 0; i < size; i++) {
                    // Bindings only take effect at the next link, so they must happen before
                    // glLinkProgram.
                    GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }

            // Link the two shaders together into a program
            GLES20.glLinkProgram(programHandle);

            // Get the link status
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program
            if (linkStatus[0] == 0) {
                // Read the log before deleting the program, or it is lost.
                String program = GLES20.glGetProgramInfoLog(programHandle);
                Log.e(TAG, "Error compiling program: " + program);
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        // Covers both a failed create and a failed link, so callers never receive 0.
        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        return programHandle;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPause() {

    }

}
