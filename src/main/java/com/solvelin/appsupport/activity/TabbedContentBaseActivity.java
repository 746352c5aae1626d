/*
 * Activity base for tabbed content: it keeps a typed reference to the tabbed fragment, inserts a
 * TabLayout when the tab layout is set up, and after any activity result opens the drawer if it
 * exists, allows opening on start, and no tabs are open.
 */
package com.solvelin.appsupport.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.helper.BAH;
import com.zalvotec.debug.D;

public abstract class TabbedContentBaseActivity<APP extends BaseApplication<?>, T extends BaseTabItem<?>, TF extends TabbedBaseContentFragment<T, ? extends BaseApplication, ? extends TabbedContentBaseActivity<APP, ?, ?, ?, ?>>, DF extends BaseDrawerFragment<?>, AS extends BaseActivityState>
        extends ContentBaseActivity<APP, TF, DF, AS>
{
    public TabLayout tabLayout;

    /** Typed reference to the content fragment */
    public TF frag;

    @Override
    protected void initFragment()
    {
        super.initFragment();
        // Copied after super.initFragment sets the base field; _canReopenDrawerOnStart reads
        // frag.tabs, so this must run first.
        this.frag = super.frag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (_canReopenDrawerOnStart())
        {
            D.w("opening drawer");
            fragDrawer.openDrawer();
        }
    }

    @Override
    protected boolean _canReopenDrawerOnStart()
    {
        return fragDrawer != null && frag.tabs != null && fragDrawer.canOpenDrawerOnAppStart() && frag.tabs.size() == 0;
    }

    @Override
    protected void initTabLayout()
    {
        super.initTabLayout();
        this.tabLayout = BAH.insertTabLayout(this);
    }
}
