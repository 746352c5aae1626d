/*
 * A tab entry that owns one content view, places it in a parent container and shows or hides it
 * according to its selected state. rebuildViews must run before setSelected, since setSelected
 * throws while no view exists. destroy detaches the view and drops all references, after which the
 * item cannot be used. Subclasses supply content by overriding createView and can change the
 * visibility rule through isViewVisible.
 */
package com.solvelin.appsupport.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.solvelin.appsupport.adapter.item.ThumbItem;

public class BaseTabItem <TF extends TabbedBaseContentFragment<? extends BaseTabItem<?>, ?, ? extends TabbedContentBaseActivity<?, ?, ?, ?, ?>>>
    extends ThumbItem
{
    public TF frag;
    public TabbedContentBaseActivity<?, ?, ?, ?, ?> activity;
    public Context ct;

    /**
     * The fragment's activity serves both as the typed activity and as the context for new views.
     */
    public BaseTabItem(TF frag, String name)
    {
        this.frag = frag;
        activity = (TabbedContentBaseActivity)frag.activity;
        this.ct = frag.activity;
        this.name = name;
    }

    /* View */
    protected ViewGroup parentView;
    protected View view;

    public View getView()
    {
        return view;
    }

    public void rebuildViews(ViewGroup parentView)
    {
        rebuildViews(parentView, false);
    }

    /**
     * Creates a fresh view on every call. A null parentView falls back to the view's current
     * parent. The view is moved only when the target differs, inserted at index 0 with addFirst or
     * appended otherwise. Selection is re-applied at the end so the new view gets the right
     * visibility.
     */
    public void rebuildViews(ViewGroup parentView, boolean addFirst)
    {
        view = createView();
        if (view == null)
            throw new Error("invalid view=" + view);
        ViewParent currentParent = view.getParent();
        if (parentView == null && currentParent != null)
            parentView = (ViewGroup)currentParent;
        this.parentView = parentView;
        if (parentView != null && parentView != currentParent)
        {
            if (currentParent != null)
                ((ViewGroup)currentParent).removeView(view);
            parentView.addView(view, addFirst ? 0 : parentView.getChildCount(), getViewLayoutParams());
        }
        setSelected(selected);
    }

    protected ViewGroup.LayoutParams getViewLayoutParams()
    {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setSelected(boolean on)
    {
        if (view == null)
            throw new Error("invalid view=" + view);
        selected = on;
        boolean viewVisible = isViewVisible();
        setVisibility(viewVisible);
    }

    public void setVisibility(boolean on)
    {
        if (view != null)
            view.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Hook for subclasses; by default the view shows exactly while the item is selected.
     */
    protected boolean isViewVisible()
    {
        return selected;
    }

    /* Destroy */

    public void destroy()
    {
        // The view is removed only if it was placed in a parent; afterwards setSelected throws
        // because view is null.
        if (parentView != null)
        {
            parentView.removeView(view);
            parentView = null;
        }
        ct = null;
        frag = null;
        view = null;
        activity = null;
    }

    /**
     * Placeholder content for subclasses to override; a null result makes rebuildViews throw.
     */
    public View createView()
    {
        EditText et = new EditText(ct);
        et.setText("Sample content\nfor " + name);
        return et;
    }
}
