package com.talvivex.qmdv11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CueBallView {
	
    /**
     * Fixed capacity of 500 frames. A shot with more rows overflows the array in the constructor.
     */
    static double anglesArray[][] = new double[500][3];
	static int nbrRows=0;

	private float[] vVertices = { 0f, 1f, 0f, 0f, -1f, 0f };  //line in vertical dir
	private float[] hVertices = { 1f, 0f, 0f, -1f, 0f, 0f };	//line in horizontal dir
	private float[] zVertices = { 0f, 0f, 1f, 0f, 0f, -1f };	//line in z dir
	private FloatBuffer vVertexBuffer;   // buffer holding the v vertices
	private FloatBuffer hVertexBuffer;   // buffer holding the h vertices
	private FloatBuffer zVertexBuffer;   // buffer holding the z vertices
	private int points = 360;
	private float[] vertices = { 0f, 0f, 0f };
	private FloatBuffer vertBuff;

	/**
	 * Angles are stored relative to the first frame, so the blue ball starts centred on the white
	 * one.
	 */
	public CueBallView(double animateShotArray[][], int inNbrRows) {
		
		double firstYaw = animateShotArray[0][0];
		double firstPitch = animateShotArray[0][1];
		double firstRoll = animateShotArray[0][2];
		
		nbrRows = inNbrRows;
		for (int i=0;i<nbrRows;i++) {
			anglesArray[i][0] = animateShotArray[i][0]-firstYaw;
			anglesArray[i][1] = animateShotArray[i][1]-firstPitch;
			anglesArray[i][2] = animateShotArray[i][2]-firstRoll;
    	}
    	
		// Entry 0 stays at the origin and acts as the triangle-fan centre; the rest lie on the
		// unit circle.
		vertices = new float[(points+1)*3];
		for(int i = (1*3);i < ((points+1)*3); i=i+3){
			// Integer arithmetic: i*360/points*3 with i=3 gives 3*360/360*3 = 9 before the scale
			// to radians. The scale uses 3.14 rather than Math.PI.
			double degInRad = i*360/points*3;
			degInRad = degInRad * (3.14/180);
			vertices[i] = (float) Math.cos(degInRad);
			vertices[i+1] = (float) Math.sin(degInRad);
			vertices[i+2] = 0;
		}
		// Direct buffers in native byte order are needed for GL vertex pointers.
		ByteBuffer bBuff = ByteBuffer.allocateDirect(vertices.length*4);  //float is 4 bytes
		bBuff.order(ByteOrder.nativeOrder());
		vertBuff = bBuff.asFloatBuffer();
		vertBuff.put(vertices);
		vertBuff.position(0);
		
        // v line vertex buffer.
        ByteBuffer vVertexByteBuffer = ByteBuffer.allocateDirect(vVertices.length * 4);
        vVertexByteBuffer.order(ByteOrder.nativeOrder());
        vVertexBuffer = vVertexByteBuffer.asFloatBuffer();
        
        // h line vertex buffer.
        ByteBuffer hVertexByteBuffer = ByteBuffer.allocateDirect(hVertices.length * 4);
        hVertexByteBuffer.order(ByteOrder.nativeOrder());
        hVertexBuffer = hVertexByteBuffer.asFloatBuffer();
        
        // z line vertex buffer.
        ByteBuffer zVertexByteBuffer = ByteBuffer.allocateDirect(zVertices.length * 4);
        zVertexByteBuffer.order(ByteOrder.nativeOrder());
        zVertexBuffer = zVertexByteBuffer.asFloatBuffer();
        
        vVertexBuffer.put(vVertices);
        hVertexBuffer.put(hVertices);
        zVertexBuffer.put(zVertices);
        vVertexBuffer.position(0);
        hVertexBuffer.position(0);
        zVertexBuffer.position(0);

	}
 
	public void draw(GL10 gl, int currentShotFramePos, int bridgeLenInches) {
		// white circle
	    gl.glPushMatrix();
	    // first switch back to neutral position (no translate or rotate)
	  	gl.glTranslatef(0,0,0);
        gl.glColor4f( 1f, 1f, 1f, 1f );
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertBuff);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Draws only the first points/2 vertices of the fan.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, points/2);
        
        // render the h axis line
        gl.glColor4f( 1f, 0f, 0f, 1f );
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, hVertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        // render the v axis line
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vVertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
               
        // blue circle cue ball
        gl.glColor4f( 0f, 0f, 1f, 1f );
        // Projects the angle onto a plane at bridgeLenInches/1.25. For example, 1° on a 10-inch
        // bridge gives tan(1°)*8, about 0.14.
        float x = (float) Math.tan(Math.toRadians(anglesArray[currentShotFramePos][0])) * (bridgeLenInches/1.25f); 
        float y = (float) Math.tan(Math.toRadians(anglesArray[currentShotFramePos][1])) * (bridgeLenInches/1.25f); 
	    // Y is negated because positive pitch means low and must move the ball down on screen.
	    gl.glTranslatef(x,-y,0);
        gl.glScalef( .2f, .2f, 0.0f );
        gl.glRotatef((float) (anglesArray[currentShotFramePos][2]),0,0,1);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertBuff);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, points/2);
        
        // render the cross lines on the blue cue ball
        gl.glColor4f( 0f, 0f, 0f, 1f );
        // Scaling after the 0.2 scale draws the cross lines at 0.64 of the unit axis length.
        gl.glScalef( 3.2f, 3.2f, 0.0f );
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, hVertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        // The roll is already on the matrix, so a quarter turn more crosses the first line.
        gl.glRotatef(90,0,0,1);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        
  		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Pops the matrix pushed at the start, undoing the translate, scale and rotations for
        // later draws.
        gl.glPopMatrix();
        
	}
	
	/**
	 * Allocates a new direct buffer on every call. Colour and matrix come from the caller's
	 * current GL state.
	 */
	public void drawCuePosition(GL10 gl, float yaw, float pitch) {
		// single smoothed point at the passed position
		
		float[] vertices = {
				0.0f, 0.0f, 0.0f,
			};
			vertices[0] = yaw;
			vertices[1] = pitch;
		ByteBuffer byteBuff = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuff.order(ByteOrder.nativeOrder());

		FloatBuffer vertexBuff = byteBuff.asFloatBuffer();
		vertexBuff.put(vertices);
		vertexBuff.position(0);
		
        gl.glEnable(GL10.GL_POINT_SMOOTH);
	    
        gl.glPointSize( 28.0f ); // point size in pixels
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuff);
		gl.glDrawArrays(GL10.GL_POINTS, 0, 1); //draw 1 vertex.
        
        gl.glDisable(GL10.GL_POINT_SMOOTH);
		
	}

}
