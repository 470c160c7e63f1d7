/*
 * Touch listener that hands every overlay event to the view's gestureDetector and returns its
 * result, so a touch counts as consumed only when the detector takes it.
 */
package info.selmevia.android.notifymanagerPro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the overlay's touches to its gesture detector.
 */
class GestureTouchListener implements View.OnTouchListener {
    final TrafficOverlayView overlayView;

    GestureTouchListener(TrafficOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return overlayView.gestureDetector.onTouchEvent(event);
    }
}
