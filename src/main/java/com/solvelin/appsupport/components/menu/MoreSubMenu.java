package com.solvelin.appsupport.components.menu;

import com.solvelin.appsupport.R;

/** The overflow item "More" that MenuToolbar fills with the items that do not fit in the toolbar. */
public class MoreSubMenu extends SubMenu {
    public MoreSubMenu() {
        super(R.string.More, R.drawable.ic_more_vert_black_24dp);
    }
}
