/*
 * Wraps one Android MenuItem together with its label (a string or a string resource), icon, tint,
 * visibility and listeners. The code relies on a fixed order of calls. onBeforeAddToSubMenu stores
 * the context, toolbar and parent menu. addToSubMenu then builds the MenuItem, requests
 * always-show-as-action and sets the tinted icon. onAddedToSubMenu last applies visibility, the
 * click listener and the created callback. setMenuActionView adds an alternative mode where a
 * click hides the MenuBuilder's other items and shows a custom view in its toolbar until collapse.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.DH;
import com.zalvotec.debug.D;

public class ButtonMenu
{
    /**
     * Static counter: each new instance takes the current value as its MenuItem id and increments
     * it, so ids run 1, 2, 3 in creation order.
     */
    protected static int UNIQUE_ID = 1;

    public String label;
    @DrawableRes
    protected int iconRes;

    protected boolean isVisible = true;
    protected View actionView; // Nothing todo with android ActionView - we use it for custom actionBar actionView

    @Nullable
    protected OnMenuItemCreatedListener onMenuItemCreatedListener;
    @Nullable
    protected MenuItem.OnMenuItemClickListener onMenuItemClickListener;
    protected int id = ButtonMenu.UNIQUE_ID++;
    @ColorInt
    protected int tint;
    /**
     * A tint of 0 selects the theme attribute tint from getTintAttr instead of a fixed color.
     */
    public static final int AUTO_TINT = 0;

    @StringRes
    public int labelRes;

    protected Context context;
    protected MenuItem menuItem;
    protected Menu parent;
    protected MenuToolbar toolbar;
    protected int topMenuItemId;
    MenuItemCompat.OnActionExpandListener onActionExpandListener;
    boolean expanded = false;


    /**
     * Only one of label and labelRes is meant to be set; buildMenuItem and getLabel prefer label
     * whenever it is not null.
     */
    private ButtonMenu(@StringRes int labelRes, String label, @DrawableRes int iconRes, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener, @Nullable OnMenuItemCreatedListener onMenuItemCreatedListener)
    {
        this.labelRes = labelRes;
        this.label = label;
        this.iconRes = iconRes;
        this.onMenuItemClickListener = onMenuItemClickListener;
        this.onMenuItemCreatedListener = onMenuItemCreatedListener;
    }

    public ButtonMenu(String label, @DrawableRes int iconRes, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener, @Nullable OnMenuItemCreatedListener onMenuItemCreatedListener)
    {
        this(0, label, iconRes, onMenuItemClickListener, onMenuItemCreatedListener);
    }

    public ButtonMenu(@StringRes int labelRes, @DrawableRes int iconRes, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener, @Nullable OnMenuItemCreatedListener onMenuItemCreatedListener)
    {
        this(labelRes, null, iconRes, onMenuItemClickListener, onMenuItemCreatedListener);
    }

    public interface OnMenuItemCreatedListener
    {
        void onMenuItemCreated(MenuItem menuItem, View actionView);
    }



    /**
     * Returns null for an icon resource of 0 or less. Otherwise a fixed tint goes to
     * DH.getTintedDrawable, and AUTO_TINT goes to DH.getAttrTintedDrawable with the given
     * attribute.
     */
    public static Drawable getMenuItemIcon(Context context, int iconRes, @ColorInt int tint, @AttrRes int defaultTintAttr)
    {
        return iconRes > 0 ? (tint != AUTO_TINT ? DH.getTintedDrawable(context, iconRes, tint) : DH.getAttrTintedDrawable(context, iconRes, defaultTintAttr)) : null;
    }

    @AttrRes
    protected int getTintAttr()
    {
        // The action tint applies only when the item sits directly in a dark toolbar's own menu.
        // Inside a dropdown, or before onBeforeAddToSubMenu has set parent and toolbar, the
        // dropdown tint is used.
        return (this.parent != null && this.toolbar != null && toolbar.isDarkToolbar && this.parent == this.toolbar.getMenu()) ?
                R.attr.drawableTintMenuAction : R.attr.drawableTintMenuDropdown;
    }

    public void addToSubMenu(Context context, MenuBuilder mb, Menu menu, MenuToolbar toolbar, int topMenuItemId, Menu smenu)
    {
        // Adds the item to smenu, the menu it belongs to, with the icon chosen by setMenuItemIcon.
        addMenuItem(context, smenu, iconRes);
    }


    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener)
    {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void onBeforeAddToSubMenu(Context context, MenuToolbar toolbar, int topMenuItemId, Menu smenu)
    {
        // Must run before addToSubMenu, since icon tinting reads parent and toolbar through
        // getTintAttr.
        this.context = context;
        this.toolbar = toolbar;
        this.topMenuItemId = topMenuItemId;
        this.parent = smenu;
    }

    public void onAddedToSubMenu(Context context, MenuToolbar toolbar, int topMenuItemId, Menu smenu)
    {
        // Dereferences menuItem, so this can only follow addToSubMenu; visibility set earlier
        // through setVisible is applied here.
        menuItem.setVisible(isVisible);
        setOnMenuItemClickListener(context, topMenuItemId);

        if (onMenuItemCreatedListener != null)
            onMenuItemCreatedListener.onMenuItemCreated(menuItem, actionView);
    }


    protected void setOnMenuItemClickListener(final Context context, final int topMenuItemId)
    {
        // Subclasses override this to wrap clicks; the base only installs the stored listener when
        // there is one.
        if (onMenuItemClickListener != null)
            menuItem.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    protected void addMenuItem(Context context, Menu menu, int iconRes)
    {
        menuItem = buildMenuItem(menu);

        // Every item requests SHOW_AS_ACTION_ALWAYS, whichever menu it is added to.
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        setMenuItemIcon(context);
    }

    protected Drawable getMenuItemIcon(Context context)
    {
        return ButtonMenu.getMenuItemIcon(context, this.iconRes, this.tint, this.getTintAttr());
    }

    protected void setMenuItemIcon(Context context)
    {
        setMenuItemIcon(getMenuItemIcon(context));
    }

    protected void setMenuItemIcon(Drawable d)
    {
        // A null drawable leaves the item's icon unchanged, so items with iconRes 0 get no icon.
        if (d != null)
            menuItem.setIcon(d);
    }


    protected MenuItem buildMenuItem(Menu menu)
    {
        // Group and order are Menu.NONE, and the item id is this instance's counter id.
        return (label != null) ?
                menu.add(Menu.NONE, id, Menu.NONE, label) :
                menu.add(Menu.NONE, id, Menu.NONE, labelRes);
    }

    public String getLabel(Context context)
    {
        return (label != null) ? label : context.getString(labelRes);
    }


    @SuppressWarnings("ConstantConditions")
    protected void setMenuActionView(Context context, MenuBuilder mb, Menu menu, MenuItem mi, @LayoutRes int viewResId)
    {
        // Inflated without a parent, so the root view's layout parameters from the layout file are
        // not applied at this point.
        View v = LayoutInflater.from(context).inflate(viewResId, null);
        setMenuActionView(mb, mi, v);
    }

    protected void setMenuActionView(final MenuBuilder mb, final MenuItem mi, View v)
    {
        // while expanded, the other items are hidden and the action view is shown in the toolbar
        this.onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                D.w();

                for (ButtonMenu mib : mb.subitems)
                    mib.menuItem.setVisible(false);

                // actionView is read when the listener runs, so it refers to the view assigned at
                // the end of this method.
                mb.toolbar.addView(actionView);
                mb.toolbar.setActionBackIconVisibility(true);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                D.w();

                for (ButtonMenu mib : mb.subitems)
                    mib.menuItem.setVisible(mib.isVisible);

                mb.toolbar.removeView(actionView);
                mb.toolbar.setActionBackIconVisibility(false);

                return true;
            }
        };

        // Replaces any earlier click listener. A click runs the expand step directly and stores
        // the listener in the toolbar's onActionExpandListener field, which keeps the collapse
        // step reachable from the toolbar.
        this.menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                expanded = true;
                onActionExpandListener.onMenuItemActionExpand(menuItem);
                mb.toolbar.onActionExpandListener = onActionExpandListener;
                return true;
            }
        });

        // The layout must contain a TextView with id menu_action_text, which receives the item's
        // title.
        TextView tv = (TextView) v.findViewById(R.id.menu_action_text);
        tv.setText(mi.getTitle());

        this.actionView = v;
    }


    public void setVisible(boolean v)
    {
        // The flag is kept even before the MenuItem exists; onAddedToSubMenu and the collapse step
        // apply it later.
        this.isVisible = v;
        if (this.menuItem != null)
            this.menuItem.setVisible(this.isVisible);
    }

    public View getView()
    {
        return null;
    }

}
