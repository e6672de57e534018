/*
 * Keeps a pair of offscreen RGB565 textures that act as a ping-pong feedback buffer. createShaders
 * links a program that draws a textured rectangle. createTargets sizes both textures to
 * aspectRatio·512 by 512 and attaches each to its own framebuffer. Each renderPass draws into
 * framebuffers[readIndex] by copying the other texture through a shifted quad, optionally stamps a
 * white rectangle over DrossShader.currentBox, and then swaps readIndex. Both create methods must
 * run with a current GL context before renderPass, and renderPass leaves its framebuffer and
 * viewport bound.
 */
package com.bradetec.drossrun;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ShadowMap 
{

  /**
   * readIndex, 0 or 1, names the framebuffer the next renderPass writes. The other one's texture
   * holds the previous result.
   */
  static int viewProjLoc, posLoc, movLoc, textureLoc, negroLoc, program, readIndex;

  /**
   * Stays at 512 until createTargets replaces it with the aspect-scaled width.
   */
  static int mapWidth;

  static final float[] uvCoords = new float[]{
  0,1,
  0,0,
  1,1,
  1,0};

  static final float[] posCoords = new float[]{
  -2.5f,5,
  -2.5f,0,
  2.5f,5,
  2.5f,0};

  static final FloatBuffer uvBuffer, posBuffer;
  static final int[] framebuffers, shadowTextures;

  static
  {
    ByteBuffer auxbb;

    auxbb = ByteBuffer.allocateDirect(uvCoords.length * 4);
    auxbb.order(ByteOrder.nativeOrder());
    uvBuffer = auxbb.asFloatBuffer();
    uvBuffer.put(uvCoords);
    uvBuffer.position(0);

    auxbb = ByteBuffer.allocateDirect(posCoords.length * 4);
    auxbb.order(ByteOrder.nativeOrder());
    posBuffer = auxbb.asFloatBuffer();
    posBuffer.put(posCoords);
    posBuffer.position(0);

    framebuffers = new int[2];
    shadowTextures = new int[2];  
  
    mapWidth = 512;
  }

  public static void drawQuad(float[] viewProjMatrix)
  {
    glUseProgram(program);

    glUniformMatrix4fv(viewProjLoc, 1, false, viewProjMatrix, 0);

    glEnableVertexAttribArray(posLoc);

    // Both buffer bindings are cleared because the attribute pointer below is a client-side
    // FloatBuffer, which GL reads only while no array buffer is bound.
    glBindBuffer(GL_ARRAY_BUFFER, 0);
    glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

    // Full-screen copy: the unit quad is scaled to 5·aspectRatio by 5 and shifted so its x range
    // is centred on −snowSpread. For example, with aspectRatio 1.5 and snowSpread 0, x runs from
    // −3.75 to 3.75 and y from −0.0195 to 4.98.
    glUniform4f(movLoc, -2.5f * GameRenderer.aspectRatio-SnowRenderer.snowSpread, -0.01953125f, GameRenderer.aspectRatio * 5, 5);

    // With negro at 0, the sampled colour passes through unchanged.
    glUniform1f(negroLoc, 0);

    glActiveTexture(GL_TEXTURE0);
    // Samples the texture not being written this pass, so reading and writing never use the same
    // texture.
    glBindTexture(GL_TEXTURE_2D, shadowTextures[1 - readIndex]);
    glUniform1i(textureLoc, 0);

    // uvBuffer serves as pos. Its 0..1 corners are both the geometry before mov scaling and, in
    // the shader, the texture coordinates.
    glVertexAttribPointer(posLoc, 2, GL_FLOAT, false, 2 * 4, uvBuffer);
    glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

    if(FlameRenderer.flameActive)
    {
      // negro 1 adds 1 to every channel, which saturates to white. The second draw therefore
      // stamps a solid white rectangle over DrossShader.currentBox.
      glUniform1f(negroLoc, 1);
      glUniform4f(movLoc, DrossShader.currentBox.left, DrossShader.currentBox.top, DrossShader.currentBox.width, DrossShader.currentBox.height);
      glVertexAttribPointer(posLoc, 2, GL_FLOAT, false, 2 * 4, uvBuffer);
      glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    glDisableVertexAttribArray(posLoc);


  }

  public static void renderPass(float[] viewProjMatrix)
  {
    // Writing into framebuffers[readIndex] and then flipping readIndex makes the next drawQuad
    // sample this pass's output.
    glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[readIndex]);

    // The viewport matches the texture size set by createTargets, with the height fixed at 512.
    glViewport(0, 0, mapWidth, 512);

    glClearColor(0, 0, 0, 1);
    glClear(GL_COLOR_BUFFER_BIT);

    drawQuad(viewProjMatrix);
    readIndex = 1 - readIndex;
  }

  public static void createShaders()
  {
    int vertexShader, fragmentShader;
    String vertexShaderCode, fragmentShaderCode;
    int[] aux = new int[1];

    // Creamos el shader de vertices
    vertexShader = glCreateShader(GL_VERTEX_SHADER);
    if (vertexShader == 0) Log.e("ESPUMA", "Creating vertexShader");

    vertexShaderCode = "uniform mat4 viewProj;" +
                       "attribute vec2 pos;" +
                       "varying vec2 texCoords;" +

                       "uniform vec4 mov;" +

                       "void main()" +
                       "{" +
                       "vec4 pos2=vec4(pos.xy*mov.zw+mov.xy,0.0,1.0);" +
                       "texCoords=pos;"+
                       "gl_Position=viewProj*pos2;" +
                       "}";

    glShaderSource(vertexShader, vertexShaderCode);
    glCompileShader(vertexShader);

    glGetShaderiv(vertexShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("ESPUMA", "Compiling vertexShader");

    // Creamos el shader de fragmentos
    fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
    if (fragmentShader == 0) Log.e("ESPUMA", "Creating fragmentShader");

    fragmentShaderCode = "precision mediump float;" +
                         "varying vec2 texCoords;" +
                         
                         "uniform sampler2D texture;" +

                         "uniform float negro;" +

                         "void main()" +
                         "{" +
                         "gl_FragColor=vec4(texture2D(texture,texCoords).rgb+negro,1.0);" +
                         "}";

    glShaderSource(fragmentShader, fragmentShaderCode);
    glCompileShader(fragmentShader);

    glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("ESPUMA", "Compiling fragmentShader");

    // Creamos el programa compilado
    program = glCreateProgram();
    if (program == 0) Log.e("ESPUMA", "Creating program");

    glAttachShader(program, vertexShader);
    glAttachShader(program, fragmentShader);
    glLinkProgram(program);

    glGetProgramiv(program, GL_LINK_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("ESPUMA", "Compiling program");

    // Asignamos las localizaciones de los uniforms y attributes
    viewProjLoc = glGetUniformLocation(program, "viewProj");
    posLoc = glGetAttribLocation(program, "pos");
    movLoc = glGetUniformLocation(program, "mov");  
    textureLoc = glGetUniformLocation(program, "texture");  
    negroLoc = glGetUniformLocation(program, "negro");
  }

  public static void createTargets()
  {
     // Truncated to an int; for example, aspectRatio 1.78 gives 911.36, which becomes 911 pixels
     // wide.
     mapWidth = (int)(GameRenderer.aspectRatio*512);
     Log.i("RATIOU", ""+GameRenderer.aspectRatio);

    glGenFramebuffers(2, framebuffers, 0);
    glGenTextures(2, shadowTextures, 0);

    glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);

    //Textura
    glBindTexture(GL_TEXTURE_2D, shadowTextures[0]);

    //Pixels temporal null
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, mapWidth, 512, 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, null);
    // Storage for the texture above is allocated without pixel data. Edge clamping and nearest
    // filtering keep each copy texel-exact without wrapping.
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);

    //Pasamos la textura al framebuffer
    glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, shadowTextures[0], 0);
    // The message is logged only when the framebuffer is complete, so an incomplete one produces
    // no log line.
    if (glCheckFramebufferStatus(GL_FRAMEBUFFER) == GL_FRAMEBUFFER_COMPLETE) Log.e("GL framebuffer creation", "Framebuffer complete SHADOW MAP2");


    glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[1]);

    //Textura
    glBindTexture(GL_TEXTURE_2D, shadowTextures[1]);

    //Pixels temporal null
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, mapWidth, 512, 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, null);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);

    //Pasamos la textura al framebuffer
    glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, shadowTextures[1], 0);
    if (glCheckFramebufferStatus(GL_FRAMEBUFFER) == GL_FRAMEBUFFER_COMPLETE) Log.e("GL framebuffer creation", "Framebuffer complete SHADOW MAP2");

    // Unbinds the texture, renderbuffer and framebuffer, so later calls start from framebuffer 0
    // (the screen) and no bound texture.
    glBindTexture(GL_TEXTURE_2D, 0);
    glBindRenderbuffer(GL_RENDERBUFFER, 0);
    glBindFramebuffer(GL_FRAMEBUFFER, 0);
  }

}
