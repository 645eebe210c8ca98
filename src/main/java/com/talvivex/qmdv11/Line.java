/*
 * Holds three fixed line segments in direct float buffers for OpenGL ES 1.x and draws one of them
 * per call, picked by an orientation character. The vertical segment runs along y from -1.5 to
 * 1.5, the horizontal one along x from -20 to 20, and the z one along z from -20 to 20.
 */
package com.talvivex.qmdv11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Line {	
	
	private float [] vVertices = {0.0f, 1.5f, 0.0f, 0.0f, -1.5f, 0.0f};
	private float [] hVertices = {20.0f, 0.0f, 0.0f, -20.0f, 0.0f, 0.0f};
	private float [] zVertices = {0.0f, 0.0f, 20.0f, 0.0f, 0.0f, -20.0f};
	
	private FloatBuffer vVertexBuffer;
	private FloatBuffer hVertexBuffer;
	private FloatBuffer zVertexBuffer;
	
	public Line() {
		// GL vertex pointers need direct buffers in native byte order. At 4 bytes per float, the 6
		// floats take 24 bytes.
		ByteBuffer vByteBuffer = ByteBuffer.allocateDirect(vVertices.length * 4);
		vByteBuffer.order(ByteOrder.nativeOrder());
		vVertexBuffer = vByteBuffer.asFloatBuffer();
		
		ByteBuffer hByteBuffer = ByteBuffer.allocateDirect(hVertices.length * 4);
		hByteBuffer.order(ByteOrder.nativeOrder());
		hVertexBuffer = hByteBuffer.asFloatBuffer();
		
		ByteBuffer zByteBuffer = ByteBuffer.allocateDirect(zVertices.length * 4);
		zByteBuffer.order(ByteOrder.nativeOrder());
		zVertexBuffer = zByteBuffer.asFloatBuffer();	
		
		vVertexBuffer.put(vVertices);
		hVertexBuffer.put(hVertices);
		zVertexBuffer.put(zVertices);
		// Each put advances the position, so it is reset to 0; otherwise GL would start reading at
		// the end of the data.
		vVertexBuffer.position(0);
		hVertexBuffer.position(0);
		zVertexBuffer.position(0);
	}
        
	/**
	 * Each segment is two vertices of three floats, hence a count of 2. Any character other than
	 * 'h', 'v' or 'z' draws nothing.
	 */
	public void draw(GL10 gl, char TrackLineOrientation) {
	
		//set properties, enable
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		
		// set default color of lines
		gl.glColor4f(1, 1, 1, 1);
		
		if (TrackLineOrientation == 'h') {
			//specify vertexPointer
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, hVertexBuffer);
			//draw horizontal line
			gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		}
		if (TrackLineOrientation == 'v') {	
			//specify vertexPointer
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vVertexBuffer);
			//draw vertical line
			gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		}
		// The z line is red, and the current color is still red when the method returns.
		if (TrackLineOrientation == 'z') {	
			// set z axis color 
			gl.glColor4f(1, 0, 0, 1);
			//specify vertexPointer
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, zVertexBuffer);
			//draw z axis line
			gl.glDrawArrays(GL10.GL_LINES, 0, 2);			
		}
		
		//disable
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
