/*
 * Stand-in for the phone's GPU (stubs/, tests and the start example only), a Robolectric shadow:
 * GLSurfaceView's EGL helper hands out the stand-in GL of StandInGpu. Robolectric loads the
 * GL interface inside its sandbox and EGLContext outside it, so EGLContext.getGL() can't be
 * linked from there; this wraps the stand-in GL as a GL of the sandbox instead.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.StandInGpu;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {
	private static final GL GL_IN_SANDBOX = (GL) Proxy.newProxyInstance(ShadowEglHelper.class.getClassLoader(),
			new Class<?>[] {GL.class, GL10.class, GL11.class}, (proxy, method, args) -> method.invoke(StandInGpu.GL, args));

	@Implementation
	protected GL createGL() {
		return GL_IN_SANDBOX;
	}
}
