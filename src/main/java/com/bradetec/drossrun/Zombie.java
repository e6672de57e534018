/*
 * Holds each zombie's movement values, burn region, collision boxes and state flags, next to
 * class-wide tuning values, two GL shader programs and the quads they draw. initProgram builds a
 * program that draws a textured quad, shifted by an atlas offset and tinted by a light colour.
 * initSecondaryProgram builds one that chooses between two atlas cells per fragment, depending on
 * whether a local coordinate falls inside the burn rectangle quemado. Both store their attribute
 * and uniform handles in static fields for drawing code. They must run with a current GL context
 * before those handles are used. The vertex buffers are built once when the class loads.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Zombie {
	float moveSpeed;
	float jumpHeight;
	float gravity;
	/**
	 * Overwritten by the constructor with a random value in [0, 1).
	 */
	float phase = 0.0f;
	
	static float baseSpeed;
	static float baseJumpHeight;
	static float baseGravity;
	static float baseFadeTime;
	static float baseAnimTime;
	/** Walk frame, an index into TextureLoader.yOffsets. */
	static float walkFrame;
	/** Walk pace: each frame a walking zombie moves 0.015 times this. */
	static float walkPace;
	/** Vertical shift of the burn program's local coordinate, its uniform h. */
	static float burnShift;
	float bloodFade;
	
	float scale = 1.0f;

    float[] burnRegion;
    /**
     * One array shared by every instance, so its contents last only until the next use.
     */
    static final float tmpPosition[] = new float[3];
    
    final BoundingRect bodyBox;
    final BoundingRect headBox;
    final BoundingRect legBox;
    final BoundingRect armBox;
    final BoundingRect centerBox;
    final BoundingRect topBox;
    
	boolean alive = true;
    
    boolean attacking = false;
    boolean dead = false;
	
	/**
	 * Casting Math.random() * 15 to int gives 0 to 14, e.g. 0.99 * 15 = 14.85 becomes 14, so
	 * zombies start on different frames.
	 */
	int frameIndex = (int) (Math.random() * 15f);
	
	
	/**
	 * Each box's first two arguments are offsets from (x, y). bodyBox starts at x - 0.5625 and
	 * spans 1.125 across and 1.75 up, the same span as bodyCoords. headBox sits at y + 1.6, and
	 * its 0.15 reaches that same top of 1.75.
	 */
	public Zombie(float x, float y) {
		burnRegion = new float[3];
		// The burn program's quemado: x below 0, y above 1 and below 0, so nothing starts burned.
		burnRegion[1] = 1.0f;

		bodyBox = new BoundingRect(-0.5625f+x, y, 1.125f, 1.75f);
		headBox = new BoundingRect(-0.5625f+x, 1.6f+y, 1.125f, 0.15f);
		legBox = new BoundingRect(-0.5625f+x, y, 1.125f, 0.2f);
		// armBox's 0.45 by 0.2625 matches crouchCoords, and centerBox's 0.75 by 0.75 matches
		// standCoords. Both boxes start at or right of x rather than being centred on it.
		armBox = new BoundingRect(0.4f+x, y, 0.45f, 0.2625f);
		centerBox = new BoundingRect(x, y, 0.75f, 0.75f);
		topBox = new BoundingRect(0.3f+x, y+0.75f, 0.2625f, 0.8625f);
		phase = (float)Math.random();
	}
	
	/**
	 * Filled by initProgram. A name GL cannot find in the program reads -1.
	 */
	static int shaderProgram;
	static int viewProjLocation;
	static int posLocation;
	static int texCoordLocation;
	static int movLocation;
	static int texiLocation;
	static int textureLocation;
	static int lightLocation;
	
	/**
	 * Handles for the burn-capable program, filled by initSecondaryProgram.
	 */
	static int secondaryProgram;
	static int secondaryViewProjLocation;
	static int secondaryPosLocation;
	static int secondaryTexCoordLocation;
	static int secondaryMovLocation;
	static int heightLocation;
	static int secondaryTexiLocation;
	static int secondaryTextureLocation;
	static int secondaryLightLocation;
	static int burnedLocation;
	
    /**
     * Failures are only logged under tag ZOMBIE, so the method returns normally and later handles
     * may be 0 or -1.
     */
    static public void initProgram() {
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if(vertexShader == 0)
        	Log.e("ZOMBIE", "Creating vertexShader");
        // x is scaled by mov.z before mov.x is added, while y only gets mov.y, so mov.z = -1
        // mirrors the quad around its own origin. texi shifts every texture coordinate by one
        // offset, picking a cell in the atlas.
        String vertexShaderSource = 
              "uniform mat4 viewProj;" +
	        "attribute vec2 pos;"+
	        "attribute vec2 a_texCoord;" +
	        "varying vec2 v_texCoord;" + 
	        "uniform vec3 mov;" + 
	        "uniform vec2 texi;" + // texture image
	        "void main()" +
	        "{" +
	        "v_texCoord=a_texCoord+texi;" +
	        "gl_Position=viewProj*vec4(mov.z*pos.x+mov.x,pos.y+mov.y,0.0,1.0);"    +
	        "}";
        GLES20.glShaderSource(vertexShader, vertexShaderSource);
        GLES20.glCompileShader(vertexShader);
        // One slot serves both compile checks and the link check; each glGet call overwrites it.
        int[] success = new int[1];
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, success, 0);
        if(success[0] == 0)
        	Log.e("ZOMBIE", "Compiling vertexShader");
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);                                                
        if(fragmentShader == 0)
        	Log.e("ZOMBIE", "Creating fragmentShader");                                                           
        // light multiplies rgb only, so alpha from the texture passes through unchanged, and light
        // (1, 1, 1) draws the texel as stored.
        String fragmentShaderSource =                                                                                 
			"precision mediump float;"                                                                             
			+"uniform sampler2D texture;"                                                                             
			+"varying vec2 v_texCoord;"                                                                               
			+"uniform vec3 light;"                                                                            
			+   "void main()"                                                                                             
			+   "{"                                                                                                       
			+     "vec4 color=texture2D(texture,v_texCoord);" 
			+     "color.rgb=color.rgb*light;"   
			+     "gl_FragColor=color;" 
			+   "}";                                                                                                        

        GLES20.glShaderSource(fragmentShader, fragmentShaderSource);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, success, 0);
        if(success[0] == 0)
        	Log.e("ZOMBIE", "Compiling fragmentShader");
        
        shaderProgram = GLES20.glCreateProgram();
        if(shaderProgram == 0)
        	Log.e("ZOMBIE", "Creating program");

        GLES20.glAttachShader(shaderProgram, vertexShader);
        GLES20.glAttachShader(shaderProgram, fragmentShader);
        GLES20.glLinkProgram(shaderProgram);
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, success, 0);
        if(success[0] == 0)
        	Log.e("ZOMBIE", "Compiling program");

        // These names must match the shader source exactly, or the lookups return -1.
        viewProjLocation = GLES20.glGetUniformLocation(shaderProgram, "viewProj");
        posLocation = GLES20.glGetAttribLocation(shaderProgram, "pos");
        texCoordLocation = GLES20.glGetAttribLocation(shaderProgram, "a_texCoord");
        movLocation = GLES20.glGetUniformLocation(shaderProgram, "mov");
        texiLocation = GLES20.glGetUniformLocation(shaderProgram, "texi");
        textureLocation = GLES20.glGetUniformLocation(shaderProgram, "texture");
        lightLocation = GLES20.glGetUniformLocation(shaderProgram, "light");
    }
    
    /**
     * Same build steps as initProgram, logged under tag ZOMBIE2. Here pos carries four floats: xy
     * place the vertex, and zw give a local coordinate used only by the burn test.
     */
    static public void initSecondaryProgram() {
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        if(vertexShader == 0)
        	Log.e("ZOMBIE2", "Creating vertexShader");
        // texi.xy and texi.xz share x, so the plain and burned lookups use the same column and
        // differ only in v. For v_texCoord, x is mov.w*pos.z + 0.5, so pos.z of -0.5 and 0.5 map
        // to 0 and 1, or to 1 and 0 when mov.w is -1. Its y is pos.w shifted by h.
        String vertexShaderSource =
		      "uniform mat4 viewProj;" +
	        "attribute vec4 pos;"+
	        "attribute vec2 a_texCoordP;" +
	        "varying vec2 v_texCoordP;" + 
	        "varying vec2 v_texCoordE;" + 
	        "varying vec2 v_texCoord;" + 
	        "uniform vec4 mov;" + 
	        "uniform float h;" + 
	        "uniform vec3 texi;" + // texture image
	        "void main()" +
	        "{" +
	        "v_texCoordP=a_texCoordP+texi.xy;" +
	        "v_texCoordE=a_texCoordP+texi.xz;" +
	        "v_texCoord=vec2(mov.w*pos.z+0.5,pos.w+h);" +
	        "gl_Position=viewProj*vec4(mov.z*pos.x+mov.x,pos.y+mov.y,0.0,1.0);"    +
	        "}";
        GLES20.glShaderSource(vertexShader, vertexShaderSource);
        GLES20.glCompileShader(vertexShader);
        int[] success = new int[1];
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, success, 0);
        if(success[0] == 0)
        	Log.e("ZOMBIE2", "Compiling vertexShader");
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);                                                
        if(fragmentShader == 0)
        	Log.e("ZOMBIE2", "Creating fragmentShader");                                                           
        // A fragment uses the burned lookup only when local x < quemado.x and quemado.y < local y
        // < quemado.z. For example, quemado (0.6, 0.2, 0.8) burns local (0.5, 0.5) but not (0.7,
        // 0.5).
        String fragmentShaderSource =                                                                                 
			"precision mediump float;"                                                                             
			+ "uniform sampler2D texture;"                                                                             
			+ "varying vec2 v_texCoordP;"       
			+ "varying vec2 v_texCoordE;"      
			+ "varying vec2 v_texCoord;"       
			+ "uniform vec3 light;"
			+ "uniform vec3 quemado;"
			+ "void main()" 
			+ "{"
			+	  "vec4 color;" 
			+ 	  "if(v_texCoord.x<quemado.x&&v_texCoord.y>quemado.y&&v_texCoord.y<quemado.z)" 
			+ 	  "{" 
			+     		"color=texture2D(texture,v_texCoordE);"
			+     "}" 
			+     "else" 
			+     "{" 
			+     		"color=texture2D(texture,v_texCoordP);"
			+     "}" 
			+     "color.rgb=color.rgb*light;"   
			+     "gl_FragColor=color;" 
			+   "}";                                                                                                        

        GLES20.glShaderSource(fragmentShader, fragmentShaderSource);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, success, 0);
        if(success[0] == 0)
        	Log.e("ZOMBIE2", "Compiling fragmentShader");
        
        // Linking needs both shaders attached, so a failed compile above shows up again here as a
        // failed link.
        secondaryProgram = GLES20.glCreateProgram();
        if(secondaryProgram == 0)
        	Log.e("ZOMBIE2", "Creating program");

        GLES20.glAttachShader(secondaryProgram, vertexShader);
        GLES20.glAttachShader(secondaryProgram, fragmentShader);
        GLES20.glLinkProgram(secondaryProgram);
        GLES20.glGetProgramiv(secondaryProgram, GLES20.GL_LINK_STATUS, success, 0);
        if(success[0] == 0)
        	Log.e("ZOMBIE2", "Compiling program");

        secondaryViewProjLocation = GLES20.glGetUniformLocation(secondaryProgram, "viewProj");
        secondaryPosLocation = GLES20.glGetAttribLocation(secondaryProgram, "pos");
        secondaryTexCoordLocation = GLES20.glGetAttribLocation(secondaryProgram, "a_texCoordP");
        secondaryMovLocation = GLES20.glGetUniformLocation(secondaryProgram, "mov");
        heightLocation = GLES20.glGetUniformLocation(secondaryProgram, "h");
        secondaryTexiLocation = GLES20.glGetUniformLocation(secondaryProgram, "texi");
        secondaryTextureLocation = GLES20.glGetUniformLocation(secondaryProgram, "texture");
        secondaryLightLocation = GLES20.glGetUniformLocation(secondaryProgram, "light");
        burnedLocation = GLES20.glGetUniformLocation(secondaryProgram, "quemado");
    }

	/**
	 * Corners run bottom-left, top-left, bottom-right, top-right, the same order as
	 * texCoordBuffers[0] and quadUv, so each corner gets the matching UV.
	 */
	private static final float[] bodyCoords = { -0.5625f, 0.0f,   -0.5625f, 1.75f,   
			0.5625f, 0.0f,   0.5625f, 1.75f   };
	static final FloatBuffer bodyBuffer;
    static {
    	ByteBuffer byteBuffer;
    	// Every geometry table here is copied into a direct native-order buffer and rewound, so GL
    	// reads from the first vertex.
    	byteBuffer = ByteBuffer.allocateDirect(bodyCoords.length * 4);
    	byteBuffer.order(ByteOrder.nativeOrder());
        bodyBuffer = byteBuffer.asFloatBuffer();
        bodyBuffer.put(bodyCoords);
        bodyBuffer.position(0);
    };
    /**
     * Sixteen floats that read as four (x, y, local x, local y) vertices fitting the secondary
     * program's vec4 pos. For example, corner (-0.5625, 0) carries local (-0.5, 1), giving burn
     * coordinate (0, 1 + h) when mov.w is 1.
     */
    private static final float[] hitBoxCoords = { -0.5625f, 0.0f,   -0.5f, 1.0f,   -0.5625f, 1.75f,   -0.5f, 0.0f,  
		 0.5625f, 0.0f,   0.5f, 1.0f,   0.5625f, 1.75f,   0.5f, 0.0f  };
    static final FloatBuffer hitBoxBuffer;
    static {
    	ByteBuffer byteBuffer;
    	byteBuffer = ByteBuffer.allocateDirect(hitBoxCoords.length * 4);
    	byteBuffer.order(ByteOrder.nativeOrder());
        hitBoxBuffer = byteBuffer.asFloatBuffer();
        hitBoxBuffer.put(hitBoxCoords);
        hitBoxBuffer.position(0);
    };
    
	/**
	 * Same layout as bodyCoords but with half-width 0.546875 and height 1.2760416.
	 */
	private static final float[] bodyWideCoords = { -0.546875f, 0.0f,   -0.546875f, 1.2760416f,   
			0.546875f, 0.0f,   0.546875f, 1.2760416f   };
	static final FloatBuffer bodyWideBuffer;
    static {
	    	ByteBuffer byteBuffer;
	    	byteBuffer = ByteBuffer.allocateDirect(bodyWideCoords.length * 4);
	    	byteBuffer.order(ByteOrder.nativeOrder());
	        bodyWideBuffer = byteBuffer.asFloatBuffer();
	        bodyWideBuffer.put(bodyWideCoords);
	        bodyWideBuffer.position(0);
    };
    
	/**
	 * 1.8 wide and 0.45 tall, centred on x like the other quads.
	 */
	private static final float[] crawlCoords = { -0.9f, 0.0f,   -0.9f, 0.45f,
		0.9f, 0.0f,   0.9f, 0.45f   }; 
	static final FloatBuffer crawlBuffer;
    static {
	    	ByteBuffer byteBuffer;
	    	byteBuffer = ByteBuffer.allocateDirect(crawlCoords.length * 4);
	    	byteBuffer.order(ByteOrder.nativeOrder());
	        crawlBuffer = byteBuffer.asFloatBuffer();
	        crawlBuffer.put(crawlCoords);
	        crawlBuffer.position(0);
    };

	private static final float[] crouchCoords = { -0.225f, 0.0f,   -0.225f, 0.2625f,   
			0.225f, 0.0f,   0.225f, 0.2625f   }; 
	static final FloatBuffer crouchBuffer;
    static {
	    	ByteBuffer byteBuffer;
	    	byteBuffer = ByteBuffer.allocateDirect(crouchCoords.length * 4);
	    	byteBuffer.order(ByteOrder.nativeOrder());
	        crouchBuffer = byteBuffer.asFloatBuffer();
	        crouchBuffer.put(crouchCoords);
	        crouchBuffer.position(0);
    };

	/**
	 * Half-width 0.375 gives a 0.75 by 0.75 quad standing on y = 0.
	 */
	private static final float[] standCoords = { -0.375f, 0.0f,   -0.375f, 0.75f,   
			0.375f, 0.0f,   0.375f, 0.75f   }; 
	static final FloatBuffer standBuffer;
    static {
	    	ByteBuffer byteBuffer;
	    	byteBuffer = ByteBuffer.allocateDirect(standCoords.length * 4);
	    	byteBuffer.order(ByteOrder.nativeOrder());
	        standBuffer = byteBuffer.asFloatBuffer();
	        standBuffer.put(standCoords);
	        standBuffer.position(0);
    };
	
}
