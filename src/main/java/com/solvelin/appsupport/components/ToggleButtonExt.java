/*
 * A ToggleButton that reads a tint colour from the ButtonExt styleable and runs its compound
 * drawables through DH.tintDrawable while it is being constructed. Every constructor calls _init,
 * which reads the tint, runs _applyTinting and then installs the WH tooltip listener. The
 * constructors that receive attributes also pass them to AttributesResolver.setActualText, after
 * _init. The colour used is the explicit tint attribute when one is set, otherwise the theme's
 * drawableTint.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.WH;

public class ToggleButtonExt extends ToggleButton {

    /**
     * Because 0 marks "unset", an explicit tint of 0 (fully transparent) behaves as if no tint
     * were given, and the theme colour is used instead.
     */
    protected int attrTintColor = 0;// 0 means its not set

    public ToggleButtonExt(Context context) {
        super(context);
        _init(context, null, 0);
    }

    public ToggleButtonExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context, attrs, 0);
        AttributesResolver.setActualText(context, attrs, this);
    }

    public ToggleButtonExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context, attrs, defStyleAttr);
        AttributesResolver.setActualText(context, attrs, this);
    }

    public ToggleButtonExt(Context context, AttributeSet attrs, int defStyleAttr, int styleResId) {
        super(context, attrs, defStyleAttr, styleResId);
        _init(context, attrs, defStyleAttr);
        AttributesResolver.setActualText(context, attrs, this);
    }

    protected void _init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Values come from the XML attributes first, then the style referenced by defStyleAttr,
        // then Widget_ButtonExt, so a tint set in that default style also counts as set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonExt, defStyleAttr, R.style.Widget_ButtonExt);
        try {
            // retrieve our specific values

            // NOTE: hasValue first, never getX blindly
            if (a.hasValue(R.styleable.ButtonExt_tint)) {
                attrTintColor = a.getColor(R.styleable.ButtonExt_tint, 0);
            }

            // Tinting runs inside the try, so any exception it throws is only printed and the
            // TypedArray is still recycled in finally.
            _applyTinting(context, attrs, defStyleAttr);

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            a.recycle();
        }
        // This runs after the TypedArray is recycled, so it works from attrs alone and still runs
        // when tinting failed.
        WH.setToolTipListener(this, attrs);
    }

    /**
     * A drawable is tinted when an explicit tint exists, or when DH reports that its drawable
     * attribute is tintable for this style; null slots are skipped.
     */
    public void _applyTinting(Context context, AttributeSet attrs, int defStyle) {
        int tConst = _getTintColor();
        // The order must match getCompoundDrawables (left, top, right, bottom), because index i
        // selects both the drawable and its attribute.
        int drawablesList[] = {
                android.R.attr.drawableLeft,
                android.R.attr.drawableTop,
                android.R.attr.drawableRight,
                android.R.attr.drawableBottom
        };
        Drawable drawables[] = getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                boolean tint = attrTintColor != 0 ||
                        DH.isDrawableTintable(context, attrs, defStyle, R.style.Widget_ButtonExt, drawablesList[i]);
                if (tint) {
                    drawables[i] = DH.tintDrawable(drawables[i], tConst);
                }
            }
        }
    }

    /**
     * For example, with tint 0xFFFF0000 set in XML that colour is returned; with no tint attribute
     * the colour resolved from R.attr.drawableTint is returned.
     */
    protected int _getTintColor() {
        return attrTintColor != 0 ? attrTintColor :
                AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint);
    }

}
