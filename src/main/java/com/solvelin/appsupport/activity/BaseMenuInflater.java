package com.solvelin.appsupport.activity;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.SupportMenuInflater;
import android.view.Menu;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Inflates menus as appcompat does (keeping app:showAsAction), then gives every item that has an
 * id the icon that the icon factory makes from the item's android:icon resource.
 */
public class BaseMenuInflater extends SupportMenuInflater {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;
    @Nullable
    private MenuIconFactory iconCreator;

    public interface MenuIconFactory {
        /** @param isTopMenuItem true for items of the menu itself, false for items of its submenus */
        @Nullable
        Drawable getMenuIcon(@NonNull MenuItem item, boolean isTopMenuItem, @DrawableRes int iconRes);
    }

    public BaseMenuInflater(Context context) {
        super(context);
        this.context = context;
    }

    public void setIconCreator(@Nullable MenuIconFactory iconCreator) { this.iconCreator = iconCreator; }

    @Override
    public void inflate(int menuRes, Menu menu) {
        super.inflate(menuRes, menu);
        if(iconCreator == null)
            return;
        // item id, icon resource and depth (1 for the menu's own items) of each item, in file order
        ArrayList<int[]> items = new ArrayList<>();
        try(XmlResourceParser parser = context.getResources().getLayout(menuRes)) {
            int depth = 0;
            for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if(event == XmlPullParser.START_TAG && "menu".equals(parser.getName()))
                    depth++;
                else if(event == XmlPullParser.END_TAG && "menu".equals(parser.getName()))
                    depth--;
                else if(event == XmlPullParser.START_TAG && "item".equals(parser.getName()))
                    items.add(new int[]{parser.getAttributeResourceValue(ANDROID_NS, "id", 0),
                            parser.getAttributeResourceValue(ANDROID_NS, "icon", 0), depth});
            }
        } catch(Exception e) {
            throw new IllegalStateException("Menu resource not readable: " + menuRes, e);
        }
        for(int[] entry : items) {
            MenuItem item = entry[0] != 0 ? menu.findItem(entry[0]) : null;
            if(item != null)
                item.setIcon(iconCreator.getMenuIcon(item, entry[2] == 1, entry[1]));
        }
    }
}
