/*
 * A list menu that lets the user pick a font from a popup whose rows are drawn in each candidate
 * font. The font list is built once, lazily, from fixed device family names followed by the files
 * in the assets "fonts" folder. A parallel list of names backs the adapter, so the two lists must
 * stay index-aligned. Each time the popup opens, the adapter is rebuilt, the selection defaults to
 * defaultValue and the popup width is sized. Picking a row stores the choice, reports it through
 * OnChangedListener and closes the popup.
 */
package com.solvelin.appsupport.components.menu;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solvelin.appsupport.components.helper.FontInfo;
import com.solvelin.appsupport.dialogs.ListPopupWindow;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.util.ArrayList;
import java.util.List;

public class FontsListMenu extends ListMenu {
	/**
	 * Generic family names resolved by the platform; these twelve always take the first positions
	 * of the font list, ahead of any asset fonts.
	 */
	public static String[]           DEVICE_FONT_FAMILIES   = new String[] { "cursive", "serif", "serif-monospace", "monospace", "sans-serif-smallcaps", "sans-serif-condensed-light", "sans-serif-condensed", "sans-serif-thin", "sans-serif-light", "sans-serif-medium", "sans-serif",
			"sans-serif-black" };
	private static int               TAG_FONT_NAME_INDEX    = 1;
	@Nullable List<FontInfo>         fontInfoList;
	FontInfo                         selectedFontInfo;
	@Nullable private transient ArrayAdapter<?> fontListAdapter;
	/**
	 * Flipped by a long tap on any row; rows show previewText when it is on and the font name when
	 * it is off.
	 */
	private boolean                  previewTextOn          = true;
	/**
	 * The adapter is given this same instance, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private transient List<String>   fontNamesList          = new ArrayList<>();
	private String                   previewText;
	String                           defaultValue;

	public FontsListMenu(String title, int iconRes, final String defaultValue, String previewLabel, OnMenuItemCreatedListener onMenuItemCreatedListener, final OnChangedListener onChangedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.previewText = previewLabel;
		this.defaultValue = defaultValue;
		onListCreateListener = new OnCreateListListener() {
			@Override
			public ArrayAdapter<?> getAdapter(final ListPopupWindow lpw) {
				final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						selectedFontInfo = fontInfoList.get(position);
						onChangedListener.OnChanged(selectedFontInfo);
						lpw.dismiss();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				};

				getFontNamesList();

				if (selectedFontInfo == null) {
					// With no previous choice, defaultValue is matched by name; when it is absent,
					// index 0 is used, which is the first device family.
					int selectedIndex = getFontNamesList().indexOf(defaultValue);
					if (selectedIndex == -1)
						selectedIndex = 0;
					D.w("selectedIndex=" + selectedIndex);
					selectedFontInfo = fontInfoList.get(selectedIndex);
				}
				updatePopupWidth(lpw);

				fontListAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, fontNamesList) {

					@Override
					@NonNull
					public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
						final CheckedTextView textView = (CheckedTextView)super.getView(position, convertView, parent);
						FontInfo fontInfo = getFontInfosList().get(position);
						String fontName = fontInfo.getName();
						textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onItemSelectedListener.onItemSelected(null, textView, position, 0);
							}
						});

						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								previewTextOn = !previewTextOn;
								notifyDataSetChanged();
								return true;
							}
						});

						// The tag holds the font last applied to this recycled view, so the
						// typeface is loaded again only when the row now shows a different font.
						if (!fontName.equals(textView.getTag()))
							textView.setTypeface(fontInfo.tryGetTypeface());
						textView.setTag(fontName);

						if (isPreviewTextOn()) {
							textView.setText(previewText);
							textView.setMaxLines(3);
						} else {
							textView.setText(fontName);
							textView.setMaxLines(1);
						}
						// The identity comparison works because selectedFontInfo is always taken
						// from the same cached fontInfoList.
						textView.setChecked(fontInfo == selectedFontInfo);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						return textView;
					}

				};
				AH.msg(context, "Long-tap to see the fonts names");
				return fontListAdapter;
			}
		};
	}

	private void updatePopupWidth(ListPopupWindow lpw) {
		int w = 0;
		if (isPreviewTextOn()) {
			w = previewText.length();
		} else {
			for (String fontName : fontNamesList) {
				int fl = fontName.length();
				if (fl > w)
					w = fl;
			}
		}
		// The width is 15 units per character plus 80, capped at 260 before AH.px. A 5-character
		// preview gives 155, while the 26-character name sans-serif-condensed-light gives 470,
		// which is capped to 260.
		w = w * 15 + 80;
		w = Math.min(w, 260);
		lpw.setWidth(AH.px(context, w));
	}

	protected boolean isPreviewTextOn() {
		// The preview needs both the toggle and non-blank text; otherwise font names are shown.
		return previewTextOn && !Str.isWhitespace(previewText);
	}

	public void setPreviewText(String previewText) {
		this.previewText = previewText;
	}

	private List<String> getFontNamesList() {
		fontNamesList.clear();
		for (FontInfo fontInfo : getFontInfosList()) {
			fontNamesList.add(fontInfo.getName());
		}
		return fontNamesList;
	}

	/**
	 * @return FontInfo list (from the device (android) and from assets)
	 */
	public List<FontInfo> getFontInfosList() {
		// The list is built only on the first call; later calls return the cached list, so assets
		// are listed just once.
		if (fontInfoList == null) {
			AssetManager am = context.getAssets();
			fontInfoList = new ArrayList<>();
			for (String fontName : DEVICE_FONT_FAMILIES)
				fontInfoList.add(new FontInfo(am, fontName, null, true));
			String[] list;
			try {
				list = am.list("fonts");
				for (String file : list) {
					// The font name is the file name with its last extension removed. Any failure
					// while listing the assets ends the loop and keeps the fonts added so far.
					String fontName = file.substring(0, file.lastIndexOf("."));
					D.w("file=" + file);
					fontInfoList.add(new FontInfo(am, fontName, file));
				}
			} catch (Throwable e) {
			}
		}
		return fontInfoList;
	}

	public interface OnChangedListener {
		void OnChanged(FontInfo newFontInfo);
	}

}
