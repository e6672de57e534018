package com.bradetec.drossrun;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FoamEmitter 
{
	  
  int aliveCount;
  boolean paused;

  /**
   * Fixed pool of three; aliveCount says how many from the front are in use, and slots are reused
   * rather than reallocated.
   */
  final Zombie[] particles;

  /**
   * Strip of width 1 and height 0.5; the shader scales x by mov.z, adds mov.x and mov.y, and
   * leaves height unscaled.
   */
  private static final float quadCoords[] = new float[]{
    0, 0,
    0, 0.5f,
    1, 0,
    1, 0.5f};

  /**
   * u runs to 2, so with repeat wrapping the texture tiles twice across the width, shifted by
   * mov.w.
   */
  static final float uvCoords[] = new float[]{
  0,1,
  0,0,
  2,1,
  2,0};

  static final FloatBuffer coordBuffer, uvBuffer;

  static
  {
    ByteBuffer auxbb;

    auxbb = ByteBuffer.allocateDirect(quadCoords.length * 4);
    auxbb.order(ByteOrder.nativeOrder());
    coordBuffer = auxbb.asFloatBuffer();
    coordBuffer.put(quadCoords);
    coordBuffer.position(0);

    auxbb = ByteBuffer.allocateDirect(uvCoords.length * 4);
    auxbb.order(ByteOrder.nativeOrder());
    uvBuffer = auxbb.asFloatBuffer();
    uvBuffer.put(uvCoords);
    uvBuffer.position(0);

  }
  	final float[] tint;

  static int viewProjLoc, posLoc, texCoordLoc, movLoc, textureLoc, lightLoc, program;

  float baseX = 0, baseY = 0, phase;

  final BoundingRect bounds = new BoundingRect(0, 0, 0, 0);

  public FoamEmitter()
  {
    tint = new float[3];
    particles = new Zombie[3];

    for(int i = 0; i < particles.length; i++)
      particles[i] = new Zombie(0, 0);

    aliveCount = 0;

    paused = false;
  }

  public static void initPlatformShaders()
  {
    int vertexShader, fragmentShader;
    String vertexShaderCode, fragmentShaderCode;
    int[] aux = new int[1];

    // Creamos el shader de vertices
    vertexShader = glCreateShader(GL_VERTEX_SHADER);
    if (vertexShader == 0) Log.e("PLATFORM" , "Creating vertexShader");

    // mov.z scales both the quad width and the u coordinate, keeping the texture density tied to
    // the width.
    vertexShaderCode = "uniform mat4 viewProj;" +
                       "attribute vec2 pos;" +
                       "attribute vec2 a_texCoord;" +
                       "varying vec2 v_texCoord;" +

                       "uniform vec4 mov;" +

                       "void main()" +
                       "{" +
                       "v_texCoord=vec2(a_texCoord.x*mov.z+mov.w,a_texCoord.y);" +
                       "gl_Position=viewProj*vec4(pos.x*mov.z+mov.x,pos.y+mov.y,0.0,1.0);" +
                       "}";

    glShaderSource(vertexShader, vertexShaderCode);
    glCompileShader(vertexShader);

    glGetShaderiv(vertexShader, GL_COMPILE_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("PLATFORM" , "Compiling vertexShader");

    // Creamos el shader de fragmentos
    fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
    if (fragmentShader == 0) Log.e("PLATFORM" , "Creating fragmentShader");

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
    if (aux[0] == 0) Log.e("PLATFORM" , "Compiling fragmentShader");

    // Creamos el programa compilado
    program = glCreateProgram();
    if (program == 0) Log.e("PLATFORM" , "Creating program");

    glAttachShader(program, vertexShader);
    glAttachShader(program, fragmentShader);
    glLinkProgram(program);

    glGetProgramiv(program, GL_LINK_STATUS, aux, 0);
    if (aux[0] == 0) Log.e("PLATFORM" , "Compiling program");

    // Asignamos las localizaciones de los uniforms y attributes
    viewProjLoc = glGetUniformLocation(program, "viewProj");
    posLoc = glGetAttribLocation(program, "pos");
    texCoordLoc = glGetAttribLocation(program, "a_texCoord");
    movLoc = glGetUniformLocation(program, "mov");    
    textureLoc = glGetUniformLocation(program, "texture");  
    lightLoc = glGetUniformLocation(program, "light");   
  }

  /**
   * Puts the three particles side by side from left+0.1, 0.1 apart, and aliveCount 0 keeps update
   * and spawn from touching any of them.
   */
  public void reset(float left, float top, float width, float height)
  {
  	bounds.left = left;
  	bounds.top = top;
  	bounds.width = width;
  	bounds.height = height;
  	  	
  	// ready is declared at the bottom of the class.
  	ready = false; 

  	phase = (float)Math.random();
  	for(int i = 0; i < particles.length; i++)
    {
    	particles[i].bodyBox.left = i*0.1f + left + 0.1f; 	
    	particles[i].bodyBox.top = top; 
    	particles[i].headBox.top = top + 1.6f; 
    	particles[i].legBox.top = top; 
    	particles[i].topBox.top = top + 0.75f; 
      
    }

    aliveCount = 0;
  }

  /**
   * particleCount is not read; the loop runs over aliveCount only.
   */
  public void updateParticles(int particleCount)
  {
    for(int i = 0; i < aliveCount; i++){
        // Scroll compensation is applied to every slot in use, alive or not, so dead bodies move
        // with the world.
        particles[i].bodyBox.left = particles[i].bodyBox.left - 0.015f*(DrossShader.posX);
        if(particles[i].alive){
            float aux = particles[i].bodyBox.left;
            if(particles[i].scale == 1){
                particles[i].bodyBox.left += 0.015f * Zombie.walkPace;
            } else {
                particles[i].bodyBox.left -= 0.015f * Zombie.walkPace;
            }
            // Reverse direction if it is off bounds
            if(particles[i].bodyBox.left < bounds.left
                    || particles[i].bodyBox.left + particles[i].bodyBox.width >
                       bounds.left+bounds.width){
                // Undoes this step's movement but keeps the scroll shift from before it, then
                // turns round; the particle stays inside bounds.
                particles[i].bodyBox.left = aux;
                if(particles[i].scale == 1){
                    particles[i].scale = -1;
                } else{
                    particles[i].scale = 1;
                }
            }
        }

        // Keep the other boxes aligned with the body
        particles[i].headBox.left = particles[i].bodyBox.left;
        particles[i].legBox.left = particles[i].bodyBox.left;
        // Facing changes the side offsets: scale -1 gives arm +0.4 and top +0.6, scale 1 gives arm
        // +1 and top +0.3. spawnParticles uses the same top offsets.
        if(particles[i].scale == -1f){
            particles[i].armBox.left = particles[i].bodyBox.left + 0.4f;
        } else{
            particles[i].armBox.left = particles[i].bodyBox.left + 1f;
        }
        if(particles[i].scale == -1f){
            particles[i].centerBox.left = particles[i].bodyBox.left;
            particles[i].topBox.left = particles[i].bodyBox.left + 0.6f;
        } else{
            particles[i].centerBox.left = particles[i].bodyBox.left + 1f;
            particles[i].topBox.left = particles[i].bodyBox.left + 0.3f;

        }
    }
  }
  public void spawnParticles()
  {
    for(int i = 0; i < aliveCount; i++)
    {
      // Keeps 0.1 clear of both edges; if the bounds are narrower than bodyBox.width+0.2 the range
      // becomes inverted.
      particles[i].bodyBox.left = MainActivity.randomFloat(bounds.left + 0.1f,
              bounds.left + bounds.width - particles[i].bodyBox.width - 0.1f);
      particles[i].headBox.left = particles[i].bodyBox.left;
      particles[i].legBox.left = particles[i].bodyBox.left;
      // Rests the body on top of the bounds, with the head 1.6 higher and the top box 0.75 higher.
      particles[i].bodyBox.top =  bounds.top + bounds.height;
      particles[i].headBox.top =  particles[i].bodyBox.top + 1.6f;
      particles[i].legBox.top =  particles[i].bodyBox.top ;
      particles[i].topBox.top =  particles[i].bodyBox.top + 0.75f;
      if(Math.random() >=  0.5) {
          particles[i].scale = -1;
          particles[i].topBox.left = particles[i].bodyBox.left + 0.6f;
      }
      else{
          particles[i].scale = 1;
          particles[i].topBox.left = particles[i].bodyBox.left + 0.3f;
      }
      particles[i].alive = true;

      particles[i].attacking = false;
      particles[i].dead = false;


      particles[i].jumpHeight = 0;
      particles[i].gravity = 0;
      double aux = Math.random();
      aux = aux * aux;
      particles[i].phase = (float)Math.random();
      // r to the fourth power pushes frames toward 0: r=0.5 gives 0.0625*15, which truncates to
      // frame 0, and only r near 1 reaches 14.
      particles[i].frameIndex = (int)(aux * aux * 15);
       particles[i].burnRegion[0] = 0;
       particles[i].burnRegion[1] = 1;
       particles[i].burnRegion[2] = 0;
    }
  }

  boolean ready = false;

}
