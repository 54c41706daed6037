package de.norlerix.livewallpaper.springflowers.free;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Quite simplified swipe detection class.
 * It is much simpler to copy to another project - basically it is one file and straight forward.
 */
public class SwipeDetector implements View.OnTouchListener {
	static final String logTag = "ActivitySwipeDetector";
	private int mMinDistance;
	private float downX, downY, upX, upY;

	//###Event handlers to be filled at the users side
	public void onRightToLeftSwipe(){}
	   
	public void onLeftToRightSwipe(){}
	   
	public void onTopToBottomSwipe(){}
	   
	public void onBottomToTopSwipe()
	{
	}
	
	public SwipeDetector(Context context) {
		ViewConfiguration vc = ViewConfiguration.get(context);
		try {
			// Platforms without this method throw NoSuchMethodError; twice the ordinary touch slop
			// is used instead.
			mMinDistance = vc.getScaledPagingTouchSlop();
		} catch (NoSuchMethodError e) {
			mMinDistance = vc.getScaledTouchSlop() * 2;
		}
		// A non-positive slop would count every tap as a swipe, so it is replaced by 100 pixels.
		if(mMinDistance <= 0) {
			mMinDistance = 100;
		}
	}

	/**
	 * Call this method for the interested view: view.setOnTouchListener(sw);
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        return onTouch(event);
    }
	
	/**
	 * Takes the event directly, so it can also be fed without a View. A null event, or any action
	 * other than down and up, is not consumed.
	 */
	public boolean onTouch(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
        	downX = event.getX();
            downY = event.getY();

            // Only the start point is recorded here.
            return false; 
        }
        case MotionEvent.ACTION_UP: {
        	upX = event.getX();
            upY = event.getY();

            // These deltas are down minus up, so a negative deltaX means the finger moved right.
            // Horizontal is tested first, so a diagonal swipe past both limits counts as
            // horizontal. A move of exactly mMinDistance does not count.
            float deltaX = downX - upX;
            float deltaY = downY - upY;

            // horizontal swipe detection
            if (Math.abs(deltaX) > mMinDistance) {
                // left or right
                if (deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                if (deltaX > 0) { this.onRightToLeftSwipe(); return true; }
            } else {
                Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + mMinDistance); 
            }

            // vertical swipe detection
            if (Math.abs(deltaY) > mMinDistance) {
                // top or down
                if (deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                if (deltaY > 0) { this.onBottomToTopSwipe(); return true; }
            } else {
                Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + mMinDistance); 
                return false; // We don't consume the event
            }

            return false; 
        }
        default: return false;
        }
	}
}
