/*
 * A base ActionMode.Callback that holds the ActionMode of an ActionModeCompat, the started, done
 * and closed callbacks that ActionModeCompat runs, and the close-button icon. Subclasses provide
 * onCreateActionMode; prepare and item clicks report no change and no handling by default. When
 * the framework destroys the mode, onDestroyActionMode hands the close back to the owning
 * ActionModeCompat on a later main-thread pass.
 */
package com.solvelin.appsupport.components.actionbar;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelin.appsupport.runnables.Runnable2;

public abstract class ActionModeListener implements ActionMode.Callback {

	/**
	 * ActionModeCompat assigns this and clears it to null; a non-null value means this listener's
	 * mode is open.
	 */
	public ActionMode actionMode;
	Runnable2<ActionModeListener, Boolean> onClosedActionModeListener;// first is closedByAnotherActionBar, second is fromUser
	Runnable onStartedActionModeListener, onDoneActionModeListener;
	public Drawable closeButtonIconDrawable;
	/**
	 * Used only when closeButtonIconDrawable is null and the value is greater than 0.
	 */
	public int closeButtonIconResId;

	protected ActionModeCompat actionModeCompat;
	protected String name;
	/**
	 * ActionModeCompat sets this to false around its own finish() and start calls, so the destroy
	 * callback does not close again.
	 */
	protected boolean runCloseActionModeOnDestroy = true;

	public ActionModeListener(ActionModeCompat actionModeCompat, String name) {
		if (actionModeCompat == null)
			throw new Error("actionModeCompat=" + actionModeCompat);
		this.actionModeCompat = actionModeCompat;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOnClosedActionModeListener(Runnable2<ActionModeListener, Boolean> onClosedActionMode) {
		this.onClosedActionModeListener = onClosedActionMode;
	}

	public void setOnStartedActionModeListener(Runnable onStartedActionMode) {
		this.onStartedActionModeListener = onStartedActionMode;
	}

	public void setOnDoneActionModeListener(Runnable onDoneActionMode) {
		this.onDoneActionModeListener = onDoneActionMode;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;// not changed
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;// not handled
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// fromUser records whether this listener was still current when the mode was destroyed.
		final boolean isCurrent = actionModeCompat.actionModeListener == this;
		if (runCloseActionModeOnDestroy) {
			final boolean fromUser = isCurrent;
			// The background step is empty, so onPostExecute simply runs on the main thread after
			// this callback returns. finishActionMode is false because the mode is already
			// destroyed, and closeActionMode ignores the call if no mode is open by then.
			new AsyncTask<Void, Void, Void>(){// defer closing until after the destroy callback has returned
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					actionModeCompat.closeActionMode(null, false, fromUser);
					super.onPostExecute(aVoid);
				}
			}.execute();
		}
	}

	@Override
	public String toString() {
		return "{ActionModeListener name=" + name + " pointer=" + super.toString() + "}";
	}

	@Override
	public abstract boolean onCreateActionMode(ActionMode mode, Menu menu);

}
