/*
 * Sets up falling snow drawn as points. 600 random particles are built at class load, and initSnow
 * uploads them to one static vertex buffer, then compiles the shader pair and caches its
 * locations. The vertex shader moves each flake from uniforms alone: t makes it fall and desp
 * shifts it sideways, wrapping it inside a 5-tall band and the particles' x span. When
 * DrossShader.characterIndex is 1, initSnow splices in a second sampler that erases flakes where
 * that texture is red.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SnowRenderer {
    /**
     * 30*20*3 = 1800 floats, i.e. 600 flakes, each with x in [-5.833333, 5.833333), y in [0, 5)
     * and a wobble phase in [0, 2*pi).
     */
    static final float snowParticles[] =new float[30*20*3];

    static {
        for (int i=0;i<snowParticles.length;i+=3){
            snowParticles[i+0]=(float)Math.random()*11.666666f-5.833333f;
            snowParticles[i+1]=(float)Math.random()*5f;
            snowParticles[i+2]=(float)(Math.random()*Math.PI)*2;
        }
    }

    static final FloatBuffer snowBuffer;
    static {
        ByteBuffer bb2 = ByteBuffer.allocateDirect(snowParticles.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        snowBuffer = bb2.asFloatBuffer();
        snowBuffer.put(snowParticles);
        ((Buffer) snowBuffer).position(0);
    }


    static int shaderProgram;
    static int viewProjLocation;
    static int posLocation;
    static int textureLocation;
    static int burnedLocation;  //Location Burned
    static int timeLocation; //Location del tiempo

    static int offsetLocation;
    static int ratioLocation; //Location ratio
    static int lightLocation;

    static float snowOffset;
    static float snowTime;
    static float snowSpread;

    static final int snowVboId[]=new int[1];

    /**
     * Java prints 2.3333333f as 2.3333333, so w is about 5.8333 and w2 twice that, matching the
     * particle x span. y = 5 - mod(pos.y + t, 5) falls as t grows and wraps to the top. x wraps
     * sideways: pos.x 5 with desp 1 gives 6 - 5.8333, about 0.167. The drawn x is mirrored and
     * wobbles by up to 0.1. qtexCoords maps the unwobbled position, centred on 0.5, into the burn
     * texture using ratio.
     */
    static final String snowVertexSource=
            "uniform mat4 viewProj;"+
            "attribute vec3 pos;"+
            "uniform float desp;"+
            "uniform float t;"+
            "uniform float ratio;" +//inverso de la pantalla
            "const float size=1.5*"+ MainActivity.screenScaleText+";"+
            "const float w=2.5*"+ 2.3333333f+";"+
            "const float w2=5.0*"+  2.3333333f+";"+
            "varying vec2 qtexCoords;" +
            "void main(){"+
                                "gl_PointSize=size;"+ //Tamano del punto

                                "float y=5.0-mod(pos.y+t,5.0);"+
                                "float x=mod(pos.x+desp,w2)-w;"+
                                "qtexCoords=vec2(-x/(5.0*ratio)+0.5,y/5.0);" +
                                    "gl_Position=viewProj*vec4(-x+0.1*sin(3.0*y+pos.z),y,0.0,1.0);"+
                            "}";

    /**
     * gl_PointCoord's 0..1 is scaled by 0.005859375 and offset by u 0.98046875, so every point
     * samples the same small texture region, then is multiplied by light. TEXTUREQUEMADO and
     * NIEVEQUEMADA are not GLSL and must be replaced before compiling.
     */
    static final String snowFragmentSource=
            "precision mediump float;"+
            "uniform sampler2D texture;"+
            "TEXTUREQUEMADO" +
        //Luz
            "uniform vec3 light;"+
            "varying vec2 qtexCoords;" +
            "void main(){"+
                        "vec4 color=texture2D(texture,0.005859375*vec2(gl_PointCoord.x,gl_PointCoord.y)+vec2(0.98046875,0.0));"+
                        "NIEVEQUEMADA" +
                        "color.rgb=color.rgb*light;" +
                                   "gl_FragColor=color;"+
                    "}";

    /**
     * Not changed in this class; SkyRenderer.updateSkyColors reads it to choose between its day
     * and night palettes.
     */
    static boolean nightMode;
    public static void initSnow(){

        // The particle data is uploaded at 4 bytes per float, and the binding is cleared
        // afterwards.
        GLES20.glGenBuffers(1, snowVboId, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, snowVboId[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * snowBuffer.capacity(), snowBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        int vertexShader,fragmentShader;
        final int[] compiled=new int[1];

    /**VERTEX**/
        vertexShader=GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if (vertexShader==0)
            Log.e("NIEVE","Creating vertexShader");
        GLES20.glShaderSource(vertexShader,snowVertexSource);
        GLES20.glCompileShader(vertexShader);
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("NIEVE","Compiling vertexShader");

    /**FRAGMENT**/
            fragmentShader=GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            if (fragmentShader==0)
                Log.e("NIEVE","Creating fragmentShader");


            // Placeholders in the fragment source are replaced with code only when characterIndex
            // is 1; otherwise they become empty, and the "quemado" sampler does not exist at all.
            String NIEVEQUEMADA="";  //Character burned
            String TEXTUREQUEMADO="";   //Shader burned
            if(DrossShader.characterIndex==1){
                // Scales alpha by 1 minus the burn texture's red at the flake's position, so red 1
                // hides a flake entirely.
                NIEVEQUEMADA=  "float sinNieve=1.0-texture2D(quemado,qtexCoords).r;" +
                        "color.a=color.a*sinNieve;";
                TEXTUREQUEMADO="uniform sampler2D quemado;";
            }

            // Each placeholder is either filled or removed, so the compiled text is GLSL in both
            // cases.
            final String fragmentShaderCode=snowFragmentSource.replace("NIEVEQUEMADA",NIEVEQUEMADA).replace("TEXTUREQUEMADO",TEXTUREQUEMADO);


            GLES20.glShaderSource(fragmentShader,fragmentShaderCode);
            GLES20.glCompileShader(fragmentShader);
            GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion

            if (compiled[0]==0)
                Log.e("NIEVE","Compiling fragmentShader");

            shaderProgram=GLES20.glCreateProgram();
            if (shaderProgram==0)
                Log.e("NIEVE","Creating program");

            GLES20.glAttachShader(shaderProgram, vertexShader);  //Agrega el vertex shader a nuestro programOpenGl
            GLES20.glAttachShader(shaderProgram, fragmentShader);  //Agrega el fragment shader a nuestro programOpenGl
            GLES20.glLinkProgram(shaderProgram);                  //Crea programa OpenGL ES y lo retorna en ID
            GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS,compiled, 0); //chequeo la creación del programa
            // Failures are only logged; after a failed link the location queries below return -1.
            if (compiled[0]==0)
                Log.e("NIEVE","Compiling program");

        //LOCATION - SNOW
            viewProjLocation=GLES20.glGetUniformLocation(shaderProgram, "viewProj");  //ViewProj proyectionScale
            posLocation=GLES20.glGetAttribLocation(shaderProgram, "pos");  //pos=position
            textureLocation=GLES20.glGetUniformLocation(shaderProgram, "texture");  //texture

            // Without the quemado sampler this lookup is skipped and burnedLocation keeps its
            // previous value.
            if(DrossShader.characterIndex==1)
                burnedLocation=GLES20.glGetUniformLocation(shaderProgram, "quemado"); //quemado burned - viene de texture y dice que partículas se deben quitar

            timeLocation=GLES20.glGetUniformLocation(shaderProgram, "t");  //tiempo - para mover la nieve
            offsetLocation=GLES20.glGetUniformLocation(shaderProgram, "desp");
            lightLocation=GLES20.glGetUniformLocation(shaderProgram,"light");
            ratioLocation=GLES20.glGetUniformLocation(shaderProgram,"ratio");
    }
}
