/*
 * A button that, during construction, reads its own styled attributes for a font and a tint color,
 * checks its compound drawables against that color, attaches a tooltip listener through WH and
 * then passes the XML attributes to AttributesResolver.setActualText. The tint color is shared
 * state: attrTintColor holds an explicit tint, and _getTintColor falls back to the theme's
 * drawableTint attribute whenever it is 0. Drawables later set by resource id go through
 * _getDrawable, so they are built with the same color as those declared in XML.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.components.helper.Typefaces;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.WH;
import com.zalvotec.debug.D;

public class ButtonExt extends AppCompatButton {
    /**
     * Zero means no explicit tint was given, so a tint attribute whose value is fully transparent
     * black counts as unset and the theme color is used instead.
     */
    protected int attrTintColor = 0;

    public ButtonExt(Context context) {
        this(context, null);
    }

    public ButtonExt(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonExtStyle);
    }

    public ButtonExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _readExtAttributes(context, attrs, defStyle);

        AttributesResolver.setActualText(context, attrs, this);
    }

    private void _readExtAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ButtonExt, defStyle, R.style.Widget_ButtonExt);

        try {
            try {
                if (a.hasValue(R.styleable.ButtonExt_font)) {
                    String font = a.getString(R.styleable.ButtonExt_font);
                    // Values ending in .xml or containing res/raw are not passed to
                    // setTypeface(String); any other non-null value is resolved again through
                    // AttributesResolver.getString and looked up by name.
                    if (font != null && !font.endsWith(".xml") && !font.contains("res/raw"))
                        setTypeface(AttributesResolver.getString(context, a, R.styleable.ButtonExt_font));
                }
            } catch (IndexOutOfBoundsException e) {
                // font lookup failures are ignored
            }

            if (a.hasValue(R.styleable.ButtonExt_tint))
                attrTintColor = a.getColor(R.styleable.ButtonExt_tint, 0);

            _applyTinting(context, attrs, defStyle);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even when font or tint handling
            // throws; it must not be read after this point.
            a.recycle();
        }

        WH.setToolTipListener(this, attrs);
    }

    public void setTypeface(String fontName) {
        if (fontName != null) {
            try {
                setTypeface(Typefaces.get(getContext(), fontName));
            } catch (Exception e) {
                D.e("error setting typeface: " + fontName);
            }
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(
                _getDrawable(left),
                _getDrawable(top),
                _getDrawable(right),
                _getDrawable(bottom)
        );
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(
                _getDrawable(start),
                _getDrawable(top),
                _getDrawable(end),
                _getDrawable(bottom)
        );
    }

    public void _applyTinting(Context context, AttributeSet attrs, int defStyle) {
        final int color = _getTintColor();

        final int[] compoundDrawablesAttrResIds = {
                android.R.attr.drawableLeft,
                android.R.attr.drawableTop,
                android.R.attr.drawableRight,
                android.R.attr.drawableBottom,
        };
        Drawable[] drawables = getCompoundDrawables();

        // A drawable is passed to DH.tintDrawable when an explicit tint exists or
        // DH.isDrawableTintable accepts the matching drawableLeft/Top/Right/Bottom attribute;
        // getCompoundDrawables returns left, top, right, bottom in that order, matching the
        // attribute array, so reordering either one breaks the pairing.
        for (int i = 0; i < drawables.length; i++)
            if (drawables[i] != null &&
                    (attrTintColor != 0 ||
                            DH.isDrawableTintable(context,
                                    attrs, defStyle,
                                    R.style.Widget_ButtonExt,
                                    compoundDrawablesAttrResIds[i])


                    ))
                drawables[i] = DH.tintDrawable(drawables[i], color);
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
