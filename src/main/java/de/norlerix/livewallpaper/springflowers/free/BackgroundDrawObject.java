package de.norlerix.livewallpaper.springflowers.free;

import javax.microedition.khronos.opengles.GL10;

/**
 * A draw object drawn with its own GL reference, as the shades laid over the whole canvas.
 */
public class BackgroundDrawObject extends StandardDrawObject {
	protected final GL10 gl;

	public BackgroundDrawObject(GL10 gl, Texture texture) {
		super(gl, texture);
		this.gl = gl;
	}
}
