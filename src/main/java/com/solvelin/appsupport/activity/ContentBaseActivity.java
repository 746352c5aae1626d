/*
 * Base activity hosting a single content fragment of type F, tagged "frag", inside the container
 * view. The fragment is set up during initContentLayout: one already restored by the fragment
 * manager is reused, otherwise F is instantiated by reflection. Afterwards it receives
 * onInitFinished and the drawer selections. The ad holder view is looked up inside the fragment's
 * view.
 */
package com.solvelin.appsupport.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.solvelin.appsupport.payment.AdManagerEventsListener;
import com.javax.genericclasses.GenericClasses;

public abstract class ContentBaseActivity <APP extends BaseApplication<?>
        , F extends BaseContentFragment<?, ?>
        , DF extends BaseDrawerFragment<?>
        , AS extends BaseActivityState>
    extends BaseActivity<APP, DF, AS>
    implements AdManagerEventsListener
{
    public F frag;

    @Override
    protected int getLayoutId()
    {
        return hasDrawer() ? R.layout.activity_basic_content_with_drawer : R.layout.activity_basic_content;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Covers a fragment that has not finished its own initialisation by the time the
        // activity's post-create runs.
        if (frag != null && !frag.initialised)//onInitFinished was not called
            frag.onInitFinished();
    }

    @Override
    protected LinearLayout getAdHolderView()
    {
        // Null until the fragment exists and has created its view.
        return frag != null && frag.getView() != null ? (LinearLayout)frag.getView()
                .findViewById(R.id.adHolder) : null;
    }

    @Override
    protected void initContentLayout()
    {
        super.initContentLayout();
        initFragment();
    }

    @Override
    public void onDrawerItemSelected(int itemId)
    {
        // The activity handles the selection first, then the fragment, if one exists.
        super.onDrawerItemSelected(itemId);
        if (frag != null)
            frag.onDrawerItemSelected(itemId);
    }

    /* Lifecycle callbacks */

    @Override
    public boolean isFinishingOrDestroyed()
    {
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Cleared before super.onDestroy so getAdHolderView and drawer forwarding find no fragment
        // during teardown.
        frag = null;
        super.onDestroy();
    }

    /* Fragment */

    protected void initFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the previous fragment under this
        // tag, so a second one is not added.
        frag = (F)fm.findFragmentByTag("frag");
        if (frag == null)
        {
            frag = getNewFragment();
            if (frag != null)
            {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.container, frag, "frag");
                ft.commit();
            }
        }
    }

    protected F getNewFragment()
    {
        try
        {
            // Position 1 among APP, F, DF, AS is F; F needs an accessible no-argument constructor,
            // otherwise the reflection error is rethrown unchecked.
            return (F)_getBasicActivityGenericType(1)
                    .newInstance();
        }
        catch (java.lang.InstantiationException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    private <T> Class<T> _getBasicActivityGenericType(int pos)
    {
        return GenericClasses.resolveRawArguments(ContentBaseActivity.class, this)[pos];
    }
}
