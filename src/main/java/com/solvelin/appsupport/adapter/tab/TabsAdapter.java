package com.solvelin.appsupport.adapter.tab;

import com.solvelin.appsupport.adapter.item.ThumbItem;
import com.solvelin.appsupport.runnables.Action1;

import java.util.List;

/** Keeps a strip of tabs in step with a list of items; the callbacks get the tab's position. */
public abstract class TabsAdapter<T extends ThumbItem> {
	protected List<T> items;
	protected boolean hasIcons;
	protected Action1<Integer> onSelectFunc;
	protected Action1<Integer> onLongSelectFunc;

	public TabsAdapter(List<T> items, boolean hasIcons, Action1<Integer> onSelectFunc, Action1<Integer> onLongSelectFunc) {
		this.items = items;
		this.hasIcons = hasIcons;
		this.onSelectFunc = onSelectFunc;
		this.onLongSelectFunc = onLongSelectFunc;
	}

	/** Brings the tabs in step with the items. */
	public abstract void notifyDataSetChanged();

	public abstract void activateTabs();
}
