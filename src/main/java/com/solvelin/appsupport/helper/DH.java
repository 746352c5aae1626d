/*
 * Loads drawables and tints those whose resource name marks them as single-colour art. It can also
 * draw one icon centred over another into a new bitmap, and it converts colours among HSV, HSL,
 * sRGB and CIE Lab to reach a target perceived lightness. For tinting, a theme attribute is
 * resolved to a colour, getTintedDrawable loads the drawable and checks its name against
 * REG_ALPHA_RES_NAME, and tintDrawable applies the colour. The selected and submenu variants build
 * on getCombinedDrawable, and the colour pickers use getColorIntensity, the Lab lightness scaled
 * to 0–1, as their measure.
 */
package com.solvelin.appsupport.helper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.components.menu.ButtonMenu;
import com.zalvotec.helpers.Str;

import java.util.regex.Pattern;

public class DH {

    public static Drawable getDrawable(Context context, int id) {
        return getDrawable(context.getResources(), id);
    }

    public static Drawable getDrawable(Resources res, int id) {
        // An id of zero or less returns null without touching the resources. On Lollipop and
        // later, the overload taking a theme is called with no theme.
        return id > 0 ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? res.getDrawable(id, null) : res.getDrawable(id)
                : null;
    }



    /**
     * The pattern matches names ending in _white or _black, optionally followed by _<n>dp, or
     * ending in _alpha, with an optional image extension. For example, "ic_add_white_24dp" and
     * "shade_alpha.png" match, but "ic_add_24dp" does not.
     */
    protected static final Pattern REG_ALPHA_RES_NAME = Pattern.compile("^.*((_white|_black)(_\\d+dp)?|_alpha)(\\.(png|jpe?g|gif))?$");

