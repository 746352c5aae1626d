/*
 * An EditText that, when built from XML attributes, passes them to
 * AttributesResolver.setActualText after the superclass constructor, and forwards window focus
 * changes to the superclass only when focus is gained.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.solvelin.appsupport.components.helper.AttributesResolver;

public class EditTextExt extends AppCompatEditText {

    public EditTextExt(Context context) {
        // No attribute set exists here, so setActualText is not called.
        super(context);
    }

    public EditTextExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        AttributesResolver.setActualText(context, attrs, this);
    }

    public EditTextExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        AttributesResolver.setActualText(context, attrs, this);
    }

    // only window focus gains are passed on; focus losses are swallowed
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
