/*
 * Registers with AH.mapViewsGlobally a factory that receives a tag name, context and attributes.
 * It builds the app's extended widget for five standard widget names and returns null for any
 * other name.
 */
package com.solvelin.appsupport.components.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.solvelin.appsupport.components.ButtonExt;
import com.solvelin.appsupport.components.ImageButtonExt;
import com.solvelin.appsupport.components.ImageViewExt;
import com.solvelin.appsupport.components.TextViewExt;
import com.solvelin.appsupport.components.ToggleButtonExt;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Function3;

/**
 * Maps standard widget names to the app's extended widgets
 */
public class WidgetMapper {

	public static void mapViewsGlobally(LayoutInflater layoutInflater) {


		AH.mapViewsGlobally(layoutInflater, new Function3<View, String, Context, AttributeSet>() {
			@Override
			public View run(String name, Context context, AttributeSet attrs) {

				View result;
				// Exact, case-sensitive matching on unqualified names, so qualified names such as
				// android.widget.TextView, and other widgets like EditText, fall through to null.
				if (name.equals("TextView"))
					result = new TextViewExt(context, attrs);
				else if (name.equals("Button"))
					result = new ButtonExt(context, attrs);
				else if (name.equals("ImageButton"))
					result = new ImageButtonExt(context, attrs);
				else if (name.equals("ToggleButton"))
					result = new ToggleButtonExt(context, attrs);
				else if (name.equals("ImageView"))
					result = new ImageViewExt(context, attrs);
				// others
				else
					result = null;
				// Null is returned for every name not matched above.
				return result;
			}
		});
	}
}
