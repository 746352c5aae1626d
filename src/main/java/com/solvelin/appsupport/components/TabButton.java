/*
 * Builds a tab-like button as a horizontal linear layout that holds an optional icon and an
 * optional label, styled from the action bar tab style in the theme. Every constructor runs init,
 * which reads the background and side padding from that style, fixes the height, and then calls
 * update and updatePadding. update is the one place that creates, shows, hides and greys the child
 * views. Each setter for text, icon or enabled state stores its value and then calls update again.
 * Side padding comes from the style unless a two-value custom padding array is set.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import java.util.Locale;

public class TabButton extends LinearLayout {


	Context context;
	/**
	 * True below API level 14. It picks the library's own style attributes instead of the
	 * platform's, both here and for the label.
	 */
	boolean compat = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	CharSequence text;
	Drawable icon;
	int paddingLeft,
			paddingRight;
	/**
	 * When this is non-null, index 0 and index 1 replace the left and right padding on every
	 * updatePadding call. The array therefore needs at least two entries, and values from
	 * setPaddingLeft or setPaddingRight are overwritten while it is set.
	 */
	int[] customPadding;
	/**
	 * The colour filter the icon had before it was greyed, restored once the button is enabled
	 * again.
	 */
	ColorFilter iconEnabledFilter;
	/**
	 * True while the icon carries the grey filter. It stops the grey filter itself from being
	 * saved as the one to restore.
	 */
	boolean iconGreyed;
	ColorStateList enabledTextColors; // the text colours to go back to when enabled again
	int textColor = Color.GREEN;

	@Nullable
	TextView textView = null;

	public TabButton(Context context) {
		super(context, null);
		init(context, null, null);
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null, null);
	}

	public TabButton(Context context, String text) {
		super(context, null);
		init(context, text, null);
	}

	public TabButton(Context context, String text, int[] customPadding) {
		super(context, null);
		init(context, text, customPadding);
	}

	private void init(Context context, String text, int[] customPadding) {
		this.context = context;
		this.text = text;
		this.customPadding = customPadding;

		int styleResId = AH.getResIdFromThemeAttr(context,
				compat ? R.attr.actionBarTabStyle : android.R.attr.actionBarTabStyle);
		int bkgrResId = AH.getResIdFromStyleAttr(context, styleResId, android.R.attr.background);
		int padding = AH.getPxFromStyleAttr(context, styleResId, android.R.attr.padding);
		paddingLeft = AH.getPxFromStyleAttr(context, styleResId, android.R.attr.paddingLeft);
		paddingRight = AH.getPxFromStyleAttr(context, styleResId, android.R.attr.paddingRight);
		// A zero side padding from the style falls back to the general padding value; for example,
		// paddingLeft 0 with padding 16 gives 16.
		if (paddingLeft == 0)
			paddingLeft = padding;
		if (paddingRight == 0)
			paddingRight = padding;

		setBackgroundResource(bkgrResId);
		setGravity(Gravity.CENTER);

		// Existing layout params are reused if present; otherwise wrap-content params are made.
		// Either way the height is then forced.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.height = AH.px(context, 48.0f);
		setLayoutParams(lp);

		update();
		updatePadding();
	}

	private void updatePadding() {
		if (customPadding != null) {
			paddingLeft = customPadding[0];
			paddingRight = customPadding[1];
		}
		// Only left and right padding change here; top and bottom keep their current values.
		setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text;
		update();
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		// A new icon starts ungreyed, so update saves this icon's own filter instead of restoring
		// the previous icon's.
		iconGreyed = false;
		update();
	}

	public void setCustomPadding(int[] customPadding) {
		this.customPadding = customPadding;
		updatePadding();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		update();
	}

	public void setSingleLine(boolean singleLine) {
		if (textView != null)
			textView.setSingleLine(singleLine);
	}

	private ImageView mIconView;
	private TextView mTextView;

	public void update() {
		if (icon != null) {
			// Created lazily and added at index 0, so the icon always sits before the label.
			if (mIconView == null) {
				ImageView iconView = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				iconView.setLayoutParams(lp);
				addView(iconView, 0);
				mIconView = iconView;
			}

			// grey out the icon while disabled, restore the saved filter when enabled
			if (isEnabled()) {
				if (iconGreyed)
					icon.setColorFilter(iconEnabledFilter);
				iconGreyed = false;
			} else if (!iconGreyed) { // greyed once, so a later update keeps the enabled filter
				iconGreyed = true;
				iconEnabledFilter = icon.getColorFilter();
				icon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
			}
			mIconView.setImageDrawable(icon);
			mIconView.setVisibility(View.VISIBLE);
		} else if (mIconView != null) {
			mIconView.setVisibility(View.GONE);
			mIconView.setImageDrawable(null);
		}

		if (text != null) {
			// Created once with the tab text style. Its initial colours are saved so that
			// disabling can switch to light grey and enabling can switch back.
			if (mTextView == null) {
				textView = new TextViewExt(getContext(), null,
						compat ? R.attr.actionBarTabTextStyle
						: android.R.attr.actionBarTabTextStyle);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(lp);
				addView(textView);

				mTextView = textView;
				enabledTextColors = textView.getTextColors();
			}

			mTextView.setTextColor(isEnabled() ? enabledTextColors : ColorStateList.valueOf(Color.LTGRAY));
			// The label always shows in upper case under US locale rules, whatever the input
			// casing.
			mTextView.setText(text.toString().toUpperCase(Locale.US));
			mTextView.setVisibility(View.VISIBLE);

			// With an icon present, the label's left padding takes the button's left padding,
			// which acts as a gap after the icon.
			if (icon != null) {
				mTextView.setPadding(paddingLeft, mTextView.getPaddingTop(), mTextView.getPaddingRight(), mTextView.getPaddingBottom());
			}
		} else if (mTextView != null) {
			mTextView.setVisibility(View.GONE);
			mTextView.setText(null);
		}

		// Keeps the icon's accessibility description in step with the label; it becomes null when
		// there is no text.
		if (mIconView != null)
			mIconView.setContentDescription(text);
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
		updatePadding();
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
		updatePadding();
	}



}
