/*
 * Gives one calling surface over either an AbsListView or a RecyclerView, whichever the
 * constructor received. Click listeners, adapters and choice mode are dispatched on which of the
 * two fields is set. RecyclerView clicks go through an OnRecyclerItemTouchListener built from the
 * same AdapterView listeners. Choice mode has no RecyclerView counterpart.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvelin.appsupport.components.helper.OnRecyclerItemTouchListener;

/**
 * Common access to an AbsListView or a RecyclerView.
 */
public class ListViewWrapper {

	/**
	 * Exactly one of these two fields is set, by the constructor used.
	 */
	protected AbsListView absListView;
	protected RecyclerView recyclerView;


	public ListViewWrapper(AbsListView absListView) {
		this.absListView = absListView;
	}

	public ListViewWrapper(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void setOnTouchListeners(Context context, final AdapterView.OnItemClickListener onItemClickListener, final AdapterView.OnItemLongClickListener onItemLongClickListener) {
		if (absListView != null) {
			absListView.setOnItemClickListener(onItemClickListener);
			absListView.setOnItemLongClickListener(onItemLongClickListener);
		} else if (recyclerView != null) {
			// addOnItemTouchListener adds to the existing listeners, so each call stacks one more
			// touch listener on the RecyclerView.
			recyclerView.addOnItemTouchListener(new OnRecyclerItemTouchListener(context, onItemClickListener, onItemLongClickListener));
		}
	}

	public void setAdapter(ListAdapter adapter) {
		// Dispatches to the ListView or GridView setAdapter, falling back to the AbsListView one.
		if (absListView instanceof ListView)
			((ListView) absListView).setAdapter(adapter);
		else if (absListView instanceof GridView)
			((GridView) absListView).setAdapter(adapter);
		else
			absListView.setAdapter(adapter);
	}

	public void setAdapter(RecyclerView.Adapter<?> adapter) {
		recyclerView.setAdapter(adapter);
	}

	/**
	 * @param adapter ListAdapter or  RecyclerView.Adapter
	 */
	public void setAdapter(Object adapter) {
		// Null fails both instanceof checks below, so it is rejected here with an explicit
		// message.
		if (adapter == null)
			throw new IllegalArgumentException("invalid adapter=" + adapter);
		// ListAdapter is checked first, so an object that is both kinds of adapter takes the
		// AbsListView path.
		if (adapter instanceof ListAdapter) {
			setAdapter((ListAdapter) adapter);
		} else if (adapter instanceof RecyclerView.Adapter) {
			setAdapter((RecyclerView.Adapter) adapter);
		} else {
			throw new IllegalArgumentException("unsupported adapter class: " + adapter.getClass());
		}
	}

	public int getChoiceMode() {
		if (absListView != null) {
			if (absListView instanceof ListView)
				return ((ListView) absListView).getChoiceMode();
			if (absListView instanceof GridView)
				return ((GridView) absListView).getChoiceMode();
			// Returns 0, which is AbsListView.CHOICE_MODE_NONE, when neither view is set.
			return absListView.getChoiceMode();
		} else if (recyclerView != null) {
			// choice mode is not supported for RecyclerView
			return 0;
		}
		return 0;
	}


	public void setChoiceMode(int choiceMode) {
		if (absListView != null) {
			if (absListView instanceof ListView)
				((ListView) absListView).setChoiceMode(choiceMode);
			else if (absListView instanceof GridView)
				((GridView) absListView).setChoiceMode(choiceMode);
			else
				absListView.setChoiceMode(choiceMode);
		} else if (recyclerView != null) {
			// choice mode is not supported for RecyclerView
		}
	}

}
