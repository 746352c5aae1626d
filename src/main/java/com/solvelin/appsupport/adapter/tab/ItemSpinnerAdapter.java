/*
 * Renders each item as a single TextView holding its name, with a left icon when hasIcons is set.
 * Item ids are simply the positions.
 */
package com.solvelin.appsupport.adapter.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvelin.appsupport.adapter.item.ThumbItem;
import com.solvelin.appsupport.helper.AH;

import java.util.List;

/** Shows the items by name, with their icons when hasIcons. */
public class ItemSpinnerAdapter<T extends ThumbItem> extends BaseAdapter {
	protected Context context;
	protected List<T> items;
	protected boolean hasIcons;

	public ItemSpinnerAdapter(Context context, List<T> items, boolean hasIcons) {
		this.context = context;
		this.items = items;
		this.hasIcons = hasIcons;
	}

	@Override
	public int getCount() { return items.size(); }

	@Override
	public T getItem(int position) { return items.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a TextView; any other view is replaced by a new
		// one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		T item = getItem(position);
		int pad = AH.px(context, 8);
		view.setPadding(pad, pad, pad, pad);
		view.setText(item.name);
		Drawable icon = null;
		if (hasIcons) {
			Object o = item.getIcon(context);
			// getIcon may return a Drawable or a resource id as an Integer. Any other type, or
			// null, leaves the item without an icon.
			icon = o instanceof Drawable ? (Drawable) o : o instanceof Integer ? context.getResources().getDrawable((Integer) o) : null;
		}
		// Called even when icon is null, so a reused view drops the icon of the item it showed
		// before.
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return view;
	}
}
