package com.solvelin.appsupport.activity.tabbed;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.TabbedBaseContentFragment;
import com.solvelin.appsupport.adapter.item.ThumbItem;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.Locale;

/**
 * tab used in activities extending TabbedBaseActivity
 * has a view that is added to screen when being displayed
 */
public abstract class TabbedBaseActivityTab extends ThumbItem
{

	private static final long serialVersionUID = -627885607600374309L;

	public TabbedBaseActivityTab(@Nullable String name)
	{
		super(name, false, 0);
	}

	protected TabbedBaseActivityTab(@NonNull Parcel in)
	{
		readFromParcel(in);
	}

	/** creates the content view, attaches it to the given parent and restores the tab state
	 *
	 * @param contentsParent the ViewGroup (usually FrameLayout) to attach content view to
	 */
	@UiThread
	public void addContentView(@NonNull BaseActivity activity, @NonNull ViewGroup contentsParent)
	{
		contentView = createContentView(contentsParent);

		// tabs holder
		ViewParent currentContentsParent = contentView.getParent();
		if (contentsParent != currentContentsParent) {
			if (currentContentsParent != null) {
				ViewGroup vg = (ViewGroup) currentContentsParent;
				vg.removeView(contentView);
			}
			contentsParent.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// restore persisted state
		try {
			restoreState();
		} catch (Throwable e) {
			activity.toastNow(R.string.read_persisted_state_error_toast);
			A.sendDebugEvent("TabbedBaseActivityTab.addContentView().restoreState() error", "e=" + D.getExceptionInfo(e));
			((TabbedBaseActivity) activity).removeTab(this);
		}
	}

	@UiThread
	public void restoreState()
	{
	}

	@Nullable
	public String getName()
	{
		return name;
	}

	@NonNull
	public String getUsableName()
	{
		return name == null ? TabbedBaseContentFragment.DEFAULT_TAB_NAME : name;
	}

	/** shows/hides the view controlled by this tab
	 */
	public void setVisible(boolean visible)
	{
		if (contentView != null)
			contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Nullable
	public View getContentView()
	{
		return contentView;
	}

	public void onPersistState()
	{
	}

	/** called after closing tab
	 */
	@UiThread
	public void destroy()
	{
		// remove tabsHolder content
		if (contentView != null)
			((ViewGroup) contentView.getParent()).removeView(contentView);
	}

	@Override
	public String toString()
	{
		return String.format(Locale.ENGLISH, "%s(name=\"%s\")", getClass().getSimpleName(), name);
	}

	/** has a view that is added to screen when being displayed
	 */
	@Nullable
	private transient View contentView;

	/** creates the view controlled by this tab
	 *
	 * @return the content view of this tab
	 */
	@NonNull
	@UiThread
	public abstract View createContentView(@Nullable ViewGroup parent);
}
