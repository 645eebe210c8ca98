/*
 * Builds position, normal and texture-coordinate arrays for a tapered cylinder centred on the
 * origin along z, then draws it textured with the qmdcue drawable. The constructor computes the
 * geometry once through build. loadGLTexture must run on a GL context before draw, so that
 * textures[0] holds a texture name with an uploaded image. draw enables the three client arrays,
 * draws one triangle strip per slice and then disables the arrays again.
 */
package com.talvivex.qmdv11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cylinder {
	
	float base;
	float top;
	float height;
	int slices;
	int stacks;
	
	/**
	 * Each buffer holds slices*(stacks+1)*2 vertices at 4 bytes per float, for example slices 8
	 * and stacks 4 give 240 position floats, or 960 bytes.
	 */
	private FloatBuffer slicesBuffersD;
	private FloatBuffer normalsBuffersD;
	private FloatBuffer texCoordsBuffersD;
	private int[] textures = new int[1];

	public Cylinder(float base, float top, float height, int slices, int stacks) {
		this.base = base;
		this.top = top;
		this.height = height;
		this.slices = slices;
		this.stacks = stacks;
		this.build();
	}

	private void build() {
		slicesBuffersD = ByteBuffer.allocateDirect(this.slices * 2 * 3 * (this.stacks + 1)*4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		normalsBuffersD = ByteBuffer.allocateDirect(this.slices * 2 * 3 * (this.stacks + 1)*4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		texCoordsBuffersD = ByteBuffer.allocateDirect(this.slices * 2 * 2 * (this.stacks + 1)*4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		for (int s = 0; s < this.slices; s++) {
			// The two angles give the slice's edges on the unit circle, and these are scaled by
			// the ring radius below.
			double alpha0 = (s + 0) * (2.0f * Math.PI) / this.slices;
			double alpha1 = (s + 1) * (2.0f * Math.PI) / this.slices;
			float x0 = (float)Math.cos(alpha0);
			float y0 = (float)Math.sin(alpha0);
			float x1 = (float)Math.cos(alpha1);
			float y1 = (float)Math.sin(alpha1);
			for (int i = 0; i <= this.stacks; i++) {
				// z runs from +height/2 at i=0 to -height/2 at i=stacks while r goes from top to
				// base; for example height 10, stacks 4 and i=1 give z=2.5; stacks must not be 0.
				float z0 = this.height * (0.5f - (float)i / this.stacks);
				float r = this.top + (this.base - this.top) * i / this.stacks;

				// Each ring adds the alpha1 edge and then the alpha0 edge, so consecutive pairs
				// form a strip.
				slicesBuffersD.put(r * x1);
				slicesBuffersD.put(r * y1);
				slicesBuffersD.put(z0);
				slicesBuffersD.put(r * x0);
				slicesBuffersD.put(r * y0);
				slicesBuffersD.put(z0);

				// The normal (height*x, height*y, base-top) tilts with the taper and becomes
				// purely radial when base equals top; it is the same for every ring of an edge.
				float n0 = this.height * x1;
				float n1 = this.height * y1;
				float n2 = this.base - this.top;
				float normalizeFactor = (float)Math.sqrt(n0 * n0 + n1 * n1 + n2 * n2);
				normalsBuffersD.put(n0 / normalizeFactor);
				normalsBuffersD.put(n1 / normalizeFactor);
				normalsBuffersD.put(n2 / normalizeFactor);

				n0 = this.height * x0;
				n1 = this.height * y0;
				n2 = this.base - this.top;
				normalizeFactor = (float)Math.sqrt(n0 * n0 + n1 * n1 + n2 * n2);
				normalsBuffersD.put(n0 / normalizeFactor);
				normalsBuffersD.put(n1 / normalizeFactor);
				normalsBuffersD.put(n2 / normalizeFactor);

				// u is the slice's fraction of the circle and v is the ring's fraction of the
				// height.
				texCoordsBuffersD.put((s + 1.0f) / this.slices);
				texCoordsBuffersD.put((i + 0.0f) / this.stacks);
				texCoordsBuffersD.put((s + 0.0f) / this.slices);
				texCoordsBuffersD.put((i + 0.0f) / this.stacks);
			}
		}
		// Rewinding the buffers to 0 is needed because the puts advanced them, and GL reads from
		// the current position.
		slicesBuffersD.position(0);
		normalsBuffersD.position(0);
		texCoordsBuffersD.position(0);
	}

	public void loadGLTexture(GL10 gl, Context context) {
		//loading texture
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmdcue);

		gl.glGenTextures(1, textures, 0); //generate texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]); // bind the generate texture

		gl.glEnable(GL10.GL_TEXTURE_2D); //Enable Texture 2D

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// The image goes to mip level 0, and GL keeps its own copy, so the bitmap can be recycled
		// straight away.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); 
		bitmap.recycle();
	}
	
	public void draw(GL10 gl) {
		
		// now draw the stick
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		// Counter-clockwise winding sets which side of each triangle counts as the front.
		gl.glFrontFace(GL10.GL_CCW);       // counter-clockwise triangles face front
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, slicesBuffersD);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordsBuffersD);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsBuffersD);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		// Each slice's vertices, two per ring, form one strip down the shaft.
		for (int s = 0; s < this.slices; s++) {
			// Slice s starts at s*2*(stacks+1), for example slice 3 starts at vertex 30 when
			// stacks is 4.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, s * 2 * (this.stacks + 1), 2 * (this.stacks + 1));
		}
		// Disabling the arrays stops later draws from reading these pointers.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		
	}
}
