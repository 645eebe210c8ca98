package com.talvivex.qmdv11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textured sphere drawn from direct float buffers with the fixed-function GL10 API. loadGLTexture
 * must run first on the GL thread, because draw binds textures[0], which stays 0 until then.
 */
public class Sphere {
	
	private FloatBuffer mSphereVertices;
	private FloatBuffer mTextureVertices;
	private int []  textures       = new int[1];
	private int mPoints;
	
	/**
	 * quality must be at least 1: 0 builds no vertices, and a negative value fails when the
	 * buffers are allocated.
	 */
	public Sphere(float radius, int quality) {
		mPoints = build(radius, quality);
	}
	
	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mSphereVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureVertices);
        // clockwise winding marks the front face
        gl.glFrontFace(GL10.GL_CW);
        // One strip runs through all the bands: a band ends and the next begins on the same seam
        // point, so the triangles joining them have no area.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mPoints);
        // disable buffer after using it
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	// quality is the number of slices in each direction
	private int build(float radius, int quality) {
		
		int   vCount   = 0;
		int   iMax     = quality + 1;
		// each band between two rows is stored as a strip: per column, the vertex on the upper row,
		// then the one on the lower row
		int   nVertices = quality * iMax * 2;
		// i spans 0 to PI, from the +z pole to the -z pole. j spans a full turn, and j = quality
		// repeats the position of j = 0 so the seam can take texture u = 1.
		float stepI    = (float) Math.PI / quality;
		float stepJ    = (float) (2 * Math.PI) / quality;
		
		// create the vertex and texture buffers
		mSphereVertices = ByteBuffer.allocateDirect(nVertices * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Each vertex has 3 position floats and 2 texture floats, 4 bytes each. For example,
		// quality 16 gives 16 * 17 * 2 = 544 vertices, so 6528 and 4352 bytes.
		mTextureVertices = ByteBuffer.allocateDirect(nVertices * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		for (int band = 0; band < quality; band++) {
		for (int j = 0; j < iMax; j++) {
			for (int i = band; i <= band + 1; i++) {
				float sinI = (float) Math.sin(i * stepI);
				float sinJ = (float) Math.sin(j * stepJ);
				float cosI = (float) Math.cos(i * stepI);
				float cosJ = (float) Math.cos(j * stepJ);
				
				// Put the vertex coordinates into the vertex buffer
				mSphereVertices.put(radius * sinI * sinJ);
				mSphereVertices.put(radius * sinI * cosJ);
				mSphereVertices.put(radius * cosI);
				
				// Put the texture coordinates into the texture buffer
				mTextureVertices.put((float) j / quality);
				mTextureVertices.put(1f - (float) i / quality);
				
				// Ends equal to nVertices, the count that draw hands to glDrawArrays.
				vCount++;
			}
		}
		}
	
		// Rewind the buffer to zero
		mSphereVertices.position(0);
		// GL reads from each buffer's current position, which the puts left at the end.
		mTextureVertices.position(0);		
		
		return vCount;
	}
	
	
	/**
	 * Load the texture for the sphere
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		Bitmap bitmap    = BitmapFactory.decodeResource(context.getResources(), R.drawable.cueball);
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnable(GL10.GL_TEXTURE_2D); 
		
		//Create Nearest Filtered Texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		
		//Use the Android GLUtils to specify a two-dimensional texture image from our bitmap
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		//Clean up
		bitmap.recycle();
	}
	
} // Sphere.java ends
