/*
 * Touch listener for a content area that turns horizontal flings into left or right flick
 * callbacks and turns plain taps into a replayed down/up pair on a target view chosen by the
 * caller. It keeps a copy of the last down event so the target receives both halves of the tap
 * when the finger lifts. Taps that come too soon after the last click reported by the getter are
 * dropped.
 */
package game.sec.com.launcher.test;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import game.sec.com.launcher.R;

public class ContentsAreaGestureDetector implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    private MotionEvent touchDownEvent;

    /**
     * Asked on every tap for the view that should receive the replayed events and the time of the
     * last click; that time is compared with SystemClock.elapsedRealtime(), so it must use the
     * same clock.
     */
    private DispatchTouchEventTargetGetter dispatchTouchEventTargetGetter;

    public interface DispatchTouchEventTargetGetter {
        View getDispatchTouchEventTarget();
        long getLastClickedEventTime();
    }

    public interface OnGestureListener {
        void onFlick(boolean toRight);
    }

    private OnGestureListener onGestureListener;

    public ContentsAreaGestureDetector(Context context,
                                       DispatchTouchEventTargetGetter dispatchTouchEventTargetGetter,
                                       OnGestureListener onGestureListener) {

        this.dispatchTouchEventTargetGetter = dispatchTouchEventTargetGetter;
        this.onGestureListener = onGestureListener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // The platform's minimum fling speed in pixels per second, scaled for screen density,
            // serves as the flick threshold.
            private int flickThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings count. For example, velocityX -1200 with velocityY
                // 300 fires onFlick(true), because negative X velocity means the finger moved
                // left. Returning true makes the up event report a gesture to onTouch.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (Math.abs(velocityX) >= flickThreshold) {
                        if (ContentsAreaGestureDetector.this.onGestureListener != null) {
                            ContentsAreaGestureDetector.this.onGestureListener.onFlick(velocityX < 0);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The previous copy is recycled before a new one is taken, because obtain hands
                // out a pooled event that must be returned.
                if (touchDownEvent != null) {
                    touchDownEvent.recycle();
                }
                touchDownEvent = MotionEvent.obtain(event);
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                boolean isGesture = gestureDetector.onTouchEvent(event);
                // Up events that ended a fling are not replayed, so a swipe never clicks the
                // target.
                if (!isGesture) {
                    View targetView = dispatchTouchEventTargetGetter.getDispatchTouchEventTarget();
                    if (targetView != null) {

                        long eventTime = SystemClock.elapsedRealtime();

                        // Taps closer to the last click than contents_area_touchable_interval are
                        // dropped; with an interval of 500 and a click 300 ms ago, nothing is
                        // dispatched.
                        if (eventTime - dispatchTouchEventTargetGetter.getLastClickedEventTime()
                                >= v.getResources().getInteger(R.integer.contents_area_touchable_interval)) {
                            // 버튼 mouse 'down' event
                            targetView.dispatchTouchEvent(touchDownEvent);
                            // 버튼 mouse 'up' event
                            targetView.dispatchTouchEvent(event);
                        }
                    }
                }
                break;
            default:
                gestureDetector.onTouchEvent(event);
                break;
        }

        // Every event is consumed, so views underneath only ever see the replayed down/up pair.
        return true;
    }
}
