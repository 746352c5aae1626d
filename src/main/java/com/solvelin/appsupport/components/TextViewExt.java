/*
 * A text view that applies library attributes from a styled attribute set: a font name, a tint
 * colour for compound drawables, and, on API levels 9 through 13, the all-caps flag. The
 * constructors run _init and then pass the attributes to AttributesResolver.setActualText. Each
 * compound-drawable setter it overrides passes every drawable through the colour from
 * _getTintColor. setText goes through _setTextCompat, which upper-cases text only when that
 * all-caps flag was read as true.
 */
package com.solvelin.appsupport.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.components.helper.Typefaces;
import com.solvelin.appsupport.helper.DH;
import com.solvelin.appsupport.helper.WH;
import com.zalvotec.debug.D;

import java.util.Locale;

public class TextViewExt extends TextView {



	protected static final boolean BEFORE_ICS = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH /* 14 */;
	protected static final boolean AT_LEAST_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD /* 9 */;
	/**
	 * Read only when BEFORE_ICS and AT_LEAST_GINGERBREAD both hold. Otherwise it stays false and
	 * text passes through unchanged.
	 */
	protected boolean mAllCaps;
	/**
	 * Zero means no explicit tint, so the theme's drawableTint is used instead. An explicit colour
	 * of zero therefore cannot be told apart from unset.
	 */
	protected int attrTintColor = 0;



	public TextViewExt(Context context) {
		this(context, null);
	}

	public TextViewExt(Context context, AttributeSet attrs) {
		// Uses the style attribute named in the XML when there is one; otherwise the library's
		// textViewExtStyle theme attribute is the default style.
		this(context, attrs, attrs != null && attrs.getStyleAttribute() > 0 ? attrs.getStyleAttribute() : R.attr.textViewExtStyle);
		AttributesResolver.setActualText(context, attrs, this);
	}

