/*
 * Runs the app under Robolectric the way the host would. It builds the launcher activity and
 * prints its view tree. It then creates the wallpaper engine and drives it through create,
 * surface, size and visibility calls, using a proxy SurfaceHolder whose methods all return null.
 * After two seconds it idles the main looper, prints what StandInGpu recorded, and shuts the
 * engine down in the reverse order.
 */
package de.norlerix.livewallpaper.springflowers.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.egl.StandInGpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the host does: the launcher screen, then the live wallpaper on the stand-in
 * GPU of stubs/. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Activity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		System.out.println("Launcher screen shows:");
		print(start.getWindow().getDecorView().findViewById(android.R.id.content), "  ");

		WallpaperService service = Robolectric.setupService(SpringFlowerWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> null);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// The 480x800 size given here is the one the printed summary names.
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		// Through GLEngine, becoming visible resumes the GL surface view, so frames are drawn only
		// from this call on.
		engine.onVisibilityChanged(true);
		// The sleep gives the GL thread two seconds to draw. Idling the main looper afterwards
		// runs whatever was posted to it meanwhile.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();

		List<float[]> frame = StandInGpu.lastFrame();
		// The printout reads the last quad recorded for the frame as the sun's colour.
		float[] last = frame.get(frame.size() - 1);
		System.out.println("Wallpaper on the stand-in GPU, 480x800, after 2 s:");
		System.out.println("  frames drawn:    " + StandInGpu.frames());
		System.out.println("  quads per frame: " + frame.size());
		System.out.println("  textures loaded: " + StandInGpu.texturesAlive());
		System.out.printf("  sun colour:      r=%.2f g=%.2f b=%.2f%n", last[StandInGpu.RED],
				last[StandInGpu.GREEN], last[StandInGpu.BLUE]);
		// Teardown hides the wallpaper, destroys the surface, then destroys the engine, which ends
		// the GL thread and releases the renderer.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	/**
	 * Walks the tree depth first, printing one line per view with two more spaces per level. Every
	 * TextView, Buttons included since they extend TextView, also gets its text in quotes.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof TextView ? ": \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
