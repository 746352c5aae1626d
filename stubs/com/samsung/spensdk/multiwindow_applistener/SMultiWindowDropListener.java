/*
 * Stand-in for the drop listener of a phone maker's multi-window SDK (not served). It is a plain
 * View.OnDragListener that accepts drags and hands each drop to onDrop.
 */
package com.samsung.spensdk.multiwindow_applistener;

import android.view.DragEvent;
import android.view.View;

public abstract class SMultiWindowDropListener implements View.OnDragListener {

    public abstract void onDrop(DragEvent event);

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if(event.getAction() == DragEvent.ACTION_DROP)
            onDrop(event);
        return true;
    }
}
