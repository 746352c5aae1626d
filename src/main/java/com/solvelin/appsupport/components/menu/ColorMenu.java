/*
 * Provides a menu entry whose icon sits on a swatch of the current color. A click opens a
 * ColorPopupWindow below the top item's toolbar view, optionally seeded with a bitmap from
 * OnShowColorPopupWindowListener. Each color picked there flows through setColor(Activity, int,
 * boolean), which stores the color, tells onColorChangedListener and redraws the icon on the UI
 * thread. The swatch is the chosen color composited over white and darkened slightly when very
 * bright, with the icon drawn in white or the dropdown tint on top.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.dialogs.ColorPopupWindow;
import com.solvelin.appsupport.helper.DH;

import de.devmil.common.ui.color.ColorSelectorView;

public class ColorMenu extends ButtonMenu
{
    @ColorInt
    private int color;

    @Nullable
    private OnColorChangedListener onColorChangedListener;

    public interface OnShowColorPopupWindowListener
    {
        @Nullable
        Bitmap getPickerBitmap();
    }
    public interface OnColorChangedListener
    {
        void onChanged(@ColorInt int color, boolean fastPreview);
    }

    public ColorMenu(@NonNull String label, @DrawableRes int iconRes, @ColorInt int defaultColor, @NonNull final BaseActivity activity, @Nullable OnColorChangedListener onColorChangedListener)
    {
        this(label, iconRes, defaultColor, activity, onColorChangedListener, null);
    }

    public ColorMenu(@NonNull final String label, @DrawableRes int iconRes, @ColorInt int defaultColor, @NonNull final BaseActivity activity, @Nullable OnColorChangedListener onColorChangedListener, @Nullable final OnShowColorPopupWindowListener onShowColorPopupWindowListener)
    {
        super(label, iconRes, null, null);

        this.color = defaultColor;
        this.onColorChangedListener = onColorChangedListener;
        // Built here because it needs label and activity. It also reads context, toolbar and
        // topMenuItemId, which onBeforeAddToSubMenu sets later, so it only works once the item has
        // been added.
        this.onMenuItemClickListener = new MenuItem.OnMenuItemClickListener()
        {

            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                Bitmap bitmap = (onShowColorPopupWindowListener != null) ? onShowColorPopupWindowListener.getPickerBitmap() : null;
                ColorPopupWindow dlg = new ColorPopupWindow(context, label, color, bitmap, new ColorSelectorView.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int newColor, boolean fastPreview)
                    {
                        // The picker's fastPreview flag is inverted into the raise argument and
                        // inverted back in setColor. A fast preview (true) passes false here and
                        // reaches onChanged as fastPreview true, so the listener hears every
                        // change.
                        ColorMenu.this.setColor(activity, newColor, !fastPreview);
                    }
                });
                // The popup drops down from the toolbar view whose id is the top item's id.
                View anchor = toolbar.findViewById(ColorMenu.this.topMenuItemId);
                dlg.showAsDropDown(anchor);
                return true;
            }
        };
    }


    // alpha-composites fgColor over bgColor
    private static int getOverlayColor(final int bgColor, final int fgColor) {
        // Channels are scaled to 0..1. With an opaque background, as in both callers, A is 1 and
        // each channel is fg*fgA + bg*(1-fgA). For example, black at alpha 128 over white gives
        // 1-0.502 = 0.498 per channel, so grey 127.
        final float bgA = Color.alpha(bgColor) / 255f;
        final float bgR = Color.red(bgColor) / 255f;
        final float bgG = Color.green(bgColor) / 255f;
        final float bgB = Color.blue(bgColor) / 255f;

        final float fgA = Color.alpha(fgColor) / 255f;
        final float fgR = Color.red(fgColor) / 255f;
        final float fgG = Color.green(fgColor) / 255f;
        final float fgB = Color.blue(fgColor) / 255f;

        final float A = 1 - (1 - fgA) * (1 - bgA);
        final float R = (fgR * fgA / A) + (bgR * bgA * (1 - fgA) / A);
        final float G = (fgG * fgA / A) + (bgG * bgA * (1 - fgA) / A);
        final float B = (fgB * fgA / A) + (bgB * bgA * (1 - fgA) / A);

        // The casts truncate, so a channel of 0.998 becomes 254 rather than 255.
        return Color.argb( (int)(255*A), (int)(255*R), (int)(255*G), (int)(255*B));
    }

    @Override
    public void addToSubMenu(Context activity, MenuBuilder mb, Menu menu, MenuToolbar toolbar, int topMenuItemId, Menu smenu)
    {
        // Takes the standard ButtonMenu path; the icon itself is drawn by the setMenuItemIcon
        // override below.
        addMenuItem(activity, smenu, iconRes);
    }

    @Override
    protected void setMenuItemIcon(Context context)
    {
        if (iconRes > 0)
        {
            // The swatch shows the color as it looks over white, so a translucent color appears
            // lighter.
            int visibleColor = getOverlayColor(Color.WHITE, color);
            float brightness = DH.getColorIntensity(visibleColor);
            float maxBri = 0.90f;
            // Colors brighter than 0.90 get a black overlay whose alpha rises from 0 to 20 as
            // brightness goes from 0.90 to 1. For example, 0.95 gives alpha (0.05/0.10)*20 = 10, a
            // slight darkening.
            if (brightness > maxBri)
                visibleColor = getOverlayColor(visibleColor, Color.argb((int)((brightness-maxBri)/(1-maxBri)*20), 0, 0, 0));

            Drawable bellowIcon = DH.tintDrawable(ContextCompat.getDrawable(context, R.drawable.ic_selected_black_30dp), visibleColor);

            int aboveColor = Color.WHITE;
            // Above 0.8 brightness the icon takes the dropdown tint color instead of white, so it
            // contrasts with a light swatch.
            Drawable aboveIcon = DH.getTintedDrawable(context, iconRes,
                    brightness > 0.8f ?
                            AttributesResolver.resolveAttrColor(context, R.attr.drawableTintMenuDropdown) :
                            aboveColor);

            // The tinted selection drawable sits below and the item's icon above, in one combined
            // drawable.
            Drawable d = DH.getCombinedDrawable(context, bellowIcon, aboveIcon);

            // The color can change before the MenuItem exists; the icon is then drawn when
            // addMenuItem runs, since it calls this override.
            if (menuItem != null)
                menuItem.setIcon(d);
        }
    }

    protected void onColorChaged(boolean fastPreview)
    {
        if (this.onColorChangedListener != null)
            this.onColorChangedListener.onChanged(this.color, fastPreview);
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(Context context, int color)
    {
        // Updates only the icon; onColorChangedListener is not called.
        this.color = color;
        setMenuItemIcon(context);
    }

    public void setColor(Activity activity, final int newColor, final boolean raiseOnColorChagedEvent)
    {
        this.color = newColor;
        // The listener is called synchronously on the caller's thread, before the icon redraw.
        onColorChaged(!raiseOnColorChagedEvent);

        // The redraw is posted through runOnUiThread and uses the stored context field rather than
        // activity.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setMenuItemIcon(context);
            }
        });

    }
}
