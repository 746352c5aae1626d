/*
 * A ButtonMenu whose item, when tapped, opens a new ListPopupWindow. The popup drops down from the
 * top-level toolbar item and is filled with the adapter that OnCreateListListener supplies for
 * that popup.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvelin.appsupport.dialogs.ListPopupWindow;

public class ListMenu extends ButtonMenu {

	@Deprecated
	protected           MenuToolbar        tb;
	protected           OnCreateListListener onListCreateListener;

	@Deprecated
	public ListMenu(final Activity activity, MenuToolbar tb, String title, int iconRes, OnCreateListListener onListCreateListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.tb = tb;
		this.onListCreateListener = onListCreateListener;
	}

	@Deprecated
	public ListMenu(final Activity context, String title, int iconRes, OnCreateListListener onListCreateListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.onListCreateListener = onListCreateListener;
	}
	public ListMenu(String title, int iconRes, OnCreateListListener onListCreateListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.onListCreateListener = onListCreateListener;
	}

	@Override
	public void onAddedToSubMenu(Context activity, MenuToolbar toolbar, int topMenuItemId_, Menu smenu) {
		super.onAddedToSubMenu(activity, toolbar, topMenuItemId_, smenu);
		// Without a list listener, no popup click handler is attached to the item.
		if (onListCreateListener != null) {
			// The parameter is copied into a final local so the anonymous listener can capture it.
			final int topMenuItemId = topMenuItemId_;
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// get PopupWindow
					ListPopupWindow lpw = new ListPopupWindow(activity);

					// make list without dividers and set adapter
					ListView listView = lpw.getListView();
					listView.setDividerHeight(0);
					// The listener receives the popup before it is shown, so it can size it or
					// dismiss it from item clicks, as FontsListMenu does.
					ArrayAdapter<?> adapter = onListCreateListener.getAdapter(lpw);
					listView.setAdapter(adapter);

					// set anchor view
					if (topMenuItemId == 0)
						throw new IllegalArgumentException("topMenuItemId_=" + topMenuItemId);
					// The toolbar from a deprecated constructor, when set, takes precedence over
					// the one passed to this method.
					View topView = (tb != null ? tb : toolbar).findViewById(topMenuItemId);
					if (topView == null)
						throw new IllegalArgumentException("topView=" + topView);
					lpw.showAsDropDown(topView);

					// Returning false leaves the click unconsumed by this listener.
					return false;
				}
			});
		}
	}

	public interface OnCreateListListener {
		ArrayAdapter<?> getAdapter(ListPopupWindow lpw);
	}

}
