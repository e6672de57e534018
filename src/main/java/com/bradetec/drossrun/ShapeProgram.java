/*
 * Builds a textured GL program that colours a texture by blending two uniform colours on its red
 * channel, and keeps the colour values fed to it. Two quads and their texture coordinates sit in
 * direct buffers filled at class load. initShaders copies the day or night palette according to
 * SnowRenderer.nightMode, then compiles, links and caches locations. updateColors must run after
 * it, since it blends the copied palette by SkyRenderer.dayPhase into the four output colours. All
 * state is static and shared.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class ShapeProgram {

    static int programId;
    static int posLocation;
    static int viewProjLocation;
    static int texCoordLocation;
    /**
     * Locations of the uniforms the shader names blanco, negro, x, texture and estrellas; the Java
     * names differ, so a rename in the shader source must be matched in the lookups.
     */
    static int whiteLocation;
    static int blackLocation;
    static int xLocation;
    static int textureLocation;
    static int starsLocation;


    /**
     * 15 units wide and 5 tall with its base at y = 0; with u running to 3, each texture repeat
     * covers 5 units, so both axes use 5 units per texture unit.
     */
    private static final float[] wideQuadVertices = {
            -7.5f, 0,
            -7.5f, 5,
            7.5f, 0,
            7.5f, 5
    };
    /** The wide quad's texture coordinates: u runs to 3, so the texture repeats three times. */
    static final float[] wideQuadTexCoords = {
            0, 1,
            0, 0,
            3, 1,
            3, 0
    };
    /**
     * With u running to 2, each repeat covers 40/2 = 20 units; the height 4.53125 - 0.546875 =
     * 3.984375 against the v span 0.19921875 is also 20 units per texture unit.
     */
    private static final float longQuadLength = 40f;
    /**
     * Spans x from 0 to longQuadLength (40 units); its y range runs from 0.546875 to 4.53125.
     */
    private static final float[] longQuadVertices = {
            0, 0.546875f,
            0, 4.53125f,
            longQuadLength, 0.546875f,
            longQuadLength, 4.53125f
    };
    /**
     * The long quad's texture coordinates: v runs from 1 down to 0.80078125, the reverse order
     * of the quads' y.
     */
    static final float[] longQuadTexCoords = {
            0, 1,
            0, .80078125f,
            2, 1,
            2, .80078125f
    };
    static final FloatBuffer wideQuadBuffer;
    static final FloatBuffer wideQuadTexCoordBuffer;
    static final FloatBuffer longQuadBuffer;
    static final FloatBuffer longQuadTexCoordBuffer;

    static {
        // The same pattern for all four buffers: four bytes per float, native order, direct, and
        // rewound to 0 so GL reads from the first value.
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(wideQuadVertices.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        wideQuadBuffer = tempBuffer.asFloatBuffer();
        wideQuadBuffer.put(wideQuadVertices);
        wideQuadBuffer.position(0);

        tempBuffer = ByteBuffer.allocateDirect(wideQuadTexCoords.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        wideQuadTexCoordBuffer = tempBuffer.asFloatBuffer();
        wideQuadTexCoordBuffer.put(wideQuadTexCoords);
        wideQuadTexCoordBuffer.position(0);

        tempBuffer = ByteBuffer.allocateDirect(longQuadVertices.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        longQuadBuffer = tempBuffer.asFloatBuffer();
        longQuadBuffer.put(longQuadVertices);
        longQuadBuffer.position(0);


        tempBuffer = ByteBuffer.allocateDirect(longQuadTexCoords.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        longQuadTexCoordBuffer = tempBuffer.asFloatBuffer();
        longQuadTexCoordBuffer.put(longQuadTexCoords);
        longQuadTexCoordBuffer.position(0);
    }


    /**
     * Day palette: A and B blend toward C and D in the first half of the day phase, and C and D
     * blend toward E and F in the second half.
     */
    private static final float[] dayColorA = new float[] {
            .90f, 1, 1
    },dayColorB = {
            0.63f, 0.88f, 1
    },dayColorC = {
            1, 0.8f, 0.25f
    },dayColorD = {
            0.8f, 0.5f, 0.5f
    },dayColorE = {
            .385f, .33f, .44000003f
    },dayColorF = {
            .23f, .3f, .4f
    };
    /**
     * Night palette with the same roles, chosen instead when SnowRenderer.nightMode is set at the
     * time initShaders runs.
     */
    private static final float[] nightColorA = new float[] {
            0.8075f, 0.85f, 0.85f
    },nightColorB = {
            0.7125f, 0.77f, 0.78f
    },nightColorC = {
            .85f, .73f, .7f
    },nightColorD = {
            0.75f, 0.75f, 0.78f
    },nightColorE = {
            .4f, .38f, .41f
    },nightColorF = {
            .3f, .31f, .34f
    };
    /**
     * Working copy of the chosen palette; it stays zero until initShaders fills it.
     */
    private static final float[] currentColorA = new float[3];
    private static final float[] currentColorB = new float[3];
    private static final float[] currentColorC = new float[3];
    private static final float[] currentColorD = new float[3];
    private static final float[] currentColorE = new float[3];
    private static final float[] currentColorF = new float[3];
    /**
     * Used the same way for outputs C and D, but in both modes, since initShaders never swaps it.
     */
    private static final float[] brightColorA = new float[] {
            0.95f, 0.95f, 0.95f
    },brightColorB = {
            0.85499996f, 0.9025f, 0.95f
    },brightColorC = {
            0.62353f, 0.55294f, 0.63922f
    },brightColorD = {
            0.9388259f, 0.62176794f, 0.485835f
    },brightColorE = {
            .31f, .36f, .44f
    },brightColorF = {
            .238f, .324f, .41799998f
    };
    /**
     * Written only by updateColors; outputs A and B come from the chosen palette, C and D from the
     * bright one.
     */
    static float[] outputColorA = new float[3];
    static float[] outputColorB = new float[3];
    static float[] outputColorC = new float[3];
    static float[] outputColorD = new float[3];

    /**
     * Zero for dayPhase up to 1.5 and whenever phaseIndex is 0 or 2; otherwise it rises linearly
     * to 1 at dayPhase 2.
     */
    static float shineAmount;
    static float shineSpeed;
    // Blends the palettes over the day phase: 0..1 uses the first pair of palettes, 1..2 the second.
    public static void updateColors() {
        if (SkyRenderer.dayPhase <= 1) {
            shineAmount = 0;
            for (int i = 0; i < 3; i++) {
                // Example with the day palette at dayPhase 0.25: red of A is 0.9 × 0.75 + 1 × 0.25
                // = 0.925.
                outputColorA[i] = currentColorA[i] * (1 - SkyRenderer.dayPhase) + currentColorC[i] * SkyRenderer.dayPhase;
                outputColorB[i] = currentColorB[i] * (1 - SkyRenderer.dayPhase) + currentColorD[i] * SkyRenderer.dayPhase;
                outputColorC[i] = brightColorA[i] * (1 - SkyRenderer.dayPhase) + brightColorC[i] * SkyRenderer.dayPhase;
                outputColorD[i] = brightColorB[i] * (1 - SkyRenderer.dayPhase) + brightColorD[i] * SkyRenderer.dayPhase;
            }
        }
        else {
            // ph rescales 1..2 back to 0..1; the weights stay within 0..1 only while dayPhase lies
            // in 0..2.
            final float ph = SkyRenderer.dayPhase - 1;
            // Example: dayPhase 1.75 gives ph 0.75 and, when phaseIndex is neither 0 nor 2, a
            // shine of (0.75 - 0.5) × 2 = 0.5.
            shineAmount = (SkyRenderer.phaseIndex != 0 && SkyRenderer.phaseIndex != 2) ? Math.max(ph-.5f,0)*2 : 0;
            for (int i = 0; i < 3; i++) {
                outputColorA[i] = currentColorC[i] * (1 - ph) + currentColorE[i] * ph;
                outputColorB[i] = currentColorD[i] * (1 - ph) + currentColorF[i] * ph;
                outputColorC[i] = brightColorC[i] * (1 - ph) + brightColorE[i] * ph;
                outputColorD[i] = brightColorD[i] * (1 - ph) + brightColorF[i] * ph;
            }
        }
    }

    public static void initShaders() {
        // The palette is fixed here, so a later change to nightMode shows only after initShaders
        // runs again.
        if (SnowRenderer.nightMode) {
            for (int i = 0; i < 3; i++) {
                currentColorA[i] = nightColorA[i];
                currentColorB[i] = nightColorB[i];
                currentColorC[i] = nightColorC[i];
                currentColorD[i] = nightColorD[i];
                currentColorE[i] = nightColorE[i];
                currentColorF[i] = nightColorF[i];
            }
        }
        else {
            for (int i = 0; i < 3; i++) {
                currentColorA[i] = dayColorA[i];
                currentColorB[i] = dayColorB[i];
                currentColorC[i] = dayColorC[i];
                currentColorD[i] = dayColorD[i];
                currentColorE[i] = dayColorE[i];
                currentColorF[i] = dayColorF[i];
            }
        }
    /*
  float mix( float x, float y, float a)
      Returns x*(1.0-a) + y*a.
  float smoothstep(float edge1, float edge2, float x)
      Returns 0.0 if x <= edge1, and 1.0 if x >= edge2 and performs smooth Hermite interpolation between 0 and 1 when edge1 < x < edge2.*/

        int vertexShader = glCreateShader(GLES20.GL_VERTEX_SHADER);
        // As elsewhere in this method, failures are only logged and the build continues.
        if (vertexShader == 0) {
            Log.e("SHAPE", "Creating vertexShader");
        }
        // Only x moves the quad, and only sideways; texture coordinates pass through unchanged.
        final String shapeVertexShaderCode =
                "uniform mat4 viewProj;" +
                        "attribute vec2 pos;" +
                        "uniform float x;" +
                        "attribute vec2 a_texCoord;" +
                        "varying vec2 v_texCoord;" +
            "void main(){" +
                        "v_texCoord=a_texCoord;" +
                        "gl_Position=viewProj*vec4(pos.x+x,pos.y,0.0,1.0);}";
        glShaderSource(vertexShader, shapeVertexShaderCode);
        glCompileShader(vertexShader);
        int[] compile = new int[1];
        GLES20.glGetShaderiv(vertexShader, GL_COMPILE_STATUS, compile, 0);
        if (compile[0] == 0) {
            Log.e("SHAPE", "Compiling vertexShader");
        }

        int fragmentShader = glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.e("SHAPE", "Creating fragmentShader");
        }
        // tex.r picks between negro (0) and blanco (1), then tex.g times estrellas pulls the
        // result toward grey 0.7, and alpha comes from tex.a; for example, tex.r 1, tex.g 0.5 and
        // estrellas 1 give blanco and 0.7 mixed half and half.
        final String shapeFragmentShaderCode =
                "precision mediump float;" +
                        "uniform sampler2D texture;" +
                        "uniform vec3 blanco;" +
                        "uniform vec3 negro;" +
                        "uniform float estrellas;" +
                        "varying vec2 v_texCoord;" +
                        "void main(){" +
                        "vec4 tex=texture2D(texture,v_texCoord);"+
                        "vec3 color=mix( mix(negro,blanco,tex.r), vec3(0.7), tex.g*estrellas);" +
                        "gl_FragColor=vec4(color.rgb,tex.a);}";

        glShaderSource(fragmentShader, shapeFragmentShaderCode);
        glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, compile, 0);
        if (compile[0] == 0) {
            Log.e("SHAPE", "Compiling fragmentShader");
        }

        programId = glCreateProgram();
        if (programId == 0) {
            Log.e("SHAPE", "Creating program");
        }
        glAttachShader(programId, vertexShader);
        glAttachShader(programId, fragmentShader);
        // Attach both shaders before linking; the locations below are only meaningful after a
        // successful link.
        glLinkProgram(programId);
        GLES20.glGetProgramiv(programId, GL_LINK_STATUS, compile, 0);
        if (compile[0] == 0) {
            Log.e("SHAPE", "Compiling program");
        }

        // Looked up by the names in the shader strings; an inactive name gives -1.
        viewProjLocation = glGetUniformLocation(programId, "viewProj");
        posLocation = glGetAttribLocation(programId, "pos");
        texCoordLocation = glGetAttribLocation(programId, "a_texCoord");
        whiteLocation = glGetUniformLocation(programId, "blanco");
        blackLocation = glGetUniformLocation(programId, "negro");
        xLocation = glGetUniformLocation(programId, "x");
        textureLocation = glGetUniformLocation(programId, "texture");
        starsLocation = glGetUniformLocation(programId, "estrellas");

    }

}
