/*
 * Holds the open tabs and the selected one, and writes both to a Parcel as the tab list followed
 * by the selected tab's index, so reading restores the selection as an element of the restored
 * list.
 */
package com.solvelin.appsupport.activity.tabbed;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.activity.state.BaseApplicationState;
import com.solvelin.appsupport.helper.ParcelHelper;

import java.util.ArrayList;

/**
 * keeps the tabs and the selected tab
 */
public class TabbedBaseApplicationState<T extends TabbedBaseActivityTab>
extends BaseApplicationState
{

	private static final long serialVersionUID = -6327177535788702799L;

	@NonNull
	private final ArrayList<T> tabs = new ArrayList<>();
	@Nullable
	private T selectedTab;

	// object

	public TabbedBaseApplicationState()
	{
	}

	protected TabbedBaseApplicationState(@NonNull Parcel in)
	{
	}

	// getters/setters

	@NonNull
	public ArrayList<T> getTabs()
	{
		return tabs;
	}

	@Nullable
	public T getSelectedTab()
	{
		return selectedTab;
	}

	public void setSelectedTab(@Nullable T selectedTab)
	{
		this.selectedTab = selectedTab;
	}

	// Parceable

	public void readFromParcel(@NonNull Parcel in)
	{
		ParcelHelper.readGenericList(in, tabs);

		int selectedTabIndex = in.readInt();
		selectedTab = selectedTabIndex >= 0 ? tabs.get(selectedTabIndex) : null;
	}

	public void writeToParcel(@NonNull Parcel out, int flags)
	{
		ParcelHelper.writeGenericList(out, tabs);

		// indexOf gives -1 when no tab is selected or the selected tab is not in the list, and
		// readFromParcel maps -1 back to null.
		out.writeInt(tabs.indexOf(selectedTab));
	}
}
