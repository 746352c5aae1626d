/*
 * An image view that picks a color from its tint attribute or, when that is 0, from the theme's
 * drawableTint, passes its image through DH with that color during construction, and routes
 * setImageResource through DH.getTintedDrawable with the same color. attrTintColor is the shared
 * state, with 0 meaning unset. No default style resource is supplied, unlike the button variants.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.WH;

public class ImageViewExt extends AppCompatImageView {
    int attrTintColor = 0;

    public ImageViewExt(Context context) {
        this(context, null);
    }

    public ImageViewExt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _readExtAttributes(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        // Skips the superclass's own resource loading: the drawable comes from _getDrawable, so
        // images set by id later on are built with the current tint color.
        super.setImageDrawable(_getDrawable(resId));
    }

    private void _readExtAttributes(Context context, AttributeSet attrs, int defStyle) {
        if(isInEditMode()) return;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ImageViewExt, defStyle, 0);

        try {
            if (a.hasValue(R.styleable.ImageViewExt_tint))
                attrTintColor = a.getColor(R.styleable.ImageViewExt_tint, 0);

            _applyTinting(context, attrs, defStyle);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        // the action mode close button uses the menu action tint
        int id = AH.getAttributeSetResourceId(context, attrs, android.R.attr.id, 0);
        if(id == R.id.action_mode_close_button) {
            attrTintColor = AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTintMenuAction);
            _applyTinting(context, attrs, defStyle);
        }


        WH.setToolTipListener(this, attrs);
    }

    public void _applyTinting(Context context, AttributeSet attrs, int defStyle) {
        if(getDrawable() != null)
            if (attrTintColor != 0 ||
                    DH.isDrawableTintable(context,
                            attrs, defStyle, 0, android.R.attr.src))
                setImageDrawable(DH.tintDrawable(getDrawable(),
                        attrTintColor == 0 ?
                                AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint) :
                                attrTintColor));
    }

    protected Drawable _getDrawable(int resId) {
        return DH.getTintedDrawable(getContext(), resId, _getTintColor());
    }

    protected int _getTintColor() {
        return attrTintColor == 0 ?
                AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint) :
                attrTintColor;
    }
}
