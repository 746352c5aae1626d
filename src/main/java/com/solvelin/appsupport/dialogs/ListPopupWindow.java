/*
 * A list inside a popup styled like a list popup, for menu items that drop a list down from
 * their toolbar button. The list view exists from the start, so callers set its adapter before
 * showing it.
 */
package com.solvelin.appsupport.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

public class ListPopupWindow
        extends PopupWindow {

    ListView content;

    public ListPopupWindow(@NonNull Context context) {
        super(context, null, R.attr.listPopupWindowStyle);

        setWidth(AH.px(context, 250));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        content = new ListView(context);
        setContentView(content);
    }

    public ListView getListView() {
        return content;
    }
}
