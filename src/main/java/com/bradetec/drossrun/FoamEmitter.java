/*
 * Keeps a pool of three zombies that walk on a bounded platform, plus the static quad buffers and
 * shader program that draw the platform as a horizontally tiled, light-tinted texture. reset
 * stores the platform rectangle and sets zombieCount to 0. Because spawnZombies and updateZombies
 * loop only over zombieCount, it must be raised from outside before they touch any zombie.
 * spawnZombies drops that many zombies at random onto the platform's top edge. Each updateZombies
 * call shifts them by DrossShader.posX, walks the alive ones and turns them at the edges.
 * initPlatformShaders needs a current GL context and fills static locations shared by every
 * instance.
 */
package com.bradetec.drossrun;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FoamEmitter 
{
	  
  /**
   * Number of pool slots, counted from index 0, that spawnZombies and updateZombies process. It
   * must stay between 0 and 3, the pool size.
   */
  int zombieCount;
  boolean paused;

  /**
   * Fixed pool of three; zombieCount says how many from the front are in use, and slots are reused
   * rather than reallocated.
   */
  final Zombie[] zombies;

  /**
   * Triangle-strip quad 1 wide and 0.5 tall. y=0 pairs with v=1 in uvCoords, so the texture is
   * flipped vertically relative to pos.
   */
  private static final float quadCoords[] = new float[]{
    0, 0,
    0, 0.5f,
    1, 0,
    1, 0.5f};

  /**
   * u runs from 0 to 2 across the quad, so the texture spans twice along its width before any
   * mov.z scaling.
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

  /**
   * Static, so one program and one set of locations serve every instance. They are valid only
   * after initPlatformShaders has run.
   */
  static int viewProjLoc, posLoc, texCoordLoc, movLoc, textureLoc, lightLoc, program;

  float baseX = 0, baseY = 0, phase;

  final BoundingRect bounds = new BoundingRect(0, 0, 0, 0);

  public FoamEmitter()
  {
    tint = new float[3];
    zombies = new Zombie[3];

    for(int i = 0; i < zombies.length; i++)
      zombies[i] = new Zombie(0, 0);

    zombieCount = 0;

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

    // mov.z scales both pos.x and u, so a wider platform repeats the texture instead of stretching
    // it. mov.w shifts u only, and mov.xy places the quad. For example, mov.z=3 gives a quad 3
    // wide with u running from 0 to 6.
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
   * Puts the three zombies side by side from left+0.1, 0.1 apart, and zombieCount 0 keeps update
   * and spawn from touching any of them.
   */
  public void reset(float left, float top, float width, float height)
  {
  	bounds.left = left;
  	bounds.top = top;
  	bounds.width = width;
  	bounds.height = height;
  	  	
  	ready = false; 

  	// phase gets a new random value in [0,1) on every reset.
  	phase = (float)Math.random();
  	for(int i = 0; i < zombies.length; i++)
    {
    	zombies[i].bodyBox.left = i*0.1f + left + 0.1f; 	
    	zombies[i].bodyBox.top = top; 
    	// Head and top boxes sit 1.6 and 0.75 above the body, the same offsets that spawnZombies
    	// uses.
    	zombies[i].headBox.top = top + 1.6f; 
    	zombies[i].legBox.top = top; 
    	zombies[i].topBox.top = top + 0.75f; 
      
    }

    zombieCount = 0;
  }

  /**
   * count is not read; the loop runs over zombieCount only.
   */
  public void updateZombies(int count)
  {
    for(int i = 0; i < zombieCount; i++){
        // The scroll shift comes first. Every active zombie, alive or not, moves left by
        // 0.015·posX; for example, posX 2 moves it 0.03 left.
        zombies[i].bodyBox.left = zombies[i].bodyBox.left - 0.015f*(DrossShader.posX);
        if(zombies[i].alive){
            // aux keeps the position after scrolling, so the bounds check below can undo only the
            // walk step.
            float aux = zombies[i].bodyBox.left;
            // Walking: scale 1 moves the zombie right and any other value moves it left, by
            // 0.015·walkPace per call.
            if(zombies[i].scale == 1){
                zombies[i].bodyBox.left += 0.015f * Zombie.walkPace;
            } else {
                zombies[i].bodyBox.left -= 0.015f * Zombie.walkPace;
            }
            // Reverse direction if it is off bounds
            if(zombies[i].bodyBox.left < bounds.left
                    || zombies[i].bodyBox.left + zombies[i].bodyBox.width >
                       bounds.left+bounds.width){
                // Undoes this step's movement but keeps the scroll shift from before it, then
                // turns round; the zombie stays inside bounds.
                zombies[i].bodyBox.left = aux;
                if(zombies[i].scale == 1){
                    zombies[i].scale = -1;
                } else{
                    zombies[i].scale = 1;
                }
            }
        }

        // Keep the other boxes aligned with the body
        zombies[i].headBox.left = zombies[i].bodyBox.left;
        zombies[i].legBox.left = zombies[i].bodyBox.left;
        // Facing changes the side offsets: scale -1 gives arm +0.4 and top +0.6, scale 1 gives arm
        // +1 and top +0.3. spawnZombies uses the same top offsets.
        if(zombies[i].scale == -1f){
            zombies[i].armBox.left = zombies[i].bodyBox.left + 0.4f;
        } else{
            zombies[i].armBox.left = zombies[i].bodyBox.left + 1f;
        }
        if(zombies[i].scale == -1f){
            zombies[i].centerBox.left = zombies[i].bodyBox.left;
            zombies[i].topBox.left = zombies[i].bodyBox.left + 0.6f;
        } else{
            zombies[i].centerBox.left = zombies[i].bodyBox.left + 1f;
            zombies[i].topBox.left = zombies[i].bodyBox.left + 0.3f;

        }
    }
  }
  public void spawnZombies()
  {
    for(int i = 0; i < zombieCount; i++)
    {
      // The random x keeps a 0.1 margin from both platform edges, allowing for the body width.
      zombies[i].bodyBox.left = MainActivity.randomFloat(bounds.left + 0.1f,
              bounds.left + bounds.width - zombies[i].bodyBox.width - 0.1f);
      zombies[i].headBox.left = zombies[i].bodyBox.left;
      zombies[i].legBox.left = zombies[i].bodyBox.left;
      // The body rests at bounds.top+bounds.height. The head and top boxes keep the +1.6 and +0.75
      // offsets used by reset.
      zombies[i].bodyBox.top =  bounds.top + bounds.height;
      zombies[i].headBox.top =  zombies[i].bodyBox.top + 1.6f;
      zombies[i].legBox.top =  zombies[i].bodyBox.top ;
      zombies[i].topBox.top =  zombies[i].bodyBox.top + 0.75f;
      // Facing is a coin flip, and the topBox offset follows it as in updateZombies. armBox and
      // centerBox are left for the next updateZombies call to align.
      if(Math.random() >=  0.5) {
          zombies[i].scale = -1;
          zombies[i].topBox.left = zombies[i].bodyBox.left + 0.6f;
      }
      else{
          zombies[i].scale = 1;
          zombies[i].topBox.left = zombies[i].bodyBox.left + 0.3f;
      }
      zombies[i].alive = true;

      zombies[i].attacking = false;
      zombies[i].dead = false;


      zombies[i].jumpHeight = 0;
      zombies[i].gravity = 0;
      double aux = Math.random();
      // frameIndex is floor(r⁴·15) with r uniform in [0,1), which skews start frames toward 0
      // within the range 0 to 14. For example, r=0.5 gives 0 and r=0.9 gives 0.656·15, which
      // becomes 9.
      aux = aux * aux;
      zombies[i].phase = (float)Math.random();
      zombies[i].frameIndex = (int)(aux * aux * 15);
       // Every spawn restarts burnRegion at 0, 1, 0.
       zombies[i].burnRegion[0] = 0;
       zombies[i].burnRegion[1] = 1;
       zombies[i].burnRegion[2] = 0;
    }
  }

  boolean ready = false;

}
