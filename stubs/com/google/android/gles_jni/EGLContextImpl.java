/*
 * Stand-in for the phone's GPU (stubs/, tests and the start example only): replaces Android's
 * EGLContextImpl, whose GL needs the device's native libraries; its GL is the stand-in GL of
 * StandInGpu. It renders nothing.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.StandInGpu;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	final long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return StandInGpu.GL;
	}
}
