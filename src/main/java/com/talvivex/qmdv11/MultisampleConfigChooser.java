package com.talvivex.qmdv11;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB config with a 16-bit depth buffer, multisampled where the device has one. The
 * renderable type is left at EGL's default, OpenGL ES 1, which GlRenderer draws with.
 */
public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// EGL_SAMPLES is a minimum, so this matches any config with 2 or more samples. Without
		// one, the chooser falls back to a config with no sample buffer.
		EGLConfig config = firstConfig(egl, display, 2);
		if (config == null) {
			config = firstConfig(egl, display, 0);
		}
		// Reached only when even the config without samples fails.
		if (config == null) {
			throw new IllegalArgumentException("No EGL config with RGB colour and a depth buffer");
		}
		return config;
	}

	/**
	 * The first config with at least these sizes and samples; 0 samples asks for none.
	 */
	private static EGLConfig firstConfig(EGL10 egl, EGLDisplay display, int samples) {
		int[] attributes = {
				EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL10.EGL_SAMPLES, samples,
				EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// A false return and zero matches both count as no config, so the caller can try fewer
		// samples.
		if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
			return null;
		}
		return configs[0];
	}
}
