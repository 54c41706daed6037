package de.norlerix.livewallpaper.springflowers.free;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/** 
 * An Open GL texture helper class
 */
public class Texture {
	public static final int BLEND_SRC_ALPHA = 0;
	public static final int BLEND_SRC_ONE = 1;
	public int blendFunc = BLEND_SRC_ALPHA;

	public int width = 0;
	public int height = 0;
	/**
	 * -1 means no GL texture is held; release and loadBitmap rely on this.
	 */
	public int id = -1;
	
	/** The useWidth describes the width of the whole used image. It is smaller or equal to {@link #width} */
	public int useWidth = 0;
	/** The useHeight describes the height of the whole used image. It is smaller or equal to {@link #height} */
	public int useHeight = 0;
	private final GL10 gl;

	public Texture(GL10 aGl) {
		this.gl = aGl;
	}

	public Texture(GL10 aGl, int aBlendFunc) {
		this.gl = aGl;
		this.blendFunc = aBlendFunc;
	}
	
	/**
	 * Release a texture
	 */
    public void release() 
    {
        int[] textures = new int[1];

        textures[0] = this.id;
        
        this.gl.glDeleteTextures(1, textures, 0);
        // Resetting the id keeps a later loadBitmap from deleting the same name again.
        this.id = -1;
    }
    
