/*
 * Compiles and links the shader that draws lights, and keeps its program id and locations in
 * static fields for drawing code to bind. The vertex shader shifts each vertex horizontally by the
 * uniform x. The fragment shader lights a texel fully in a fixed yellow only once tiempo times the
 * texture's red channel reaches 0.01, so raising tiempo lights more texels. initLightShader needs
 * a current GL context.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

public class LightRenderer {

    static int shaderProgram;
    static int viewProjLocation;
    static int posLocation;
    static int texCoordLocation;
    static int timeLocation;
    static int xOffsetLocation;
    static int textureLocation;

    /**
     * Raised by SkyRenderer.updateSkyColors in steps of 1/1024 and capped at 1.0 there.
     */
    static float lightIntensity;

    public static void initLightShader(){
        int vertexShader,fragmentShader;
        final int[] compiled=new int[1];

    /****VERTEX****/
        vertexShader=GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if (vertexShader==0)
            Log.e("LUCES","Creating vertexShader");
        final String vertexShaderCode=
                "uniform mat4 viewProj;" +
                        "attribute vec2 pos;" +
                        "uniform float x;" +
                        "attribute vec2 a_texCoord;" +
                        "varying vec2 v_texCoord;" +

                        "void main(){" +
                            "v_texCoord=a_texCoord;"+
                                "gl_Position=viewProj*vec4(pos.x+x,pos.y,0.0,1.0);"+
                            "}";
        GLES20.glShaderSource(vertexShader,vertexShaderCode);
        GLES20.glCompileShader(vertexShader);
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("LUCES","Compiling vertexShader");

    /***FRAGMENT***/
            fragmentShader=GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            if (fragmentShader==0)
                Log.e("LUCES","Creating fragmentShader");

            // step returns 0 or 1, so output is opaque (1, 0.9, 0) or fully transparent black.
            // With tiempo 0.05, a red of 0.1 gives 0.005 and stays off, while 0.3 gives 0.015 and
            // lights. Red 0 never lights.
            final String fragmentShaderCode=
                    "precision mediump float;" +
                            "uniform sampler2D texture;" +
                            "uniform float tiempo;" +   //uniforme tiempo
                            "varying vec2 v_texCoord;" +
                            "const vec3 color=vec3(1.0,0.9,0.0);" +
                            "void main(){" +
                                "float luz=step(0.01,tiempo*texture2D(texture,v_texCoord).r);" +
                                    "gl_FragColor=luz*vec4(color.rgb,luz);" +
                                "}";


        GLES20.glShaderSource(fragmentShader,fragmentShaderCode);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("LUCES","Compiling fragmentShader");

        shaderProgram=GLES20.glCreateProgram();
        if (shaderProgram==0)
            Log.e("LUCES","Creating program");


        GLES20.glAttachShader(shaderProgram, vertexShader);  //Agrega el vertex shader a nuestro programOpenGl
        GLES20.glAttachShader(shaderProgram, fragmentShader);  //Agrega el fragment shader a nuestro programOpenGl
        GLES20.glLinkProgram(shaderProgram);                  //Crea programa de ejecución de Open GL
        // Errors are only logged; the method continues, and location queries on an unlinked
        // program return -1.
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS,compiled, 0); //chequeo la creación del programa
        if (compiled[0]==0)
            Log.e("LUCES","Compiling program");

        viewProjLocation=GLES20.glGetUniformLocation(shaderProgram, "viewProj");
        posLocation=GLES20.glGetAttribLocation(shaderProgram, "pos");
        texCoordLocation=GLES20.glGetAttribLocation(shaderProgram, "a_texCoord");
        timeLocation=GLES20.glGetUniformLocation(shaderProgram, "tiempo"); //uniforme tiempo

        // Added to pos.x for every vertex, so one set of vertices can be drawn at several
        // horizontal positions.
        xOffsetLocation=GLES20.glGetUniformLocation(shaderProgram, "x");
        textureLocation=GLES20.glGetUniformLocation(shaderProgram, "texture");
    }

}
