/*
 * Provides view utilities: generating unique view ids on any API level, and measuring a view's
 * size with unconstrained height and an optional fixed width.
 */
package com.solvelin.appsupport.helper;

import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class VH {
    /**
     * Fallback id counter shared by all callers, used only below API 17; it starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = View.generateViewId();
        } else {
            // Compare-and-set retry loop: if another thread moved the counter between get and set,
            // it tries again; after 0x00FFFFFF is handed out, the next id is 1.
            for (; ; ) {
                result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    break;
                }
            }
        }
        return result;
    }

    @NonNull
    public static Point measureViewSize(@NonNull View view, int maxWidth) {
        int wms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A positive maxWidth forces exactly that width rather than capping it; otherwise the
        // width, like the height, is unconstrained.
        if (maxWidth > 0) {
            wms = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
        }
        int hms = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(wms, hms);
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
