/*
 * Stand-in for the phone's GPU (stubs/, tests and the start example only). It renders nothing:
 * its EGL10 offers one surface with exactly the configuration asked for, and its GL10/GL11 hands
 * out texture names, takes uploads and draws, answers no error and keeps count of what was drawn.
 * It lies in a javax package because Robolectric loads javax classes once, outside its sandbox,
 * so the GL thread and the tests see the same counts.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class StandInGpu {

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(StandInGpu.class.getClassLoader(),
			new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> gl(proxy, method, args));

	public static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(StandInGpu.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> egl(proxy, method, args));

	/** One drawn quad: x, y, width, height, rotation in degrees, red, green, blue, alpha (0..1) */
	public static final int X = 0, Y = 1, WIDTH = 2, HEIGHT = 3, ANGLE = 4, RED = 5, GREEN = 6, BLUE = 7, ALPHA = 8;

	private static int sNextTexture = 1;
	private static final Set<Integer> sTextures = new HashSet<>();
	private static int sFrames;
	private static float sAngle;
	private static final float[] sColor = {1, 1, 1, 1};
	private static FloatBuffer sVertices;
	private static List<float[]> sDrawn = new ArrayList<>();
	private static List<float[]> sLastFrame = new ArrayList<>();

	private static final class Config extends EGLConfig {
		final int[] mAttributes;

		Config(int[] attributes) {
			mAttributes = attributes;
		}
	}

	/** Frames shown so far */
	public static synchronized int frames() {
		return sFrames;
	}

	/** Texture names handed out so far */
	public static synchronized int texturesMade() {
		return sNextTexture - 1;
	}

	/** Texture names handed out and not deleted */
	public static synchronized int texturesAlive() {
		return sTextures.size();
	}

	/** The quads of the last frame shown */
	public static synchronized List<float[]> lastFrame() {
		return sLastFrame;
	}

	/** The quads drawn since the last frame was shown or since the last call; clears them */
	public static synchronized List<float[]> takeDrawn() {
		List<float[]> drawn = sDrawn;
		sDrawn = new ArrayList<>();
		return drawn;
	}

	private static synchronized Object gl(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			for (int i = 0; i < (Integer) args[0]; i++) {
				((int[]) args[1])[(Integer) args[2] + i] = sNextTexture;
				sTextures.add(sNextTexture++);
			}
			break;
		case "glDeleteTextures":
			for (int i = 0; i < (Integer) args[0]; i++) {
				sTextures.remove(((int[]) args[1])[(Integer) args[2] + i]);
			}
			break;
		case "glLoadIdentity":
			sAngle = 0;
			break;
		case "glRotatef":
			sAngle += (Float) args[0];
			break;
		case "glColor4f":
			for (int i = 0; i < 4; i++) {
				sColor[i] = (Float) args[i];
			}
			break;
		case "glVertexPointer":
			sVertices = (FloatBuffer) args[3];
			break;
		case "glDrawArrays":
			// vertices as TextureSquare sets them: bottom-left, top-left, bottom-right, top-right
			sDrawn.add(new float[] {sVertices.get(3), sVertices.get(4), sVertices.get(6) - sVertices.get(0),
					sVertices.get(1) - sVertices.get(4), sAngle, sColor[0], sColor[1], sColor[2], sColor[3]});
			break;
		default:
			return answer(proxy, method, args, false);
		}
		return null;
	}

	private static synchronized Object egl(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "eglGetDisplay":
			return new EGLDisplay() {
			};
		case "eglChooseConfig":
			((int[]) args[4])[0] = 1;
			if (args[2] != null) {
				((EGLConfig[]) args[2])[0] = new Config((int[]) args[1]);
			}
			return true;
		case "eglGetConfigAttrib":
			int[] attributes = ((Config) args[1]).mAttributes;
			int value = 0;
			for (int i = 0; i + 1 < attributes.length; i += 2) {
				if (attributes[i] == (Integer) args[2]) {
					value = attributes[i + 1];
				}
			}
			((int[]) args[3])[0] = value;
			return true;
		case "eglCreateContext":
			return new EGLContextImpl(1);
		case "eglCreateWindowSurface":
			return new EGLSurface() {
			};
		case "eglSwapBuffers":
			sFrames++;
			sLastFrame = takeDrawn();
			return true;
		case "eglGetError":
			return EGL10.EGL_SUCCESS;
		default:
			return answer(proxy, method, args, true);
		}
	}

	/** Object's methods as for any object; otherwise success, 0 or nothing */
	private static Object answer(Object proxy, Method method, Object[] args, boolean success) {
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "StandInGpu";
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return success;
		}
		if (type == int.class) {
			return 0;
		}
		return null;
	}
}
