/*
 * Turns image resources into OpenGL textures and builds, once at class load, the tables of texture
 * coordinates used to draw parts of those images. loadTexture takes a texture name into a slot of
 * textureIds, decodes the resource at its stored pixel size, sets nearest filtering and uploads
 * it. The static blocks fill texCoordBuffers, atlasBuffers, xOffsets, yOffsets, splatterOffset and
 * quadUvBuffer. Each buffer holds four (u, v) corners in a direct, native-order buffer rewound to
 * position 0, ready to hand to GL. loadTexture needs MainActivity.appContext set and a current GL
 * context, as every GLES20 call does.
 */
package com.bradetec.drossrun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureLoader {
	/**
	 * One GL texture name per slot. loadTexture writes slot i, so i must be 0, 1 or 2, and the
	 * name stays here afterwards for later binding.
	 */
	static final int[] textureIds = new int[3];
	/**
	 * On return the new texture is still bound to GL_TEXTURE_2D. The method throws rather than
	 * return when no name was generated, so callers never see a zero id in slot i.
	 */
	public static void loadTexture(int resourceId, int i) {
		// allocate an OpenGL texture object
		GLES20.glGenTextures(1, textureIds, i);
		// bind the texture object
		if(textureIds[i] != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Keeps the bitmap at its stored pixel size instead of scaling it for screen density,
			// so the fixed fractions in the tables below land on the intended pixels.
			options.inScaled = false;	// No pre-scaling
			// get image source
			final Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), resourceId, options);
			// The parameter calls and the upload below act on whatever texture is bound, so
			// binding must come first.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            // With a non-mipmap min filter, the single uploaded level is enough for the texture to
            // be usable. No wrap mode is set, so the GL default, repeat, stays in effect.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

			// caricamento della texture
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// rilascio della memoria
			bitmap.recycle();			
		}
		// Sits outside the block so that a zero name from glGenTextures, which skips the upload
		// entirely, still ends in an exception.
		if(textureIds[i] == 0)
			throw new RuntimeException("Error loading texture.");
	}	

	// texture coords	
	static final FloatBuffer[] texCoordBuffers = new FloatBuffer[5];
	static {
		// Each table is 8 floats, four (u, v) corners, hence 8 * 4 bytes. Native byte order lets
		// GL read the direct buffer as is, and position(0) rewinds after put so reads start at the
		// first corner.
		ByteBuffer byteBuffer;
		// y invertida, los píxeles empiezan de arriba para abajo
		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffers[0] = byteBuffer.asFloatBuffer();
		// u runs 0 to 4, so with repeat wrapping the image tiles four times across the quad. v
		// covers the top band, 0 to 0.25, and buffers 1 and 2 take the next two quarter bands
		// down.
		texCoordBuffers[0].put(new float[] { 0.0f, 0.25f,   0.0f, 0.0f,   4.0f, 0.25f,   4.0f, 0.0f });
		texCoordBuffers[0].position(0);
		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffers[1] = byteBuffer.asFloatBuffer();
		texCoordBuffers[1].put(new float[] { 0.0f, 0.5f,   0.0f, 0.25f,   4.0f, 0.5f,   4.0f, 0.25f });
		texCoordBuffers[1].position(0);
		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffers[2] = byteBuffer.asFloatBuffer();
		texCoordBuffers[2].put(new float[] { 0.0f, 0.75f,   0.0f, 0.5f,   4.0f, 0.75f,   4.0f, 0.5f });
		texCoordBuffers[2].position(0);
		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffers[3] = byteBuffer.asFloatBuffer();
		// A narrow patch starting at v 0.75, just below the three tiled bands.
		texCoordBuffers[3].put(new float[] { 0.0f, 0.80078125f,   0.0f, 0.75f,   0.1015625f, 0.80078125f,   0.1015625f, 0.75f });
		texCoordBuffers[3].position(0);
		byteBuffer = ByteBuffer.allocateDirect(8 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffers[4] = byteBuffer.asFloatBuffer();
		// Written as 1 minus an offset, so this patch is the strip between v 0.96875 and 1.0 at
		// the bottom edge of the image.
		texCoordBuffers[4].put(new float[] { 0.0f, 1.0f-0.0f,   0.0f, 1.0f-0.03125f,   0.0390625f, 1.0f-0.0f,   0.0390625f, 1.0f-0.03125f });
		texCoordBuffers[4].position(0);
	}
	
	
	// UV
	static final FloatBuffer[] atlasBuffers = new FloatBuffer[4+4+2];
	/**
	 * xOffsets[i] = i * 44/1024, e.g. xOffsets[2] = 0.0859375. 44/1024 is also the width of
	 * atlasBuffers[0], so each step moves exactly one such cell to the right.
	 */
	static final float[] xOffsets = new float[9];
	/**
	 * Only indices 0 to 7 are filled, in steps of 30/512, e.g. yOffsets[7] = 0.41015625. Index 8
	 * keeps the array default of 0.
	 */
	static final float[] yOffsets = new float[9];
	static final float splatterOffset;
	static {
       	ByteBuffer byteBuffer;
		xOffsets[0] = 0.0f;
		for(int i=1; i < 9; i++) {
			xOffsets[i] = xOffsets[i-1] + 44f/1024f;
		}
		yOffsets[0] = 0.0f;
		for(int i=1; i < 8; i++) {
			yOffsets[i] = yOffsets[i-1] + 30f/512f;
		}
		// Eight y steps, 8 * 30/512 = 0.46875: the splatter and jump cells, just past the walk frames.
		splatterOffset = yOffsets[7] + 30f/512f;
       	// y invertida, los píxeles empiezan de arriba para abajo
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[0] = byteBuffer.asFloatBuffer();
		// Corner order matches texCoordBuffers: bottom-left, top-left, bottom-right, top-right,
		// with the bottom at the larger v.
		atlasBuffers[0].put(new float[] { 
				0.0f, 0.09375f,   
				0.0f, 0.0f,   
				0.04296875f, 0.09375f,   
				0.04296875f, 0.0f });
		atlasBuffers[0].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[1] = byteBuffer.asFloatBuffer();
		// This entry lists top-left, top-right, bottom-left, bottom-right instead. It lines up
		// only with position data given in that same corner order; entries 2, 5 and 6 use it too.
		atlasBuffers[1].put(new float[] { 0.40234375f, 0.0f,  0.42578125f, 0.0f,   
				0.40234375f, 0.09375f,   0.42578125f, 0.09375f });
		atlasBuffers[1].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[2] = byteBuffer.asFloatBuffer();
		atlasBuffers[2].put(new float[] { 0.38671875f, 0.0f,  0.40234375f, 0.0f,   
				0.38671875f, 0.09375f,   0.40234375f, 0.09375f });
		atlasBuffers[2].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[3] = byteBuffer.asFloatBuffer();
		atlasBuffers[3].put(new float[] { 
				0.4296875f, 0.09375f, 0.4296875f, 0.0f, 
				0.48828125f, 0.09375f,   0.48828125f, 0.0f });
		atlasBuffers[3].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[4] = byteBuffer.asFloatBuffer();
		atlasBuffers[4].put(new float[] { 
				0.0f, 0.8183594f,   
				0.0f, 0.75f,   
				0.05859375f, 0.8183594f,   
				0.05859375f, 0.75f });
		atlasBuffers[4].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[5] = byteBuffer.asFloatBuffer();
		atlasBuffers[5].put(new float[] { 0.97265625f, 0.0f,  0.99609375f, 0.0f,   
				0.97265625f, 0.09375f,   0.99609375f, 0.09375f });
		atlasBuffers[5].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[6] = byteBuffer.asFloatBuffer();
		atlasBuffers[6].put(new float[] { 0.95703125f, 0.0f,  0.97265625f, 0.0f,   
				0.95703125f, 0.09375f,   0.97265625f, 0.09375f });
		atlasBuffers[6].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[7] = byteBuffer.asFloatBuffer();
		// Entries 7 and 8 stack directly: 7 spans v 0 to 0.013671875 and 8 starts at that v.
		atlasBuffers[7].put(new float[] { 0.95703125f, 0.013671875f,  0.95703125f, 0.0f,   
				0.98046875f, 0.013671875f,   0.98046875f, 0.0f });
		atlasBuffers[7].position(0);
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[8] = byteBuffer.asFloatBuffer();
		atlasBuffers[8].put(new float[] { 0.95703125f, 0.052734375f,  0.95703125f, 0.013671875f,   
				0.99609375f, 0.052734375f,   0.99609375f, 0.013671875f });
		atlasBuffers[8].position(0);
		// all-zero coordinates
       	byteBuffer = ByteBuffer.allocateDirect(8 * 4);
       	byteBuffer.order(ByteOrder.nativeOrder());
       	atlasBuffers[9] = byteBuffer.asFloatBuffer();
		// A zero-filled array, so all four corners share one UV point and the quad takes the
		// single texel there, moved only by any offset the shader adds.
		atlasBuffers[9].put(new float[8]);
		atlasBuffers[9].position(0);
	}
	
	/**
	 * Whole-image coordinates in the same corner order as texCoordBuffers[0], without tiling.
	 */
	static final float quadUv[] = new float[] { 
		0.0f, 1.0f,     0.0f, 0.0f,    1.0f, 1.0f,    1.0f, 0.0f
	};
   	static final FloatBuffer quadUvBuffer;
	static {
		// Sized from quadUv, 8 floats times 4 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(quadUv.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		quadUvBuffer = byteBuffer.asFloatBuffer();
   		quadUvBuffer.put(quadUv);
   		quadUvBuffer.position(0);		
	}
	
	
}
