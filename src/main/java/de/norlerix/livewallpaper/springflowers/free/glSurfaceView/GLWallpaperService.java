package de.norlerix.livewallpaper.springflowers.free.glSurfaceView;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A WallpaperService whose engines draw with OpenGL ES on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * Called on the GL thread: onSurfaceCreated, onSurfaceChanged and onDrawFrame.
	 */
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	/**
	 * Runs a Renderer on the engine's surface through a GLSurfaceView that is never attached to a
	 * window; the engine hands it the surface events.
	 */
	public class GLEngine extends Engine {

		private class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			/** Ends the GL thread */
			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}

		private WallpaperGLSurfaceView mGLSurfaceView;

		/**
		 * Starts the GL thread; call once, before the surface is created.
		 */
		public void setRenderer(Renderer renderer) {
			mGLSurfaceView = new WallpaperGLSurfaceView();
			// The engine passes the surface events on itself, so each arrives once.
			getSurfaceHolder().removeCallback(mGLSurfaceView);
			// Keeps the textures and the scene while the wallpaper is hidden.
			mGLSurfaceView.setPreserveEGLContextOnPause(true);
			mGLSurfaceView.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				mGLSurfaceView.onResume();
			} else {
				mGLSurfaceView.onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mGLSurfaceView.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mGLSurfaceView.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mGLSurfaceView.surfaceDestroyed(holder);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLSurfaceView.onDestroy();
		}
	}
}
