/*
 * Keeps a shared static registry of selectable themes and paints small preview bars for them.
 * themesListInitialiser appends the built-in Material entries to the themes list, and
 * updateThemesInfo then copies that list into three parallel arrays for pickers. Each entry
 * carries a preview callback that calls styleThemeView with a style and a text-colour attribute.
 * The arrays are null until updateThemesInfo runs, and they go stale whenever themes changes
 * without another call.
 */
package com.solvelin.appsupport.adapter.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Runnable4;

import java.util.ArrayList;

public class ThemeInfo extends Item {

    /**
     * Style name such as "Material.Red"; materialPreviewAction turns it into a style id at preview
     * time through AH.getThemeResId.
     */
    public String resourceId;
    /**
     * Preview callback that receives the bar, the container, the title view and this entry.
     */
    public Runnable4<View, View, TextView, ThemeInfo> action;
    public boolean isLightTheme = true;
    public boolean isDarkActionBarTheme = true;
    public static String defaultThemeResourceId;
    /**
     * Shared mutable list that updateThemesInfo reads; the constructors never add to it, so
     * callers must add each entry themselves.
     */
    public static ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();

    /**
     * Uses the fixed Dark style whatever the entry says, so resourceId is ignored here; the light
     * and dark-bar actions below work the same way.
     */
    public static Runnable4<View, View, TextView, ThemeInfo> darkPreviewAction = new Runnable4<View, View, TextView, ThemeInfo>() {
        @Override
        public void run(View bar, View container, TextView title, ThemeInfo info) {
            styleThemeView(bar, container, title, info, R.style.Dark, android.R.attr.textColorPrimary);
        }
    };
    public static Runnable4<View, View, TextView, ThemeInfo> lightPreviewAction = new Runnable4<View, View, TextView, ThemeInfo>() {
        @Override
        public void run(View bar, View container, TextView title, ThemeInfo info) {
            styleThemeView(bar, container, title, info, R.style.Light, android.R.attr.textColorPrimary);
        }
    };

    /**
     * Takes the inverse primary text colour because the title sits on the dark bar of the
     * DarkActionBar style.
     */
    public static Runnable4<View, View, TextView, ThemeInfo> darkBarPreviewAction = new Runnable4<View, View, TextView, ThemeInfo>() {
        @Override
        public void run(View bar, View container, TextView title, ThemeInfo info) {
            styleThemeView(bar, container, title, info, R.style.DarkActionBar, android.R.attr.textColorPrimaryInverse);
        }
    };

    /**
     * Resolves the style from info.resourceId on each call, so one instance serves every Material
     * entry.
     */
    public static Runnable4<View, View, TextView, ThemeInfo> materialPreviewAction = new Runnable4<View, View, TextView, ThemeInfo>() {
        @Override
        public void run(View bar, View container, TextView title, ThemeInfo info) {
            //noinspection ResourceType
            styleThemeView(bar, container, title, info, AH.getThemeResId(bar.getContext(), info.resourceId), android.R.attr.textColorPrimaryInverse);
        }
    };

    /**
     * Same index in all three arrays names the same theme; they stay null until updateThemesInfo
     * fills them.
     */
    public static ThemeInfo[] themesInfos;

    public static String[] themesNames;
    public static String[] themesResourceIds;


    /**
     * Appends twenty Material themes, each marked light with a dark action bar, and always returns
     * null. It does not clear the list, so running it twice adds every entry a second time.
     */
    public static Function1<String, Context> themesListInitialiser = new Function1<String, Context>() {
        @Override
        public String run(Context ct) {
            themes.add(new ThemeInfo("Material.Red", "Red", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Pink", "Pink", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Purple", "Purple", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.DeepPurple", "Deep Purple", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Indigo", "Indigo", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Blue", "Blue", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.LightBlue", "Light Blue", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Cyan", "Cyan", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Teal", "Teal", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Green", "Green", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.LightGreen", "Light Green", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Lime", "Lime", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Yellow", "Yellow", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Amber", "Amber", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Orange", "Orange", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.DeepOrange", "Deep Orange", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Brown", "Brown", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.DarkGrey", "Dark Grey", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.BlueGrey", "Blue Grey", materialPreviewAction, true, true));
            themes.add(new ThemeInfo("Material.Grey", "Grey", materialPreviewAction, true, true));

            return null;
        }
    };

