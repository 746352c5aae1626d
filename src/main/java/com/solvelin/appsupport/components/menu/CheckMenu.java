/*
 * Makes a checkable menu entry with separate icons for the checked and unchecked states.
 * addToSubMenu builds a checkable MenuItem, and onAddedToSubMenu swaps the initial icon for the
 * state-based one from updateIcon. Each click toggles the state, optionally passes the label and
 * an enabled or disabled string to AH.msg, and then calls the user's listener. Both setChecked
 * overloads keep the checked field and the MenuItem in step and redraw the icon once the item
 * exists.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;

public class CheckMenu extends ButtonMenu
{
    boolean checked;
    int iconOnRes, iconOffRes;
    /**
     * Every constructor except the seven-argument one passes true.
     */
    boolean showNotification = true; /*auto notification*/

    public CheckMenu(String label, int iconOnRes, int iconOffRes, boolean checked, boolean showNotification, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener)
    {
        // The starting icon given to ButtonMenu follows the initial state, for example iconOffRes
        // when checked is false.
        super(label, checked ? iconOnRes : iconOffRes, onMenuItemClickListener, onMenuItemCreatedListener);
        this.label = label;
        this.iconOnRes = iconOnRes;
        this.iconOffRes = iconOffRes;
        this.checked = checked;
        this.showNotification = showNotification;
    }

    public CheckMenu(String label, @DrawableRes int iconRes, boolean checked, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener, @Nullable OnMenuItemCreatedListener onMenuItemCreatedListener)
    {
        this(label, iconRes, iconRes, checked, true, onMenuItemClickListener, onMenuItemCreatedListener);
    }

    public CheckMenu(String label, @DrawableRes int iconRes, boolean checked, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener)
    {
        this(label, iconRes, iconRes, checked, true, onMenuItemClickListener, null);
    }

    public CheckMenu(String label, @DrawableRes int iconOnRes, @DrawableRes int iconOffRes, boolean checked, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener)
    {
        this(label, iconOnRes, iconOffRes, checked, true, onMenuItemClickListener, null);
    }

    public CheckMenu(String label, @DrawableRes int iconOnRes, @DrawableRes int iconOffRes, boolean checked, @Nullable MenuItem.OnMenuItemClickListener onMenuItemClickListener, @Nullable OnMenuItemCreatedListener onMenuItemCreatedListener)
    {
        this(label, iconOnRes, iconOffRes, checked, true, onMenuItemClickListener, onMenuItemCreatedListener);
    }


    @Override
    public void addToSubMenu(Context context, MenuBuilder mb, Menu menu, MenuToolbar toolbar, int topMenuItemId, Menu smenu)
    {
        addMenuItem(context, smenu, 0);

        // Made checkable before the stored state is applied to it.
        menuItem.setCheckable(true);
        menuItem.setChecked(checked);
    }

    @Override
    public void onAddedToSubMenu(Context context, MenuToolbar toolbar, int topMenuItemId, Menu smenu)
    {
        super.onAddedToSubMenu(context, toolbar, topMenuItemId, smenu);

        // Replaces the icon set by addMenuItem with the state-based one, now that context and
        // topMenuItemId are stored.
        updateIcon(context);
    }

    @Override
    protected void setOnMenuItemClickListener(final Context context, final int topMenuItemId)
    {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem mi)
            {
                // The new state is the inverse of the MenuItem's current check mark, so the item,
                // not the field, decides the toggle.
                setChecked(context, !mi.isChecked());
                if (showNotification)
                    AH.msg(context, label + " " + context.getString(checked ? R.string.enabled : R.string.disabled));

                if (onMenuItemClickListener != null)
                    onMenuItemClickListener.onMenuItemClick(mi);
                // Returns true so the click counts as handled whatever the user listener returns.
                return true;
            }
        });
    }

    @Deprecated
    public void setChecked(Context context, boolean checked)
    {
        // Redraws with the given context instead of the stored one; before the item exists, only
        // the field changes.
        this.checked = checked;
        if (menuItem != null)
        {
            menuItem.setChecked(checked);

            updateIcon(context);
        }
    }

    public void setIcon(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        this.iconOnRes = iconRes;
        this.iconOffRes = iconRes;
        // All three icon fields get the same resource, so the checked and unchecked states share
        // one image. While the stored context is still null the redraw is skipped, and
        // onAddedToSubMenu draws it later.
        updateIcon(context);
    }


    protected void updateIcon(Context context)
    {
        // Before the item is built or a context is stored there is nothing to redraw.
        if (menuItem == null || context == null)
            return;

        // An on icon of 0 or less clears the icon whatever the state.
        if (iconOnRes > 0)
        {
            if (checked)
            {
                // A checked entry that is itself the top item gets DH.getSelectedDrawableTinted of
                // its on icon. A checked entry inside another top item's menu shows its on icon
                // through DH.getDrawableTinted.
                if (topMenuItemId == id)
                    menuItem.setIcon(DH.getSelectedDrawableTinted(context, iconOnRes));
                else
                    menuItem.setIcon(DH.getDrawableTinted(context, iconOnRes));
            }
            else
                menuItem.setIcon(DH.getAttrTintedDrawable(context, iconOffRes, this.getTintAttr()));
        }
        else
            menuItem.setIcon(null);
    }

    public boolean getChecked()
    {
        return checked;
    }
    public void setChecked(boolean checked)
    {

        // Same as the deprecated overload, but redraws with the context stored by
        // onBeforeAddToSubMenu.
        this.checked = checked;
        if (menuItem != null)
        {
            menuItem.setChecked(checked);

            updateIcon(context);
        }
    }

    public void setShowNotification(boolean showNotification)
    {
        this.showNotification = showNotification;
    }
}
