package com.solvelin.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import java.util.concurrent.TimeUnit;

/** Starts the example's activities as the system does, and lets animations settle. */
public final class Run {
    private Run() {}

    public static MainActivity startMain() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the activity that the given one started last, with that intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** Draws the screen frame by frame for a second, so that drawer and other animations end. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** The popup window shown last in the activity's window manager, or null. */
    public static PopupWindow latestPopup(Activity activity) {
        try {
            List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
            for (int i = views.size() - 1; i >= 0; i--)
                if (views.get(i).getClass().getName().equals("android.widget.PopupWindow$PopupDecorView")) {
                    Field outer = views.get(i).getClass().getDeclaredField("this$0");
                    outer.setAccessible(true);
                    return (PopupWindow) outer.get(views.get(i));
                }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The colour of one pixel of the drawable drawn at size x size (needs native graphics). */
    public static int pixel(Drawable d, int size, int x, int y) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    public static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return (ImageButton) toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }
}
