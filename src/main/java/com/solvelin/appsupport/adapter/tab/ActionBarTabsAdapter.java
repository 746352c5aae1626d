/*
 * Mirrors a list of ThumbItems into a TabLayout: notifyDataSetChanged adds, removes and relabels
 * tabs so their count and order match the list, and it shows or hides the layout and sets the
 * toolbar title to suit the item count. Each tab carries its position as a tag, which the optional
 * TabButton custom views use to select their tab or to report a long click. Tab selections reach
 * onSelectFunc through tabsOnClickOnly. They are skipped when the one-shot flag
 * dontRunOnTabClicked was raised first, as happens when the first tab is added, during removals
 * and in setSelectedNoEvent.
 */
package com.solvelin.appsupport.adapter.tab;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.TabbedContentBaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivity;
import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.adapter.item.ThumbItem;
import com.solvelin.appsupport.components.TabButton;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Action1;

import java.util.List;

/* keeps a TabLayout in sync with a list of items */
public class ActionBarTabsAdapter<T extends ThumbItem> extends TabsAdapter<T> {
	/**
	 * When true, each tab gets a TabButton custom view, and setSelected and tabsUpdateCustom then
	 * also keep the items' selected flags and the button views in step.
	 */
	protected boolean useLongClickFix = false;
	/**
	 * When true, a single item hides the tab bar, and that item's name may become the toolbar
	 * title instead.
	 */
	protected boolean hideSingleTab = false;

	TabLayout tabLayout = null;
	DataSetObserver dataSetObserver;
	/**
	 * One-shot guard: tabsOnClickOnly skips onSelectFunc while this is set and then clears it, so
	 * each raise swallows one selection event.
	 */
	boolean dontRunOnTabClicked = false;

	BaseActivity<?, ?, ?> activity = null;
	/**
	 * Spinner adapter over the same item list, fixed to one view type; it is refreshed at the end
	 * of notifyDataSetChanged.
	 */
	ItemSpinnerAdapter<T> adapter;

	// ///// CONSTRUCTORs /////////

	/** @param hideSingleTab
	 *            if true tabs are not displayed if there is only 1 item. standard title takes over
	 *            if false tabs are always displayd, even for 1 item
	 * @param useLongClickFix
	 *            if true each tab gets a custom TabButton view that handles click and long click */
	public ActionBarTabsAdapter(List<T> items, TabLayout customTabLayout, boolean hasIcons, boolean useTabsOnSecondBar,
			boolean hideSingleTab, boolean useLongClickFix, BaseActivity<?, ?, ?> a, Toolbar actionBar,
			TabLayout defaultTabLayout, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		super(items, hasIcons, onSelectFunc, onLongSelectFunc);
		activity = a;
		// A custom layout wins; otherwise the activity's own tab layout, passed in by the
		// delegating constructors, is used, and the listener below needs one of them to be
		// non-null.
		tabLayout = customTabLayout == null ? defaultTabLayout : customTabLayout;
		this.useLongClickFix = useLongClickFix;
		this.hideSingleTab = hideSingleTab;
		adapter = new ItemSpinnerAdapter<T>(a, items, hasIcons) {
			@Override
			public int getViewTypeCount() {
				return 1;
			}
		};

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The listener only gets the Tab object, so its index is found by an identity
				// search.
				int tabIndex = getTabIndex(tabLayout, tab);
				tabsOnClickOnly(tabIndex);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	// auto version
	public ActionBarTabsAdapter(List<T> items, boolean hasIcons, TabbedContentBaseActivity a, Toolbar toolbar, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		// Delegates with useTabsOnSecondBar and hideSingleTab set to true and useLongClickFix set
		// to false.
		this(items, hasIcons, true, true, false, a, toolbar, onSelectFunc, onLongSelectFunc);
	}
	public ActionBarTabsAdapter(List<T> items, boolean hasIcons, TabbedBaseActivity<?, ?, ?, ?> a, Toolbar toolbar, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this(items, hasIcons, true, true, false, a, toolbar, onSelectFunc, onLongSelectFunc);
	}
	public ActionBarTabsAdapter(List<T> items, TabLayout customTabLayout, boolean hasIcons, TabbedContentBaseActivity a,
			Toolbar toolbar, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this(items, customTabLayout, hasIcons, true, true, false, a, toolbar, onSelectFunc, onLongSelectFunc);
	}
	public ActionBarTabsAdapter(List<T> items, boolean hasIcons, boolean useTabsOnSecondBar, boolean hideSingleTab,
			boolean useLongClickFix, TabbedContentBaseActivity a, Toolbar toolbar, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this(items, null, hasIcons, useTabsOnSecondBar, hideSingleTab, useLongClickFix, a, toolbar, onSelectFunc, onLongSelectFunc); // auto tabLayout
	}
	public ActionBarTabsAdapter(List<T> items, boolean hasIcons, boolean useTabsOnSecondBar, boolean hideSingleTab,
			boolean useLongClickFix, TabbedBaseActivity a, Toolbar toolbar, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this(items, null, hasIcons, useTabsOnSecondBar, hideSingleTab, useLongClickFix, a, toolbar, onSelectFunc, onLongSelectFunc); // auto tabLayout
	}
	public ActionBarTabsAdapter(List<T> items, TabLayout customTabLayout, boolean hasIcons, boolean useTabsOnSecondBar,
			boolean hideSingleTab, boolean useLongClickFix, TabbedContentBaseActivity a, Toolbar toolbar,
			Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this(items, customTabLayout, hasIcons, useTabsOnSecondBar, hideSingleTab, useLongClickFix, a, toolbar,
				a.tabLayout, onSelectFunc, onLongSelectFunc);
	}
	public ActionBarTabsAdapter(List<T> items, TabLayout customTabLayout, boolean hasIcons, boolean useTabsOnSecondBar,
			boolean hideSingleTab, boolean useLongClickFix, TabbedBaseActivity<?, ?, ?, ?> a, Toolbar toolbar,
			Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this(items, customTabLayout, hasIcons, useTabsOnSecondBar, hideSingleTab, useLongClickFix, a, toolbar,
				a.tabsLayout, onSelectFunc, onLongSelectFunc);
	}

	// convenience, used externally as well; throws if the tab is not in the layout
	public static int getTabIndex(TabLayout tabLayout, TabLayout.Tab tab) {
		// Linear identity scan, so the cost grows with the tab count; reaching the end throws an
		// Error rather than returning -1.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			if (tabLayout.getTabAt(i) == tab)
				return i;
		}
		throw new Error("tab not found");
	}

