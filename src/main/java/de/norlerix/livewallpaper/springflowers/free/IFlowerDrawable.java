package de.norlerix.livewallpaper.springflowers.free;

/**
 * Something the renderer sorts by Z, tints with the sun color and draws each frame.
 */
public interface IFlowerDrawable {
	/** Smaller values are drawn later, so they end up in front. */
	float getZ();

	boolean isAlwaysFront();

	void setAddColor(int col);

	void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight);

	/** One of Texture.BLEND_SRC_ALPHA and Texture.BLEND_SRC_ONE. */
	int getPreferredBlendFuncion();
}