	public TextViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context, attrs, defStyle);
		AttributesResolver.setActualText(context, attrs, this);
	}

	protected void _init(Context context, final AttributeSet attrs, final int defStyle) {
		// Skipped in the layout editor preview, which leaves a plain text view.
		if (isInEditMode())
			return;

		// Widget_TextViewExt supplies any values that neither the XML nor defStyle provide.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewExt,
				defStyle, R.style.Widget_TextViewExt);
		try {
			try {
				if (typedArray.hasValue(R.styleable.TextViewExt_font)) {
					String font = typedArray.getString(R.styleable.TextViewExt_font);
					// Font values ending in .xml or containing res/raw are left alone. Only other
					// names are applied, through setTypeface(String).
					if (font != null && !font.endsWith(".xml") && !font.contains("res/raw"))
						setTypeface(AttributesResolver.getString(context, typedArray, R.styleable.TextViewExt_font));
				}
			} catch (IndexOutOfBoundsException ioobe) {
				ioobe.printStackTrace();
			}
			if (typedArray.hasValue(R.styleable.TextViewExt_tint))
				attrTintColor = typedArray.getColor(R.styleable.TextViewExt_tint, 0);
			_applyTinting(context, attrs, defStyle);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The typed array is recycled on every path, including after a caught error.
			typedArray.recycle();
		}
		WH.setToolTipListener(this, attrs);

		if (BEFORE_ICS) {
			if (AT_LEAST_GINGERBREAD) {
				mAllCaps = _isAllCaps(context, attrs, defStyle);
			}
		}

	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH /* 14 */)
	protected boolean _isAllCaps(Context context, AttributeSet attrs, int defStyle) {
		int a[] = {android.R.attr.textAllCaps};
		// Reads the platform textAllCaps attribute directly, using a one-entry array so index 0 is
		// that attribute.
		TypedArray ta = context.obtainStyledAttributes(attrs, a, defStyle, 0);
		boolean isAllCaps = ta.getBoolean(0, false);
		ta.recycle();
		return isAllCaps;
	}


	@Override
	public void setText(CharSequence text, BufferType type) {
		_setTextCompat(text, type);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(_getDrawable(left), _getDrawable(top), _getDrawable(right), _getDrawable(bottom));
	}

	@Override
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
		super.setCompoundDrawablesRelativeWithIntrinsicBounds(_getDrawable(start), _getDrawable(top), _getDrawable(end), _getDrawable(bottom));
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(_getDrawable(left), _getDrawable(top), _getDrawable(right), _getDrawable(bottom));
	}

	protected Drawable _getDrawable(int resId) {
		return DH.getTintedDrawable(getContext(), resId, _getTintColor());
	}

	protected Drawable _getDrawable(Drawable d) {
		return DH.tintDrawable(d, _getTintColor());
	}

	protected int _getTintColor() {
		// For example, setTint with an opaque blue makes this return that blue, and setTint(0)
		// goes back to the theme value.
		return attrTintColor != 0 ? attrTintColor : AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint);
	}


	public void setTypeface(String fontName) {
		// Null names are ignored, and a lookup failure is logged instead of thrown, so the current
		// typeface is kept.
		if (fontName != null)
			try {
				super.setTypeface(Typefaces.get(getContext(), fontName));
			} catch (Exception e) {
				D.e("error setting typeface: " + fontName + " for tv.getText()=" + getText());
			}
	}

	protected void _setTextCompat(CharSequence text) {
		if (BEFORE_ICS && mAllCaps && text != null) {
			// From API 9 the upper-casing goes through _uppercaseGingerbread; below that it uses
			// the English locale.
			if (AT_LEAST_GINGERBREAD)
				super.setText(_uppercaseGingerbread(text));
			else
				super.setText(text.toString().toUpperCase(Locale.ENGLISH));
		} else {
			super.setText(text);
		}
	}

	protected void _setTextCompat(CharSequence text, BufferType type) {
		if (BEFORE_ICS && mAllCaps && text != null) {
			if (AT_LEAST_GINGERBREAD)
				super.setText(_uppercaseGingerbread(text), type);
			else
				super.setText(text.toString().toUpperCase(Locale.ENGLISH), type);
		} else {
			super.setText(text, type);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD /* 9 */)
	protected String _uppercaseGingerbread(CharSequence text) {
		String upper;
		try {
			// Locale.ROOT gives casing without any language-specific rules. If that field is
			// missing at run time, the English locale is used instead.
			upper = text.toString().toUpperCase(Locale.ROOT);
		} catch (NoSuchFieldError e) {
			upper = text.toString().toUpperCase(Locale.ENGLISH);
		}
		return upper;
	}


	public void _applyTinting(Context context, AttributeSet attrs, int defStyle) {
		int[] compoundDrawablesAttrResIds = new int[]{
				android.R.attr.drawableLeft,
				android.R.attr.drawableTop,
				android.R.attr.drawableRight,
				android.R.attr.drawableBottom
		};
		int tintColor = attrTintColor != 0 ? attrTintColor : AttributesResolver.resolveAttrColor(getContext(), R.attr.drawableTint);
		// getCompoundDrawables returns left, top, right and bottom in the same order as the
		// attribute array, so index i matches attribute i.
		Drawable[] compoundDrawables = getCompoundDrawables();
		for (int i = 0; i < compoundDrawables.length; i++) {
			if (compoundDrawables[i] == null)
				continue;
			// An explicit tint colour tints every drawable present. Otherwise each one is tinted
			// only when DH.isDrawableTintable returns true for its attribute.
			boolean tintThis =
					attrTintColor != 0 ||
					DH.isDrawableTintable(context, attrs, defStyle, R.style.Widget_ButtonExt, compoundDrawablesAttrResIds[i]);
			if (tintThis)
				compoundDrawables[i] = DH.tintDrawable(compoundDrawables[i], tintColor);
		}
	}


	public void setTint(int attrTintColor) {
		this.attrTintColor = attrTintColor;
		Drawable[] d = getCompoundDrawables();
		// Setting the current drawables again routes them through the overridden setter, which
		// tints them with the new colour.
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
	}

}
