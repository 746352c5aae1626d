/*
 * Manages at most one current ActionModeListener, whose action mode is started on the activity's
 * menuToolbar, plus a stack of displaced listeners that reopen when the current one closes. It
 * also wires list views for multi-select. A tap toggles the item's check and, when no mode is
 * open, clears the selection and reports the item. A long press opens the mode with that item
 * checked. The selection count then drives the title and menu, and a count of zero closes the
 * mode. Listeners reach back into this object through closeActionMode and processItemLongClick.
 */
package com.solvelin.appsupport.components.actionbar;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;
import com.solvelin.appsupport.components.ListViewWrapper;
import com.solvelin.appsupport.runnables.Runnable2;

import java.util.ArrayList;

public class ActionModeCompat {


	protected ActionModeListener actionModeListener;
	/**
	 * A LIFO stack: closePreviousIfNecessary pushes a displaced listener, and closeActionMode pops
	 * and restarts the top entry when a mode closes on its own.
	 */
	protected ArrayList<ActionModeListener> statesHistory = new ArrayList<ActionModeListener>();

	/**
	 * Set by onActivityDetach and cleared by every startActionMode call.
	 */
	protected boolean pendingDetachDestroy = false;

	protected BaseActivity<?, ?, ?> activity;

	public ActionModeCompat(BaseActivity<?, ?, ?> activity) {
		this.activity = activity;
	}

	/**
	 * @deprecated use {@link #prepareListViewForMultiSelect(ListViewWrapper, ActionModeCompat.OnListItemClickListener, ListActionModeListener)}
	 */
	@Deprecated
	@SuppressLint("ClickableViewAccessibility")
	public <T> void prepareListViewForMultiSelect(final OnListItemClickListener<T> onItemSelected, final ListActionModeListener actionModeListener) {
		// Only works with listeners built with a listView, since it wraps that field.
		prepareListViewForMultiSelect(new ListViewWrapper(actionModeListener.listView), onItemSelected, actionModeListener);
	}

