package de.norlerix.livewallpaper.springflowers.free;

import javax.microedition.khronos.opengles.GL10;

public class ShadeDrawObject3
		extends BackgroundDrawObject {
	/**
	 * White and fully opaque until setShade is called.
	 */
	private int mColorRGB = 0xFFFFFFFF;
	private int mAlpha = 0xFF;
	private final TextureSquare textureSquare = new TextureSquare();

	public ShadeDrawObject3(GL10 gl, Texture texture) {
		super(gl, texture);
		textureSquare.loadGLTexture(gl, texture);
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		// Stretched over the whole canvas and drawn without offsetMove, so the shade does not
		// scroll.
		textureSquare.draw(gl, 0, 0, 0, 0, canvasWidth, canvasHeight,mAlpha, mColorRGB);
	}

	/**
	 * Set shader color and transparency
	 */
	public void setShade(int colorRGB, int alpha) {
		mColorRGB = colorRGB;
		mAlpha = alpha;
	}

	/**
	 * Return actual shade color (clolor where shade would tend to if fully opaque)
	 */
	public int getActShadeColor() {
		return mColorRGB;
	}
	
	@Override
	public float getZ() {
		return -10;
	}
}