    /**
     * Rebuilds all three arrays from themes. For example, after the initialiser has run, index 0
     * holds the "Red" entry, the name "Red" and the id "Material.Red".
     */
    public static void updateThemesInfo() {
        themesInfos = new ThemeInfo[themes.size()];
        for (int i = 0; i < themes.size(); i++) themesInfos[i] = themes.get(i);

        themesNames = new String[themes.size()];
        for (int i = 0; i < themes.size(); i++) themesNames[i] = themes.get(i).name;

        themesResourceIds = new String[themes.size()];
        for (int i = 0; i < themes.size(); i++) themesResourceIds[i] = themes.get(i).resourceId;
    }

    public ThemeInfo(String resourceId, String name, Runnable4<View, View, TextView, ThemeInfo> action, boolean isLightTheme, boolean isDarkActionBarTheme) {
        this.resourceId = resourceId;
        this.name = name;
        this.action = action;
        this.isLightTheme = isLightTheme;
        this.isDarkActionBarTheme = isDarkActionBarTheme;
    }

    /**
     * Defaults both isLightTheme and isDarkActionBarTheme to true.
     */
    public ThemeInfo(String resourceId, String name, Runnable4<View, View, TextView, ThemeInfo> action) {
        this(resourceId, name, action, true, true);
    }

    /**
     * bar only supplies the Context; container gets the height and background, and title gets the
     * text size and colour, all read from resTheme except the height.
     */
    public static void styleThemeView(View bar, View container, TextView title, ThemeInfo info, int resTheme, int resTextColor) {
        final Context ct = bar.getContext();

        float textSize;
        // Below ICE_CREAM_SANDWICH_MR1 the app's own actionBarStyle and titleTextStyle attributes
        // are looked up instead of the platform ones.
        boolean compat = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
        textSize = AH.getThemeDimension(ct, resTheme, compat ? R.attr.actionBarStyle : android.R.attr.actionBarStyle,
                compat ? R.attr.titleTextStyle : android.R.attr.titleTextStyle, android.R.attr.textSize);

        int textColorPrimary = AH.getThemeColor(ct, resTheme, resTextColor);

        // Height always comes from DarkActionBar, so every preview has the same height whichever
        // theme is shown.
        final float barHeight = AH.getThemeDimension(ct, R.style.DarkActionBar, R.attr.actionBarSize);
        AH.setHeightInPx(container, (int) barHeight);

        // Before Lollipop colorPrimary is the app attribute; from Lollipop on the platform
        // attribute is read as a ColorStateList and its default colour is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int backgroundColor = AH.getThemeColor(ct, resTheme, R.attr.colorPrimary);
            container.setBackgroundColor(backgroundColor);
        } else {
            final ColorStateList backgroundColor = AH.getThemeColorStateList(ct, resTheme, android.R.attr.colorPrimary);
            container.setBackgroundColor(backgroundColor.getDefaultColor());
        }
        AH.fixTiledBackground(container);


        // textSize is a pixel value from the theme, while setTextSize(float) takes sp, so it is
        // converted first.
        title.setTextSize(AH.pxToSp(ct, textSize));
        title.setTextColor(textColorPrimary);

        // Resets typeface and shadow so the title keeps none set earlier on the same view.
        title.setTypeface(Typeface.DEFAULT);
        title.setShadowLayer(0, 0, 0, 0);
    }

    @Override
    public String toString() {
        // Returns the display name, so list widgets that show toString display the theme's name.
        return name;
    }


}
