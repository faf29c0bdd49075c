package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Type 0 handles taps for a SheetHandleView. Any other type records double-tap positions on a
 * TapTracker.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
  public final int type;
  
  public final Object target;
  
  public GestureListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
  
  @Override
  public final boolean onDoubleTap(MotionEvent event) {
    boolean handled = true;
    Object target = this.target;
    switch (this.type) {
      case 0: {
        BottomSheetBehavior bottomSheetBehavior = ((SheetHandleView)target).behavior;
        if (bottomSheetBehavior != null && bottomSheetBehavior.I) {
          bottomSheetBehavior.P(5);
        } else {
          handled = super.onDoubleTap(event);
        } 
        return handled;
      }
      default: {
        TapTracker tracker = (TapTracker)target;
        tracker.lastX = event.getX();
        tracker.lastY = event.getY();
        // Non-zero types always consume the double tap, storing its coordinates and setting state
        // to 1.
        tracker.state = 1;
        return true;
      }
    } 
  }
  
  @Override
  public boolean onDown(MotionEvent event) {
    switch (this.type) {
      // Down is reported as handled only while the handle view is clickable.
      case 0:
        return ((SheetHandleView)this.target).isClickable();
      default:
        return super.onDown(event);
    } 
  }
  
  @Override
  public boolean onSingleTapConfirmed(MotionEvent event) {
    switch (this.type) {
      case 0:
        return ((SheetHandleView)this.target).handleTap();
      default:
        return super.onSingleTapConfirmed(event);
    } 
  }
}
