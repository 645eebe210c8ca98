package com.talvivex.qmdv11;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VelocityChart {

    private FloatBuffer vertexBuffer;   // buffer holding the vertices for the Velocity Plot
    private float[] hLineVertices = {   // buffer holding the vertices for horizontal zero velocity line
            0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };

    private FloatBuffer hLineVertexBuffer;

    /**
     * The Velocity Chart constructor translates the raw shot data(Limb Velocity)
     * into arrays usable by the GL Vertex Pointer Arrays
     *
     * @param animateShotArray    Raw Shot Data Array 2 Dimensional
     * @param nbrRows             Number of Rows represents the number of frames
     */

    public VelocityChart(double[][] animateShotArray, int nbrRows) {

        // Construct Float Buffer and load with Velocity Data

        ByteBuffer vbb = ByteBuffer.allocateDirect(nbrRows * 3 * 4); // 3 tokens/frame float 4 bytes
        // GL reads the direct buffer as raw memory, so floats must be in native byte order.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        int x = 0;  //transaction row pointer

        float[] tempBuff = new float[nbrRows * 3]; // create temporary array buffer

        // The loop stops one frame short, filling nbrRows - 1 vertices. Each x is the frame index,
        // and each y is column 13 with its sign flipped.
        for (int i = 0; i < (nbrRows - 1) * 3; i += 3) {

            tempBuff[i] = x;
            tempBuff[i + 1] = (float) animateShotArray[x][13] * -1.0f;
            tempBuff[i + 2] = 0.0f;
            x++;
        }

        // transfer Buffer contents to GL Float Buffer
        vertexBuffer.put(tempBuff);
        ((Buffer) vertexBuffer).position(0);

        // Index 3 is the second vertex's x, so the zero line runs from (0,0) to (nbrRows,0).
        hLineVertices[3] = nbrRows; // store end of line for zero velocity

        ByteBuffer hvbb = ByteBuffer.allocateDirect(hLineVertices.length * 4); // float 4 bytes
        hvbb.order(ByteOrder.nativeOrder());
        hLineVertexBuffer = hvbb.asFloatBuffer();
        hLineVertexBuffer.put(hLineVertices);
        ((Buffer) hLineVertexBuffer).position(0);
    }

    /**
     * The draw command renders the velocity points and the zero velocity line
     * @param gl              GL context to draw with
     * @param nbrFrames  Represents the number of frames(not rows) for a complete data set
     * @param currentFrameNbr Represents the current number of frames to display total or partial
     */

    public void draw(GL10 gl, int nbrFrames, int currentFrameNbr) {

        // disable textures while drawing the chart
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Block for white points for all points
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);  // white
        gl.glPointSize(3.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_POINTS, 0, nbrFrames);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Block for red points for points up to current point
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Drawn after the white pass at the same positions, so the first currentFrameNbr points
        // show red over white.
        gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);  // red
        gl.glPointSize(3.0f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_POINTS, 0, currentFrameNbr);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Block to draw horizontal line
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);  // white
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, hLineVertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        // Textures are switched back on for whatever is drawn after the chart.
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

}
