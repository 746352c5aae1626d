/*
 * Holds widget helpers: long-press tool tips shown as a Toast near the view, a background setter
 * for older APIs, and wiring of an action-bar SearchView to a SearchViewState that keeps the
 * current query. initSearchView builds the SearchView, installs it as the menu item's action view,
 * restores the saved query and registers listeners. Those listeners update the state and call
 * onSearch with the query and whether it was submitted. The overloads that take an id look the
 * item up in activity.menu, so the options menu must already exist.
 */
package com.solvelin.appsupport.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.ContentBaseActivity;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.appsupport.runnables.Runnable2;
import com.zalvotec.helpers.Str;

public class WH {
    public static void showTip(final View view, final CharSequence tip) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Converts screen coordinates into coordinates relative to the visible display frame.
        int dX = loc[0] - r.left;
        int dY = loc[1] - r.top;

        // Both sizes are in sp, so they scale with the user's font size setting.
        int toastHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, view.getResources().getDisplayMetrics());
        int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, view.getResources().getDisplayMetrics());

        Toast toast = Toast.makeText(view.getContext(), tip, Toast.LENGTH_SHORT);
        // The tip goes above the view when there is room; for example dY=20 with toastHeight=90
        // gives a negative value, so the tip is placed at 20 plus the view height instead.
        if (dY - toastHeight >= 0) {
            toast.setGravity(Gravity.START | Gravity.TOP, dX + offsetX, dY - toastHeight);
        } else {
            toast.setGravity(Gravity.START | Gravity.TOP, dX + offsetX, dY + view.getHeight());
        }
        toast.show();
    }

    public static void applyToolTipListener(final View view, final CharSequence tip) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                showTip(view, tip);
                // Returning false leaves the long click unconsumed, so other long-click handling
                // still runs.
                return false;
            }
        });
    }

    public static void setToolTipListener(View view, AttributeSet attrs) {
        if ((view != null) && (attrs != null)) {
            // Reads the tip attribute from XML attrs; an empty tip adds no listener, and the
            // TypedArray is always recycled.
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.WidgetExt);
            String tip = a.getString(R.styleable.WidgetExt_tip);
            if (!Str.isEmpty(tip)) {
                applyToolTipListener(view, tip);
            }
            a.recycle();
        }
    }

    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            // setBackgroundDrawable is the pre-API-16 equivalent of setBackground.
            view.setBackgroundDrawable(drawable);
        }
    }

    public static SearchView initSearchView(final ContentBaseActivity activity, final SearchViewState state, int searchMenuItemId, final Runnable2<String, Boolean> onSearch) {
        return initSearchView(activity, state, activity.menu.findItem(searchMenuItemId), onSearch);
    }

    public static SearchView initSearchView(final ContentBaseActivity activity, final SearchViewState state, int searchMenuItemId, final Runnable2<String, Boolean> onSearch, final Runnable1<Boolean> onToggleVisibility) {
        return initSearchView(activity, state, activity.menu.findItem(searchMenuItemId), onSearch, onToggleVisibility);
    }

    public static SearchView initSearchView(final ContentBaseActivity activity, final SearchViewState state, MenuItem searchMenuItem, final Runnable2<String, Boolean> onSearch) {
        return initSearchView(activity, state, searchMenuItem, onSearch, null);
    }

    public static SearchView initSearchView(final ContentBaseActivity activity, final SearchViewState state, MenuItem searchMenuItem, final Runnable2<String, Boolean> onSearch, final Runnable1<Boolean> onToggleVisibility) {
        // The query is captured once here; the click listener below reuses this same value later.
        final String s = state != null ? state.getSearchViewQuery() : null;

        SearchView mSearchView = new SearchView(activity.getActionbarContext());
        mSearchView.setMaxWidth(AH.pxFromDp(activity, 220));

        // Set initial search text
        mSearchView.setIconified(s == null);

        MenuItemCompat.setActionView(searchMenuItem, mSearchView);
        // The state already holds s, so the drawer-closing branch in _setSearchViewQuery cannot
        // trigger here.
        _setSearchViewQuery(activity, state, s);

        AutoCompleteTextView tv = _getSearchViewTextView(mSearchView);
        tv.setText(s != null ? s : "");

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding restores the query captured at creation; if a close had cleared the
                // state and that query is non-null, the drawer is closed.
                _setSearchViewQuery(activity, state, s);
                if (onToggleVisibility != null) {
                    onToggleVisibility.run(true);
                }
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                _setSearchViewQuery(activity, state, null);
                if (onToggleVisibility != null) {
                    onToggleVisibility.run(false);
                }
                // Closing clears the state and reports (null, false) so the caller can drop its
                // filter; returning false lets the SearchView collapse normally.
                onSearch.run(null, false);
                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit does.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                if ((activity != null) && (activity.fragDrawer != null)) {
                    activity.fragDrawer.closeDrawer(); // Hide drawer
                }

                if (state != null) {
                    state.setSearchViewQuery(query);
                }
                onSearch.run(query, true);

                return false;
            }
        });

        // Reopen previous search filter results
        if (s != null) {
            // Replays the saved query with submitted=false so the caller restores earlier results
            // without treating it as a new submission.
            onSearch.run(s, false);
        }
        return mSearchView;
    }

    protected static void _setSearchViewQuery(final ContentBaseActivity activity, final SearchViewState state, final String newQuery) {
        if (state != null) {
            // The drawer closes only on the change from no query to a query, such as null to
            // "abc"; going from "abc" to "abd", or to null, leaves it alone.
            if ((activity != null) && (state.getSearchViewQuery() == null) && (newQuery != null)) {
                activity.fragDrawer.closeDrawer(); // Hide drawer
            }

            state.setSearchViewQuery(newQuery);
        }
    }

    public static void _openSearchViewWithQuery(final Activity activity, SearchView mSearchView, String query) {
        mSearchView.setIconified(false);
        // Passing false fills in the text without firing onQueryTextSubmit.
        mSearchView.setQuery(query, false);
        ((EditText) mSearchView.findViewById(R.id.search_src_text)).setSelection(0);

        AH.hideKeyboard(activity, mSearchView);
    }

    public static AutoCompleteTextView _getSearchViewTextView(SearchView searchView) {
        AutoCompleteTextView tv = null;
        // Walks the SearchView's internal child layout by fixed indexes; any missing child or
        // wrong type is swallowed and null is returned.
        try {
            // Not sure why we have to drill down so deep this time..
            tv = (AutoCompleteTextView) ((LinearLayout) (((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1))).getChildAt(0);
        } catch (Throwable ignored) {
        }
        return tv;
    }

    /**
     * Caller-owned storage for the active query; null means no search is active.
     */
    public interface SearchViewState {
        String getSearchViewQuery();

        void setSearchViewQuery(String newQuery);
    }
}
