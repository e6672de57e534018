/*
 * Holds the game's shared static state (player motion, timing, score, flags, collision boxes) and
 * builds the GL program that draws the player as three texture layers on one quad. initShaders
 * must run on the GL thread before any location field is used; it compiles both shaders, links
 * them and caches the attribute and uniform locations. The static block fills two direct buffers
 * with the front and back quads at class load, so they exist before any GL work starts. Every
 * field is a package-visible static, so all classes in the package read and write the same copy.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Game state and the player's layered sprite program; everything is static and shared across
 * the renderer.
 */
public class DrossShader {

    static int frameCounter;
    static float velocityX;
    static float velocityY;
    static float headOffset;
    static float jumpForce;
    static float posX;
    static float posY;
    static float zoom;
    /**
     * Room for four GL names of each kind: textures, buffers and vertex arrays.
     */
    static final int[] textureIds = new int[4];
    static final int[] bufferIds = new int[4];
    static final int[] vaoIds = new int[4];
    static int programId;
    static int posLocation;
    static int texCoordLocation;
    static int movLocation;
    static int viewProjLocation;
    static int texiLocation;
    static int texi2Location;
    static int texi3Location;
    static int textureLocation;
    static int lightLocation;
    static int lightsLocation;
    static int tilesLocation;
    static int ballLocation;
    static int wallLocation;
    static int cameraLocation;
    static boolean isGameOver;
    static boolean isStarted;
    static float timeOffset;
    static float lastTime;
    static boolean isSoundOn;
    static int spawnCount;
    static float spriteRowOffset;
    static int characterIndex;
    static int tileIndex;
    static float lifeLeft;
    static int headIndex;
    static int stage;
    static boolean paused;
    static float speedFactor;
    static int score;
    static short spriteFrame;
    static short nextSpriteFrame;
    /**
     * Width 1.65/2 = 0.825 and height 1.8 match the front quad, which spans x from -0.4125 to
     * 0.4125 and y from 0 to 1.8.
     */
    static final BoundingRect playerBox =
            new BoundingRect(-2.5f, .0f, 1.65f/2, 1.8f);
    /**
     * Same left, top and width as playerBox, but only 0.15 tall.
     */
    static final BoundingRect enemyBox =
            new BoundingRect(-2.5f, .0f, 1.65f/2, .15f);
    static final BoundingRect groundBox =
            new BoundingRect(-1.675f, .7125f, 3.3f/2, .90f/2);
    /**
     * Width 3.795/1.6 = 2.371875.
     */
    static final BoundingRect ceilingBox =
            new BoundingRect(-1.675f, 0.5625f, 3.795f/1.6f, .75f);
    /**
     * A clone, so later changes to currentBox leave groundBox as it was.
     */
    static BoundingRect currentBox = DrossShader.groundBox.clone();
    static BoundingRect activeBox;
    static float bgScrollX, bgScrollY;
    static float bgScale;
    static float scrollScale;

    /**
     * Centred on x = 0 with its base at y = 0, so the offset added in the vertex shader places the
     * quad's bottom centre.
     */
    private static final float[] frontQuadVertices = {
            -.825f/2, 0,
            -.825f/2, 1.8f,
            .825f/2, 0,
            .825f/2, 1.8f
    };
    /**
     * 1.8 wide and 1.8/4 = 0.45 tall, also centred on x = 0.
     */
    private static final float[] backQuadVertices = {
            -1.8f/2,0,
            -1.8f/2,1.8f/4,
            1.8f/2,0,
            1.8f/2,1.8f/4
    };
    static final FloatBuffer frontQuadBuffer;
    static final FloatBuffer backQuadBuffer;

