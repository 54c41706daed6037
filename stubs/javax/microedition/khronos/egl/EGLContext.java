/*
 * Stand-in for the phone's GPU (stubs/, tests and the start example only): replaces Android's
 * EGLContext, whose EGL needs the device's native libraries, so that getEGL() hands out the
 * stand-in EGL of StandInGpu. It renders nothing.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	public static EGL getEGL() {
		return StandInGpu.EGL;
	}

	public abstract GL getGL();
}
