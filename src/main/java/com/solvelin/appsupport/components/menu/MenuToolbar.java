package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;
import com.zalvotec.debug.D;

public class MenuToolbar extends Toolbar {
	public  boolean                      isDarkToolbar        = false;
	public int                           backIconRes          = R.drawable.ic_close_black_24dp;
	Runnable          onViewCreatedListener;
	BaseActivity<?, ?, ?> activity;
	protected OnClickListener onBackClickListener;
	public MenuItemCompat.OnActionExpandListener onActionExpandListener;

	public MenuToolbar(Context context) {
		super(context);
	}

	public MenuToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuToolbar(BaseActivity<?, ?, ?> activity, boolean isDarkToolbar) {
		super(isDarkToolbar ? activity.getActionbarContext() : activity);
		this.activity = activity;
		this.isDarkToolbar = isDarkToolbar;
		if (isDarkToolbar) {
			this.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
			this.setBackgroundColor(AH.getCurrentThemeAttrColor(activity, R.attr.shade300));
		}
	}

	public static void expandMenu(BaseActivity<?, ?, ?> activity, MenuToolbar toolbar, MenuBuilder menuBuilder) {
		int minChildW = AH.px(activity, 48.0f);
		menuBuilder.maxItems = toolbar.getWidth() / minChildW;
		if (toolbar.getNavigationIcon() != null)
			menuBuilder.maxItems--;

		if (menuBuilder.maxItems > 0)
			expandMenu(menuBuilder);
		else
			D.e("Error: menu not expanded because mb.maxItems=" + menuBuilder.maxItems);
	}

	public static void collapseMenu(final MenuBuilder menuBuilder) {
		final int c = menuBuilder.size();
		int analysedPos = menuBuilder.maxItems - 1;
		if (c > menuBuilder.maxItems) { // all that fit stay
			ButtonMenu lastMenu = menuBuilder.subitems.get(c - 1);
			MoreSubMenu moreSubMenu = lastMenu instanceof MoreSubMenu ? (MoreSubMenu)lastMenu : new MoreSubMenu();
			if (!(lastMenu instanceof MoreSubMenu))
				menuBuilder.add(moreSubMenu);

			int movedPos = 0; // position of a non-separator menu in the moreSubMenu
			for (analysedPos = analysedPos; analysedPos < menuBuilder.size() - 1;) // both ignore last menuB (the more)
			{
				ButtonMenu menuButton = menuBuilder.get(analysedPos);
				if (menuButton == moreSubMenu)
					throw new Error("Invalid state: Can not move More menu into itself");

				if (!menuButton.isVisible) {
					analysedPos++;
				} else {
					menuBuilder.remove(analysedPos);
					moreSubMenu.add(movedPos++, menuButton);
				}
			}
		}
	}

	/**
	 * Expands the sub-menus of the supplied MenuBuilder into their items, then moves the overflowing items into the More sub-menu
	 *
	 * @param menuBuilder
	 */
	protected static void expandMenu(final MenuBuilder menuBuilder) {
		while (extractSubMenus(menuBuilder))
			;
		// filter for max items
		
		collapseMenu(menuBuilder);

		menuBuilder.updateAfterItemsToggledVisibility();

	}

	protected static boolean extractSubMenus(final MenuBuilder menuBuilder) {
		boolean expanded = false;
		int c_s = menuBuilder.size();
		for (int i = 0; i < menuBuilder.maxItems && i < c_s && c_s <= menuBuilder.maxItems; i++, c_s = menuBuilder.size()) {
			ButtonMenu menuButton = menuBuilder.get(i);
			if (menuButton instanceof SubMenu) {
				SubMenu subMenu = (SubMenu)menuButton;
				int c_i = subMenu.size();
				int n = 1; // number of elements: 1 for the current, 1 for the separator (one for begin 1 for end). Separator needed
				if (canAddSeparator(menuBuilder, i)) {
					if (!menuBuilder.isSeparator(i + 1))
						n++; // no separator -> one for begin and one for end = 2
				}

				if (c_i > 0 && c_s + c_i - 1 + n <= menuBuilder.maxItems) { // we take 1 menu for sub_menu. However, no point in adding separator at edges (separator does not count)
					menuBuilder.remove(i); // remove the sub-menu element (replaced by other menu below)
					if (addSeparator(menuBuilder, i))
						i++;
					for (int j = 0; j < c_i; j++) {
						ButtonMenu item = subMenu.get(j);
						if (subMenu instanceof AbstractSpinnerMenu && item instanceof CheckMenu && item.iconRes == 0) {
							CheckMenu ci = (CheckMenu)item;
							if (j == 0)
								ci.setIcon(R.drawable.ic_no_1_black_24dp);
							else if (j == 1)
								ci.setIcon(R.drawable.ic_no_2_black_24dp);
							else if (j == 2)
								ci.setIcon(R.drawable.ic_no_3_black_24dp);
							else if (j == 3)
								ci.setIcon(R.drawable.ic_no_4_black_24dp);
							else if (j == 4)
								ci.setIcon(R.drawable.ic_no_5_black_24dp);
							else if (j == 5)
								ci.setIcon(R.drawable.ic_no_6_black_24dp);
							else
								ci.setIcon(subMenu.iconRes);
						}
						menuBuilder.add(i++, item);
					};
					if (addSeparator(menuBuilder, i))
						i++;
					c_s = menuBuilder.size();
					expanded = true;
				}
			}
		}
		return expanded;
	}

