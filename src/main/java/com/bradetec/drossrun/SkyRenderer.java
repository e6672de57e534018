/*
 * Holds the sky and fog colours for a day cycle and builds the textured shader that tints and fogs
 * background strips. Once the run distance reaches 8, updateSkyColors advances dayPhase in steps
 * of 1/1024. During the second half it also raises LightRenderer.lightIntensity. It then blends
 * skyColor and fogColor between fixed palettes chosen by SnowRenderer.nightMode. Quad and
 * texture-coordinate arrays are copied into direct buffers at class load, and initShaders caches
 * the program's locations.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SkyRenderer {

    //LOCATIONS
    static int shaderProgram;
    static int viewProjLocation;
    static int posLocation;
    static int texCoordLocation;
    static int colorLocation;
    static int fogLocation;
    static int xOffsetLocation;
    static int textureLocation;

    //ENVIRONMENTAL VARIABLES
    static float horizonOffset;
    static float cloudOffset;
    /**
     * Runs from 0 to 2: 0..1 blends the first palette pair and 1..2 the second; updateSkyColors
     * clamps it at 2.
     */
    static float dayPhase;
    /**
     * dayPhase only advances while phaseProgress is at or above phaseLimit; phaseLimit becomes 2
     * once dayPhase passes 1.
     */
    static float phaseProgress;
    static float fogDensity;
    static float glowAmount;
    static float ambientLevel;
    static float shadeLevel;
    static int phaseIndex;
    static int phaseLimit;

    /**
     * Set to 2 while dayPhase is strictly between 1 and 2, and to 3 once it is held at 2.
     */
    static int stage;

    /**
     * updateSkyColors writes only entries 0..2 here and in fogColor; entry 3 keeps its existing
     * value.
     */
    static final float skyColor[]=new float[4];

    private static final float dawnSky[]={0.6f,0.84f,1.0f};       // Amanecer
    private static final float noonSky []={0.64000005f,0.68f,0.8f};     // Día
    private static final float duskSky []={0.3f,0.35f,0.5f};      // Atraridecer
    private static final float sunsetSky []={0.67499995f,0.7125f,0.75f};
    private static final float overcastSky []={0.75f,0.75f,0.75f};//Nublado
    private static final float nightSky  []={0.297f,0.31350002f,0.33f}; //Noche

    static final float fogColor[] =new float[4]; //Color de la niebla

    private static final float dawnFog[] = {1.0f,1.0f,1.0f};
    private static final float noonFog[] = {1.0f,0.9f,0.8f};
    private static final float duskFog[] = {0.4f,0.4f,0.4f};
    private static final float overcastFog[] = {0.95f,0.95f,0.95f};
    private static final float sunsetFog[] = {0.95f,0.9f,0.85f};
    private static final float nightFog[] = {0.4f,0.4f,0.4f};

    /**
     * A 15 by 5 rectangle from y=0 to 5, listed bottom-left, top-left, bottom-right, top-right, so
     * consecutive triples form its two triangles as a strip.
     */
    private static final float []quadVerts ={
            -15f/2,  0,
            -15f/2,  5,
            15f/2,   0,
            15f/2,   5
    };

    /**
     * u spans 0 to 3, so with a repeating wrap mode the texture tiles three times across; v is 1
     * at the bottom vertices and 0 at the top.
     */
    static final float []texCoords={
            0,      1,
            0,      0,
            3,      1,
            3,      0,
    };

    /**
     * Same vertex order as quadVerts, 80 wide and 5 tall.
     */
    private static final float[] bigQuadVerts=
    {
            -40,    0,
            -40,    5,
            40,     0,
            40,     5
    };


    /**
     * A centred rectangle 100/128 wide and 80/128 tall, in the same vertex order.
     */
    private static final float smallQuadVerts[]={
            -50f/128            ,  -40f/128,
            -50f/128              ,  40f/128,
             50f/128            ,  -40f/128,
             50f/128              ,  40f/128
    };

    /**
     * The difference of the two x values: |-50/128 - 50/128| = 100/128.
     */
    static final float smallQuadWidth =Math.abs(smallQuadVerts[0]-smallQuadVerts[4]);

    static final FloatBuffer quadBuffer,bigQuadBuffer,texCoordBuffer,smallQuadBuffer;

    static {
        ByteBuffer bb = ByteBuffer.allocateDirect(quadVerts.length * 4);
        bb.order(ByteOrder.nativeOrder());
        quadBuffer = bb.asFloatBuffer();
        quadBuffer.put(quadVerts);
        ((Buffer) quadBuffer).position(0);

        ByteBuffer bb2 = ByteBuffer.allocateDirect(bigQuadVerts.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        bigQuadBuffer = bb2.asFloatBuffer();
        bigQuadBuffer.put(bigQuadVerts);
        ((Buffer) bigQuadBuffer).position(0);

        ByteBuffer bb3 = ByteBuffer.allocateDirect(texCoords.length * 4);
        bb3.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb3.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);

        ByteBuffer bb4 = ByteBuffer.allocateDirect(smallQuadVerts.length * 4);
        bb4.order(ByteOrder.nativeOrder());
        smallQuadBuffer = bb4.asFloatBuffer();
        smallQuadBuffer.put(smallQuadVerts);
        ((Buffer) smallQuadBuffer).position(0);
    }

        /**
         * Each call takes one step. From 0, 1/1024 adds exactly in float, so dayPhase reaches
         * exactly 1.0 after 1024 advancing calls and 2.0 after 2048. Once it passes 1, phaseLimit
         * becomes 2 and dayPhase waits for phaseProgress to reach 2. If phaseProgress stood at 1,
         * that takes 1024 calls, and the light is not raised meanwhile.
         */
        public static void updateSkyColors() {

            if (MainActivity.distanceMeters >= 8.0f) {
                if (phaseProgress < phaseLimit) {
                    phaseProgress += 1.0f / 1024.0f;
                } else {
                    if (dayPhase < 2.0f) {
                        dayPhase += 1.0f / 1024.0f;
                    } else {
                        dayPhase = 2.0f;
                        stage = 3;
                    }

                    // Tested after the increment, so the step to 1 + 1/1024 already sets
                    // phaseLimit and raises the light; at exactly 2 this block no longer runs.
                    if (dayPhase > 1.0f && dayPhase < 2.0f) {
                        LightRenderer.lightIntensity = Math.min(LightRenderer.lightIntensity + 1.0f / 1024.0f, 1.0f);
                        phaseLimit = 2;
                        stage = 2;
                    }
                }
            }

        // Normal day/night interpolation.
        if (!SnowRenderer.nightMode) {
            // Day
            if (dayPhase <= 1.0f) {
                // dayPhase 0 gives dawn and 1 gives noon; at 0.5 the sky red is (0.6 + 0.64)/2 =
                // 0.62.
                for (int i = 0; i < 3; i++) {
                    skyColor[i] = (1 - dayPhase) * dawnSky[i] + dayPhase * noonSky[i];
                    fogColor[i] = (1 - dayPhase) * dawnFog[i] + dayPhase * noonFog[i];
                }
            } else {
                // t maps 1..2 onto 0..1; dayPhase 1.5 gives sky red 0.5*0.64 + 0.5*0.3 = 0.47.
                float t = (dayPhase - 1.0f);
                for (int i = 0; i < 3; i++) {
                    skyColor[i] = (1 - t) * noonSky[i] + t * duskSky[i];
                    fogColor[i] = (1 - t) * noonFog[i] + t * duskFog[i];
                }
            }
        } else {
            // Night or mode transition
            if (dayPhase <= 1.0f) {
                // In night mode the sky goes from sunset to overcast while the fog goes the other
                // way, from overcast to sunset.
                for (int i = 0; i < 3; i++) {
                    skyColor[i] = (1 - dayPhase) * sunsetSky[i] + dayPhase * overcastSky[i];
                    fogColor[i] = (1 - dayPhase) * overcastFog[i] + dayPhase * sunsetFog[i];
                }
            } else {
                float t = (dayPhase - 1.0f);
                for (int i = 0; i < 3; i++) {
                    skyColor[i] = (1 - t) * overcastSky[i] + t * nightSky[i];
                    fogColor[i] = (1 - t) * sunsetFog[i] + t * nightFog[i];
                }
            }
        }
    }


    /**
     * Failures are only logged and the method carries on, so the fields can end up holding 0 or
     * -1.
     */
    public static void initShaders(){
        int vertexShader,fragmentShader;
        final int[] compiled=new int[1];

    /*VERTEX*/
        vertexShader=GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if (vertexShader==0)
            Log.e("SHAPE","Creating vertexShader");

        final String vertexShaderCode=
                "uniform mat4 viewProj;" +
                        "attribute vec2 pos;" +
                        "uniform float x;" +
                        "attribute vec2 a_texCoord;" +
                        "varying vec2 v_texCoord;" +

                        "void main(){"+

                            "v_texCoord=a_texCoord;"+
                                "gl_Position=viewProj*vec4(pos.x+x,pos.y,0.0,1.0);" +
                            "}";

        GLES20.glShaderSource(vertexShader,vertexShaderCode);
        GLES20.glCompileShader(vertexShader);
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("SHAPE","Compiling vertexShader");

    /*FRAGMENT*/
            fragmentShader=GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            if (fragmentShader==0)
                Log.e("SHAPE","Creating fragmentShader");

            // The texel is tinted by color and mixed toward niebla.rgb by niebla.a. At 0 it keeps
            // the tinted texel, at 1 it gives flat fog colour, and at 0.25 it is three quarters
            // texel. Alpha always comes from the texture.
            final String fragmentShaderCode=
                    "precision mediump float;" +
                            "uniform sampler2D texture;" +
                            "uniform vec3 color;" +
                            "uniform vec4 niebla;" +  //color niebla, densidad
                            "varying vec2 v_texCoord;" +
                            "void main(){" +
                                "vec4 tex=texture2D(texture,v_texCoord);" +
                                    "gl_FragColor=vec4(mix(tex.rgb*color.rgb,niebla.rgb,niebla.a),tex.a);" +
                                "}";


        GLES20.glShaderSource(fragmentShader,fragmentShaderCode);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("SHAPE","Compiling fragmentShader");

        shaderProgram=GLES20.glCreateProgram();
        if (shaderProgram==0)
            Log.e("SHAPE","Creating program");

        GLES20.glAttachShader(shaderProgram, vertexShader);  //Agrega el vertex shader a nuestro programOpenGl
        GLES20.glAttachShader(shaderProgram, fragmentShader);  //Agrega el fragment shader a nuestro programOpenGl
        GLES20.glLinkProgram(shaderProgram);                  //Crea programa de ejecución de Open GL
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS,compiled, 0); //chequeo la creación del programa
        if (compiled[0]==0)
            Log.e("SHAPE","Compiling program");

        viewProjLocation=GLES20.glGetUniformLocation(shaderProgram, "viewProj");
        posLocation=GLES20.glGetAttribLocation(shaderProgram, "pos");
        texCoordLocation=GLES20.glGetAttribLocation(shaderProgram, "a_texCoord");
        colorLocation=GLES20.glGetUniformLocation(shaderProgram, "color");
        fogLocation=GLES20.glGetUniformLocation(shaderProgram, "niebla");
        xOffsetLocation=GLES20.glGetUniformLocation(shaderProgram, "x");
        textureLocation=GLES20.glGetUniformLocation(shaderProgram, "texture");
    }

}
