/*
 * A focusable popup in list-popup style that stacks the given menu items' views vertically, each
 * 44 dp high with 20 dp of left padding. The window size is computed from the item count. Each
 * item view is first detached from any earlier parent, because a view can belong to only one
 * parent.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.solvelin.appsupport.helper.AH;

import java.util.ArrayList;

public class SeekbarsPopupWindow extends PopupWindow
{

	LinearLayout content;

	public SeekbarsPopupWindow(Context activity, ArrayList<? extends ButtonMenu> subItems)
	{

		super(activity, null, R.attr.listPopupWindowStyle);

		int wndPaddingTB, wndPaddingLR, itemPaddingL = 20, itemH = 44;
		// Before Lollipop, 16 dp is added for the window frame; e.g. three items give 320 by 148
		// dp there and 304 by 132 dp on later versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			wndPaddingTB = 16;
			wndPaddingLR = 16;
		}
		else
			wndPaddingLR = wndPaddingTB = 0;
		wndPaddingLR += 284;

		setWidth(AH.px(activity, wndPaddingLR + itemPaddingL));
		setHeight(AH.px(activity, wndPaddingTB + itemH * subItems.size()));

		setFocusable(true);

		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(0, 0, 0, 0);

		for (ButtonMenu bm : subItems)
		{
			View se = bm.getView();
			ViewParent prt = se.getParent();
			if (prt != null)
				((ViewGroup) prt).removeView(se);

			se.setPadding(AH.px(activity, itemPaddingL), 0, 0, 0);
			content.addView(se, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AH.px(activity, itemH)));
		}

		setContentView(content);
	}

	/**
	 * Returns the container that holds the item views.
	 */
	public View getListView()
	{
		return content;
	}
}
