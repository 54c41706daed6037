package de.norlerix.livewallpaper.springflowers.free;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLU;
import android.os.Handler;

import de.norlerix.livewallpaper.springflowers.free.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class DroidTecGlRenderer implements GLWallpaperService.Renderer {

  protected int mWidth = 1;

  protected int mHeight = 1;

  protected StandardDrawObject mBackground;

  protected Texture mBlank1;

  protected int mDetailLevel = 5;

  protected float mOffset = 0.0f;

  protected final Context mContext;

  protected final ArrayList<Texture> mTextureList = new ArrayList<Texture>();

  protected final Object mDrawLock = new Object();

  protected final ArrayList<IFlowerDrawable> mSwayObjects = new ArrayList<IFlowerDrawable>();

  protected GL10 mGL = null;

  protected final Handler mHandler;
  
  protected final AlarmManager mAlarmManager;

  protected boolean mReloadRenderer = false;

  protected boolean mSortZRequest;

  private long mStartTime = 0;

  private long mFPSCountStart = -1;

  private int mFPSCount = 0;

  private final int mFlowerRainObjects = 0;

  private final long mLastRainStart = 0;

  private int mFps = 20;

  private boolean mIsRunning = false;

  private boolean mRabbitEnabled = false;

  private final AnimalObject mRabbitSway1 = null;

  protected SunUpDown2 mSunUpDown = null;

  private int mCurrentSunColor = 0xFFFFFFFF;

  private boolean mVisible = true;

  private boolean mBackgroundPermanentlyLoaded = false;

  private long mNextRoutineCheckTime = -1l;

  private static final long ROUTINE_CHECK_INTERVAL_MILLIS = 1000l * 60l * 59l;

  protected int mActBlendFunction = 0;

  public DroidTecGlRenderer(final Context context, final Handler handler, AlarmManager alarmManager) {
    mContext = context;
    mHandler = handler;
    mAlarmManager = alarmManager;
  }

  /**
   * Called when the surface is created. Loads the textures and builds the
   * display objects.
   */
  @Override
  public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
    mStartTime = System.currentTimeMillis();
    mGL = gl;
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glClearColor(0, 0, 0, 0.5f);

    initTextures(gl);
    buildDisplayObjectList();

    mIsRunning = true;
    onRendererStartupComplete(this);
  }

  /**
   * Called after the renderer has finished its startup.
   * 
   * @param aDroidTecGlRenderer
   */
  public void onRendererStartupComplete(final DroidTecGlRenderer aDroidTecGlRenderer) {

  }

  /**
   * Called whenever the surface changes. This is called at least once when the
   * surface is initialized.
   * 
   * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(GL10, int, int)
   */
  @Override
  public void onSurfaceChanged(final GL10 gl, final int width, int height) {
    // A zero height would make the aspect ratio below divide by zero, so it is clamped to 1.
    height = height == 0 ? 1 : height; // prevent divide by zero

    mWidth = width;
    mHeight = height;

    // setup the viewport
    gl.glViewport(0, 0, width, height);

    // setup perspective
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    GLU.gluPerspective(gl, 45.0f, ((float) width) / height, .1f, 100.0f);

    // setup ortho
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    // Records that alpha blending is active, so the draw loop only calls glBlendFunc when an
    // object wants a different mode.
    mActBlendFunction = Texture.BLEND_SRC_ALPHA;
    // Bottom is the height and top is 0, so y grows downward and one unit is one screen pixel.
    // This replaces the perspective matrix set just above.
    gl.glOrthof(0.0f, // Left
        width, // Right
        height, // Bottom
        0.0f, // Top
        0.0f, // Near coordinate
        1.0f // Far coordinate
    );
    gl.glDisable(GL10.GL_DEPTH_TEST);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    // prepare background
    if (!mBackgroundPermanentlyLoaded) {
      final Bitmap hugeBitmap = BitmapLoader.loadBitmapSafe(StaticSpecials.BACKGROUND_IMG_ID,
          mContext.getResources(), Math.max(width, height), Math.max(width, height), mDetailLevel);
      boolean backgroundOk = false;
      if (hugeBitmap != null) {
        // calculate relativ size on 1024 pixel background image.
        final float ratio = hugeBitmap.getHeight() / (float) StaticSpecials.BACKGROUND_ORG_FULL_HEIGHT;
        // calculate new resized hight and width
        final int resizedUseWidth = (int) (StaticSpecials.BACKGROUND_ORG_USE_WIDTH * ratio);
        final int resizedUseHeight = (int) (StaticSpecials.BACKGROUND_ORG_USE_HEIGHT * ratio);
        backgroundOk = mBackground.loadTextureBitmap(hugeBitmap, resizedUseWidth, resizedUseHeight,
            StaticSpecials.BACKGROUND_BLENDFUNC);
        final float backBitmapRatio = calcBackbitmapRatio(resizedUseWidth, resizedUseHeight, width,
            height);
        mBackground.setRatio(backBitmapRatio);
        hugeBitmap.recycle();
      }
      // A blank texture the size of the screen stands in, and the flag stays false so the next
      // surface change tries to load the background again.
      if (!backgroundOk) {// no background, because not found
        mBackground.loadTextureBitmap(
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), width, height, false);
      } else {
        mBackgroundPermanentlyLoaded = true;
      }
    } else {
      // The texture is already loaded, so only the scale is recomputed for the new screen size.
      final int resizedUseWidth = mBackground.getTextureUseWidth();
      final int resizedUseHeight = mBackground.getTextureUseHeight();
      final float backBitmapRatio = calcBackbitmapRatio(resizedUseWidth, resizedUseHeight, width,
          height);
      mBackground.setRatio(backBitmapRatio);
    }

  }

  /**
   * Calculates the scale ratio so that the background covers the screen.
   */
  private float calcBackbitmapRatio(final int resizedUseWidth, final int resizedUseHeight,
      final int width, final int height) {
    // Worked example: with a use area of 819x512 on a 1080x1920 screen, the width gives 1.319, but
    // 512*1.319 is under 1920, so the result is 3.75. With 1638x1024 on 480x800 it shrinks to
    // 800/1024 = 0.78125, and 1638*0.78125 still covers 480.
    float backBitmapRatio = 1;
    if (resizedUseWidth < width) {
      backBitmapRatio = (float) width / resizedUseWidth;
    }
    if (resizedUseHeight * backBitmapRatio < height) {
      backBitmapRatio = (float) height / resizedUseHeight;
    }
    if (backBitmapRatio <= 1) {// no upscaling necessary, so downscale to
                               // fit the screen.
      if (resizedUseHeight > height) {
        backBitmapRatio = (float) height / resizedUseHeight;
      }
      if (resizedUseWidth * backBitmapRatio < width) {
        backBitmapRatio = (float) width / resizedUseWidth;
      }
    }
    return backBitmapRatio;
  }

  /**
   * Called for each frame. Draws all display objects.
   */
  @Override
  public void onDrawFrame(final GL10 gl) {
    // The reload runs before sortZ so that a rebuilt list gets sorted in the same frame.
    if (mReloadRenderer) {
      reloadRenderer();
      mReloadRenderer = false;
    }
    if (mSortZRequest) {
      sortZ();
      mSortZRequest = false;
    }
    // At 20 fps this is 50 ms. mFps must be above 0, and above 1000 it gives 0, which means no
    // sleep.
    final int singleRunMinTime = 1000 / mFps;
    final long actTime = System.currentTimeMillis();
    // The -1 start value makes the first frame run the check. After that it runs every 59 minutes.
    if (actTime > mNextRoutineCheckTime) {
      RateDialogActivity.appLaunched(mContext, false);
      mNextRoutineCheckTime = ROUTINE_CHECK_INTERVAL_MILLIS + actTime;
    }

    // mStartTime was set before the previous frame drew, so drawing time counts toward the minimum
    // frame time. An interrupt just ends the sleep early.
    final long dt = actTime - mStartTime;
    if (dt < singleRunMinTime) {
      try {
        Thread.sleep(singleRunMinTime - dt);
      } catch (final InterruptedException e) {
      }
    }
    mStartTime = System.currentTimeMillis();
    // clear screen
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

    // reset the matrix
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    synchronized (mDrawLock) {
      // DRAW background with correct x offset (animation widget offset)
      final int offset = getOffsetMove();

      final int width = mWidth;
      final int height = mHeight;
      final int backgroundTotalWidth = mBackground.getDirectDrawWidth();
      final int backgroundTotalHeight = mBackground.getDirectDrawHeight();

      int blendFunction;
      // The list is drawn from the last index to the first, so index 0 is drawn last and ends up
      // over the others.
      for (int i = mSwayObjects.size() - 1; i >= 0; i--) {
        final IFlowerDrawable flowerDrawAbleTemp = mSwayObjects.get(i);
        if (flowerDrawAbleTemp instanceof SunUpDown2) {
          mCurrentSunColor = ((SunUpDown2) flowerDrawAbleTemp).getActSunColor();
          // Color.rgb forces the alpha to 0xFF. The sun is not drawn here. Its color tints the
          // objects after it in this loop, and objects before it keep the previous frame's color.
          mCurrentSunColor = Color.rgb(Color.red(mCurrentSunColor), Color.green(mCurrentSunColor), Color
              .blue(mCurrentSunColor));
        } else {
          // set backgrounds blend function, if necessary
          blendFunction = flowerDrawAbleTemp.getPreferredBlendFuncion();
          if (blendFunction != mActBlendFunction) {
            switch (blendFunction) {
            case Texture.BLEND_SRC_ALPHA: // alpha blending
              gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
              break;
            case Texture.BLEND_SRC_ONE: // premultiplied alpha
              gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
              break;
            default:
              break;
            }
            mActBlendFunction = blendFunction;
          }
          flowerDrawAbleTemp.setAddColor(mCurrentSunColor);
          // draw object
          flowerDrawAbleTemp.draw(width, height, offset, backgroundTotalWidth, backgroundTotalHeight);
        }
      }
    }
  }

  /**
   * Stores the new horizontal wallpaper offset.
   * 
   * @param xOffset
   */
  public void onOffsetsChanged(final float xOffset) {
    mOffset = xOffset;
  }

  protected int getOffsetMove() {
    // The background is shifted by the part that is wider than the screen. A draw width of 1280, a
    // screen of 480 and an offset of 0.5 give 400.
    return (int) ((mBackground.getDirectDrawWidth() - mWidth) * mOffset);
  }

  /**
   * @return the xOffset
   */
  public float getXOffset() {
    return mOffset;
  }

  /**
   * Initialize our textures from resources.
   * 
   * @param gl
   *          GL10
   */
  protected abstract void initTextures(final GL10 gl);

  /**
   * Loads a texture from resources and registers it for release. Falls back
   * to a blank 1x1 texture if the bitmap can't be loaded.
   * 
   * @param resID
   * @param noPreMultiply
   * @return
   */
  public Texture initTexture(final GL10 gl, final int resID, final boolean noPreMultiply) {
    final Texture newTexture = new Texture(gl);
    // The texture is registered before loading, so release frees the 1x1 fallback too.
    mTextureList.add(newTexture);
    final Bitmap sb = BitmapLoader.loadBitmapSafe(resID, mContext.getResources(), 5 - mDetailLevel);
    if (sb != null) {
      newTexture.loadBitmap(sb, noPreMultiply);
      sb.recycle();
    } else {
      newTexture.loadBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }
    return newTexture;
  }

  /**
   * Initialize and load texture into gl.
   * 
   * @param gl
   * @param resID
   * @return
   */
  public Texture initTexture(final GL10 gl, final int resID) {
    return initTexture(gl, resID, false);
  }

  /**
   * Build display objects. Overwrite in sub class
   */
  protected abstract void buildDisplayObjectList();

  /**
   * Release all textures
   */
  public void release() {
    // frees textures
    if (mTextureList != null) {
      Texture textureTemp = null;
      for (int i = 0; i < mTextureList.size(); i++) {
        textureTemp = mTextureList.get(i);
        if (textureTemp != null) {
          textureTemp.release();
        }
      }
      mTextureList.clear();
    }

    if (mSunUpDown != null) {
      mSunUpDown.release();
      mSunUpDown = null;
    }
    // The background texture was freed, so the next onSurfaceChanged must load it again.
    mBackgroundPermanentlyLoaded = false;
    mIsRunning = false;
  }

  public void doFlowerRain() {
    if (!mIsRunning) {
      
    }

  }

  public void setFps(final int fps) {
    mFps = fps;
  }

  public void showRabbit(final boolean showRabbit) {
    if (mRabbitEnabled != showRabbit) {
      mRabbitEnabled = showRabbit;
      addRemoveRabbit();
    }

  }

  public void showRedTulips(final boolean showTulips) {

  }

  public void showFalling(final boolean showFalling) {

  }

  public void showOrangeGlow(final boolean enableGlow) {

  }

  public void setSunParams(final int sunsetType, final int sunsetLenMillis, final int sunsetStartTime, final int sunsetStopTime, final boolean isOneshot) {
	  // While the renderer is not running, these parameters are dropped and not queued.
	  if (isRunning()) {
		  mSunUpDown.setSunParams(sunsetType, sunsetLenMillis, sunsetStartTime, sunsetStopTime, isOneshot);
	  }
  }


  protected void addRemoveRabbit() {
  }

  public boolean isRunning() {
    return mIsRunning;
  }

  public void onVisibilityChanged(final boolean visible) {
    synchronized (mDrawLock) {
      
      // Stored so that reloadRenderer can apply the last visibility again.
      mVisible = visible;
      if (visible) {
        mSunUpDown.updateSun();
      } else {
        mSunUpDown.removeNonAlarmUpdateSun();
      }
    }
  }

  private void reloadRenderer() {
    synchronized (mDrawLock) {
        // The order matters. Objects are built on the new textures, onSurfaceChanged reloads the
        // background because release cleared its flag, and the sun is updated last. The lock is
        // reentrant, so the nested onVisibilityChanged does not block.
        release();
        initTextures(mGL);
        buildDisplayObjectList();
        mIsRunning = true;
        onRendererStartupComplete(this);
        onSurfaceChanged(mGL, mWidth, mHeight);
        onVisibilityChanged(mVisible);
    }
  }

  public void setResolution(final int resolution) {
    if (mDetailLevel != resolution) {
      mDetailLevel = resolution;
      // reload happens on the next frame in the GL thread
      mReloadRenderer = true;
    }
  }

  public void onTouchDown(final float x, final float y) {
  }

  protected void sortZ() {
    // bubblesort; always-front objects get moved to the start of the list, which is drawn last
    int n = 0;
    // An empty or one-element list gives last <= 0 and returns at once. Equal Z values are not
    // swapped, so their order is kept.
    int last = mSwayObjects.size() - 1;
    boolean todo = false;
    IFlowerDrawable row1 = null;
    IFlowerDrawable row2 = null;
    while (true) {
      if (n >= last) {
        if (!todo) {
          return;
        }
        n = 0; // from beginning again
        // Each pass leaves its largest item at the end and shrinks the range. The loop therefore
        // ends after at most size-1 passes.
        last--;
        todo = false;
      }
      row1 = mSwayObjects.get(n);
      row2 = mSwayObjects.get(n + 1);

      if (!row1.isAlwaysFront() && (row2.isAlwaysFront() || row1.getZ() > row2.getZ())) {
        todo = true;
        mSwayObjects.set(n, row2);
        mSwayObjects.set(n + 1, row1);
      }
      n++;
    }
  }

}
