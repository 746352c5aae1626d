/*
 * A LinearLayout that implements Checkable. setChecked stores the flag and refreshes the drawable
 * state, and onCreateDrawableState adds state_checked, so state-list backgrounds follow the
 * checked state.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/** A LinearLayout that keeps a checked state, so list views can check it. */
public class LinearLayoutCompat extends LinearLayout implements Checkable {
    private boolean checked;

    public LinearLayoutCompat(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        invalidate();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, new int[] { android.R.attr.state_checked }) : state;
    }

    @Override
    public boolean isChecked() { return checked; }

    @Override
    public void toggle() { setChecked(!checked); }
}