	// /////////// TAB ENHANCED MANAGEMENT /////////////

	public void tabsAdd(ThumbItem item) {
		final TabLayout.Tab tab = tabLayout.newTab();

		if (useLongClickFix) {
			final TabButton init = new TabButton(activity);
			init.setText(shrinkName(item.name));
			init.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			tab.setCustomView(init);

			init.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The custom view takes the click, so the tab is selected by hand through its
					// stored position tag, which then triggers onTabSelected as a normal tap
					// would.
					tabLayout.getTabAt((Integer) tab.getTag()).select();
				}
			});
			init.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (onLongSelectFunc != null)
						onLongSelectFunc.call((Integer) tab.getTag());
					// Returning true consumes the long click, so it is not also handled as a
					// click, even when no long-select callback is set.
					return true;
				}
			});
		}

		tab.setText(shrinkName(item.name));
		// The count before addTab equals the new tab's index, since tabs are always appended;
		// tabsRemove renumbers these tags.
		tab.setTag(tabLayout.getTabCount());
		// TabLayout selects the first tab added to an empty layout, which fires onTabSelected;
		// raising the flag keeps that automatic selection from reaching onSelectFunc.
		if (tabLayout.getTabCount() == 0)
			dontRunOnTabClicked = true;
		tabLayout.addTab(tab);
	}

	public void tabsUpdateCustom(int i, ThumbItem item) {
		// Only tabs built with a TabButton view have one to update; without the fix this method
		// does nothing.
		if (useLongClickFix) {
			TabLayout.Tab nativeTab = tabLayout.getTabAt(i);
			TabButton tab = (TabButton) nativeTab.getCustomView();
			tab.setText(shrinkName(item.name));

			if(hasIcons) {
				Object icon = item.getIcon(activity);
				// getIcon may return a Drawable or a drawable resource id; anything else clears
				// the icon.
				if(icon instanceof Drawable)
					tab.setIcon((Drawable) icon);
				else if(icon instanceof Integer)
					tab.setIcon(activity.getResources().getDrawable((int)icon));
				else
					tab.setIcon(null);
			}

			// make sure that only the proper tab is shown as selected
			tab.setSelected(item.selected);
		}
	}

	public void tabsUpdate(int i, ThumbItem item) {
		tabLayout.getTabAt(i).setText(shrinkName(item.name));
		tabsUpdateCustom(i, item);
	}

	public void tabsRemove(int pos) {
		// Out-of-range positions are ignored, but the tags are still renumbered below: removing
		// tab 1 of three shifts the old tag 2 to 1, so the click handlers keep selecting the right
		// tab.
		if (pos > -1 && pos < tabLayout.getTabCount()) {
			dontRunOnTabClicked = true;
			try {
				tabLayout.removeTabAt(pos);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			dontRunOnTabClicked = false;
		}

		// renumber the tab tags after a removal
		for (int i = 0; i < tabLayout.getTabCount(); i++)
			tabLayout.getTabAt(i).setTag(i);
	}

	public void setSelectedNoEvent(int i) {
		dontRunOnTabClicked = true; // suppress onSelectFunc for this selection
		setSelected(i);
		dontRunOnTabClicked = false;
	}

	public void setSelected(int i) {
		if (useLongClickFix) {
			// Marks item i as selected and every other item as not selected, so tabsUpdateCustom
			// draws only that button as selected.
			for (int j = 0; j < items.size(); j++) {
				Item item = items.get(j);
				item.selected = j == i;
			}
		}
		// select() fires onTabSelected, and so onSelectFunc, only when the tab was not already
		// selected.
		tabLayout.getTabAt(i).select();
	}

	public boolean tabsOnClickOnly(int index) {
		// The flag is cleared whether or not the callback ran, and the return value is always
		// false.
		if (!dontRunOnTabClicked && onSelectFunc != null)
			onSelectFunc.call(index);
		dontRunOnTabClicked = false;
		return false;
	}

	/** @note non-lazy tab instanciation */
	@Override
	public void notifyDataSetChanged() {
		int finNum = items.size();
		int iniNum = tabLayout.getTabCount();

		// The threshold is 1 with hideSingleTab and 0 without it. For example, one item with
		// hideSingleTab true hides the bar, while one item with it false shows the bar.
		if (finNum > (hideSingleTab ? 1 : 0)) {
			activateTabs();
			tabLayout.setVisibility(View.VISIBLE);
			setStandardTitle(activity.getActionbarTitle());
		} else {
			// With no items, or when the activity refuses, the default action bar title is used
			// instead of the single item's name.
			setStandardTitle(finNum > 0 && activity.canShowSingleTabTitleInActionbar() ? items.get(0).name : activity.getActionbarTitle());
			tabLayout.setVisibility(View.GONE);
		}

		// add or remove regular tabs
		if (finNum < iniNum)
			for (int i = iniNum - 1; i >= finNum; i--)
				tabsRemove(i);
		// Surplus tabs were removed above from the end backwards, so lower positions stay valid.
		// Missing tabs are appended in list order: with 2 tabs and 5 items, items 2, 3 and 4 are
		// added.
		if (iniNum < finNum)
			for (int i = iniNum; i < finNum; i++)
				tabsAdd(items.get(i));

		// update tabs
		for (int i = 0; i < items.size(); i++) {

			ThumbItem item = items.get(i);
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// Every tab is relabelled, not just the new ones, since items may have changed in
			// place.
			tab.setText(shrinkName(items.get(i).name));
			if(hasIcons) {
				Object icon = item.getIcon(activity);
				if(icon instanceof Drawable)
					tab.setIcon((Drawable) icon);
				else if(icon instanceof Integer)
					tab.setIcon((int)icon);
				else
					tab.setIcon(null);
			}
			// Selecting goes through setSelected, so it may fire onSelectFunc, but a flag still
			// raised from adding the first tab swallows one such event; unselected items never
			// clear a selection here.
			if (item.selected)
				setSelected(i);

			tabsUpdateCustom(i, item);
		}

		adapter.notifyDataSetChanged();
	}

	protected void setStandardTitle(String name) {
		// The title goes to the activity's menuToolbar, not to the toolbar passed to the
		// constructors.
		activity.menuToolbar.setTitle(name);
	}

	/**
	 * Nothing to activate, because tabs are created eagerly in notifyDataSetChanged; subclasses
	 * may override this.
	 */
	@Override
	public void activateTabs() {
	}


	protected String shrinkName(String name) {
		return AH.shrink(name, 9);
	}

	public int resR(String resName) {
		// Looks up the drawable named with a _64 suffix, so "home" becomes "home_64".
		return getR(resName + "_64");
	}

	public int getR(String resName) {
		// Resolves a drawable name in the app's own package; Resources.getIdentifier returns 0
		// when no such resource exists.
		return activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
	}

	public Drawable getDrw(int id) {
		return activity.getResources().getDrawable(id);
	}

}
