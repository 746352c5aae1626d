package com.solvelin.appsupport.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;

/** The themes of ThemeInfo.themes, each shown as a preview of its action bar; the current one is marked. */
public class ThemesAdapter extends ArrayAdapter<ThemeInfo> {
	private final String currentTheme;

	public ThemesAdapter(BaseActivity activity, String currentTheme) {
		super(activity, 0, ThemeInfo.themes);
		this.currentTheme = currentTheme;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getPreview(getItem(position));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getPreview(getItem(position));
	}

	/** A bar holding a container in the theme's colours, holding the theme's name as title. */
	private View getPreview(ThemeInfo info) {
		FrameLayout bar = new FrameLayout(getContext());
		LinearLayout container = new LinearLayout(getContext());
		container.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(getContext());
		int pad = AH.px(getContext(), 16);
		title.setPadding(pad, 0, pad, 0);
		title.setText(info.resourceId.equals(currentTheme) ? "\u2713 " + info.name : info.name);
		container.addView(title);
		if (info.action != null)
			info.action.run(bar, container, title, info);
		return bar;
	}
}
