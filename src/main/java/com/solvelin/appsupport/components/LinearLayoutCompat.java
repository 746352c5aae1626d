package com.solvelin.appsupport.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/** A LinearLayout that keeps a checked state, so list views can check it. */
public class LinearLayoutCompat extends LinearLayout implements Checkable {
    private boolean checked;

    public LinearLayoutCompat(Context context) { super(context); }

    public LinearLayoutCompat(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        invalidate();
    }

    @Override
    public boolean isChecked() { return checked; }

    @Override
    public void toggle() { setChecked(!checked); }
}