	protected static boolean canAddSeparator(final MenuBuilder menuBuilder, int i) {
		return i > 0 && i < menuBuilder.size() && !menuBuilder.isSeparator(i) && !menuBuilder.isSeparator(i - 1);
	}

	protected static boolean addSeparator(final MenuBuilder menuBuilder, int i) {
		if (canAddSeparator(menuBuilder, i)) {
			menuBuilder.add(i, new SeparatorMenu());
			return true;
		} else
			return false;
	}

	/**
	 * Use showMenuAsync if the user is not sure of the widthToolbar stability (this method can not be used if the width of the Toolbar is not properly initiated)
	 *
	 * @param menuBuilder
	 * @param wrapInCentered if a single action is used, we could wrap the content instead of displaying it on the entire width of the screen. General case highly recommended.
	 */
	public void showMenu(BaseActivity<?, ?, ?> activity, MenuBuilder menuBuilder, boolean wrapInCentered, OnClickListener onBackClickListener) {
		showMenu(activity, menuBuilder, wrapInCentered, true, onBackClickListener);
	}

	public void showMenu(BaseActivity<?, ?, ?> activity, MenuBuilder menuBuilder, boolean wrapInCentered, boolean expandMenu, OnClickListener onBackClickListener) {
		this.setBackIcon(onBackClickListener);

		int minChildW = AH.px(activity, 48.0f);
		menuBuilder.maxItems = this.getWidth() / minChildW;
		if (this.getNavigationIcon() != null)
			menuBuilder.maxItems--;

		if (expandMenu) {
			if (menuBuilder.maxItems > 0)
				expandMenu(menuBuilder);
			else
				D.e("Warning: menu not expanded because mb.maxItems=" + menuBuilder.maxItems);
		}

		if (wrapInCentered) {
			AH.setWidth(this, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		showMenu(activity, this.getMenu(), menuBuilder);
	}

	public void showMenu(BaseActivity<?, ?, ?> activity, Menu menu, MenuBuilder menuBuilder) {
		menu.clear();
		menuBuilder.addToMenu(activity, menu, this);
		if (onViewCreatedListener != null)
			onViewCreatedListener.run();
	}

	/**
	 * Same as showMenu, but
	 * but can be ran when the Toolbar width is not properly initiated
	 *
	 * @param wrapInCentered if a single action is used, we could wrap the content instead of displaying it on the entire width of the screen. General case highly recommended.
	 */
	public void showMenuAsync(final MenuBuilderGetter menuBuilderGetter, @NonNull RelativeLayout holder, boolean wrapInCentered, boolean reset, OnClickListener onBackClickListener) {
		if(holder == null)
			throw new Error("invalid holder=" + holder);
		if (wrapInCentered)
			holder.setGravity(Gravity.CENTER_HORIZONTAL);
		if (reset)
			holder.removeAllViews();
		holder.addView(this, 0);
		AH.setWidth(this, ViewGroup.LayoutParams.MATCH_PARENT);
		showMenuAsync(menuBuilderGetter, wrapInCentered, onBackClickListener);
	}

	public void showMenuAsync(final MenuBuilderGetter menuBuilderGetter, final boolean wrapInCentered, final OnClickListener onBackClickListener) {
		this.post(new Runnable() {
			@Override
			public void run() {
				showMenu(activity, menuBuilderGetter.getMenuBuilder(), wrapInCentered, onBackClickListener);
			}
		});
	}

	/**
	 * Show / hide the back icon of the actionbar
	 *
	 * @param visible
	 */
	public void setActionBackIconVisibility(boolean visible) {

		if (!visible && onBackClickListener == null)
			this.setNavigationIcon(null);
		else if (!visible)
			this.setNavigationIcon(DH.getDrawableTintedMenuAction(getContext(), backIconRes));
		else
			//noinspection WrongConstant
			this.setNavigationIcon(DH.getDrawableTintedMenuAction(getContext(), R.drawable.ic_arrow_back_black_24dp));
	}

	public void setActivity(BaseActivity<?, ?, ?> activity) {
		this.activity = activity;
	}

	public void setIsDarkToolbar(boolean isDarkToolbar) {
		this.isDarkToolbar = isDarkToolbar;
	}

	public void setOnViewCreatedListener(Runnable onViewCreatedListener) {
		this.onViewCreatedListener = onViewCreatedListener;
	}

	public OnClickListener getOnBackClickListener() {
		return onBackClickListener;
	}

	public void setOnBackClickListener(OnClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}
	public void setBackIcon(OnClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
		this.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onActionExpandListener != null) {
					onActionExpandListener.onMenuItemActionCollapse(null);
					onActionExpandListener = null;
				} else {
					MenuToolbar.this.onBackClickListener.onClick(v);
				}
			}
		});
		this.setActionBackIconVisibility(false);
	}

	public interface MenuBuilderGetter {
		MenuBuilder getMenuBuilder();
	}

}
