/*
 * A button drawn as a CardView filled with the theme's colorPrimary, with a small elevation,
 * holding one centered TextViewExt. The text, the left drawable, all-caps and tint are read from
 * XML attributes in init(). These are then applied to the text view before it becomes the card's
 * only child.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import java.util.Locale;

/**
 * Material style button: a card in the theme's primary color holding a text view.
 */
public class MaterialButton extends  CardView {

	protected int attrTintColor = 0;

	public MaterialButton(Context context) {
		super(context);
		init(context, null);
	}

	public MaterialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	protected void init(Context ct, AttributeSet attrs) {
		// Each index in the getString/getDrawable/getBoolean/getColor calls below is that
		// attribute's position in this array. R.style.CardView supplies the default style, and
		// defStyleAttr is 0 even in the three-argument constructor.
		TypedArray typedArray = ct.obtainStyledAttributes(attrs, new int[] {
				// android:text
				android.R.attr.text,
				// android:drawableLeft
				android.R.attr.drawableLeft,
				// android:textAllCaps
				android.R.attr.textAllCaps,
				// app:tint
				R.attr.tint
		}, 0, R.style.CardView);
		String text = typedArray.getString(0);
		Drawable drawableLeft = typedArray.getDrawable(1);
		Boolean textAllCaps = typedArray.getBoolean(2, false);
		// Defaults to -1 when app:tint is absent; the value goes to setTint unchanged.
		attrTintColor = typedArray.getColor(3, -1);
		typedArray.recycle();

		if (textAllCaps && text != null)
			text = text.toUpperCase(Locale.US);

		setCardBackgroundColor(AH.getCurrentThemeAttrColor(ct, R.attr.colorPrimary));
		setCardElevation(AH.px(ct, 1));

		TextViewExt tv = new TextViewExt(ct);
		tv.setText(text != null ? text: "Button");
		tv.setPadding(AH.px(ct, 8), AH.px(ct, 4), AH.px(ct, 8), AH.px(ct, 5));
		tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
		tv.setGravity(Gravity.CENTER);

		// setTextAppearance can reset the text color, so the explicit inverse text color is set
		// after it and takes effect.
		tv.setTint(attrTintColor);
		//noinspection deprecation
		tv.setTextAppearance(ct, AH.getCurrentThemeAttrRid(ct, android.R.attr.textAppearanceSmallInverse));
		//noinspection ResourceAsColor
		tv.setTextColor(AH.getCurrentThemeAttrColor(ct, android.R.attr.textColorPrimaryInverse));

		if (drawableLeft != null) {
			// Intrinsic bounds use the drawable's own size, so no bounds need setting beforehand.
			tv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
		}
		addView(tv);
	}

}
