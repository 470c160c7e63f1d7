/*
 * LinearLayout meant for use as a window overlay. The constructor keeps the context, WindowManager
 * and layout params it receives, then calls setupView. That paints the view opaque red, builds a
 * GestureDetector on a SwipeGestureListener, and routes touch events to a GestureTouchListener.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.Context;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TrafficOverlayView extends LinearLayout {
    public Context context;
    GestureDetector gestureDetector;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private static final int TAP_SLOP = 5;
    private static final int LONG_PRESS_TIMEOUT = 2000;
    private static final int DOUBLE_TAP_WINDOW = 100;
    public static final int DRAG_THRESHOLD = 50;

    public TrafficOverlayView(Context context, WindowManager wm,
                              WindowManager.LayoutParams params) {
        super(context);

        this.context = context;
        this.windowManager = wm;
        this.layoutParams = params;

        setupView();
    }

    public void setupView() {
        // The color is ARGB: full alpha with pure red.
        setBackgroundColor(0xffff0000);

        gestureDetector = new GestureDetector(new SwipeGestureListener(this));

        setOnTouchListener(new GestureTouchListener(this));
    }

    final void onDragStart() {

    }

    final void onDragMove() {

    }

    final void onDragEnd() {

    }

}
