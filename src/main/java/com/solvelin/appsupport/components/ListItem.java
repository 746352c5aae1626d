/*
 * A row view that shows an optional icon before optional text, laid out as a horizontal row or, in
 * Hover style, as a vertical full-width block. Each of setText, setIcon, setEnabled and setStyle
 * stores its value and calls update(), which creates the icon and text child views on first need,
 * hides them when their value is null, and redoes colors and layout params. When the row is
 * disabled, the icon gets a light-grey filter and the text turns light grey. The saved filter and
 * text colors are put back when the row is enabled again. Selection is mirrored into the pressed
 * state so the background shows it.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

public class ListItem extends LinearLayout {
	public enum Style {
		Linear,
		Hover;
	}


	Context context;
	CharSequence text;
	Drawable icon;
	ColorFilter iconEnabledFilter;
	boolean iconGreyed;
	/**
	 * Captured once, when the text view is created and before any greying, so it holds the view's
	 * own style colors.
	 */
	ColorStateList enabledTextColors; // the text colours to go back to when enabled again
	protected Style style = Style.Linear;


	private TextView mTextView;
	private ImageView mIconView;

	int paddingLeft, paddingRight;


	public ListItem(Context context) {
		super(context, null);
		init(context, null, null);
	}

	public ListItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context, attributeSet, null);
	}

	public ListItem(Context context, String text) {
		super(context, null);
		init(context, null, text);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Selection is shown through the pressed drawable state of the background indicator set in
		// init().
		setPressed(selected);
	}

	@Override
	public void draw(android.graphics.Canvas canvas) {
		// keep the pressed look while the item is selected
		if (isSelected())
			setPressed(true);
		super.draw(canvas);
	}

	private void init(final Context context, AttributeSet attrs, String text) {
		this.context = context;
		this.text = text;

		// style from the attribute set if given, else the theme's list item style
		int resId = AH.getResIdFromThemeAttr(context, attrs != null && attrs.getStyleAttribute() > 0 ?
				attrs.getStyleAttribute(): R.attr.listItemStyle);

		paddingLeft = AH.getPxFromStyleAttr(context, resId, android.R.attr.paddingLeft);
		paddingRight = AH.getPxFromStyleAttr(context, resId, android.R.attr.paddingRight);

		setBackgroundResource(AH.getResIdFromThemeAttr(context, R.attr.activatedBackgroundIndicator));

		setGravity(Gravity.CENTER);

		// Top and bottom padding are left as they are; only the horizontal padding comes from the
		// style.
		setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());

		// With null text and no icon, as from the one- and two-argument constructors, this adds no
		// child views yet.
		update();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// refresh the icon and text colors for the new state
		super.setEnabled(enabled);
		update();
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
		// Clearing the flag makes the next disabled update grey this new drawable and save this
		// drawable's own filter.
		iconGreyed = false;
		update();
	}

	public TextView getTextView() {
		return mTextView;
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setStyle(Style style) {
		this.style = style;
		update();
	}

	public void update() {

		if (icon != null) {
			if (mIconView == null) {
				ImageView iconView = new ImageView(getContext());
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				iconView.setLayoutParams(lp);

				// Inserted at index 0 so the icon comes before the text even when the text view
				// was added first.
				addView(iconView, 0);
				mIconView = iconView;
			}

			if (isEnabled()) {
				// The saved filter is restored only if this drawable was greyed, so an enabled
				// icon's own filter is never replaced.
				if (iconGreyed)
					icon.setColorFilter(iconEnabledFilter);
				iconGreyed = false;
			} else if (!iconGreyed) { // greyed once, so a later update keeps the enabled filter
				iconGreyed = true;
				// remember the enabled filter so it can be restored later
				iconEnabledFilter = icon.getColorFilter();
				icon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
			}

			mIconView.setImageDrawable(icon);
			mIconView.setVisibility(View.VISIBLE);
		} else {
			if (mIconView != null) {
				mIconView.setVisibility(View.GONE);
				mIconView.setImageDrawable(null);
			}
		}

		if (text != null) {
			if (mTextView == null) {
				// The row's list item style attribute is passed as the default style, so the text
				// matches the row's style.
				mTextView = new TextViewExt(getContext(), null, R.attr.listItemStyle);
				mTextView.setEllipsize(TextUtils.TruncateAt.END);
				enabledTextColors = mTextView.getTextColors();

				addView(mTextView);
			}
			mTextView.setTextColor(isEnabled() ? enabledTextColors : ColorStateList.valueOf(Color.LTGRAY));
			// toString() drops any spans, so styled CharSequences show as plain text.
			mTextView.setText(text.toString());
			mTextView.setVisibility(View.VISIBLE);

		} else {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
				mTextView.setText(null);
			}
		}
		if (mIconView != null) {
			// The icon is described by the text, which is null when there is no text.
			mIconView.setContentDescription(text);
		}

		setGravity(Gravity.CENTER);

		if (style == Style.Hover) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// The row's layout params are replaced on every update, so params set from outside are
			// overwritten by the next setter call.
			setLayoutParams(lp);

			int pad = AH.px(context, 1);
			// Hover style drops the horizontal padding from init() and stacks the icon above the
			// text.
			setPadding(0, pad, 0, pad);
			setOrientation(LinearLayout.VERTICAL);
		} else {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			setLayoutParams(lp);
		}

		if (mTextView != null) {

			if (style == Style.Hover) {
				// In Hover style, the text sits on a fixed translucent background.
				mTextView.setBackgroundColor(0x88888888);
			}
			else if (icon != null) {
				// In Linear style with an icon, the row's left padding is reused as the gap
				// between the icon and the text.
				mTextView.setPadding(paddingLeft, mTextView.getPaddingTop(), mTextView.getPaddingRight(), mTextView.getPaddingBottom());
			}

			LayoutParams lp;
			if (style == Style.Hover) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int pad = AH.px(context, 2);
				// This replaces the whole text padding, including the left gap set above.
				mTextView.setPadding(pad, 0, 0, 0);
			} else {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			mTextView.setLayoutParams(lp);
		}
	}
}
