package com.solvelin.appsupport.activity.tabbed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.activity.state.AutoPersistable;
import com.solvelin.appsupport.adapter.tab.ActionBarTabsAdapter;
import com.solvelin.appsupport.adapter.tab.TabsAdapter;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.BAH;
import com.solvelin.appsupport.runnables.Action1;
import com.javax.genericclasses.GenericClasses;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * BaseActivity with tabs support
 */
public abstract class TabbedBaseActivity<APP extends BaseApplication<? extends TabbedBaseApplicationState<T>>, DF extends BaseDrawerFragment<?>, T extends TabbedBaseActivityTab, AS extends TabbedBaseActivityState>
extends BaseActivity<APP, DF, AS>
{

	public static final String TAB_ANONYMOUS_NAME_PREFIX = "Untitled ";
	public static int nextTabAnonymousNameId = 1;

	public TabLayout tabsLayout;
	public TabsAdapter<T> tabsAdapter;
	protected ViewGroup tabsContentsHolder;

	@Override
	public void onDrawerItemSelected(int drawerId)
	{
		try {
			if (drawerId == R.id.actionNewTab)
				addTab(createTab(null));
		} catch (Resources.NotFoundException e) {
		}
		super.onDrawerItemSelected(drawerId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean showMenu = super.onCreateOptionsMenu(menu);
		updateTabMenu();
		return showMenu;
	}

	@Override
	public void onPersistState()
	{
		synchronized (getTabs()) {
			for (T tab : getTabs())
				tab.onPersistState();
		}
		super.onPersistState();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean isMainAppActivity()
	{
		return true;
	}

	@Override
	protected void initState(@Nullable Bundle savedInstanceState, @Nullable Intent intent)
	{
		super.initState(savedInstanceState, intent);

		// no tabs to restore: delete all persisted files
		if (getTabs().size() == 0)
			AutoPersistable.deleteAllPersistFiles(app);
	}

	@NonNull
	public ArrayList<T> getTabs()
	{
		return app.getState().getTabs();
	}

	@Nullable
	public T getSelectedTab()
	{
		return app.getState().getSelectedTab();
	}

	public T createTab(@Nullable String name)
	{
		try {
			String tabName = name == null ? TAB_ANONYMOUS_NAME_PREFIX + (nextTabAnonymousNameId++) : name;

			Class<T> tabClass = GenericClasses.resolveRawArguments(TabbedBaseActivity.class, this)[2];
			D.e("## tabClass=" + tabClass);

			return tabClass.getConstructor(String.class).newInstance(tabName);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/** adds a new tab and selects it
	 */
	@UiThread
	public void addTab(@NonNull T tab)
	{
		synchronized (getTabs()) {
			getTabs().add(tab);
		}
		tab.addContentView(this, tabsContentsHolder);
		if (getTabs().contains(tab)) // a tab whose state can't be read is removed again
			selectTab(tab);
	}

	/** removes the given tab selecting next item from the list around old index
	 *
	 * @param tab the tab to remove
	 * @return if tab was removed (ie existed)
	 */
	@UiThread
	public boolean removeTab(@NonNull T tab)
	{
		ArrayList<T> tabs = getTabs();
		synchronized (tabs) {
			int i = tabs.indexOf(tab);
			if (i < 0) {
				A.sendDebugEvent(
						"TabbedBaseActivity.removeTab() not in tabs",
						"tab=" + tab + ", tabs.size=" + tabs.size() + ", trace=" + D.getTrace()
				);
				return false;
			}
			tabs.remove(tab);

			if (tab == getSelectedTab())
			{
				int c = tabs.size();
				if (c == 0)
					selectTab(null);
				else {
					// select previous item if the removed tab was the last one
					if (i >= c)
						i--;
					selectTab(tabs.get(i));
				}
			}
		}

		tab.destroy();

		if (tabs.size() == 0) {
			_updateActionBarUsync();
			AutoPersistable.deleteAllPersistFiles(app);
		}
		onPersistState();

		return true;
	}

	/**
	 * switches to provided tab
	 * must be called AFTER tab was instantiated and added to tabs
	 *
	 * @param tab may be null to select no tab
	 */
	public void selectTab(@Nullable T tab)
	{
		app.getState().setSelectedTab(tab);
		_updateTabsVisibility();
		_updateActionBarUsync();
	}

	protected void _updateTabsVisibility()
	{
		synchronized (getTabs()) {
			for (T tab : getTabs())
				tab.setVisible(tab == getSelectedTab());
		}
	}

	/**
	 * to be used after a tab was removed or added to tabs list
	 * resets tabs adapter and select proper tab
	 */
	protected void _updateActionBarUsync()
	{
		AH.runOnUiThread(this, new Runnable() {
			@Override
			public void run()
			{
				tabsAdapter.notifyDataSetChanged();

				synchronized (getTabs()) {
					int i = getTabs().indexOf(getSelectedTab());
					if (i != -1) {
						TabLayout.Tab tabLayoutView = tabsLayout.getTabAt(i);
						if (tabLayoutView != null)
							tabLayoutView.select();
					}
				}
				updateTabMenu();
			}
		});
	}

	// close menu
	protected void updateTabMenu()
	{
		if (menu != null) {
			final ArrayList<T> tabs = getTabs();
			MenuItem miClose = menu.findItem(R.id.actionClose);
			if (miClose == null) {
				if (tabs.size() > 0) {
					getMenuInflater().inflate(R.menu.menu_document, menu);
					miClose = menu.findItem(R.id.actionClose);
					miClose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem)
						{
							T selectedTab = getSelectedTab();
							if (selectedTab != null)
								removeTab(selectedTab);
							else
								A.sendDebugEvent("close clicked without selected tab", "tabs=" + tabs);
							return false;
						}
					});
				}
			} else {
				if (tabs.size() == 0)
					menu.removeItem(R.id.actionClose);
			}
		}
	}

	@Override
	protected void initTabLayout()
	{
		super.initTabLayout();
		tabsLayout = BAH.insertTabLayout(this);
		tabsAdapter = createTabAdapter();
	}

	@UiThread
	@Override
	protected void initContentLayout()
	{
		super.initContentLayout();

		// move the children of the inflated tab layout into the root layout
		ViewGroup tabsContentViews = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_basic_tab, null);
		while (tabsContentViews.getChildCount() > 0) {
			View childView = tabsContentViews.getChildAt(0);
			tabsContentViews.removeView(childView);
			rootLayout.addView(childView);
		}

		tabsContentsHolder = (ViewGroup) findViewById(R.id.tabsHolder);

		// re-add the content views of restored tabs
		if (getTabs().size() > 0) {
			for (T tab : new ArrayList<>(getTabs())) // copy list because addContentView may remove a tab on restore error
				tab.addContentView(this, tabsContentsHolder);
			selectTab(getSelectedTab());
		}
	}

	protected TabsAdapter<T> createTabAdapter()
	{
		return new ActionBarTabsAdapter<T>(getTabs(), true, this, menuToolbar, new Action1<Integer>() {
			@Override
			public void call(Integer pos)
			{
				selectTab(getTabs().get(pos));
			}
		}, null);
	}
}
