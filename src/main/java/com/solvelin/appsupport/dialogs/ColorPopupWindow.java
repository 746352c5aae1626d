/*
 * Shows a ColorSelectorView inside a fixed-size popup styled like a list popup. The selector
 * starts with the given color, title and optional picker bitmap, and passes color changes to the
 * given listener. It is kept in content so that getListView can hand it back to callers.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import de.devmil.common.ui.color.ColorSelectorView;

public class ColorPopupWindow
        extends PopupWindow {

    View content;

    public ColorPopupWindow(@NonNull Context context, @NonNull String title, @ColorInt int color, @Nullable Bitmap pickerBitmap, @Nullable final ColorSelectorView.OnColorChangedListener listener) {
        super(context, null, R.attr.listPopupWindowStyle);

        // Both width and height come from AH.px(context, 250), which makes the popup square.
        setWidth(AH.px(context, 250));
        setHeight(AH.px(context, 250));
        // Focusable so the selector can take input while the popup is open.
        setFocusable(true);
        ColorSelectorView colorSelector = new ColorSelectorView(context, pickerBitmap);
        colorSelector.setColor(color);
        colorSelector.setOnColorChangedListener(listener);
        colorSelector.setTitle(title);
        content = colorSelector;
        setContentView(content);
    }

    /**
     * Returns the ColorSelectorView held in content, not a list view.
     */
    public View getListView() {
        return content;
    }
}