    public static boolean isDrawableTintable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int drawableAttrResId) {
        // The attribute's string form is read before recycle(), because the TypedArray must not be
        // used after it is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{drawableAttrResId}, defStyleAttr, defStyleRes);
        String drawableName = a.getString(0);
        a.recycle();
        return isDrawableNameTintable(drawableName);
    }

    public static boolean isDrawableNameTintable(String drawableName) {
        return !Str.isEmpty(drawableName) && REG_ALPHA_RES_NAME.matcher(drawableName).matches();
    }

    /**
     * The third argument goes to getTintedDrawable unchanged, as a colour, and is not resolved as
     * an attribute.
     */
    public static Drawable getDrawable(Context context, int iconRes, int defaultTintAttr) {
        return getTintedDrawable(context, iconRes, defaultTintAttr);
    }

    public static Drawable getDrawableTinted(Context context, int iconRes) {
        return getAttrTintedDrawable(context, iconRes, R.attr.drawableTint);
    }

    public static Drawable getDrawableTintedMenuAction(Context context, int iconRes) {
        return getAttrTintedDrawable(context, iconRes, R.attr.drawableTintMenuAction);
    }

    public static Drawable getDrawableTintedMenuDropdown(Context context, int iconRes) {
        // iconRes is first passed through AttributesResolver.resolveAttrResourceId, and the result
        // is what gets loaded.
        return getAttrTintedDrawable(context, AttributesResolver.resolveAttrResourceId(context, iconRes), R.attr.drawableTintMenuDropdown);
    }

    public static Drawable getAttrTintedDrawable(Context context, int iconRes, int attrTintColor) {
        return getTintedDrawable(context, iconRes, AttributesResolver.resolveAttrColor(context, attrTintColor));
    }

    public static Drawable getTintedDrawable(Context context, int iconRes, int iconTintColor) {
        Drawable drawable;
        // A resource id of 0 means no icon, so the result is null.
        if (iconRes == 0) {
            drawable = null;
        } else {
            Resources resources = context.getResources();
            drawable = getDrawable(context, iconRes);
            // The entry name is the bare resource name, with no folder and no extension. A
            // drawable whose name does not match is returned untinted.
            String drawableName = resources.getResourceEntryName(iconRes);
            if (isDrawableNameTintable(drawableName)) {
                drawable = tintDrawable(drawable, iconTintColor);
            }
        }
        return drawable;
    }


    public static Drawable tintDrawableFromAttr(Context context, Drawable drawable, int attrTintColor) {
        return tintDrawable(drawable, AttributesResolver.resolveAttrColor(context, attrTintColor));
    }

    public static Drawable tintDrawable(Drawable drawable, int iconTintColor) {
        // mutate() keeps the colour filter from spreading to other drawables loaded from the same
        // resource. A colour of 0 is treated as "no tint": the tint mode is set to SRC instead of
        // adding a filter.
        Drawable result = drawable == null ? null : drawable.mutate();
        if (result != null) {
            if (iconTintColor != 0) {
                result.mutate().setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
            } else {
                DrawableCompat.setTintMode(result, PorterDuff.Mode.SRC);
            }
        }
        return result;
    }

    public static int getColorForHue(int hue, float sat, float bri) {
        // Makes one correction pass. The HSV colour's measured lightness rescales the brightness
        // by bri/intensity. For example, bri 0.5 measured at 0.4 becomes 0.5 × 1.25 = 0.625.
        int color = Color.HSVToColor(new float[]{hue, sat, bri});
        float colorIntensity = getColorIntensity(color);
        float bri2 = bri * (bri / colorIntensity);
        color = Color.HSVToColor(new float[]{hue, sat, bri2});
        return color;
    }

    public static int getColorForHSI(int hue, float sat, float bri) {
        if (hue < 0 || hue > 360)
            throw new IllegalArgumentException("invalid hue=" + hue);
        if (sat < 0 || sat > 1)
            throw new IllegalArgumentException("invalid sat=" + sat);
        if (bri < 0 || bri > 1)
            throw new IllegalArgumentException("invalid intensity=" + bri);

        // Each pass converts HSL to a colour, measures its Lab lightness, and moves the HSL
        // lightness by half the remaining gap. For example, a target of 0.5 measured at 0.3 moves
        // to 0.6. The loop stops once the measured lightness is within 0.1 of the target, which is
        // when the half-gap drops to 0.05 or below.
        float diff = 0;
        int color;
        float origBri = bri;
        do {
            bri += diff;
            color = HSLToColor(new float[]{hue, sat, bri});
            float colorintensity = getColorIntensity(color);
            diff = (origBri - colorintensity) / 2;
        } while (Math.abs(diff) > 0.05);
        return color;
    }

    public static float getColorIntensity(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Lab L runs from 0 to 100 for sRGB colours, so dividing by 100 puts it on the same 0–1
        // scale as bri. White gives 1.0 and black gives 0.
        return rgb_to_lab(r, g, b)[0] / 100;
    }

    public static String getColorDebug(int color) {
        return "r:" + Color.red(color) + ",g:" + Color.green(color) + ",b:" + Color.blue(color) +
                "," + getColorHex(color);
    }

    public static String getColorHex(int col) {
        // The mask drops the alpha byte, so 0x80FF0000 prints as "#FF0000".
        return String.format("#%06X", (0xFFFFFF & col));
    }

    public static int HSLToColor(float[] hsl) {
        return HSLToColor(hsl[0], hsl[1], hsl[2]);
    }

    public static int HSLToColor(float hu, float sa, float li) {
        float[] hsv = hsl_to_hsv(hu, sa, li);
        // The hue is truncated to a whole number before conversion, so 210.7 becomes 210.
        return Color.HSVToColor(new float[]{(int)hsv[0], hsv[1], hsv[2]});
    }

    /**
     * Convert a color to an array of 3 values: 0:hue 1:sat 2:bri
     */
    public static float[] ColorToHSL(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv_to_hsl(hsv[0], hsv[1], hsv[2]);
    }

    public static float[] hsv_to_hsl(float hh, float ss, float vv) {
        float h = hh;
        // l starts as double the lightness (0–2). Saturation is then divided by the distance to
        // the nearer end, with pure black and white forced to 0. For example, HSV (h, 1, 1) gives
        // l = 1, s = 1, and finally l = 0.5.
        float l = (2 - ss) * vv;
        float s = ss * vv;
        s = (l <= 0 || l >= 2) ? 0 : s / ((l <= 1) ? l : 2 - l); // black and white have no saturation
        l /= 2;
        return new float[]{h, s, l};
    }

    public static float[] hsl_to_hsv(float hh, float ss, float ll) {
        float h = hh;
        float s, v;
        // This is the inverse of hsv_to_hsl. Lightness is doubled, and saturation is scaled by the
        // distance to the nearer end. For example, HSL (h, 1, 0.5) gives ll = 1, ss = 1, so v = 1
        // and s = 1.
        ll = ll * 2;
        ss = ss * ((ll <= 1) ? ll : 2 - ll);
        v = (ll + ss) / 2;
        s = (2 * ss) / (ll + ss);
        return new float[]{h, s, v};
    }

    public static float[] rgb_to_lab(float r_s, float g_s, float b_s) {
        // ---------------------- RGB -> XYZ ------------------------

        // normalize RGB value
        double var_R = r_s / 255.0F;
        double var_G = g_s / 255.0F;
        double var_B = b_s / 255.0F;

        // This is standard sRGB linearisation: values above 0.04055's neighbour threshold 0.04045
        // are raised to the power 2.4, and smaller ones are divided by 12.92. The linear values
        // are then scaled to 0–100.
        if (var_R > 0.04045) {
            var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);
        } else {
            var_R = var_R / 12.92;
        }
        if (var_G > 0.04045) {
            var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);
        } else {
            var_G = var_G / 12.92;
        }
        if (var_B > 0.04045) {
            var_B = Math.pow(((var_B + 0.055) / 1.055), 2.4);
        } else {
            var_B = var_B / 12.92;
        }
        var_R = (float)(var_R * 100);
        var_G = var_G * 100;
        var_B = var_B * 100;
        //Observer. = 2°, Illuminant = D65
        double X = var_R * 0.4124 + var_G * 0.3576 + var_B * 0.1805;
        double Y = var_R * 0.2126 + var_G * 0.7152 + var_B * 0.0722;
        double Z = var_R * 0.0193 + var_G * 0.1192 + var_B * 0.9505;

        //------------------------ XYZ -> Lab --------------------------
        double var_X = X / 95.047;         //ref_X =  95.047   Observer= 2°, Illuminant= D65
        double var_Y = Y / 100.000;         //ref_Y = 100.000
        double var_Z = Z / 108.883;        //ref_Z = 108.883

        // Each axis is divided by the D65 white and passed through the Lab function: a cube root
        // above 0.008856, and below it the linear segment 7.787·t + 16/116.
        if (var_X > 0.008856) {
            var_X = Math.pow(var_X, 1.0 / 3);
        } else {
            var_X = (7.787 * var_X) + (0.1379310344827586206896551724138);

        }

        if (var_Y > 0.008856) {
            var_Y = Math.pow(var_Y, 1.0 / 3);
        } else {
            var_Y = (7.787 * var_Y) + (0.1379310344827586206896551724138);
        }
        if (var_Z > 0.008856) {
            var_Z = Math.pow(var_Z, 1.0 / 3);
        } else {
            var_Z = (7.787 * var_Z) + (0.1379310344827586206896551724138);
        }

        // L depends only on Y. For example, white (255, 255, 255) gives Y = 100, then var_Y = 1,
        // then L = 100.
        float l_s = (float)((116F * var_Y) - 16);
        float a_s = (float)(500F * (var_X - var_Y));
        float b2_s = (float)(200F * (var_Y - var_Z));

        return new float[]{l_s, a_s, b2_s};
    }

    public static float[] lab_to_rgb(float l_s, float a_s, float b2_s) {

        // --------------- Lab -> XYZ --------------------------------
        double var_Y = (l_s + 16D) / 116D;

        double var_X = a_s / 500D + var_Y;
        double var_Z = var_Y - b2_s / 200D;
        if (Math.pow(var_Y, 3) > 0.008856) {
            var_Y = Math.pow(var_Y, 3);
        } else {
            var_Y = (var_Y - 0.1379310344827586206896551724138) / 7.787;
        }
        if (Math.pow(var_X, 3) > 0.008856) {
            var_X = Math.pow(var_X, 3);
        } else {
            var_X = (var_X - 0.1379310344827586206896551724138) / 7.787;
        }
        if (Math.pow(var_Z, 3) > 0.008856) {
            var_Z = Math.pow(var_Z, 3);
        } else {
            var_Z = (var_Z - 0.1379310344827586206896551724138) / 7.787;
        }

        double X = 95.047D * var_X;
        double Y = 100.00D * var_Y;
        double Z = 108.883D * var_Z;

        //-------------- Reverse XYZ to rgb -----------------------------
        var_X = X / 100; // X from 0 to  95.047
        var_Y = Y / 100; // Y from 0 to 100.000
        var_Z = Z / 100; // Z from 0 to 108.883
        double var_R = var_X * 3.2406 + var_Y * (-1.5372) + var_Z * (-0.4986);
        double var_G = var_X * (-0.9689) + var_Y * 1.8758 + var_Z * 0.0415;
        double var_B = var_X * 0.0557 + var_Y * (-0.2040) + var_Z * 1.0570;

        if (var_R > 0.0031308) {
            var_R = 1.055 * Math.pow(var_R, (1 / 2.4)) - 0.055;
        } else {
            var_R = 12.92 * var_R;
        }
        if (var_G > 0.0031308) {
            var_G = 1.055 * Math.pow(var_G, (1 / 2.4)) - 0.055;
        } else {
            var_G = 12.92 * var_G;
        }
        if (var_B > 0.0031308) {
            var_B = 1.055 * Math.pow(var_B, (1 / 2.4)) - 0.055;
        } else {
            var_B = 12.92 * var_B;
        }

        float R = (float)((var_R) * 255.0);
        float G = (float)((var_G) * 255.0);
        float B = (float)((var_B) * 255.0);
        return new float[]{R, G, B};
    }

    public static Drawable getSelectedDrawableTinted(Context context, int iconRes) {
        return getSelectedDrawable(context, getDrawableTintedMenuAction(context, iconRes));
    }

    public static Drawable getSelectedDrawable(Context context, int iconRes) {
        return getSelectedDrawable(context, ContextCompat.getDrawable(context, iconRes));
    }

    public static Drawable getSelectedDrawable(Context context, Drawable drawable) {
        // The tinted result is not kept. This still works because Drawable.mutate returns the
        // drawable itself, so the accent filter lands on selection, which then becomes the lower
        // layer.
        Drawable selection = ContextCompat.getDrawable(context, R.drawable.ic_selected_black_30dp);
        tintDrawableFromAttr(context, selection, R.attr.tintAccent);
        return getCombinedDrawable(context, selection, drawable);
    }

    public static Drawable getSubmenuDrawableTintedMenuAction(@NonNull Context context, @DrawableRes int iconRes) {
        return getSubmenuDrawable(context, iconRes, R.attr.drawableTintMenuAction);
    }

    public static Drawable getSubmenuDrawableTintedMenuDropdown(@NonNull Context context, @DrawableRes int iconRes) {
        @AttrRes int tintColorAttr = AttributesResolver.resolveAttrResourceId(context, iconRes);
        // The value resolved from iconRes is passed on as the icon resource, and
        // drawableTintMenuDropdown serves as the tint attribute.
        return getSubmenuDrawable(context, tintColorAttr, R.attr.drawableTintMenuDropdown);
    }

    public static Drawable getSubmenuDrawable(@NonNull Context context, @DrawableRes int iconRes, @AttrRes int tintColorAttr) {
        int tint = AttributesResolver.resolveAttrColor(context, tintColorAttr);
        // The tint is resolved once and used for both the icon and the expandable underlay.
        return getSubmenuDrawable(context, getTintedDrawable(context, iconRes, tint), tint, tintColorAttr);
    }

    public static Drawable getSubmenuDrawable(@NonNull Context context, @NonNull Drawable drawable, @AttrRes int tintColorAttr) {
        int tint = AttributesResolver.resolveAttrColor(context, tintColorAttr);
        return getSubmenuDrawable(context, drawable, tint, tintColorAttr);
    }

    public static Drawable getSubmenuDrawable(@NonNull Context context, @NonNull Drawable icon, @ColorInt int tint, @AttrRes int defaultTintAttr) {
        Drawable underlay = ButtonMenu.getMenuItemIcon(context, R.drawable.ic_expandable_black_30dp, tint, defaultTintAttr);
        return getCombinedDrawable(context, underlay, icon);
    }

    public static Drawable getCombinedDrawable(Context context, int bellowIconRes, int aboveIconRes) {
        return getCombinedDrawable(context, ContextCompat.getDrawable(context, bellowIconRes),
                ContextCompat.getDrawable(context, aboveIconRes));
    }

    public static Drawable getCombinedDrawable(@NonNull Context context, @NonNull Drawable bellowIcon, @NonNull Drawable aboveIcon) {
        // These explicit checks are needed because @NonNull is not enforced at runtime.
        if (bellowIcon == null) throw new IllegalArgumentException("invalid bellowIcon=" + bellowIcon);
        if (aboveIcon == null) throw new IllegalArgumentException("invalid aboveIcon=" + aboveIcon);

        // The output has the lower icon's intrinsic size, and the upper icon is centred on it. For
        // example, 30×30 under 24×24 gives an offset of 3,3. A larger upper icon gets negative
        // offsets and is clipped.
        int w = bellowIcon.getIntrinsicWidth();
        int h = bellowIcon.getIntrinsicHeight();

        int sw = aboveIcon.getIntrinsicWidth();
        int sh = aboveIcon.getIntrinsicHeight();

        int x = (w - sw) / 2;
        int y = (h - sh) / 2;

        // A drawable with no intrinsic size reports -1, and createBitmap rejects that size.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The bounds of both passed-in drawables are changed as a side effect.
        bellowIcon.setBounds(0, 0, w, h);
        aboveIcon.setBounds(x, y, x + sw, y + sh);

        bellowIcon.draw(c);
        aboveIcon.draw(c);

        return new BitmapDrawable(context.getResources(), bmp);
    }
}
