/*
 * Draws the app's Cylinder, Sphere and CueBallView on a proxy GL10 that acts on three kinds of
 * call. It keeps the last vertex pointer, sums each glRotatef angle times its z component, and
 * splits each glDrawArrays into triangles or notes a line draw with the rotation so far. The tests
 * then check how far the triangles lie from the shape's axis or centre, and the rotation between
 * the cross's two line draws.
 */
package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

/** What the review's shapes hand to GL: the shaft and the ball as surfaces, the cue ball's cross. */
public class DrawingTest {

	FloatBuffer vertices;
	float turned;
	final List<float[][]> triangles = new ArrayList<>();
	final List<Float> lineTurns = new ArrayList<>();

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glVertexPointer")) vertices = (FloatBuffer) args[3];
				// Only the z share counts: 30 degrees about (0,0,1) adds 30, about (1,0,0) adds
				// nothing, and nothing is subtracted when a matrix is popped.
				if (method.getName().equals("glRotatef")) turned += (Float) args[0] * (Float) args[3];
				if (method.getName().equals("glDrawArrays")) draw((Integer) args[0], (Integer) args[1], (Integer) args[2]);
				return null;
			});

	void draw(int mode, int first, int count) {
		if (mode == GL10.GL_LINES) lineTurns.add(turned);
		// Over vertices v0 to v4, a strip gives (v0,v1,v2), (v1,v2,v3), (v2,v3,v4) and a fan gives
		// (v0,v1,v2), (v0,v2,v3), (v0,v3,v4).
		for (int k = first + 2; k < first + count; k++) {
			if (mode == GL10.GL_TRIANGLE_STRIP) triangles.add(new float[][] {vertex(k - 2), vertex(k - 1), vertex(k)});
			if (mode == GL10.GL_TRIANGLE_FAN) triangles.add(new float[][] {vertex(first), vertex(k - 1), vertex(k)});
		}
	}

	float[] vertex(int k) {
		// Takes three floats per vertex at absolute positions, so it assumes the pointer holds
		// tightly packed xyz triples.
		return new float[] {vertices.get(3 * k), vertices.get(3 * k + 1), vertices.get(3 * k + 2)};
	}

	/**
	 * With axes 2 this is the distance from the z axis, with 3 the distance from the origin.
	 */
	static double distance(float[] point, int axes) {
		double sum = 0;
		for (int axis = 0; axis < axes; axis++) sum += point[axis] * point[axis];
		return Math.sqrt(sum);
	}

	/** No triangle cuts through the inside: its centre lies as far out as its corners. */
	void assertEachTriangleLiesOnTheSurface(int axes) {
		assertTrue(triangles.size() > 0);
		for (float[][] triangle : triangles) {
			float[] centre = new float[3];
			double corners = 0;
			for (float[] corner : triangle) {
				for (int axis = 0; axis < 3; axis++) centre[axis] += corner[axis] / 3;
				corners += distance(corner, axes) / 3;
			}
			// A triangle spanning the inside fails: corners at radius 1 at 0, 90 and 180 degrees
			// have their centre at distance 1/3, under 0.9.
			assertTrue(distance(centre, axes) > 0.9 * corners);
		}
	}

	@Test
	public void theShaftAndTheBallAreDrawnAsTheirSurfaces() {
		new Cylinder(1.0f, 0.25f, 100.0f, 64, 1).draw(gl); // as GlRenderer makes them
		assertEachTriangleLiesOnTheSurface(2); // around the shaft's axis
		triangles.clear();
		new Sphere(5.0f, 32).draw(gl);
		assertEachTriangleLiesOnTheSurface(3);
	}

	@Test
	public void theCrossOnTheCueBallStaysSquareWhenItRolls() {
		new CueBallView(new double[][] {{10, 2, 5}, {10, 2, 35}}, 2).draw(gl, 1, 10);
		int lines = lineTurns.size();
		// The last two line draws are the cross; the second must be turned a further 90 degrees
		// about z from the first.
		assertEquals(30, lineTurns.get(lines - 2), 1e-3); // the first cross line turns with the roll
		assertEquals(90, lineTurns.get(lines - 1) - lineTurns.get(lines - 2), 1e-3);
	}
}