    /**
     * Load a {@link Bitmap} file from JPG, PNG, ...
     * 
     * This method also sets this.width and this.height
     * 
     * @param bitmap
     */
    public boolean loadBitmap(Bitmap bitmap) {
    	return this.loadBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Load a {@link Bitmap} file from JPG, PNG, ...
     * 
     * This method also sets this.width and this.height
     * 
     * @param bitmap
     * @param aBlending if blending is not needed, use false to get the pre-multiplied more performant version
     * 
     * @return TRUE if no error occurred
     */
    public boolean loadBitmap(Bitmap bitmap, boolean aBlending){
    	return this.loadBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), aBlending);
    }
    
    /**
     * Load a {@link Bitmap} file from JPG, PNG, ...
     * 
     * This method also sets this.width and this.height
     * 
     * @param bitmap
     * @param useWidth The width that will be used
     * @param useHeight The height that will be used
     * 
     * @return TRUE if no error occurred
     */
    public boolean loadBitmap(Bitmap bitmap, int useWidth, int useHeight){
    	return this.loadBitmap(bitmap, useWidth, useHeight, false);
    }
    
    /** 
     * Load a {@link Bitmap} file from JPG, PNG, ...
     * 
     * This method also sets this.width and this.height
     * 
     * @param bitmap
     * @param useWidth The width that will be used
     * @param useHeight The height that will be used
     * @param aBlending if blending is not needed, use false to get the pre-multiplied more performant version
     * 
     * @return TRUE if no error occurred
     */
    public boolean loadBitmap(Bitmap bitmap, int useWidth, int useHeight, boolean aBlending){
        // The sizes are stored before the GL check, so they reflect the bitmap even when loading
        // fails.
        this.useWidth = useWidth;
        this.useHeight = useHeight;
    	this.width = bitmap.getWidth();
    	this.height= bitmap.getHeight();

    	//Try to detect a crash reason.
    	if(this.gl == null){
    		Log.e(StaticSpecials.TAG, "Failed to load resource.  Context/GL is NULL");
    		return false;
    	}

    	//Release any previously loaded texture.
    	if(this.id != -1){
    		this.release();
    	}

    	//Set up a location for the texture.
    	int[] textures = new int[1];
    	int[] mCropWorkspace = new int[4]; /* cropping rectangle */

    	this.gl.glGenTextures(1, textures, 0);
    	this.id = textures[0];

    	//Set up texture parameters (OpenGL 1.1 style).
    	this.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.id);   
    	this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    	this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR); 
    	this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    	this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    	this.gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
      
    	boolean isTransparent = false;
    	// The non pre-multiplied path only accepts bitmaps of at most 256*256 pixels. Larger ones
    	// throw and fall back to GLUtils, which uploads pre-multiplied data.
    	if (aBlending) {
    		try {
    			//Try creating a byte buffer without the pre-multiplied alpha
    			texImage2d(gl, bitmap);
    			isTransparent = true;
    		} catch (Exception e) {
    			Log.e(StaticSpecials.TAG, "Non pre-multiplied loading failed." +
    					bitmap.toString(), e);
    			isTransparent = false;
    		} catch (Error err) {
    			Log.e(StaticSpecials.TAG, "Non pre-multiplied loading failed."+
    					bitmap.toString(), err);
    			isTransparent = false;
    		}
    	}
    	
    	if(!isTransparent) {
    		//Error when trying to create the byte buffer
    		//try to create the texture with standard procedures
    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    	}

    	// The bitmap is recycled after either upload path, so the caller must not use it
    	// afterwards. It is not recycled when GL is null.
    	if (bitmap != null) {
    		bitmap.recycle();
    	}

    	//Create the extra crop rectangle.
    	mCropWorkspace[0] = 0;
    	// Starting at the height with a negative height flips the crop vertically.
    	mCropWorkspace[1] = this.height;
    	mCropWorkspace[2] = this.width;
    	mCropWorkspace[3] = -this.height;

    	//Crop the texture.
    	((GL11)this.gl).glTexParameteriv(
    			GL10.GL_TEXTURE_2D, 
    			GL11Ext.GL_TEXTURE_CROP_RECT_OES,
    			mCropWorkspace,
    			0
		);

    	//Check for errors.
    	int error = this.gl.glGetError();
    	// glGetError reports any pending error in this context, not only one raised by this load.
    	if(error != 0) {
    		Log.e(StaticSpecials.TAG, "GL Texture Load Error: " + error);
    		return false;
    	}
    	return true;
    }
    
    /** Checks if an int is a power of 2 (1,2,4,8,16,32,...) */
    private static boolean isPowerOfTwo(int v) {
    	// 0 also passes, since highestOneBit(0) is 0.
    	return Integer.highestOneBit(v) == v;
    }
    
    /** reuse ints in texImage2d */
    private final static int szPixels = StaticSpecials.MAX_NON_PREMULTI_IMG_SIZE;
    /**
     * These buffers are shared by all instances, so texImage2d must not run on two threads at
     * once.
     */
    private final static int[] pixels = new int[szPixels];
    /** reuse literal formatted image data in texImage2d */
    private final static byte[] pixelComponents = new byte[szPixels * 4];
    
    /**
     * Same as GLUtils.texImage2D, but removes pre-multiplied alpha
     * WORKS ONLY FOR SMALL BITMAPS
     * @param gl
     * @param bitmap
     */
    public static void texImage2d(GL10 gl, Bitmap bitmap) {
    	if(bitmap.getWidth() * bitmap.getHeight() > szPixels) {
    		//Create an error - we do not have enough pixels in our array
    		throw new RuntimeException("Bitmap too big for non pre-multiplied loading: " + bitmap.toString());
    	}
    	
    	//load pixels as ints and then convert to bytes
    	int h = bitmap.getHeight();
    	int w = bitmap.getWidth();
    	// getPixels fills the first w*h ints row after row with non pre-multiplied ARGB.
    	bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    	int actBytePos = 0;

    	// The whole buffer is converted, but glTexImage2D reads only the first w*h*4 bytes. The
    	// tail holds leftovers from earlier loads.
    	for(int i = 0; i < pixels.length; i++) { //Do not use bitmap.getByteCount() here
    		// rgba: alpha is the last byte.
    		int c = pixels[i];

    		// Each ARGB int becomes RGBA bytes: 0x80FF0000 becomes FF 00 00 80.
    		pixelComponents[actBytePos++] = (byte)((c >> 16) & 0xff);
    		pixelComponents[actBytePos++] = (byte)((c >> 8) & 0xff);
    		pixelComponents[actBytePos++] = (byte)((c) & 0xff);
    		pixelComponents[actBytePos++] = (byte)((c >> 24));
    	}

    	gl.glTexImage2D(
    		GL10.GL_TEXTURE_2D, 
    		0, 
    		GL10.GL_RGBA, 
    		w, 
    		h,
			0,
			GL10.GL_RGBA, 
			GL10.GL_UNSIGNED_BYTE,
			ByteBuffer.wrap(pixelComponents)
		);
    }
}