	/**
	 * Throws Error when the listener is null or the list already has a choice mode, because checks
	 * are kept in the listener's own array and not in the view's choice mode. The adapter is
	 * attached before the choice-mode check.
	 */
	public <T> void prepareListViewForMultiSelect(ListViewWrapper listView, final OnListItemClickListener<T> onItemSelected, final ListActionModeListener listActionModeListener) {
		if (listActionModeListener == null)
			throw new Error("invalid listActionModeListener=" + listActionModeListener);

		final AdapterWrapper adapter = listActionModeListener.adapter;
		ListActionModeListener.setAdapter(listView, adapter);
		if (listView.getChoiceMode() != AbsListView.CHOICE_MODE_NONE)
			throw new Error("Invalid listView.getChoiceMode()=" + listView.getChoiceMode() + ". Must be AbsListView.CHOICE_MODE_NONE");

		listView.setOnTouchListeners(activity, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				listActionModeListener.setChecked(position, !listActionModeListener.isChecked(position));

				// With no open mode, a tap acts as a plain click: the toggle just made is undone
				// by clearing the whole selection, and then the item is reported.
				if (listActionModeListener.actionMode == null) {
					deselectIfList(listActionModeListener);
					if (onItemSelected != null)
						onItemSelected.onListItemClick((T) adapter.getItem(position));
				} else
					updateSelectionListenerVisibility(listActionModeListener, position);
				adapter.notifyDataSetChanged();
			}
		}, new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no click event follows it.
				processItemLongClick(listActionModeListener, adapter, position);
				return true;
			}
		});
	}

	public void processItemLongClick(ListActionModeListener listActionModeListener, AdapterWrapper adapter, int position) {
		// Starting fresh clears any earlier selection, so a new mode opens with only the
		// long-pressed item checked.
		if (listActionModeListener.actionMode == null) {
			listActionModeListener.deselect();
		}
		listActionModeListener.setChecked(position, !listActionModeListener.isChecked(position));

		updateSelectionListenerVisibility(listActionModeListener, position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * With a count of 1 or more and no mode open, it installs a title callback and a done callback
	 * and then starts the mode. With a mode already open it retitles and rebuilds the menu. With a
	 * count of 0 it closes the mode.
	 */
	protected void updateSelectionListenerVisibility(final ListActionModeListener actionModeListener, final Integer position) {
		final int countSelected = actionModeListener.countSelected();
		if (countSelected > 0) {
			if (actionModeListener.actionMode == null) {
				actionModeListener.setOnStartedActionModeListener(new Runnable() {
					@Override
					public void run() {
						if (actionModeListener.actionMode != null) {
							Object item = actionModeListener.adapter.getItem(position);
							// The title uses the item at the position that opened the mode; a null
							// item gives a descriptive fallback string.
							actionModeListener.actionMode.setTitle(item != null ? item.toString() : "item at " + String.valueOf(position) + " is " + item);
						}
					}

				});
				actionModeListener.setOnDoneActionModeListener(new Runnable() {
					@Override
					public void run() {
						actionModeListener.closeListActionMode();
					}
				});
				// Passing restore true pushes any other open mode onto statesHistory, so that mode
				// comes back when this list mode closes.
				startActionMode(actionModeListener, false, true);
			} else {
				// For example, 3 checked gives "3 selected", while 1 checked shows the first
				// checked item's toString.
				actionModeListener.actionMode.setTitle(countSelected > 1 ? countSelected + " selected" : actionModeListener.getFirstSelected().toString());
				Menu menu = actionModeListener.actionMode.getMenu();
				menu.clear();
				actionModeListener.onCreateActionMode(actionModeListener.actionMode, menu);
			}
		} else
			closeActionMode();
	}

	public void setState(ActionModeListener state) {
		this.actionModeListener = state;
	}

	public ActionModeListener getActionModeListener() {
		return actionModeListener;
	}

	/**
	 * Finishes the open mode. The listener is pushed for later restore only when it is being
	 * replaced by another listener and restoring was requested.
	 */
	protected void closePreviousIfNecessary(ActionModeListener closedByAnotherActionBar, boolean restoreIfAnotherIsOpened) {
		if (actionModeListener != null && actionModeListener.actionMode != null) {
			ActionModeListener amc = actionModeListener;
			closeActionMode(closedByAnotherActionBar, true, false);
			if (closedByAnotherActionBar != null && restoreIfAnotherIsOpened)
				statesHistory.add(amc);
		}
	}

	@SuppressWarnings("deprecation")
	public void startActionMode(ActionModeListener newState, boolean treatAsNewState, boolean restoreIfAnotherIsOpened) {
		if (newState == null)
			throw new Error("newState=" + newState);

		// isStateOpened is basically the same as state.actionMode != null
		boolean isStateOpened = isActionModeOpened();
		// Restarting the listener that is already open disables restore, so a listener is never
		// pushed onto the history beneath itself.
		boolean isOtherState = !isStateOpened || actionModeListener != newState;
		if (!isOtherState)
			restoreIfAnotherIsOpened = false;

		if (isOtherState || treatAsNewState) {// clean and launch
			ActionModeListener oldActionModeListener = actionModeListener;

			// Because closeActionMode is given the new state as closedByAnotherActionBar here, it
			// does not pop the history while switching.
			closePreviousIfNecessary(newState, restoreIfAnotherIsOpened);
			// Suppresses the old listener's onDestroyActionMode while the new mode starts, so it
			// cannot schedule a deferred close that would shut the new mode.
			if (oldActionModeListener != null)
				oldActionModeListener.runCloseActionModeOnDestroy = false;
			newState.actionMode = activity.menuToolbar.startActionMode(newState);
			if (oldActionModeListener != null)
				oldActionModeListener.runCloseActionModeOnDestroy = true;

			actionModeListener = newState;
			// This runs after actionModeListener is assigned, so the callback sees the new
			// actionMode, which it needs in order to set the title.
			if (actionModeListener.onStartedActionModeListener != null)
				actionModeListener.onStartedActionModeListener.run();

			// set button image
			ImageView button = (ImageView) activity.findViewById(R.id.action_mode_close_button);
			if (button != null) {
				// Icon priority: the listener's drawable, then its resource id when it is
				// positive, otherwise the default back arrow.
				if (actionModeListener.closeButtonIconDrawable != null)
					button.setImageDrawable(actionModeListener.closeButtonIconDrawable);
				else {
					if (actionModeListener.closeButtonIconResId > 0)
						button.setImageResource(actionModeListener.closeButtonIconResId);
					else
						button.setImageResource(R.drawable.ic_arrow_back_black_24dp);
				}
			}
		} else if (isStateOpened) {
			// update current menu
			Menu menu = actionModeListener.actionMode.getMenu();
			menu.clear();
			actionModeListener.onCreateActionMode(actionModeListener.actionMode, menu);
		}
		pendingDetachDestroy = false;
	}

	/**
	 * A done callback replaces the default close. The default close does not call finish() on the
	 * mode; it only clears state and restores history.
	 */
	public void triggerOnDoneEvents() {
		if (actionModeListener != null) {
			if (actionModeListener.onDoneActionModeListener != null)
				actionModeListener.onDoneActionModeListener.run();
			else
				closeActionMode(null, false, false);
		}
	}

	public void closeActionMode() {
		closeActionMode(null);
	}

	protected void closeActionMode(ActionModeListener closedByAnotherActionBar) {
		closeActionMode(closedByAnotherActionBar, true, false);
	}

	/**
	 * Does nothing unless a mode is open. It reads the close callback before clearing the
	 * listener, clears list selections, then runs the callback. Example: A is open, B is started
	 * with restore, which pushes A; closing B with no replacement restarts A.
	 */
	protected void closeActionMode(ActionModeListener closedByAnotherActionBar, boolean finishActionMode, boolean fromUser) {
		if (actionModeListener != null && actionModeListener.actionMode != null) {
			if (finishActionMode) {
				// Suppresses this listener's own deferred close from onDestroyActionMode, so
				// finish() does not lead to a second close.
				actionModeListener.runCloseActionModeOnDestroy = false;
				actionModeListener.actionMode.finish();
				actionModeListener.runCloseActionModeOnDestroy = true;
			}

			Runnable2<ActionModeListener, Boolean> onClosedActionMode = actionModeListener.onClosedActionModeListener;
			if (actionModeListener.actionMode != null) {
				deselectIfList(actionModeListener);
				actionModeListener.actionMode = null;
				actionModeListener = null;
			}

			if (onClosedActionMode != null) {
				onClosedActionMode.run(closedByAnotherActionBar, fromUser);
			}

			// Popping the last entry restores the most recently displaced mode. It is restarted
			// with restore false, so it does not re-stack anything.
			if (closedByAnotherActionBar == null && statesHistory.size() > 0) { // not while switching to another
				int index = statesHistory.size() - 1;
				ActionModeListener actionModeCallback = statesHistory.get(index);
				statesHistory.remove(index);
				startActionMode(actionModeCallback, false, false);
			}
		}
	}

	protected void deselectIfList(ActionModeListener aml) {
		if (aml instanceof ListActionModeListener)
			((ListActionModeListener) aml).deselect();
	}

	/** True when there is a current listener whose action mode is open */
	public boolean isActionModeOpened() {
		return getActionModeListener() != null && getActionModeListener().actionMode != null;
	}

	public void onActivityDetach() {
		pendingDetachDestroy = true;
	}

	public interface OnListItemClickListener <T> {
		void onListItemClick(T item);
	}
}
