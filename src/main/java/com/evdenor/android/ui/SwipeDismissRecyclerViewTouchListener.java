/*
 * Turns sideways drags on RecyclerView rows into swipe-to-dismiss gestures. A down event records
 * the row under the finger and its adapter position. Moves translate that row once the finger
 * passes the touch slop. An up or cancel puts the row back and, on a long enough up, reports its
 * position through the callbacks. The fields carry state from one event to the next, so each
 * gesture depends on its down event being seen first.
 */
package com.evdenor.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a RecyclerView row sideways to dismiss it. The row follows the finger; a row
 * let go past half its width is handed to {@link DismissCallbacks#onDismiss}, any other row slides
 * back. Rows that {@link DismissCallbacks#canDismiss} refuses do not move.
 */
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private View downView;
    /**
     * Stays NO_POSITION until a down lands on a row. downView is null whenever the current gesture
     * is not tracking a dismissible row, and the move and up branches check for that.
     */
    private int downPosition = RecyclerView.NO_POSITION;
    private float downX;
    private boolean swiping;

    public SwipeDismissRecyclerViewTouchListener(RecyclerView recyclerView, DismissCallbacks callbacks) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                downPosition = downView == null ? RecyclerView.NO_POSITION
                        : recyclerView.getChildAdapterPosition(downView);
                // Rows with no adapter position, and rows that canDismiss refuses, are not
                // tracked, so the rest of the gesture is ignored.
                if (downPosition == RecyclerView.NO_POSITION || !callbacks.canDismiss(downPosition)) {
                    downView = null;
                }
                downX = event.getRawX();
                swiping = false;
                // Returning false does not consume the down, so the RecyclerView still receives it
                // for taps and scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                // Only horizontal travel beyond the slop starts a swipe. From then on the parent
                // is asked not to intercept, so it cannot take over the gesture.
                if (!swiping && Math.abs(deltaX) > slop) {
                    swiping = true;
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    return false;
                }
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawX() - downX) > downView.getWidth() / 2;
                downView.setTranslationX(0);
                downView = null;
                // The result is captured before swiping is cleared, so the up is consumed only if
                // it ended an actual swipe.
                boolean handled = swiping;
                swiping = false;
                if (dismiss) {
                    callbacks.onDismiss(recyclerView, new int[] { downPosition });
                }
                return handled;
            default:
                return false;
        }
    }
}
