/*
 * Gesture callbacks that map a press to overlayView.onDragStart, each scroll step to onDragMove
 * and a fling to onDragEnd, ignoring coordinates, distances and velocities. Each one returns true;
 * onDown in particular must, or the detector drops the rest of the gesture.
 */
package info.selmevia.android.notifymanagerPro;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the overlay's gestures into drag start, move and end.
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TrafficOverlayView overlayView;

    SwipeGestureListener(TrafficOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        overlayView.onDragStart();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        overlayView.onDragMove();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        overlayView.onDragEnd();
        return true;
    }
}
