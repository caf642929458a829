/*
 * Detects horizontal flings with a GestureDetector that onTouch feeds every event. onFling drops
 * movement that is short, slow or mostly vertical, and otherwise calls one of two empty hooks,
 * which a subclass overrides to act on the swipe.
 */
package scripture.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a view into onSwipeNext (right to left) or onSwipePrevious (left to
 * right). Touches are passed on, so the view still scrolls and takes taps.
 */
public class SwipeListener implements View.OnTouchListener {
    /**
     * Least horizontal travel, in the events' pixel coordinates, for a fling to count.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // This result only shapes what detector.onTouchEvent returns, and onTouch discards
                // that.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // A tie between dx and dy counts as vertical. For example, dx -150 with dy 60 and
                // enough speed passes, while dx 90 fails on distance alone.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeNext();
                } else {
                    onSwipePrevious();
                }
                return true;
            }
        });
    }

    public void onSwipeNext() {
    }

    public void onSwipePrevious() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
