/*
 * A Robolectric test drives MainActivity through setup, then adds tabs through the drawer's
 * new-tab action until there are two. It prints the toolbar title, the tab names and the visible
 * drawer texts. It then renders the decor view to two PNG files, first with the drawer closed and
 * then with it open. The drawer is moved without animation and the main looper is idled after each
 * move, so each picture shows a settled layout.
 */
package com.solvelin.example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvelin.appsupport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the example app under Robolectric (the README's start command): the main activity goes
 * through create, start and resume, and gets two tabs; what its screen shows is printed and
 * drawn to target/example-main-screen.png, and with the drawer open to target/example-main-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The tabs the activity starts with count toward the two. When it already has two or more,
        // none are added.
        while (activity.getTabs().size() < 2)
            activity.onDrawerItemSelected(R.id.actionNewTab);
        // closed without the animation, which would only settle while views are drawn
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // Runs the queued main-looper tasks and those posted up to one second ahead, so the drawer
        // and tab changes settle before the views are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("== Example main screen");
        System.out.println("title:  " + activity.menuToolbar.getTitle());
        TabLayout tabs = activity.tabsLayout;
        StringBuilder names = new StringBuilder();
        // The separator goes only before the second and later names, so two tabs print as "first,
        // second".
        for (int i = 0; i < tabs.getTabCount(); i++)
            names.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
        System.out.println("tabs:   " + names);
        StringBuilder entries = new StringBuilder();
        // Walks the drawer fragment's whole view tree and joins the visible texts with " | ".
        collectTexts(activity.fragDrawer.getView(), entries);
        System.out.println("drawer: " + entries);

        draw(activity, "target/example-main-screen.png");
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(activity, "target/example-main-drawer.png");
    }

    private static void draw(MainActivity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height. Native graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Visibility is checked on each TextView itself. The children of a hidden group are still
        // visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
