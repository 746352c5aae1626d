/*
 * A list row, built on the package's LinearLayoutCompat, that shows an optional icon, an optional
 * text and a checkbox that appears only while the row is checked. Each state setter shown (text,
 * icon, checked, enabled, inverted theme) stores its value and then calls update(), which creates
 * child views lazily, hides rather than removes them when their data goes away, and recolors them.
 * Side padding and the background come from the theme's spinnerItemStyle and
 * activatedBackgroundIndicator in init.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

public class CheckableListItem extends LinearLayoutCompat {

    private CheckBox mCheckBox;
    private ImageView mIconView;
    private TextView mTextView;

    Context context;
    CharSequence text;
    Drawable icon;

    int textAppearance;

    boolean invertedTheme;

    public CheckableListItem(Context context) {
        super(context, null);

        init(context, null, null);
    }

    public CheckableListItem(Context context, String title) {
        super(context, null);

        init(context, null, title);
    }

    public CheckableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        update();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isChecked()) {
            // A checked row is forced into the pressed state on every draw, so the background's
            // pressed state shows for as long as the row stays checked.
            setPressed(true);
        }
        super.draw(canvas);
    }

    private void init(Context context,AttributeSet attrs, String title) {
        this.context = context;
        this.text = title;

        // Padding and text appearance are taken from the theme's spinnerItemStyle; only left and
        // right padding are replaced, while top and bottom keep their current values.
        int styleId = AH.getResIdFromThemeAttr(context, android.R.attr.spinnerItemStyle);

        textAppearance = AH.getResIdFromStyleAttr(context, styleId, android.R.attr.textAppearance);
        { // set padding from spinnerItemStyle
            int paddingLeft = AH.getPxFromStyleAttr(context, styleId, android.R.attr.paddingLeft);
            int paddingRight = AH.getPxFromStyleAttr(context, styleId, android.R.attr.paddingRight);
            setBackgroundResource(AH.getResIdFromThemeAttr(context, R.attr.activatedBackgroundIndicator));
            setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
        }

        setGravity(Gravity.CENTER_VERTICAL);
        update();
    }

    public void setInvertedTheme(boolean invertedTheme) {
        this.invertedTheme = invertedTheme;
        update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        update();
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence title) {
        text = title;

        update();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;

        update();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void update() {
        boolean _inverted = invertedTheme;

        // Being checked flips the theme choice: invertedTheme false and checked gives
        // textColorPrimaryInverse, while invertedTheme true and checked gives textColorPrimary.
        if(isChecked()) _inverted = !_inverted;

        if(isChecked()) {
            // The checkbox is created on the first check and appended after the existing children;
            // it is neither focusable nor clickable, so touches and focus stay with the row
            // itself.
            if(mCheckBox == null) {
                mCheckBox = new CheckBox(getContext());
                mCheckBox.setFocusable(false);
                mCheckBox.setFocusableInTouchMode(false);
                mCheckBox.setClickable(false);

                addView(mCheckBox);
            }
            mCheckBox.setChecked(true);
            mCheckBox.setVisibility(VISIBLE);
        } else {
            if(mCheckBox != null) {
                mCheckBox.setVisibility(GONE);
                mCheckBox.setChecked(false);
            }
        }


        if(icon != null) {
            if(mIconView == null) {
                ImageView iv = new ImageView(getContext());
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                );
                llp.gravity = Gravity.CENTER;
                iv.setLayoutParams(llp);

                // Inserted at index 0 so the icon comes before any text or checkbox, whichever of
                // them was created first.
                addView(iv, 0);
                mIconView = iv;
            }

            // The color filter is set on the caller's own Drawable object, so other users of the
            // same instance also turn gray while the row is disabled.
            if(isEnabled()) icon.setColorFilter(null);
            else icon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            mIconView.setImageDrawable(icon);
            mIconView.setVisibility(VISIBLE);
        } else {
            if(mIconView != null) {
                mIconView.setVisibility(GONE);
                mIconView.setImageDrawable(null);
            }
        }

        if(text != null) {
            if(mTextView == null) {
                // Creating the text view through the activity's LayoutInflater.Factory lets that
                // factory supply its own TextView subclass; without an Activity or a factory, or
                // when the factory returns null, a plain TextView is created instead.
                if (getContext() instanceof Activity) {
                    Activity a = (Activity) getContext();
                    // create the text view through the activity's inflater factory
                    LayoutInflater.Factory factory = a.getLayoutInflater().getFactory();
                    if (factory != null)
                        mTextView = (TextView) factory.onCreateView("TextView", getContext(), null);
                }

                if (mTextView == null)
                    mTextView = new TextView(getContext());

                mTextView.setEllipsize(TextUtils.TruncateAt.END);
                // Appended after the existing children, so if the row was checked before any text
                // existed, the text ends up after the checkbox.
                addView(mTextView);

            }

            if(isEnabled())
                mTextView.setTextColor(AH.getColorFromThemeAttr(context,
                        _inverted ?
                                android.R.attr.textColorPrimaryInverse :
                                android.R.attr.textColorPrimary));
            else
                mTextView.setTextColor(Color.LTGRAY);
            mTextView.setText(text.toString());
            mTextView.setVisibility(VISIBLE);
        } else {
            if(mTextView != null) {
                mTextView.setVisibility(GONE);
                mTextView.setText(null);
            }
        }

        if(mIconView != null)
            mIconView.setContentDescription(text);

        if(mTextView != null) {
            // A left padding of AH.px(context, 8f) is set while an icon is present; the other
            // three paddings keep their values.
            if (icon != null)
                mTextView.setPadding(AH.px(context, 8f), mTextView.getPaddingTop(), mTextView.getPaddingRight(), mTextView.getPaddingBottom());
            // The text view gets MATCH_PARENT width with weight 1, and these parameters are
            // replaced on every update, so layout parameters set on it elsewhere do not last.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            llp.weight = 1;
            mTextView.setLayoutParams(llp);
        }
    }
}
