/*
 * Builds the GPU data and shader programs for a blood-splatter effect. A static initializer fills
 * two arrays with random per-particle launch angles, start values and x offsets, wraps them in
 * native-order float buffers and builds the particle vertex shader source. initParticleProgram
 * uploads both arrays into two VBOs and links a flat-coloured point program that moves each
 * particle along a ballistic arc. initTextureProgram separately links a textured, light-tinted
 * quad program whose quad is held in quadBuffer. Both init methods need a current GL context, only
 * log failures, and leave their handles and locations in static fields for the callers that draw.
 */
package com.bradetec.drossrun;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BloodParticles 
{
  /**
   * Each particle takes four floats, in the order the shader reads from data: sin and cos of its
   * launch angle, a start value in [0,1) and an x offset in [-0.2,0.2). 2000 floats give 500
   * particles and 1200 give 300.
   */
  static final float[] particleData = new float[2000], particleData2 = new float[1200];
  /**
   * After initParticleProgram, vbos[0] holds particleBuffer and vbos[1] holds particleBuffer2.
   */
  static final int vbos[];

  static final FloatBuffer particleBuffer, particleBuffer2;

  static int particleViewProjLoc, particleMovLoc, dataLoc, colorLoc, offsetLoc, particleProgram;

  /**
   * Particle vertex shader, built in the static block. It wraps T0+offset into [0,1) as f and
   * forms d = −4·f⁸, so t = mov.z + d delays only particles with f near 1 (f=1 gives d=−4, f=0.5
   * gives about −0.016). While t ≤ 0 the point sits at (mov.x+X, mov.y). After that it flies at
   * speed mov.w/exp(8d²), which slows delayed particles sharply, along (cos, sin), with 4.9·t²
   * taken off y. The point size embeds MainActivity.screenScaleText, read once when the class
   * initializes.
   */
  private static final String vertexSrc;
  
  public static void initParticleProgram()
  {
    int vertexShader, fragmentShader;
    String fragmentShaderCode;
    int[] aux = new int[1];

    // Both uploads use GL_STATIC_DRAW because the random data is generated once per class load and
    // never rewritten, so every spray reuses the same pattern. capacity()*4 turns the float count
    // into bytes.
    glGenBuffers(2, vbos, 0);

    glBindBuffer(GL_ARRAY_BUFFER, vbos[0]);
    glBufferData(GL_ARRAY_BUFFER, particleBuffer.capacity() * 4, particleBuffer, GL_STATIC_DRAW);

    glBindBuffer(GL_ARRAY_BUFFER, vbos[1]);
    glBufferData(GL_ARRAY_BUFFER, particleBuffer2.capacity() * 4, particleBuffer2, GL_STATIC_DRAW);

    glBindBuffer(GL_ARRAY_BUFFER, 0);

    // Creamos el shader de vertices
    vertexShader = glCreateShader(GL_VERTEX_SHADER);
    // Failures are only logged. The method carries on, and a zero handle or a failed compile
    // leaves the program unusable without throwing.
    if (vertexShader == 0) Log.e("SANGRE" , "Creating vertexShader");

    glShaderSource(vertexShader, vertexSrc);
    glCompileShader(vertexShader);

    glGetShaderiv(vertexShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("SANGRE" , "Compiling vertexShader");

    // Creamos el shader de fragmentos
    fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
    if (fragmentShader == 0) Log.e("SANGRE" , "Creating fragmentShader");

    // Every particle gets the same flat colour from the color uniform, with alpha fixed at 1.
    fragmentShaderCode = "precision mediump float;" +

                         "uniform vec3 color;" +

                         "void main()" +
                         "{" +
                         "gl_FragColor=vec4(color.rgb,1.0);" +
                         "}";

    glShaderSource(fragmentShader, fragmentShaderCode);
    glCompileShader(fragmentShader);

    glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("SANGRE" , "Compiling fragmentShader");

    // Creamos el programa compilado
    particleProgram = glCreateProgram();
    if (particleProgram == 0) Log.e("SANGRE" , "Creating program");

    glAttachShader(particleProgram, vertexShader);
    glAttachShader(particleProgram, fragmentShader);
    glLinkProgram(particleProgram);

    glGetProgramiv(particleProgram, GL_LINK_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("SANGRE" , "Compiling program");

    // Asignamos las localizaciones de los uniforms y attributes
    particleViewProjLoc = glGetUniformLocation(particleProgram, "viewProj");
    // data is fed as one vec4 per particle, matching the four-float layout of the particle arrays.
    dataLoc = glGetAttribLocation(particleProgram, "data");
    particleMovLoc = glGetUniformLocation(particleProgram, "mov");
    colorLoc = glGetUniformLocation(particleProgram, "color");
    offsetLoc = glGetUniformLocation(particleProgram, "offset");
  }

  static final FloatBuffer quadBuffer;

  /**
   * Four x,y vertices for a triangle strip, forming a band 1.8 wide and 0.3 tall that hangs just
   * below y=0. It is declared above the static block, so Java initializes it before quadBuffer
   * copies it.
   */
  private static final float[] quadData = new float[]{-0.9f,-0.3f,-0.9f,0,0.9f,-0.3f,0.9f,0};

  public static void initTextureProgram()
  {
    int vertexShader, fragmentShader;
    String vertexShaderCode, fragmentShaderCode;
    int[] aux = new int[1];

    // Creamos el shader de vertices
    vertexShader = glCreateShader(GL_VERTEX_SHADER);
    if (vertexShader == 0) Log.e("SANGRE2" , "Creating vertexShader");

    // mov.xy translates the quad and mov.zw scales its x and y. texi is added to the v coordinate
    // only, so it slides the texture vertically.
    vertexShaderCode = "uniform mat4 viewProj;" +
                       "attribute vec2 pos;" +
                       "attribute vec2 a_texCoord;" +
                       "varying vec2 v_texCoord;" +

                       "uniform vec4 mov;" +
                       "uniform float texi;" +

                       "void main()" +
                       "{" +
                       "v_texCoord=a_texCoord+vec2(0.0,texi);" +
                       "gl_Position=viewProj*vec4(mov.z*pos.x+mov.x,pos.y*mov.w+mov.y,0.0,1.0);" +
                       "}";

    glShaderSource(vertexShader, vertexShaderCode);
    glCompileShader(vertexShader);

    glGetShaderiv(vertexShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("SANGRE2" , "Compiling vertexShader");

    // Creamos el shader de fragmentos
    fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
    if (fragmentShader == 0) Log.e("SANGRE2" , "Creating fragmentShader");

    fragmentShaderCode = "precision mediump float;" +                    
                         "uniform sampler2D texture;" +
                         "varying vec2 v_texCoord;" +
                         "uniform vec3 light;" +
                         
                         "void main()" +
                         "{" +
                         "vec4 color=texture2D(texture,v_texCoord);" +
                         "color.rgb=color.rgb*light;" +
                         "gl_FragColor=color;" +
                         "}";

    glShaderSource(fragmentShader, fragmentShaderCode);
    glCompileShader(fragmentShader);

    glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("SANGRE2" , "Compiling fragmentShader");

    // Creamos el programa compilado
    textureProgram = glCreateProgram();
    if (textureProgram == 0) Log.e("SANGRE2" , "Creating program");

    glAttachShader(textureProgram, vertexShader);
    glAttachShader(textureProgram, fragmentShader);
    glLinkProgram(textureProgram);

    glGetProgramiv(textureProgram, GL_LINK_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("SANGRE2" , "Compiling program");

    // Asignamos las localizaciones de los uniforms y attributes
    textureViewProjLoc = glGetUniformLocation(textureProgram, "viewProj");
    posLoc = glGetAttribLocation(textureProgram, "pos");
    texCoordLoc = glGetAttribLocation(textureProgram, "a_texCoord");
    textureMovLoc = glGetUniformLocation(textureProgram, "mov");
    texiLoc = glGetUniformLocation(textureProgram, "texi");
    textureLoc = glGetUniformLocation(textureProgram, "texture");
    lightLoc = glGetUniformLocation(textureProgram, "light");
  }
  
  static int textureViewProjLoc, posLoc, texCoordLoc, textureMovLoc, texiLoc, textureLoc, lightLoc, textureProgram;

  static
  {
    int i;
    double temp;

    for(i = 0; i < particleData.length; i += 4)
    {
      // First set: temp in [-0.75,0.75) is squared with its sign kept, which gives angles within
      // about ±0.56 rad of zero. Since cos drives x and sin drives y in the shader, this spray
      // runs mostly sideways. For example, temp 0.5 gives 0.25 rad, so sin is 0.247 and cos is
      // 0.969.
      temp = Math.random() * 1.5 - 0.75;
      
      
        if (temp >= 0) temp *= temp;
        else temp *= -temp;
    
      particleData[i] = (float)Math.sin(temp);
      particleData[i + 1] = (float)Math.cos(temp);
      particleData[i + 2] = (float)Math.random();
      particleData[i + 3] = ((float)Math.random()) * 0.4f - 0.2f;      
    }

    for(i = 0; i < particleData2.length; i += 4)
    {
      // Second set: cubing gives about ±0.42 rad, and adding π/2 centres the spray on straight up.
      // For example, temp 0.5 gives 0.125+1.571 = 1.696 rad, so cos is −0.125 and sin is 0.992.
      temp = Math.random() * 1.5 - 0.75;

      temp = temp * temp * temp + Math.PI*0.5;

      particleData2[i] = (float)Math.sin(temp);
      particleData2[i + 1] = (float)Math.cos(temp);
      particleData2[i + 2] = (float)Math.random();
      particleData2[i + 3] = ((float)Math.random()) * 0.4f - 0.2f;     
    }


    ByteBuffer auxbb;

    // The buffers are direct and in native byte order so that glBufferData can read them.
    // position(0) rewinds after put so the upload starts at the first float.
    auxbb = ByteBuffer.allocateDirect(particleData.length * 4);
    auxbb.order(ByteOrder.nativeOrder());
    particleBuffer = auxbb.asFloatBuffer();
    particleBuffer.put(particleData);
    particleBuffer.position(0);

    auxbb = ByteBuffer.allocateDirect(particleData2.length * 4);
    auxbb.order(ByteOrder.nativeOrder());
    particleBuffer2 = auxbb.asFloatBuffer();
    particleBuffer2.put(particleData2);
    particleBuffer2.position(0);

    vbos = new int[2];    
    
    //OBJ BLOOD
    vertexSrc =  "uniform mat4 viewProj;" +
      "attribute vec4 data;" +

      "uniform vec4 mov;" +
      "uniform float offset;" +

      "const int SIN=0;"+
      "const int COS=1;"+
      "const int T0=2;"+
      "const int X=3;"+

      "const float size=1.1*" + MainActivity.screenScaleText + ";"+

      "void main()" +
      "{" +
      "float dataT0=mod(data[T0]+offset,1.0);" + //NUMERITO CICLICOS MOD

      "dataT0=dataT0*dataT0;dataT0=dataT0*dataT0;dataT0=-4.0*dataT0*dataT0;" +

      "float t=mov.z+dataT0;" +

      "vec4 pos=vec4(mov.x+data[X],mov.y,0.0,1.0);" + //POS INICIAL

      "if(t>0.0){" +
      "float v=mov.w/exp(8.0*dataT0*dataT0);" + //CURVA
      
      "pos.x=pos.x+v*t*data[COS];" +
      "pos.y=pos.y+v*t*data[SIN]-4.9*t*t;" + //altura del movimiento y gravedad
      "}" +

      "gl_PointSize=size;"+
      "gl_Position=viewProj*pos;" +
      "}";

    // Uses the same direct, native-order wrapping as the particle buffers, chained into one
    // expression.
    quadBuffer = ByteBuffer.allocateDirect(quadData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    quadBuffer.put(quadData);
    quadBuffer.position(0);
  }
}
