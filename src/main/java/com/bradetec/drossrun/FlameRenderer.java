/*
 * Builds the GPU side of a particle flame. Two sets of random particles are made once at class
 * load and copied into direct buffers. initFlameShader then uploads them into two static vertex
 * buffers, compiles the point shader and stores its program and locations in static fields. The
 * vertex shader animates each particle from its four stored floats plus the mov and attr uniforms,
 * looping it on its own period and hiding it outside its lifetime. initFlameShader must run with a
 * current GL context before any drawing uses these ids.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FlameRenderer {

    /**
     * Set only by initFlameShader; the location queries return -1 for a name the linked program
     * lacks, and GL ignores uniform uploads to -1.
     */
    static int shaderProgram;
    static int viewProjLocation;
    static int movLocation;
    static int attrLocation;
    static int dataLocation;     //location atributos a Open Gl ES

    static float flameTime;

    static float flameSpread;
    static float flameHeight;

    static float flameFade;
    static boolean flameActive;
    static int flameIndexA;
    static int flameVboIndex;
    static int flamePointCount;

    static int flameCounter;

    /**
     * 70 particles of four floats: cos and sin of a launch angle, a start offset in (-0.23, 0] and
     * a factor C in (0.6, 1.4]. The shader reads them as data[COS], data[SIN], data[T] and
     * data[C]. The angle's magnitude is below pi/2, so cos is always positive and particles spread
     * around +x.
     */
    static final float flameParticles[] =new float[280];

    static {
        for (int i=0;i<flameParticles.length;i+=4){
            double angle=(2*Math.random()-1)*0.47123889803846897; //angulo
            flameParticles[i+0]=(float)Math.cos(angle);
            flameParticles[i+1]=(float)Math.sin(angle);
            flameParticles[i+2]=(float)Math.random()*-0.23f;
            flameParticles[i+3]=1.4f-(float)Math.random()*0.8f;
        }
    }

    /**
     * Same layout and distributions as flameParticles, but 79*4*2 = 632 floats, i.e. 158
     * particles, uploaded into vboIds[1].
     */
    static final float sparkParticles[] =new float[79*4*2];

    static {
        for (int i=0;i<sparkParticles.length;i+=4){
            double angle=(2*Math.random()-1)*0.47123889803846897; //angulo
            sparkParticles[i+0]=(float)Math.cos(angle);
            sparkParticles[i+1]=(float)Math.sin(angle);
            sparkParticles[i+2]=(float)Math.random()*-0.23f;
            sparkParticles[i+3]=1.4f-(float)Math.random()*0.8f;
        }
    }

    /**
     * put leaves each buffer's position at its end; position(0) rewinds it so the upload reads
     * from the first float.
     */
    static final FloatBuffer flameParticleBuffer,sparkParticleBuffer;
    static {
        ByteBuffer bb2 = ByteBuffer.allocateDirect(flameParticles.length * 4);
        bb2.order(ByteOrder.nativeOrder());
        flameParticleBuffer = bb2.asFloatBuffer();
        flameParticleBuffer.put(flameParticles);
        ((Buffer) flameParticleBuffer).position(0);

        ByteBuffer bb3 = ByteBuffer.allocateDirect(sparkParticles.length * 4);
        bb3.order(ByteOrder.nativeOrder());
        sparkParticleBuffer = bb3.asFloatBuffer();
        sparkParticleBuffer.put(sparkParticles);
        ((Buffer) sparkParticleBuffer).position(0);
    }

    /**
     * Per vertex, t = mov.z + data[T] and the period is C_4 = 0.23*data[C]. tFin2 rounds attr.z up
     * to the end of its period: attr.z 0.5 with C_4 0.23 gives 0.5 - 0.04 + 0.23 = 0.69. Outside
     * 0..tFin2 the point is flagged for discard. The looped time gives x = v*t*cos and y =
     * v*t*sin*exp(-attr.y*v*t) - mov.w*(v*t)^2, shifted by mov.xy. Red stays 1 while blue fades
     * faster than green. screenScaleText is pasted into a GLSL const, so it must print as a float
     * literal.
     */
    static final String flameVertexSource=
    "uniform mat4 viewProj;"+
    "uniform vec4 mov;"+
    "uniform vec3 attr;"+
    "attribute vec4 data;"+
    "const int COS=0;const int SIN=1;const int T=2;const int C=3;"+
    "varying vec4 color;"+
    "varying float disc;"+
    "const float size=1.5*"+ MainActivity.screenScaleText+";"+
    "void main(){"+
                            "float v=attr.x;"+
                            "float t=mov.z+data[T];"+
                            "float C_4=0.23*data[C];"+
                            "float tFin2=attr.z-mod(attr.z,C_4)+C_4;"+
                            "if(t<0.0||t>tFin2){"+
                                "disc=1.0;"+
                            "}else{"+
                                "disc=0.0;"+
                            "}"+

                            "t=mod(t,C_4);"+
                            "float vt=v*t;"+
                            "float vtPos=vt;"+
                            "vec4 pos=vec4(0.0,0.0,0.0,1.0);"+


                            "pos.x=vtPos*data[COS];"+
                            "pos.y=vtPos*data[SIN]"+
                                   "*exp(-attr.y*vtPos)"+
                                   "-mov.w*vtPos*vtPos;"+



                            "color=vec4(0.0);" +

                            "vt=vt*(1.0-0.5*exp(-0.5*pos.y*pos.y))*data[C];"+

                            "float vt2=vt*vt;"+
                            "color.b=exp(-25.0*vt2);"+
                            "color.g=0.6*exp(-4.0*vt2)+0.4;"+
                            "color.r=1.0;"+

                            "gl_PointSize=size;"+
                            "pos.xy=pos.xy+mov.xy;"+
                            "gl_Position=viewProj*pos;"+
    "}";
    static final int vboIds[]=new int[2]; //Fire and sparks

    /**
     * disc is set to exactly 0.0 or 1.0 by the vertex shader, so the equality test picks the
     * discarded points.
     */
    static final String flameFragmentSource=
    "precision mediump float;"+
    "varying vec4 color;"+
    "varying float disc;"+
    "void main(){"+
                        "if(disc==1.0){"+
                            "discard;"+
                        "}"+
                        "gl_FragColor=color;"+
    "}";

    /**
     * updateFlameTime writes slot 2; no code in this class writes slots 0 and 1.
     */
    static final float flameParams[]=new float[3];

    public static void updateFlameTime(){
        flameParams[2]=flameTime;
    }

    /**
     * Resets flameTime, then builds the program and fills both buffers. Each failure is only
     * logged and the method carries on, so a failed step leaves 0 or -1 in the fields instead of
     * stopping.
     */
    public static void initFlameShader(){
        int vertexShader,fragmentShader;
        final int[] compiled=new int[1];
        flameTime=0.0f;
    /****VERTEX****/
        vertexShader=GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if (vertexShader==0)
            Log.e("LANZALLAMAS","Creating vertexShader");
        GLES20.glShaderSource(vertexShader,flameVertexSource);

        GLES20.glCompileShader(vertexShader);
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("LANZALLAMAS","Compiling vertexShader");

    /***FRAGMENT***/
        fragmentShader=GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader==0)
            Log.e("LANZALLAMAS","Creating fragmentShader");

        GLES20.glShaderSource(fragmentShader,flameFragmentSource);
        GLES20.glCompileShader(fragmentShader);

        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);  //Chequeo de compilacion
        if (compiled[0]==0)
            Log.e("LANZALLAMAS","Compiling fragmentShader");

        shaderProgram=GLES20.glCreateProgram();
        if (shaderProgram==0)
            Log.e("LANZALLAMAS","Creating program");

        GLES20.glAttachShader(shaderProgram, vertexShader);  //Agrega el vertex shader a nuestro programOpenGl
        GLES20.glAttachShader(shaderProgram, fragmentShader);  //Agrega el fragment shader a nuestro programOpenGl
        GLES20.glLinkProgram(shaderProgram);                  //Crea un programa ejecutable en OpenGL ES y lo devuelve en ID
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS,compiled, 0); //chequeo la creación del programa
        if (compiled[0]==0)
            Log.e("LANZALLAMAS","compiling program");

        viewProjLocation=GLES20.glGetUniformLocation(shaderProgram,"viewProj");
        movLocation=GLES20.glGetUniformLocation(shaderProgram,"mov");
        attrLocation=GLES20.glGetUniformLocation(shaderProgram,"attr");

        dataLocation=GLES20.glGetAttribLocation(shaderProgram,"data");
        // Sizes are in bytes, 4 per float times capacity; GL_STATIC_DRAW fits data uploaded once.
        GLES20.glGenBuffers(2, vboIds, 0);
        
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vboIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,4*flameParticleBuffer.capacity(),flameParticleBuffer,GLES20.GL_STATIC_DRAW);

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vboIds[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,4*sparkParticleBuffer.capacity(),sparkParticleBuffer,GLES20.GL_STATIC_DRAW);

    // Leaving no array buffer bound keeps later glVertexAttribPointer calls with client-side
    // buffers from being read as offsets into these VBOs.
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);

    }

}
