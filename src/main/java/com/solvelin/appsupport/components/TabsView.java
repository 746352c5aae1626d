/*
 * Holds a row or column of tab views inside a scroll view, with a separator view after each tab
 * and an optional thin bottom line. init picks a horizontal or a vertical scroller, places a
 * linear layout inside it as the items holder, and scales the divider sizes by screen density. The
 * holder's children alternate tab, separator, tab, separator, so tab i sits at child index 2*i and
 * its separator at 2*i+1. addTab, removeTab, selectTab and the index helpers all depend on this
 * layout. Selecting a tab marks it selected and can scroll it toward the centre, and touch
 * interception takes over a drag from the tabs once the scroller cannot move further in that
 * direction.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;

public class TabsView<T extends View> extends RelativeLayout {


	protected Context context;
	public HorizontalScrollView scrollViewH;	// null when scrolling vertically
	/**
	 * Only one of the two scrollers is created, chosen by the verticalScroll flag in init. The
	 * other stays null, and the methods branch on which one exists.
	 */
	protected ScrollView scrollViewV;
	/**
	 * The items holder: tabs sit at even child indexes and separators at odd ones.
	 */
	protected LinearLayout ll;
	/**
	 * The bottom line view. It is null when the view was created with noBackground, or after a
	 * null background has been set.
	 */
	protected LinearLayout bl;
	protected int mDividerMarginBefore = 12, mDividerMarginAfter = 12;
	protected int mDividerWidth = 1;
	protected boolean useSeparators = true;
	protected boolean smallSeparator = true;
	OnSizeChangeListener onSizeChangeListener = null;
	/**
	 * The smallest drag, in pixels, that onInterceptTouchEvent treats as movement rather than a
	 * click; it is set in init.
	 */
	float maxClickMovePx = 0;



	public TabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, false, true, false);
	}

	public TabsView(Context context, AttributeSet attrs,
	                boolean noBackground, boolean smallSeparator) {
		super(context, attrs);
		init(context, attrs, noBackground, smallSeparator, false);
	}

	public TabsView(Context context, AttributeSet attrs,
	                boolean noBackground, boolean smallSeparator, boolean verticalScroll) {
		super(context, attrs);
		init(context, attrs, noBackground, smallSeparator, verticalScroll);
	}

	public TabsView(Context context) {
		this(context, null);
	}

	protected void init(Context context, AttributeSet attrs,
	                    boolean noBackground, boolean smallSeparator, boolean verticalScroll) {
		maxClickMovePx = AH.px(context, 2.0f);
		this.context = context;
		this.smallSeparator = smallSeparator;
		// The compound assignment truncates to int. At density 1.5 the margins become 18 and a
		// width of 1 becomes 1. At density 0.75 the width becomes 0, so the max call below raises
		// it back to 1.
		mDividerMarginBefore *= getResources().getDisplayMetrics().density;
		mDividerMarginAfter *= getResources().getDisplayMetrics().density;
		mDividerWidth *= getResources().getDisplayMetrics().density;
		mDividerWidth = Math.max(1, mDividerWidth);


		if (verticalScroll) {
			scrollViewV = new ScrollView(context);
			scrollViewV.setVerticalScrollBarEnabled(true);
			scrollViewV.setVerticalFadingEdgeEnabled(false);
			addView(scrollViewV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			scrollViewH = new HorizontalScrollView(context);
			scrollViewH.setHorizontalScrollBarEnabled(false);
			scrollViewH.setHorizontalFadingEdgeEnabled(false);
			addView(scrollViewH, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		ll = new LinearLayout(context);
		ll.setBaselineAligned(false);
		if (verticalScroll) {
			ll.setOrientation(LinearLayout.VERTICAL);
			scrollViewV.addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// A wrap-content width lets the row grow past this view's width, which gives the
			// horizontal scroller something to scroll.
			scrollViewH.addView(ll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			ll.setGravity(Gravity.CENTER_VERTICAL);
		}


		if (!noBackground) {
			bl = new LinearLayout(context);
			int dividerVertical = AH.getResIdFromThemeAttr(context, R.attr.dividerVertical);
			bl.setBackgroundResource(dividerVertical);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					AH.px(context, 1.0f));
			lp.addRule(ALIGN_PARENT_BOTTOM);
			addView(bl, lp);
		}
	}

	public LinearLayout getItemsHolder() {
		return ll;
	}


	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		// Clearing the background also removes and drops the bottom line.
		if (background == null) {
			removeView(bl);
			bl = null;
		}
	}

	public void setUseSeparators(boolean useSeparators) {
		this.useSeparators = useSeparators;
	}

	public void setSmallSeparator(boolean smallSeparator) {
		this.smallSeparator = smallSeparator;
	}

	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public int getScroll() {
		return scrollViewH != null ? scrollViewH.getScrollX() :
				scrollViewV != null ? scrollViewV.getScrollY() : 0;
	}

	@Override
	public void scrollTo(int parallel, int perpendicular) {
		if (scrollViewH != null) {
			AH.setWH(scrollViewH, -1.0f, -2.0f); // only the horizontal scroller exists in horizontal mode
			scrollViewH.scrollTo(parallel, perpendicular);
		} else if (scrollViewV != null)
			scrollViewV.scrollTo(perpendicular, parallel);
	}

	@Override
	public void scrollBy(int x, int y) {
		if (scrollViewH != null)
			scrollViewH.scrollBy(x, y);
		else if (scrollViewV != null)
			scrollViewV.scrollBy(x, y);
	}


	public View getSeparator() {
		View separator = new View(context);

		// With separators turned off, a bare view is still returned, so the alternating tab and
		// separator slots stay intact.
		if (useSeparators) {
			LinearLayout.LayoutParams params;
			if (scrollViewV != null)
				params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, mDividerWidth);
			else
				params = new LinearLayout.LayoutParams(
						mDividerWidth, LayoutParams.MATCH_PARENT);
			// Small separators are shortened by margins along their long side, using the
			// density-scaled before and after values.
			if (smallSeparator) {
				if (scrollViewV != null)
					params.setMargins(mDividerMarginBefore, 0, mDividerMarginAfter, 0);
				else
					params.setMargins(0, mDividerMarginBefore, 0, mDividerMarginAfter);
			}
			separator.setLayoutParams(params);
			int dividerVertical = AH.getResIdFromThemeAttr(context, R.attr.dividerVertical);
			separator.setBackgroundResource(dividerVertical);
		}
		return separator;
	}


	public void selectTab(View v) {
		// A separator's odd index rounds up to the tab after it.
		int tabIndex = getTabIndex(ll.indexOfChild(v));
		selectTab(tabIndex);
	}

	public void selectTab(int position) {
		selectTab(position, true);
	}

	public void selectTab(int position, boolean smoothScroll) {
		// Positions at or beyond the tab count are ignored.
		if (position < getTabCount()) {
			// tabs sit at even child indexes; mark only the one at position as selected
			for (int i = 0, ti = 0; i < ll.getChildCount(); i += 2, ti++) {
				View tab = ll.getChildAt(i);
				tab.setSelected(ti == position);
			}

			if (smoothScroll) {
				final View selectedTab = ll.getChildAt(position * 2);
				if (scrollViewV != null) {
					int h = selectedTab.getMeasuredHeight();
					int t = selectedTab.getTop();	// tab top relative to the parent
					int y = t - getHeight() / 2 + h / 2;
					scrollViewV.smoothScrollTo(getScrollX(), y);
				} else {
					int w = selectedTab.getMeasuredWidth();
					int l = selectedTab.getLeft();
					// This offset puts the tab's centre at the middle of this view. For example,
					// left 300 and width 100 in a 400-wide view gives 300 - 200 + 50 = 150.
					int x = l - getWidth() / 2 + w / 2;
					scrollViewH.smoothScrollTo(x, getScrollX());
				}
			}
		}
	}


	public void addTab(View v) {
		addTab(v, getTabCount());
	}

	public void addTab(View v, int index) {
		int count = getTabCount();
		// Each separator goes right after its tab. Appending to [A, sepA] at index 1: count is 1,
		// so sepIndex 2 drops to 1; the separator goes to 1 and the tab to 2, giving [A, sepB, B,
		// sepA]. When inserting before an existing tab, sepIndex stays at index*2, so the new tab
		// is then placed in front of its own separator.
		int sepIndex = index * 2;
		if (index > 0 && index >= count) // when appending, insert the separator before the last one
			sepIndex--;
		ll.addView(getSeparator(), sepIndex);
		ll.addView(v, index * 2);
	}

	public void removeAllTabs() {
		ll.removeAllViews();
	}

	public void removeTab(View v) {
		removeTab(indexOfTab(v));
	}

	public void removeTab(int index) {
		if (index > -1) {
			// The separator at the higher index is removed first, so index*2 still points at the
			// tab for the second removal. An index of -1 from an unknown view does nothing.
			ll.removeViewAt(index * 2 + 1);
			ll.removeViewAt(index * 2);
		}
	}

	private int getTabIndex(int childIndex) {
		// Rounds up: child 0 gives 0, child 2 gives 1, child 1 (a separator) gives 1, and a child
		// count of 4 gives 2 tabs.
		return (int) Math.ceil((double) childIndex / 2);
	}

	public int getTabCount() {
		return ll != null ? getTabIndex(ll.getChildCount()) : 0;
	}

	public T getTabAt(int index) {
		// Unchecked cast, so the caller must have placed only views of type T in tab slots.
		return (T) ll.getChildAt(index * 2);
	}

	public int indexOfTab(View v) {
		int index = ll.indexOfChild(v);
		if (index > -1)
			return getTabIndex(index);
		return -1;
	}

	public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
		this.onSizeChangeListener = onSizeChangeListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangeListener != null)
			onSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
	}

	public static interface OnSizeChangeListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	/**
	 * The raw screen position from the previous event seen by onInterceptTouchEvent. It is updated
	 * only when that event is not intercepted.
	 */
	float lastEventX, lastEventY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollViewH != null) {
			float x = ev.getRawX();
			float dx = x - lastEventX;
			// A move of at least maxClickMovePx toward an edge the scroller has already reached is
			// intercepted, and this view takes the rest of the gesture from the tabs. A negative
			// dx, meaning the finger is moving left, checks whether content remains to the right.
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& Math.abs(dx) >= maxClickMovePx
					&& !scrollViewH.canScrollHorizontally(dx < 0 ? 1 : -1)) {
				D.w("cancelling touch: dx=" + dx);
				return true;
			}
			lastEventX = x;
		} else if (scrollViewV != null) {

			float y = ev.getRawY();
			float dy = y - lastEventY;
			// The same rule applies vertically: a negative dy checks whether content remains
			// further down.
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& Math.abs(dy) >= maxClickMovePx
					&& !scrollViewV.canScrollVertically(dy < 0 ? 1 : -1)) {
				D.w("cancelling touch: dy=" + dy);
				return true;
			}
			lastEventY = y;
		}
		return super.onInterceptTouchEvent(ev);
	}



}
