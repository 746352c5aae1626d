/*
 * Keeps an ordered list of tab items for a retained content fragment and routes every change of
 * the current tab through setCurTab, which stores both the item and its list index. Adding a
 * document builds its views, appends it, refreshes the adapter and selects it. Closing destroys
 * it, removes it and, if it was current, falls back to the last remaining tab. updateActionBar
 * refreshes the adapter and re-inflates the options menu, whose document items exist only while a
 * tab is open.
 */
package com.solvelin.appsupport.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.tab.ActionBarTabsAdapter;
import com.solvelin.appsupport.adapter.tab.TabsAdapter;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Action1;

import java.util.ArrayList;

public abstract class TabbedBaseContentFragment<T extends BaseTabItem<?>, APP extends BaseApplication, ACT extends TabbedContentBaseActivity<?, ?, ?, ?, ?>>
        extends BaseContentFragment<APP, ACT>
{

    public static String DEFAULT_TAB_NAME = "Untitled";

    /**
     * The same list is handed to the adapter in getNewTabAdapter, so changes made here appear
     * there after notifyDataSetChanged.
     */
    public ArrayList<T> tabs = new ArrayList<>();

    public TabsAdapter<T> tabsAdapter;

    /** Layout that holds the tab views */
    protected ViewGroup tabsHolder;

    protected T curTab;
    /**
     * -1 means no current tab; setCurTab and setCurTabIndex keep it in step with curTab.
     */
    protected int curTabIndex = -1;

    public TabbedBaseContentFragment()
    {
        super();
        // Retaining the instance keeps tabs and curTab across activity recreation, which is why
        // onCreateView rebuilds each tab's views into the newly found tabsHolder.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // A new adapter is built on every view creation from the current activity and menuToolbar.
        tabsAdapter = getNewTabAdapter();

        if (!initialisedFirstTime)
            tabsAdapter.notifyDataSetChanged();
        else
        {
            // Views of retained tabs were built into the previous layout, so each tab rebuilds
            // them into the new tabsHolder before the action bar is refreshed.
            for (BaseTabItem<?> t : this.tabs)
                t.rebuildViews(this.tabsHolder);
            updateActionBar();
        }

        return fragRootLayout;
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container)
    {
        super.createView(inflater, container);

        this.tabsHolder = (ViewGroup) fragRootLayout.findViewById(R.id.tabsHolder);
    }

    @Override
    public void onDrawerItemSelected(int itemId)
    {
        try
        {
            if (itemId == R.id.actionNewTab)
                addNewDocument();
        }
        catch (Throwable e)
        {
        }

        super.onDrawerItemSelected(itemId);
    }

    public String getNewTabName()
    {
        // The name depends only on the count: with two tabs open the next name is "Untitled 3".
        return DEFAULT_TAB_NAME + " " + (tabs.size() + 1);
    }

    public T addNewDocument()
    {
        T newTab = this.getNewTab(this, this.getNewTabName());
        // Order matters: views are built, the tab is added, the adapter is refreshed, and only
        // then is the tab selected so it becomes current with a valid index.
        newTab.rebuildViews(this.tabsHolder);

        this.tabs.add(newTab);
        this.tabsAdapter.notifyDataSetChanged();

        this.selectDocument(newTab);

        return newTab;
    }

    abstract protected T getNewTab(TabbedBaseContentFragment<T, APP, ACT> parent, String tabName);

    public void closeDocument(final T doc)
    {
        // The work runs inside a Runnable handed to AH.runOnUiThread together with the activity.
        AH.runOnUiThread(activity, new Runnable()
        {
            public void run()
            {
                closeDocumentSync(doc);
            }
        });
    }

    public void closeDocumentSync(T doc)
    {
        if (doc != null)
        {
            doc.destroy();

            // The tab is removed before a fallback is chosen, so selectPreviousTab cannot pick the
            // closed tab.
            this.tabs.remove(doc);

            // If another tab was current, setCurTab is called again with it to recompute
            // curTabIndex: with tabs A, B, C and C current at index 2, closing A leaves C at index
            // 1.
            if (doc == this.curTab)
            {
                setCurTab(null);

                if (this.tabs.size() > 0)
                    selectPreviousTab();
            }
            else
                setCurTab(this.curTab);

            // With the last tab gone, the toolbar title reverts to the activity's title and the
            // drawer opens if one exists.
            if (this.tabs.size() == 0)
            {
                ((TabbedContentBaseActivity<?, ?, ?, ?, ?>) activity).menuToolbar
                        .setTitle(((TabbedContentBaseActivity<?, ?, ?, ?, ?>) activity)
                                .getActionbarTitle());
                if (((TabbedContentBaseActivity<?, ?, ?, ?, ?>) activity).fragDrawer != null)
                    ((TabbedContentBaseActivity<?, ?, ?, ?, ?>) activity).fragDrawer.openDrawer();
                updateActionBar();
            }
        }
    }

    public void selectDocument(T newTab)
    {
        this.setCurTab(newTab);

        // Unlike updateSelectedTab, which only sets the selected field, this calls setSelected on
        // every tab, passing true only for newTab.
        for (T t : this.tabs)
            t.setSelected(t == newTab);

        this.updateActionBar();
    }

    public void closeCurrentTab()
    {
        this.closeDocument(this.curTab);
    }

    protected void selectPreviousTab()
    {
        // Picks the last tab in the list, not the one next to the closed tab; the list must not be
        // empty, as closeDocumentSync checks before calling.
        T prevDoc = tabs.get(tabs.size() - 1);
        if (prevDoc != null)
            selectDocument(prevDoc);
    }

    public final boolean hasCurTab()
    {
        return curTab != null;
    }

    public final int getCurTabIndex()
    {
        return curTabIndex;
    }

    public void setCurTabIndex(int newIndex)
    {
        curTabIndex = newIndex;
        // Any index below 0 clears the current tab; any other index must lie within tabs or get
        // throws.
        curTab = (curTabIndex > -1) ? tabs.get(curTabIndex) : null;
        updateSelectedTab();
    }

    public final T getCurTab()
    {
        return curTab;
    }

    public void setCurTab(T newDoc)
    {
        this.curTab = newDoc;
        // indexOf returns -1 for an item not in tabs, so curTab can be non-null while curTabIndex
        // is -1.
        this.curTabIndex = (this.curTab != null) ? this.tabs.indexOf(this.curTab) : -1;
        this.updateSelectedTab();
    }

    protected void updateSelectedTab()
    {
        for (T t : this.tabs)
            t.selected = t == curTab;
    }

    protected void updateActionBar()
    {
        // The menu is cleared and re-inflated because inflateMenu adds the document items only
        // when tabs exist.
        this.tabsAdapter.notifyDataSetChanged();

        if (optionsMenu != null)
        {
            optionsMenu.clear();
            inflateMenu();
        }
    }

    protected TabsAdapter<T> getNewTabAdapter()
    {
        return new ActionBarTabsAdapter<T>(tabs, tabsHaveIcons,
                (TabbedContentBaseActivity<?, ?, ?, ?, ?>) activity,
                menuToolbar, new Action1<Integer>()
        {
            @Override
            public void call(Integer index)
            {
                // The adapter reports a position in tabs, which is turned back into the item and
                // selected.
                selectDocument(tabs.get(index));
            }
        }, null);
    }

    @Override
    protected void inflateMenu()
    {
        if (activity != null)
        {
            if (tabs.size() > 0)
            {
                ((TabbedContentBaseActivity<?, ?, ?, ?, ?>) activity).getMenuInflater()
                        .inflate(R.menu.menu_document, optionsMenu);

                MenuItem mi = optionsMenu.findItem(R.id.actionClose);
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        closeCurrentTab();
                        // Returning false leaves the click unconsumed.
                        return false;
                    }
                });
            }

            super.inflateMenu();
        }
    }

}
