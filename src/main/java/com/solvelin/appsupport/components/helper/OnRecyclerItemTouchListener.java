/*
 * Every touch event that the RecyclerView offers for interception is fed into one GestureDetector.
 * On a single tap or a long press, the detector's callbacks find the child under the finger. They
 * then call the AdapterView-style listener with that child's adapter position and item id, passing
 * null as the AdapterView.
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/** Turns taps and long presses on a RecyclerView's children into AdapterView-style item clicks. */
public class OnRecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    /**
     * Assigned before the detector sees each event, so the gesture callbacks always find the view
     * being touched.
     */
    private RecyclerView recyclerView;

    public OnRecyclerItemTouchListener(Context context, final AdapterView.OnItemClickListener onItemClickListener,
                                       final AdapterView.OnItemLongClickListener onItemLongClickListener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Returns false when no child lies under the tap or no click listener is set, so
                // the tap is not intercepted.
                if(child == null || onItemClickListener == null)
                    return false;
                // RecyclerView.NO_POSITION comes back for a child whose adapter position is
                // unknown, and it is passed on unchanged.
                int position = recyclerView.getChildAdapterPosition(child);
                onItemClickListener.onItemClick(null, child, position, recyclerView.getChildItemId(child));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(child != null && onItemLongClickListener != null)
                    onItemLongClickListener.onItemLongClick(null, child, recyclerView.getChildAdapterPosition(child), recyclerView.getChildItemId(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
