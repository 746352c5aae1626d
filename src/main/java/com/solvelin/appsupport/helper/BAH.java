/*
 * Creates a TabLayout and inserts it into the activity's container view, directly beneath a
 * toolbar. The layout must provide R.id.container. The tabs fill the container's width and wrap
 * their content height.
 */
package com.solvelin.appsupport.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.solvelin.appsupport.R;

public class BAH {

    @NonNull
    public static TabLayout insertTabLayout(@NonNull Activity activity) {
        final ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        ViewGroup topToolbarContainer = (ViewGroup) activity.findViewById(R.id.top_toolbar_container);
        ViewGroup compatToolbar = (ViewGroup) activity.findViewById(R.id.compatToolbar);
        TabLayout tabsLayout = new TabLayout(activity);
        {
            int tabsIndex = 0;
            // A toolbar counts only when it is a direct child of the container, because
            // indexOfChild is only meaningful there. The top toolbar container is checked before
            // the compat toolbar. For example, a toolbar at index 0 puts the tabs at index 1; with
            // neither toolbar, the tabs go first.
            if (topToolbarContainer != null && topToolbarContainer.getParent() == container) {
                tabsIndex = container.indexOfChild(topToolbarContainer) + 1;
            }
            else if (compatToolbar != null && compatToolbar.getParent() == container) {
                tabsIndex = container.indexOfChild(compatToolbar) + 1;
            }
            container.addView(tabsLayout, tabsIndex, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return tabsLayout;
    }
}