    static {
        // Direct, native-order buffers of four bytes per float for GL; position(0) rewinds each
        // one after the put.
        ByteBuffer tempBuffer = ByteBuffer.allocateDirect(frontQuadVertices.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        frontQuadBuffer = tempBuffer.asFloatBuffer();
        frontQuadBuffer.put(frontQuadVertices);
        frontQuadBuffer.position(0);

        tempBuffer = ByteBuffer.allocateDirect(backQuadVertices.length * 4);
        tempBuffer.order(ByteOrder.nativeOrder());
        backQuadBuffer = tempBuffer.asFloatBuffer();
        backQuadBuffer.put(backQuadVertices);
        backQuadBuffer.position(0);
    }

    /**
     * Builds the player's layered sprite program (body, head and cape); call it on the GL thread
     * with a current context.
     */
    public static void initShaders() {
        int vertexShader = glCreateShader(GLES20.GL_VERTEX_SHADER);
        // Failures in this method are only logged; it carries on with whatever ids it got,
        // including 0.
        if (vertexShader == 0) {
            Log.e("DROSS", "Creating vertexShader");
        }
        // Three texture layers share one quad; the two upper layers are shifted vertically by mov.z.
        final String vertexShaderCode =
                "uniform mat4 viewProj;" +
                        "attribute vec2 pos;" +
                            "attribute vec2 a_texCoord;" +
                            "uniform vec2 texi;" +
                            "uniform vec2 texi2;" +
                            "uniform vec2 texi3;" +
                            "varying vec2 v_texCoord;" +
                            "varying vec2 v_texCoord2;" +
                            "varying vec2 v_texCoord3;" +
                            "uniform vec3 mov;" +
                            "void main(){" +
                            "v_texCoord=a_texCoord+texi;" +
                            "v_texCoord2=a_texCoord+texi2+vec2(0.0,mov.z);" +
                            "v_texCoord3=a_texCoord+texi3+vec2(0.0,mov.z);" +
                            "gl_Position=viewProj*vec4(pos.x+mov.x,pos.y+mov.y,0.0,1.0);}";
        glShaderSource(vertexShader, vertexShaderCode);
        glCompileShader(vertexShader);
        // One array is reused for the vertex compile, fragment compile and link status checks.
        int[] compile = new int[1];
        GLES20.glGetShaderiv(vertexShader, GL_COMPILE_STATUS, compile, 0);
        if (compile[0] == 0) {
            Log.e("DROSS", "Compiling vertexShader");
        }

        int fragmentShader = glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.e("DROSS", "Creating fragmentShader");
        }
        // Layer 2 goes over layer 1 by its alpha, only that result is scaled by light, then layer
        // 3 goes over it unlit; for example, tex3.a = 1 shows layer 3 as it is, and tex3.a = 0
        // shows the lit blend.
        final String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform sampler2D texture;" +
                            "varying vec2 v_texCoord;" +
                            "varying vec2 v_texCoord2;" +
                            "varying vec2 v_texCoord3;" +
                            "uniform vec3 light;" +
                            "void main(){" +
                            "vec4 tex=texture2D(texture,v_texCoord);" +
                            "vec4 tex2=texture2D(texture,v_texCoord2);" +
                            "vec4 tex3=texture2D(texture,v_texCoord3);" +
                            "vec4 color2=mix(tex,tex2,tex2.a);" +
                            "color2.rgb=color2.rgb*light;" +
                            "vec4 color=mix(color2,tex3,tex3.a);" +
                            "gl_FragColor=color;}";
        glShaderSource(fragmentShader, fragmentShaderCode);
        glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, compile, 0);
        if (compile[0] == 0) {
            Log.e("DROSS", "Compiling fragmentShader");
        }

        programId = glCreateProgram();
        if (programId == 0) {
            Log.e("DROSS", "Creating program");
        }
        glAttachShader(programId, vertexShader);
        glAttachShader(programId, fragmentShader);
        // Both shaders must be attached before linking; attribute and uniform locations are only
        // valid after a successful link.
        glLinkProgram(programId);
        GLES20.glGetProgramiv(programId, GL_LINK_STATUS, compile, 0);
        if (compile[0] == 0) {
            Log.e("DROSS", "Compiling program");
        }

        // Looked up once so draw code can set values by location; a name the linker did not keep
        // gives -1, which GL ignores on upload.
        viewProjLocation = glGetUniformLocation(programId, "viewProj");
        posLocation = glGetAttribLocation(programId, "pos");
        texCoordLocation = glGetAttribLocation(programId, "a_texCoord");
        movLocation = glGetUniformLocation(programId, "mov");
        texiLocation = glGetUniformLocation(programId, "texi");
        texi2Location = glGetUniformLocation(programId, "texi2");
        texi3Location = glGetUniformLocation(programId, "texi3");
        textureLocation = glGetUniformLocation(programId, "texture");
        lightLocation = glGetUniformLocation(programId, "light");

    }

}
