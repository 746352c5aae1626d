/*
 * An image button that reads an optional tint from its styled attributes at construction, passes
 * its image drawable through DH with the chosen color, and attaches a WH tooltip listener. It uses
 * the same buttonExtStyle theme attribute as ButtonExt but falls back to Widget_ImageButtonExt.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.WH;

public class ImageButtonExt extends AppCompatImageButton {
    int attrTintColor = 0;

    public ImageButtonExt(Context context) {
        this(context, null);
    }

    public ImageButtonExt(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonExtStyle);
    }

    public ImageButtonExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _readExtAttributes(context, attrs, defStyle);
    }

    private void _readExtAttributes(Context context, AttributeSet attrs, int defStyle) {
        // isInEditMode is true in the layout editor, where attribute reading, tinting and the
        // tooltip listener are all skipped.
        if(isInEditMode()) return;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ImageButtonExt, defStyle, R.style.Widget_ImageButtonExt);

        try {
            if (a.hasValue(R.styleable.ImageButtonExt_tint))
                attrTintColor = a.getColor(R.styleable.ImageButtonExt_tint, 0);

            _applyTinting(context, attrs, defStyle);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        WH.setToolTipListener(this, attrs);
    }

    public void _applyTinting(Context context, AttributeSet attrs, int defStyle) {
        // The image is replaced only when a drawable exists and either an explicit tint was set or
        // the src attribute is reported tintable; the color is attrTintColor, or the theme's
        // drawableTint when that is 0.
        if(getDrawable() != null)
            if (attrTintColor != 0 ||
                    DH.isDrawableTintable(context,
                            attrs, defStyle, R.style.Widget_ImageButtonExt, android.R.attr.src))
                setImageDrawable(DH.tintDrawable(getDrawable(),
                        attrTintColor == 0 ?
                                AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint) :
                                attrTintColor));
    }
}
