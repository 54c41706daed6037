package de.norlerix.livewallpaper.springflowers.free;

import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quadratic or rectangular texture
 * 
 * This class reuses OpenGL textures and draws them to quadratic/rectangular OpenGL elements.
 */
public class TextureSquare {

	/** The draw coordinates; we expect to draw from (0,0) to (200,200) at first */
	private final float vertices[] = { 

			0.0f, 0.0f, 0.0f,
			0.0f, 200.0f, 0.0f,
			200.0f, 0.0f, 0.0f,
			200.0f, 200.0f, 0.0f
	};
	  
	/** The buffer of the vertices*/
	private final FloatBuffer vertexBuffer;

	
	/** The texture coordinates, which have their start at top left*/
	private final float texture[] = { 
			0.0f, 1.0f, 
		  
			0.0f, 0.0f, 
			
			1.0f, 1.0f,

			1.0f, 0.0f 
	};
	 
	/** The buffer of the texture. */
	private FloatBuffer textureBuffer; //not final
	
	/** The OpenGl IDs of the textures*/
	private final int[] textures = new int[1];
  
	/**
	 * Constructor
	 */
	public TextureSquare() {
	    // GL client arrays need a direct buffer in native byte order, 4 bytes per float.
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    vertexBuffer = byteBuf.asFloatBuffer();
	    vertexBuffer.put(vertices);
	    ((Buffer) vertexBuffer).position(0);
	}


	/**
	 *  Load given texture by OpenGL id, and "flatten" it according to the real position within the texture
	 * @param gl the OpenGL context
	 * @param pTex the texture to be loaded
	 */
	public void loadGLTexture(GL10 gl, Texture pTex) {
		
		// Must run before draw; until then textureBuffer is null.
		this.textures[0] = pTex.id;
	
		// These limits keep sampling inside the used part of a larger texture. A useWidth of 300
		// in a 512 wide texture gives 0.586.
		float yBorder = (float) pTex.useHeight / pTex.height;
		float xBorder = (float) pTex.useWidth / pTex.width;

		//set the right used texture coords
		texture[1] = yBorder;
		// Indices 1 and 5 are v of vertices 0 and 2; indices 4 and 6 are u of vertices 2 and 3.
		texture[5] = yBorder;
		texture[4] = xBorder;
		texture[6] = xBorder;

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();
		textureBuffer.put(texture);
		((Buffer) textureBuffer).position(0);
	}

	/**
	 * Reuse a part of the given texture to build the mesh at the given position. 
	 * Draws fully opaque without a color tint.
	 */
	public void draw(GL10 gl, float rotate, float rotateYDeepRel, float x, float y, float pwidth, float pheight) {
		this.draw(gl, rotate, rotateYDeepRel, x, y, pwidth, pheight, 255, Color.WHITE);
	}

	/**
	 * Reuse a part of the given texture to build the mesh at the given position.
	 * 
	 * @param gl the OpenGL context
	 * @param rotate the angle the element is rotated to (in degrees)
	 * @param rotateYDeepRel y position of the rotation point relative to the height
	 * @param x the left position
	 * @param y the top position
	 * @param pwidth the width the reused part must have
	 * @param pheight the height the reused part must have; 
	 * @param alpha 0..255
	 * @param addColorRGB a color for adding a color like red before the last draw
	 */
	public void draw(GL10 gl, float rotate, float rotateYDeepRel, float x, 
			float y, float pwidth, float pheight, int alpha, int addColorRGB) 
	{
		// The order bottom-left, top-left, bottom-right, top-right forms the two triangles of the
		// strip and matches the texture coordinates.
		vertices[0] = x;
		vertices[1] = y + pheight;
		vertices[3] = x;
		vertices[4] = y;
		vertices[6] = x + pwidth;
		vertices[7] = y + pheight;
		vertices[9] = x + pwidth;
		vertices[10] = y;

		((Buffer) this.vertexBuffer).position(0);
		this.vertexBuffer.put(vertices);
		((Buffer) this.vertexBuffer).position(0);

		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Bind the previously generated texture -> we always draw from the same in this class
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);			// Enable vertex-array and define it
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	// Enable texture-coords-array and define it
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		gl.glPushMatrix(); //Save actual matrix
		// Identity drops the caller's model-view transform for this draw; push and pop restore it.
		// The pivot is the horizontal centre at rotateYDeepRel of the height below y. GL applies
		// the calls in reverse, so vertices move to the pivot, rotate, and move back.
		gl.glLoadIdentity(); //Reset matrix

		//Do rotation if rotate != 0
		if(rotate != 0) {
			//Rotate: first translate to the rotation point of the object
			// make sure not to change the variables inline in the following lines
			gl.glTranslatef(x + pwidth / 2.0f, 
					y + pheight * rotateYDeepRel, 0);
			// then do the rotation
			gl.glRotatef(rotate, 0, 0, 1.0f);
			// then translate back
			
			gl.glTranslatef(-x - pwidth / 2.0f, -y - pheight * rotateYDeepRel, 0);
		}

		//Blending: make colors darker
		gl.glColor4f(
				Color.red(addColorRGB) / 255.0f,  //red
				Color.green(addColorRGB) / 255.0f,  //green
				Color.blue(addColorRGB) / 255.0f,  //blue
				alpha / 255.0f);  //alpha

		// Draw the vertices as triangle strip
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

		// The mode is set again so the pop acts on the model-view stack.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix(); //reset to old matrix

		//General: reset color to white for later draws of a background
		gl.glColor4f(1, 1, 1, 1);

		// Disable states to avoid side effects.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	} // public void draw
	
	
}
