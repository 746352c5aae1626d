/*
 * Static helpers for an Android app. They cover view layout and sizing, conversion between dp, sp
 * and px, theme choice and theme attribute lookup, reads and writes of default SharedPreferences,
 * thread switching, storage volumes and document-tree access, and small string utilities. The
 * theme methods share static state held in ThemeInfo: prepareActivity must fill ThemeInfo.themes
 * and ThemeInfo.defaultThemeResourceId before getTheme, getThemeInfo or setTheme run, or those
 * throw Error. Document access runs getDocumentFile → getPermissionDocument →
 * _tryGetDocumentFileFromPermission, which maps a plain File path onto a persisted tree Uri by
 * creating a probe folder. The inflater-factory methods clear LayoutInflater's non-public
 * mFactorySet flag by reflection so a new factory can be installed over an existing one, and the
 * new factory falls back to the old one.
 */
package com.solvelin.appsupport.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.system.Os;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelin.SelfAdView;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.components.helper.AttributesResolver;
import com.solvelin.appsupport.graphics.Size;
import com.solvelin.appsupport.runnables.Function1;
import com.solvelin.appsupport.runnables.Function3;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.appsupport.runnables.Runnable2;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;
import com.zalvotec.helpers.Str;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every method is static. The only shared state is in ThemeInfo, in the
 * default preferences and in the cached reflection fields of LayoutInflaterCompatHC.
 */
public class AH {

	/**
	 * Returns whatever SelfAdView.isAppInstalled reports for the package name, with no logic of
	 * its own.
	 */
	public static boolean isAppInstalled(Context activity, String package_name) {
		return SelfAdView.isAppInstalled(activity, package_name);
	}

	public static int getStatusBarHeight(Context ct) {
		int result = 0;
		// Looks up the platform's "status_bar_height" dimen by name in the "android" package.
		// getIdentifier returns 0 when no such resource exists, so the result stays 0 in that case
		// instead of throwing.
		int resourceId = ct.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = ct.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}



	/**
	 * Integer.toHexString drops leading zeros, so a colour with zero alpha prints fewer than 8
	 * digits: 0x00FF0000 gives "#ff0000". Opaque red 0xFFFF0000 gives "#ffff0000(h = 0.0 ,s = 1.0
	 * ,v = 1.0)".
	 */
	public static String getColorInfo(int screenBackgroundColor) {
		float[] hsv = new float[3];
		Color.colorToHSV(screenBackgroundColor, hsv);
		return "#"+Integer.toHexString(screenBackgroundColor)+"(h = "+hsv[0]+" ,s = "+hsv[1]+" ,v = "+hsv[2]+")";
	}

	/**
	 * Edits the existing layout params in place. Linear and frame params get a center gravity, and
	 * relative params get the CENTER_IN_PARENT rule. Any other params type, or null when the view
	 * has no params yet, throws Error.
	 */
	public static void centerView(View v) {
		LayoutParams lp = v.getLayoutParams();
		if(lp instanceof LinearLayout.LayoutParams){
			LinearLayout.LayoutParams llLp = (LinearLayout.LayoutParams) v.getLayoutParams();
			llLp.gravity = Gravity.CENTER;
		}else if(lp instanceof RelativeLayout.LayoutParams){
			((RelativeLayout.LayoutParams) v.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}else if(lp instanceof FrameLayout.LayoutParams){
			FrameLayout.LayoutParams flLp = (FrameLayout.LayoutParams) v.getLayoutParams();
			flLp.gravity = Gravity.CENTER;
		}else{
			throw new Error("can not center lp="+lp);
		}
		// Passing the same params object back through setLayoutParams makes the view request a new
		// layout. Without it, the in-place edits above would not be applied until some other
		// layout pass.
		v.setLayoutParams(lp);
	}


	/**
	 * Parses the whole text, so empty text, surrounding spaces or non-digits throw
	 * NumberFormatException.
	 */
	public static int parseEditInt(EditText editText) {return Integer.parseInt(editText.getText().toString());}
	/**
	 * Range check is inclusive at both ends: with 0..10, "10" is returned and "11" throws
	 * InputMismatchException.
	 */
	public static int parseEditInt(EditText editText, int minIncl, int maxIncl) {
		int val = Integer.parseInt(editText.getText().toString());
		if(val<minIncl || val > maxIncl)
			throw new InputMismatchException();
		return val;
	}

	public static float parseEditFloat(EditText editText) {return Float.parseFloat(editText.getText().toString());}
	/**
	 * Float variant of the inclusive check. With 0..1, "1.0" passes and "1.01" throws
	 * InputMismatchException.
	 */
	public static float parseEditFloat(EditText editText, float minIncl, float maxIncl) {
		float val = Float.parseFloat(editText.getText().toString());
		if(val<minIncl || val > maxIncl)
			throw new InputMismatchException();
		return val;
	}

	public static int getDeviceCoresCount() {
		int cores;
		try {
			// Counts only entries named "cpu" followed by digits (cpu0, cpu1, …), so siblings such
			// as cpufreq or cpuidle are not counted.
			cores = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
						return true;
					}
					return false;
				}      
			}).length;
		} catch(Exception e) {
			// listFiles returns null when the directory can't be read, and the .length on null
			// then throws. Like any other failure, that falls back to a single core.
			cores = 1;
		}
		return cores;
	}
	/**
	 * Always queues the runnable on the context's main looper, even when the caller is already on
	 * it, so it runs after the current message finishes.
	 */
	public static void runOnUI(Context activity, final Runnable runnable) {
		new Handler(activity.getMainLooper()).post(runnable);
	}
	/**
	 * Returns the handler so the caller can cancel the pending post with removeCallbacks(runnable)
	 * before the delay elapses.
	 */
	public static Handler runOnUIDelayed(Context activity, int delayMillis, final Runnable runnable) {
		Handler handler = new Handler(activity.getMainLooper());
		handler.postDelayed(runnable, delayMillis);
		return handler;
	}

	@SuppressWarnings("unchecked")
	public static<T> T[] getArray(@NonNull List<T> arr){
		// Finds the most specific common superclass of the elements. It starts from the first
		// element's class and climbs getSuperclass until every non-null item fits. [Integer, Long]
		// starts at Integer, Long doesn't fit, so it climbs to Number and a Number[] is built. An
		// empty list gives Object[], and a null first element throws at getClass. Only classes are
		// walked, never interfaces.
		Class<?> type = arr.isEmpty() ? Object.class : arr.get(0).getClass();
		for (T item : arr)
			while (item != null && !type.isInstance(item))
				type = type.getSuperclass();
		T[] newArray = (T[]) Array.newInstance(type, arr.size());
		return arr.toArray(newArray);
	}

	/**
	 * Same result as arr.toArray(new String[arr.size()]); always a String[] even for an empty
	 * list.
	 */
	public static String[] getStringArray(@NonNull List<String> arr){
		String[] newArray = (String[]) Array.newInstance(String.class, arr.size());
		return arr.toArray(newArray);
	}

	/**
	 * Add a layout to a parent.
	 * @param addAtTheBeginning true = add at the beginning, false = add at the end
	 * @param lp null=use default layout params
	 * @return the added layout
	 */
	public static View addLayout(int layoutRes, ViewGroup parent, boolean addAtTheBeginning, LayoutParams lp) {
		// Inflates with a null root, so the XML root's layout_* attributes are not turned into
		// params here. addViewToParent then uses lp, or lets the parent supply its defaults.
		View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null);
		addViewToParent(v, parent, addAtTheBeginning, lp);
		return v;
	}

	public static void addViewToParent(View v, ViewGroup parent, boolean addAtTheBeginning, LayoutParams lp) {
		// A view that already has a parent would make addView throw IllegalStateException, so it
		// is detached first. This also lets the method move a view between parents.
		ViewParent prt = v.getParent();
		if(prt != null)
			((ViewGroup) prt).removeView(v);
		// Index 0 places the view before every existing child; the other branch appends it after
		// the last one.
		if(addAtTheBeginning){
			if(lp != null)
				parent.addView(v, 0, lp);
			else
				parent.addView(v, 0);
		}else{
			if(lp != null)
				parent.addView(v, lp);
			else
				parent.addView(v);
		}
	}

	/**
	 * Starts the home screen with ACTION_MAIN plus CATEGORY_HOME. The app is sent to the
	 * background but its activities are not finished.
	 */
	public static void minimizeToDesktop(Context ct) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		ct.startActivity(i);			
	}
	/**
	 * For a view given R.id.title this returns "title". Views without an id have View.NO_ID (-1)
	 * and get null. A positive id that isn't a resource makes getResourceEntryName throw
	 * Resources.NotFoundException.
	 */
	public static String getIdName(View v) {
		int id = v.getId();
		if(id > 0)
			return v.getContext().getResources().getResourceEntryName(id);
		return null;
	}
	/**
	 * Null-safe: a null intent or an intent with no action gives false, because equals is called
	 * on the non-null argument.
	 */
	public static boolean isAction(@Nullable Intent it, @NonNull String action) {
		return it != null && action.equals(it.getAction());
	}

	/**
	 * A registered theme name is returned unchanged. Otherwise the first entry of ThemeInfo.themes
	 * replaces it and is written back under "sett_theme" with a synchronous commit, so the next
	 * read is already valid.
	 */
	public static String validateTheme(Context ct, String sett_theme, SharedPreferences settings) {
		ThemeInfo ti = getThemeInfo(sett_theme);
		if(ti!=null)	// sett_theme is available
			return ti.resourceId;
		else{	// sett_theme NOT available
			sett_theme = ThemeInfo.themes.get(0).resourceId;
			AH.saveSetting(ct, "sett_theme", sett_theme);	// replace the setting with the first theme, so that next time it is valid
		}
		return sett_theme;
	}


	/**
	 * Linear search by exact resourceId match; returns null when nothing matches, including for a
	 * null sett_theme. An empty theme list throws Error because prepareActivity has not filled it
	 * yet.
	 */
	public static ThemeInfo getThemeInfo(String sett_theme) {
		if(ThemeInfo.themes.size() == 0)
			throw new Error("invalid ThemeInfo.themes.size()="+ThemeInfo.themes.size()+", sett_theme="+sett_theme+". You must call updateThemesInfo() first!");
		for(int i=0; i<ThemeInfo.themes.size(); i++)
			if(ThemeInfo.themes.get(i).resourceId.equals(sett_theme)) // sett_theme is available
				return ThemeInfo.themes.get(i);
		return null;
	}

	/**
	 * Shortcut that reads the theme from the default shared preferences.
	 */
	public static String setTheme(Context activity) {return setTheme(activity, null);}
	/**
	 * Falls back to the default preferences when none are given. It reads "sett_theme" with
	 * ThemeInfo.defaultThemeResourceId as the default, then validates the value, which may rewrite
	 * the stored setting.
	 */
	public static String getTheme(Context activity, SharedPreferences sPrefs) {
		if(sPrefs == null) sPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if(ThemeInfo.defaultThemeResourceId == null)
			throw new Error("invalid ThemeInfo.defaultThemeResourceId="+ThemeInfo.defaultThemeResourceId+". You must call updateThemesInfo() first. activity="+activity);
		// The default only applies when the key is absent; a stored but unregistered name is
		// corrected by validateTheme below.
		String sett_theme = sPrefs.getString("sett_theme", ThemeInfo.defaultThemeResourceId);
		//validate the input
		sett_theme = AH.validateTheme(activity, sett_theme, sPrefs);

		return sett_theme;
	}

	/**
	 * Must run before the activity inflates its content, since Context.setTheme only affects views
	 * inflated afterwards. Returns the validated theme name, not the style id.
	 */
	public static String setTheme(Context activity, SharedPreferences sPrefs) {
		String settTheme = getTheme(activity, sPrefs);
		//apply the setting
		activity.setTheme(getThemeResId(activity, settTheme));
		return settTheme;
	}

	/**
	 * Resolves a style by name in the app's package through the application context: the name
	 * "DarkStyled" maps to the id of R.style.DarkStyled. A missing style gives 0, which is turned
	 * into an Error.
	 */
	public static int getThemeResId(Context ct, String themeName){
		int themeId = getResourceId(ct.getApplicationContext(), themeName, "style");
		if(themeId == 0)
			throw new Error("Theme not found: "+themeName);
		return themeId;
	}
	/**
	 * Get a string from xx-XX/strings.xml
	 */
	public static String getTranslatedString(Context ct, String key) {
		// The key is the resource entry name. The text is resolved through the context's
		// configuration, so its locale picks the translation. A missing key throws Error instead
		// of returning null.
		if(ct == null)
			throw new Error("invalid context="+ct);
		int strId = AH.getResourceId(ct, key, "string");
		if(strId == 0)
			throw new Error("String resource not found for key="+key);
		return ct.getResources().getString(strId);
	}
	/**
	 * Name-based lookup in the context's own package; returns 0 when no resource of that name and
	 * type exists.
	 */
	public static int getResourceId (Context ct,  String pVariableName, String pResourcename){
		if(ct == null)
			throw new Error("invalid context="+ct);
		Resources res = ct.getResources();
		return res.getIdentifier(pVariableName, pResourcename, ct.getPackageName());		
	}

	/**
	 * Pick the attribute from a theme 
	 * @param resStyle eg DarkStyledCustom
	 * @param resAttr eg R.attr.style
	 * @return the resource id of the style to be applied.
	 */
	public static int getCurrentThemeStyleAttrRid(Context ct, int resStyle, int resAttr){ 
		// The two-argument obtainStyledAttributes reads the attribute from the given style
		// resource, not from the context's current theme. Index 0 is the single requested
		// attribute.
		TypedArray a = ct.getTheme().obtainStyledAttributes(resStyle, new int[]{resAttr});
		// 0 means the style doesn't define the attribute. The value is copied out before recycle
		// because a recycled TypedArray must not be read again.
		int tmp = a.getResourceId(0, 0);
		a.recycle();
		return tmp;
	}

	/**
	 * Pick the attribute from a theme 
	 * @param resStyle eg DarkStyledCustom
	 * @param resAttr eg R.attr.actionbarTitleColor (a color, not a id)
	 */
	public static int getCurrentThemeStyleAttrColor(Context ct, int resStyle, int resAttr){ 
		// Same lookup for a colour; an undefined attribute gives 0, which is fully transparent
		// black.
		TypedArray a = ct.getTheme().obtainStyledAttributes(resStyle, new int[]{resAttr});
		int tmp = a.getColor(0, 0);
		a.recycle();
		return tmp;
	}

	/**
	 * Pick the attribute from a theme 
	 * @param resStyle eg DarkStyledCustom
	 * @param attribute eg R.attr.textColor
	 */
	public static ColorStateList getCurrentThemeStyleAttrColorStateList(Context ct, int resStyle, int attribute){ 
		// getIndex(0) is the first attribute that has a value. That value is read into tVal and,
		// with the other intermediate values, handed to D.w. The returned list is
		// getColorStateList(0), which is null when the style lacks the attribute.
		TypedArray a = ct.getTheme().obtainStyledAttributes(resStyle, new int[]{attribute});
		int attr = a.getIndex(0);
		D.w("attr="+attr);
		TypedValue tVal = new TypedValue();
		boolean retrieved = a.getValue(attr, tVal);
		D.w("retrieved="+retrieved);
		D.w("tVal="+tVal);
		D.w("tVal.type="+tVal.type);
		ColorStateList csl = a.getColorStateList(0);
		D.w("csl="+csl);
		a.recycle();
		return csl;
	}

	/**
	 * Pick the attribute from the <b>current theme</b>
	 * @param resAttr eg R.attr.style
	 */
	public static int getCurrentThemeAttrRid(Context ct, int resAttr){ 
		// With no style argument the lookup goes through the context's current theme, so theme
		// references are resolved; 0 when the theme lacks the attribute.
		TypedArray a = ct.getTheme().obtainStyledAttributes(new int[]{resAttr});
		int tmp = a.getResourceId(0, 0);
		a.recycle();
		return tmp;
	}

	/**
	 * Pick the attribute from the <b>current theme</b>
	 * @param resAttr eg R.attr.actionbarTitleColor (a color, not a id)
	 */
	public static int getCurrentThemeAttrColor(Context ct, int resAttr){ 
		// Colour from the current theme, 0 when the attribute is absent.
		TypedArray a = ct.getTheme().obtainStyledAttributes(new int[]{resAttr});
		int tmp = a.getColor(0, 0);
		a.recycle();
		return tmp;
	}
	/**
	 * Pick the attribute from the <b>current theme</b>
	 * @param resAttr eg R.attr.(attr)
	 */
	public static int getCurrentThemeAttrDimensionPixelSize(Context ct, int resAttr){ 
		// Returns whole pixels, converted from the dimension's unit by the metrics of the context;
		// 0 when absent.
		TypedArray a = ct.getTheme().obtainStyledAttributes(new int[]{resAttr});
		int tmp = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return tmp;
	}
	/**
	 * Pick the attribute from the <b>current theme</b>
	 * @param resAttr eg R.attr.actionbarTitleColor (a color, not a id)
	 */
	public static ColorStateList getCurrentThemeAttrColorStateList(Context ct, int resAttr){ 
		// Returns null when the current theme has no value for the attribute.
		TypedArray a = ct.getTheme().obtainStyledAttributes(new int[]{resAttr});
		ColorStateList tmp = a.getColorStateList(0);
		a.recycle();
		return tmp;
	}

	/**
	 * Builds a standalone theme from a style without touching the context's own theme. force=true
	 * lets the style overwrite any value already present.
	 */
	public static Resources.Theme getTheme(Context ct, int resTheme) {
		Resources.Theme theme = ct.getResources().newTheme();
		theme.applyStyle(resTheme, true);
		return theme;
	}
	/**
	 * eg: getThemeResId(ct, theme, R.attr.whatever)
	 */
	public static int getThemeResId(Context ct, int resTheme, int ...resAttrs) {
		// Passes the whole attribute list to AttributesResolver with start index 0; this method
		// adds no logic of its own.
		return AttributesResolver.getThemeResIdFromIndex(ct, resTheme, resAttrs, 0);
	}
	/**
	 * eg: getThemeColor(ct, theme, R.attr.colorPrimary)
	 */
	public static int getThemeColor(Context ct, int resTheme, int ...resAttrs) {
		// Colour variant of the same delegation, starting at index 0 of resAttrs.
		return AttributesResolver.getThemeColorFromIndex(ct, resTheme, resAttrs, 0);
	}

	/**
	 * eg: getThemeColorStateList(ct, theme, R.attr.text_color, R.attr.text_color_accent)
	 */
	public static ColorStateList getThemeColorStateList(Context ct, int resTheme, int ...resAttrs) {
		// Colour-state-list variant of the same delegation.
		return AttributesResolver.getThemeColorStateListFromIndex(ct, resTheme, resAttrs, 0);
	}
	/**
	 * eg: getThemeDimension(ct, theme, R.attr.leftMargin, R.attr.min_length, R.attr.abs__action_bar_default_height*)
	 */
	public static float getThemeDimension(Context ct, int resTheme, int... resAttrs) {
		// Dimension variant; the result is a float, not rounded to pixels here.
		return AttributesResolver.getThemeDimensionFromIndex(ct, resTheme, resAttrs, 0);
	}
	/**
	 * Float variant of the same delegation.
	 */
	public static float getThemeFloat(Context ct, int resTheme, int... resAttrs) {
		return AttributesResolver.getThemeFloatFromIndex(ct, resTheme, resAttrs, 0);
	}
	/**
	 * Text variant of the same delegation.
	 */
	public static String getThemeText(Context ct, int resTheme, int ...resAttrs) {
		return AttributesResolver.getThemeTextFromIndex(ct, resTheme, resAttrs, 0);
	}
	/**
	 * Returns the raw TypedValue, for callers that need the type as well as the data.
	 */
	public static TypedValue getThemeTypedValue(Context ct, int resTheme, int ...resAttrs) {
		return AttributesResolver.getThemeTypedValueFromIndex(ct, resTheme, resAttrs, 0);
	}

	/**
	 * Pick the attribute from current theme
	 * @param resAttr eg R.attr.actionbarTitleColor (a color, not a id)
	 */
	public static int getColorFromThemeAttr(Context ct, int resAttr){ 
		// Same lookup as getCurrentThemeAttrColor: current theme, 0 when the attribute is absent.
		TypedArray a = ct.getTheme().obtainStyledAttributes(new int[]{resAttr});
		int tmp = a.getColor(0, 0);
		a.recycle();
		return tmp;
	}
	/** @return true if: SDK version >=17 and activity is destroyed (for versions < 17 we can't know)*/
	public static boolean isKnownDestroyed(@NonNull Activity activity) {
		// Activity.isDestroyed only exists from API 17, and the short-circuit && keeps it from
		// being called below that. A false result therefore means "not known to be destroyed", not
		// "alive".
		return	Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
	}


	/**
	 * The result is the four pieces joined in the order pk1, pk2, pk3, pk4 (not the declaration
	 * order), then reversed character by character. Changing any piece or that order changes the
	 * returned string.
	 */
	public static String getBase64EncodedPublicKey() {
		String pk4 = "fCc+KQrNEjCSADN8chY2Fgs44kebV95AJRcoTKNSpy1qk1QM/QQpLoAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM";
		String pk1 = "BAQADIQ09Y34mf3FRm6bGrLo8F9N4Txco7duw9YAe/hfb1vzpIuFqtNImw0sicpZxygkn4MIJutOCbNeIQ/ckToE2Wb26Z1i+I";
		String pk3 = "r0R3O9w5+dAw/VLwI3kwH1dCdoawCYCBsVlGtm3Zk+NT5sIYgdfi+4dHO7aCriOMTu+JFIQzEJvyMpBhT0ukCZdiFaHMBjzUad";
		String pk2 = "wEQjyC5Xk6uqEec0KUZNNjiYVwEXvJCn8Owhh4fjxLtCkVI9u+Atm4iyKmDC3Vb0mKKvSLeoxiIgX9b+E6BUep7EgXLCjQlZL2";
		// The reversal applies to the full joined string, so the last character of pk4 becomes the
		// first character of the result.
		return new StringBuilder(pk1+pk2+pk3+pk4).reverse().toString();
	}
	/**
	 * Reports the filesystem that holds the system root directory, as free/total.
	 */
	public static String getFreeSpaceInfo() {
		return getFreeSpaceInfo(Environment.getRootDirectory().getAbsolutePath());
	}
	@SuppressWarnings("deprecation")
	public static String getFreeSpaceInfo(String path) {
		// These StatFs getters return int, so the first factor is cast to long before multiplying.
		// For example, 2,000,000 blocks × 4096 bytes = 8,192,000,000, which is above
		// Integer.MAX_VALUE.
		StatFs fs = new StatFs(path);
		long free = (long) fs.getAvailableBlocks() * fs.getBlockSize();
		long total = (long) fs.getBlockCount() * fs.getBlockSize();
		return Str.octetUnits(free, 4)+"/"+Str.octetUnits(total, 4);
	}

	/**
	 * @return list of volumes
	 */
	public static Object[] getVolumeList(Context activity) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
		// getVolumeList is reached by reflection because it is not public StorageManager API. Any
		// reflective failure reaches the caller as one of the declared checked exceptions.
		StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
		Method getVolumeListMethod = sm.getClass().getMethod("getVolumeList");
		return (Object[]) getVolumeListMethod.invoke(sm);
	}

	/**
	 * If listing fails, volumes stays an empty array and the result is an empty list. If
	 * conversion throws, the result is null. Callers must handle both.
	 */
	public static ArrayList<VolumeInfo> getVolumesInfo(Context activity) {
		ArrayList<VolumeInfo> volumesMap = null;
		Object volumes[] = new Object[0];
		try {
			volumes = getVolumeList(activity);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Both steps report failures on the error stream instead of throwing, so this method never
		// throws.
		try {
			volumesMap = getVolumesInfo(volumes);
		} catch (Throwable e) {
			volumesMap = null;
			e.printStackTrace();
		}
		return volumesMap;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<VolumeInfo> getVolumesInfo(Object[] volumes) {
		ArrayList<VolumeInfo> volumesMap = new ArrayList<VolumeInfo>();
		for(Object volume : volumes){
			String mPath = null;
			try {
				Method getPathMethod = volume.getClass().getMethod("getPath");
				mPath = (String) getPathMethod.invoke(volume);
			} catch (Throwable e) {
				D.w(e.toString());
			}
			// Boxed Boolean so "unknown" (null) can be told apart from false.
			Boolean mPrimary = null;
			try {
				Method isPrimaryMethod = volume.getClass().getMethod("isPrimary");
				mPrimary = (Boolean) isPrimaryMethod.invoke(volume);
			}catch(NoSuchMethodException e){
				// method not available on this platform version
			} catch (Throwable e) {
				D.w(e.toString());
			}
			String mState = null;
			try {
				Method getStateMethod = volume.getClass().getMethod("getState");
				mState = (String) getStateMethod.invoke(volume);
			}catch(NoSuchMethodException e){
				// method not available on this platform version
			} catch (Throwable e) {
				D.w(e.toString());
			}
			// Volumes whose path could not be read are skipped, so the list may be shorter than
			// the input array.
			if(mPath != null){
				volumesMap.add(new VolumeInfo(mPath, mPrimary, mState, true));
			}
		}
		return volumesMap;
	}


	/**
	 * Resolves the document through its Uri; returns null in the same cases as the Uri variant.
	 */
	public static String getFilesystemPath(Context context, DocumentFile file){
		return getFilesystemPath(context, file.getUri());
	}
	/** Gets the absolute filesystem path from an uri.
	 * @return absolute path or null
	 * */
	@TargetApi(21) public static String getFilesystemPath(Context context, Uri uri){
		// Opens the Uri read-only and reads the /proc/self/fd symlink for that descriptor; the
		// kernel points the link at the real file. try-with-resources closes the descriptor on
		// every path. A null descriptor or any other exception yields null.
		try (ParcelFileDescriptor fileDescriptor =
				context.getContentResolver().openFileDescriptor(uri, "r")) {

			File procfsFdFile = new File("/proc/self/fd/" + fileDescriptor.getFd());

			String linkPath = Os.readlink(procfsFdFile.getAbsolutePath());
			// A descriptor with no real file behind it, such as a pipe, has a link text without a
			// leading slash. Links that point back into /proc or /fd are rejected the same way.
			if (TextUtils.isEmpty(linkPath) || linkPath.charAt(0) != '/'
					|| linkPath.startsWith("/proc/") || linkPath.startsWith("/fd/")) {
				// An invalid result.
				return null;
			}

			return linkPath;
		} catch (Exception e) {
			return null;
		}
  	}

  	/** Get a document for the specified location from the persisted uri permissions
	 *  (either root folder or any sub-folder of the root)
	 */
	@TargetApi(19) public static DocumentFile getPermissionDocument(Context context, File requestedFile, boolean hasRead, boolean hasWrite) {
		// A null file gives null. Otherwise every persisted Uri grant carrying the required read
		// and write flags is tried in order, and the first one that resolves the file wins. Each
		// attempt creates and removes a probe folder in that tree.
		if (requestedFile != null) {
			List<UriPermission> persistentPermissions =
					context.getContentResolver().getPersistedUriPermissions();

			for (int j = 0; j < persistentPermissions.size(); j++) {
				UriPermission permission = persistentPermissions.get(j);
				// A grant is skipped when a required flag is missing; a flag that isn't requested
				// is not checked.
				if (permission != null
							&& (!hasRead  || permission.isReadPermission())
							&& (!hasWrite || permission.isWritePermission())) {

					DocumentFile doc = AH._tryGetDocumentFileFromPermission(context, requestedFile, permission.getUri());
					if (doc != null) {
						return doc;
					}
				}
			}
		}
		return null;
	}

  	/** Get permission to write to specified location
	 *  (either root folder or any sub-folder of the root) */
	@TargetApi(19) public static void getDocumentFile(BaseActivity activity, File requestedFile, final boolean hasRead, final boolean hasWrite, final Runnable1<DocumentFile> callback) {
		// If a persisted grant already covers the file, the callback runs synchronously with it.
		// Otherwise the user picks a folder tree and the callback runs later from the
		// activity-result handler, with the resolved document or null.
		D.w("requestedFile="+requestedFile);
		DocumentFile doc = getPermissionDocument(activity, requestedFile, hasRead, hasWrite);
		// A null callback is not checked on this path, only in the result handler and the fallback
		// below.
		if(doc != null){
			callback.run(doc);
		}else{

			activity.toast("To grant permission for "+requestedFile+", select the SD card then at the bottom click: SELECT \"SD card\"");

			try {
				// ACTION_OPEN_DOCUMENT_TREE exists from API 21. Where no activity handles it,
				// startActivityForResult throws ActivityNotFoundException and the catch below
				// takes over.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				activity.startActivityForResult(intent, new BaseActivity.RequestCallback(){
					@Override
					public void onSuccess(@NonNull BaseActivity activity, Intent resultData) {
						Uri treeUri = resultData.getData();
						// With both flags requested the mode is FLAG_GRANT_READ_URI_PERMISSION |
						// FLAG_GRANT_WRITE_URI_PERMISSION. Taking the grant as persistable keeps
						// it across restarts, so a later getPermissionDocument finds it without
						// asking again.
						int modeFlags = (hasRead ? Intent.FLAG_GRANT_READ_URI_PERMISSION : 0)	| 
								        (hasWrite ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0);
						// Persist access permissions.
						activity.getContentResolver().takePersistableUriPermission(treeUri, modeFlags);

						DocumentFile doc = null;
						try{
							doc = AH._tryGetDocumentFileFromPermission(activity, requestedFile, treeUri);
						}catch(Throwable e){
							e.printStackTrace();
						}
						if(callback != null) callback.run(doc);
					}
				});
			}catch(ActivityNotFoundException anfe){
				// The fallback wraps the plain File, so callers get a document backed by direct
				// file access instead of a tree grant.
				D.w("for pre-Lollipop, we return DocumentFile.fromFile(requestedFile), because of anfe="+anfe);
				DocumentFile df = DocumentFile.fromFile(requestedFile);
				D.w("df="+df);
				if(callback != null) callback.run(df);
			}
		}
	}

	/** Tries to locate the file inside the known permission uri&folder, using a temporary folder.
	 * @return DocumentFile or null */
	protected static DocumentFile _tryGetDocumentFileFromPermission(Context context, File file, Uri persistentUriPermission){
		// Works out where a tree Uri's folder lies on the real filesystem. It creates a uniquely
		// named temporary folder inside the tree through DocumentFile, then finds which prefix of
		// the target's path holds that folder as a plain File. From the tree document it then
		// descends one path component at a time to the target. Every mismatch gives null, and the
		// temporary folder is removed on every exit.
		DocumentFile rv = null, tmp_dir = null;
		D.w("file="+file);
		try {
			String fileCanonicalPath = file.getCanonicalPath();
			D.w("fileCanonicalPath="+fileCanonicalPath);

			// Only external-storage tree Uris match. Group 1 is the folder path after the volume
			// id and its colon (encoded or literal), still URL-encoded. A grant for a whole volume
			// gives an empty relative path, and decoding turns "%20" into a space.
			Pattern pattern = Pattern.compile("^content://com[.]android[.]externalstorage[.]documents/tree/[^/]+(?:%3A|:)(.*)$");//e.g.: content://com.android.externalstorage.documents/tree/15E2-5F1B%3Amy folder/document/15E2-5F1B%3Amy%20folder	
			Matcher m = pattern.matcher(persistentUriPermission.toString());

			String permissionRelativePath;
			// A Uri from any other provider returns null here, before any folder is created.
			if(m.matches()){
				permissionRelativePath = Uri.decode(m.group(1));
			}else{
				D.w("returning null: invalid m="+m);
				return null;
			}
			D.w("permissionRelativePath="+permissionRelativePath);
			DocumentFile permissionDoc = DocumentFile.fromTreeUri(context, persistentUriPermission);
			
			// create temporary folder
			String tmpDirName = "__tmp__x8f3jy"+new Random().nextDouble();
			// The random suffix makes a clash with an existing folder unlikely. The same name is
			// later looked up through java.io.File, which is how the tree is matched to a real
			// path.
			tmp_dir = permissionDoc.createDirectory(tmpDirName);
			D.w("-----------------------------created temporary folder: "+tmp_dir);

			// find the storage root: the first prefix of the file's path that holds the temporary folder
			String secondaryStorage = "";
			boolean tmpDirFound = false;
			// Splits on / or \. A leading separator gives an empty first part. Each step extends
			// the prefix by one component with Str.getPath and checks whether the probe folder
			// exists directly under it. The loop stops at the first such prefix, which is the real
			// path of the tree's folder.
			for(String part : fileCanonicalPath.split("[/\\\\]")){
				D.w("part="+part);
				secondaryStorage = Str.getPath(secondaryStorage, part);
				D.w("secondaryStorage="+secondaryStorage);
				String tmpDirPath = Str.getPath(secondaryStorage, tmpDirName);
				D.w("tmpDirPath="+tmpDirPath);
				tmpDirFound = new File(tmpDirPath).exists();
				D.w("tmpDirFound="+tmpDirFound);
				if(tmpDirFound){
					break;
				}
			}

			// No prefix held the probe folder, meaning the tree does not contain the file's path,
			// so null is returned.
			if(!tmpDirFound){
				D.w("returning null: tmpDirFound="+tmpDirFound);
				return null;
			}

			// Strips the tree-relative part from the end so the prefix becomes the volume root. A
			// prefix that doesn't end with it throws Error, which the outer catch turns into a
			// null result.
			if(permissionRelativePath.length() > 0){
				if (secondaryStorage.endsWith(permissionRelativePath)) {
					secondaryStorage = secondaryStorage.substring(0, secondaryStorage.length() - permissionRelativePath.length());
					D.w("secondaryStorage="+secondaryStorage);
				} else {
					throw new Error("invalid state: secondaryStorage="+secondaryStorage+" does not end with permissionRelativePath="+permissionRelativePath);
				}
			}
			D.w("secondaryStorage="+secondaryStorage);
			
			// An empty root would make every path look like it is inside the tree, so it is
			// rejected.
			if(Str.isEmpty(secondaryStorage)){
				D.w("returning null: invalid secondaryStorage="+secondaryStorage);
				return null;
			}
			
			// extract 'folder' part of 'file'
			if(!fileCanonicalPath.startsWith(secondaryStorage)){
				D.w("returning null: invalid fileCanonicalPath="+fileCanonicalPath+", does not start with secondaryStorage="+secondaryStorage);
				return null;
			}
			// Rebuilds the tree's folder as a File under the root and requires the target path to
			// start with its canonical path. A target outside the granted folder gives null. The
			// check compares string prefixes.
			File permissionRelativeFile = new File(secondaryStorage, permissionRelativePath);
			String permissionCanonicalPath = permissionRelativeFile.getCanonicalPath();
			if(!fileCanonicalPath.startsWith(permissionCanonicalPath)){
				D.w("returning null: invalid fileCanonicalPath="+fileCanonicalPath+", does not start with permissionCanonicalPath="+permissionCanonicalPath);
				return null;
			}
			
			// double check that the tmp dir was found
			File tmpDirFile = new File(permissionRelativeFile, tmpDirName);
			// Confirms the probe folder sits directly inside the rebuilt folder, so the root and
			// relative path combine as expected.
			boolean tmpDirExists = tmpDirFile.exists();
			D.w("tmpDirExists="+tmpDirExists+", tmpDirFile="+tmpDirFile.getAbsolutePath());
			if(!tmpDirExists){
				return null;
			}
			
			//now find exactly the target and it's parent folder
			String[] filePathParts = fileCanonicalPath.substring(permissionCanonicalPath.length()).split("[/\\\\]");		// ['', my, folder, subfolder]
			for(int pi = 0; pi < filePathParts.length; pi++){
				D.w("checking folder exists: filePathParts["+pi+"]="+filePathParts[pi]);
				// Empty parts come from the leading separator or doubled separators and do not
				// move the cursor.
				if(Str.isEmpty(filePathParts[pi])){
					continue;	// just not interested in first
				}
				
				// Each level lists the current document's children through the provider. The cost
				// grows with the path depth and the number of siblings at each level.
				DocumentFile subFiles[] = permissionDoc.listFiles();
				boolean subDirFound = false;
				for(int i2 = 0; i2 < subFiles.length; i2++){
					String name = subFiles[i2].getName();
					D.w("name="+name+", subFiles["+i2+"]="+subFiles[i2]);
					if(name == null)	continue;
					if(name.equals(filePathParts[pi])){
						D.w("subdir found: "+name);
						permissionDoc = subFiles[i2];
						subDirFound = true;
						break;
					}
				}
				
				// A missing component throws, and the outer catch turns that into a null result.
				if(!subDirFound) {
					throw new RuntimeException("Could not find file-path-part: "+ filePathParts[pi]);
				}
			}
			
			// permissionDoc now points at the last matched component, which is the requested file
			// or folder.
			rv = permissionDoc;
			

		} catch (Throwable e) {
			A.sendDebugEvent("AH._tryGetDocumentFileFromPermission() error", "e="+D.getExceptionInfo(e));
			e.printStackTrace();
		} finally {
			//remove temporary folder
			if(tmp_dir != null){
				// Runs after every path once the probe folder exists, including the early null
				// returns, so no stray folder is left in the user's tree. When creation failed,
				// tmp_dir is null and nothing is deleted.
				tmp_dir.delete();
			}
		}
		return rv;
	}

	/**
	 * @return formated (String): totalMem + [heap] (all as MUI strings):
			- totalMem = Runtime.getRuntime().totalMemory()+"+"+Runtime.getRuntime().freeMemory()+"/"+Runtime.getRuntime().maxMemory()
			- heap = Debug.getNativeHeapAllocatedSize()+"+"+Debug.getNativeHeapFreeSize()+"/"+Debug.getNativeHeapSize();
	 */
	public static String getFreeMemoryInfo(){
		// Two groups separated by ";": first the Java heap (total+free/max from Runtime), then the
		// native heap (allocated+free/size from Debug), each number passed through Str.octetUnits.
		return   Str.octetUnits(Runtime.getRuntime().totalMemory(), 4)+"+"+Str.octetUnits(Runtime.getRuntime().freeMemory(), 4)+"/"+Str.octetUnits(Runtime.getRuntime().maxMemory(), 4)
				+ ";" + Str.octetUnits(Debug.getNativeHeapAllocatedSize(), 4)+"+"+Str.octetUnits(Debug.getNativeHeapFreeSize(), 4)+"/"+Str.octetUnits(Debug.getNativeHeapSize(), 4);
	}

	/**
	 * Create views dynamically for every inflation made by the given inflater:
	 * viewCreator is asked first, then the previously set factory.
	 */
	public static void mapViewsGlobally(LayoutInflater layoutInflater, final Function3<View, String, Context, AttributeSet> viewCreator) {
		// Factory2 only exists from API 11 (HONEYCOMB); older versions use the single-method
		// Factory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_mapViewsGlobally_FromApi11(layoutInflater, viewCreator);
		} else {
			_mapViewsGlobally_PreApi11(layoutInflater, viewCreator);
		}
	}

	@TargetApi(11)
	private static void _mapViewsGlobally_FromApi11(final LayoutInflater layoutInflater, final Function3<View, String, Context, AttributeSet> viewCreator) {
		try {
		// Captured by the anonymous factory below; it must be read before forceSetFactory2
		// replaces the field.
		LayoutInflater.Factory2 existingFactory = layoutInflater.getFactory2();
		Field field_mFactorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
		field_mFactorySet.setAccessible(true);
		// setFactory and setFactory2 throw IllegalStateException once a factory has been set on an
		// inflater. Clearing this non-public flag reopens that slot. Any reflective failure is
		// caught below and the inflater keeps its old factory.
		field_mFactorySet.setBoolean(layoutInflater, false);
		// forceSetFactory2 writes the mFactory2 field directly, bypassing the public setter's
		// checks.
		LayoutInflaterCompatHC.forceSetFactory2(layoutInflater, new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String str, Context context, AttributeSet attributeSet) {
				View v = null;
				if (viewCreator != null) {
					v = viewCreator.run(str, context, attributeSet);
				}
				if(v == null && existingFactory != null) {
					try {
						v = existingFactory.onCreateView(parent, str, context, attributeSet);
					} catch (Throwable e) {
						D.debugError(e);
						// The previous factory's error is passed to D.debugError and then
						// rethrown, so inflation still fails as it would have without this
						// wrapper.
						throw e;
					}
				}
				return v;
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// The three-argument form forwards with a null parent, so both entry points share
				// one path.
				return onCreateView(null, name, context, attrs);
			}
		});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same chaining for API levels below 11. After the flag is cleared, the public setFactory is
	 * accepted again.
	 */
	private static void _mapViewsGlobally_PreApi11(LayoutInflater layoutInflater, final Function3<View, String, Context, AttributeSet> viewCreator) {
		try {
		LayoutInflater.Factory existingFactory = layoutInflater.getFactory();
		Field field_mFactorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
		field_mFactorySet.setAccessible(true);
		// The flag must be cleared before setFactory below, or that call throws.
		field_mFactorySet.setBoolean(layoutInflater, false);
		layoutInflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = null;
				if (viewCreator != null) {
					v = viewCreator.run(name, context, attrs);
				}
				if(v == null && existingFactory != null) {
					try{
						v = existingFactory.onCreateView(name, context, attrs);
					} catch (Throwable e) {
						D.debugError(e);
						throw e;
					}
				}
				return v;
			}
		});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Map the 'action' to the textViews relying in MenuItems */
	public static void mapActionToMenuItems(Activity activity, final Runnable1<TextView> action) {
		// Installs a Factory on the activity's inflater. Any previous factory builds the view
		// first. For class names matching the internal Icon, Action or List menu item views (any
		// package, case-insensitive), the view is created if needed and action is scheduled on
		// every TextView in its subtree.
		try {
		// Used with matches(), so the whole fully qualified class name must fit; the leading ".*"
		// allows any package before ".internal.view.menu.".
		final String actionBarMenuItemsClassPrefix = ".*[.]internal[.]view[.]menu[.](Icon|Action|List)MenuItemView";
		final LayoutInflater layoutInflater = activity.getLayoutInflater();
		final LayoutInflater.Factory existingFactory = layoutInflater.getFactory();
		Field field_mFactorySet = LayoutInflater.class.getDeclaredField("mFactorySet");
		field_mFactorySet.setAccessible(true);
		field_mFactorySet.setBoolean(layoutInflater, false);
		activity.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			Pattern mPattern = Pattern.compile(actionBarMenuItemsClassPrefix, Pattern.CASE_INSENSITIVE);
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = null;
				// The previous factory runs first for every name, so its views are kept and only
				// inspected afterwards.
				if(existingFactory != null){
					view = existingFactory.onCreateView(name, context, attrs);
				}
				if (mPattern.matcher(name).matches()) {
					try {

						if(view == null)
							view = LayoutInflater.from(context).createView(name, null, attrs);
						final View viewRef = view;
						// Posted instead of run now, because the view has just been constructed
						// and its children are added later during inflation. new Handler() binds
						// to the current thread's looper. On a thread without one it throws, and
						// the catch below absorbs that.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								try {
									mapViewsRecursively(viewRef, new Runnable1<View>() {
										@Override
										public void run(View view) {
											if (view instanceof TextView) {	// recurse through the whole MenuItem View + mClassName=TextView
												action.run((TextView) view);
											}
										}
									});
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				return view;
			}
		});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pre-order walk: the action sees a parent before its children, and recursion depth equals the
	 * depth of the view tree.
	 */
	public static void mapViewsRecursively(View view, Runnable1<View> action) {
		action.run(view);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int childCount = viewGroup.getChildCount();
			// getChildCount is re-read on each pass, so children that the action adds to a group
			// during the walk are visited too.
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				mapViewsRecursively(viewGroup.getChildAt(i), action);
			}
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setAlpha(View view, float alpha) {
		// View.setAlpha is missing before API 11. A zero-length AlphaAnimation from alpha to alpha
		// with fillAfter keeps the value applied after it ends.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		} else {
			view.setAlpha(alpha);
		}
	}
	/**
	 * Fills metrics from the window manager's default display, not from the context's resources.
	 */
	public static DisplayMetrics getDefaultDisplayMetrics(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics;
	}
	/**
	 * Rounds to the nearest pixel: at density 2.0, 10dp gives 20px; at density 1.5, 15dp gives
	 * 22.5, rounded to 23.
	 */
	public static int pxFromDp(View view, float dp) {
		return Math.round(dp * view.getResources().getDisplayMetrics().density);
	}
	/**
	 * Context variant of the same dp-to-pixel rounding.
	 */
	public static int pxFromDp(Context context, float dp) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return Math.round(dp * dm.density);
	}
	/**
	 * Returns scaledDensity, which also includes the user's font-size setting, not plain density.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}
	/**
	 * Uses the font-scaled density: 14sp at scaledDensity 3.0 gives 42px.
	 */
	public static int pxFromSp(Context context, int sp) {
		return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Inverse of the sp conversion, unrounded: 42px at scaledDensity 3.0 gives 14.0.
	 */
	public static float pxToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}
	/**
	 * No rounding: 45px at density 1.5 gives 30.0dp.
	 */
	public static float dpFromPx(View view, int px) {
		return px / view.getResources().getDisplayMetrics().density;
	}
	/**
	 * Context variant of the same unrounded division.
	 */
	public static float dpFromPx(Context context, int px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float spFromPx(Context context, int px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
	/** @deprecated Confusing name, don't know if sp or dp */
	@Deprecated
	public static float dpToSp(Context context, float px) {
		// Divides by density, not scaledDensity, so the result is in dp.
		float density = context.getResources().getDisplayMetrics().density;
		return px / density;
	}

	/** @see #setWidth(View, int)
	 * @see #setHeight(View, int)
	 * @see #setWH(View, float, float)
	 * @see #setWHinPx(View, int, int)*/
	public static void setWH(View v, int w, int h, double weight){
		// The cast requires the view to sit in a LinearLayout, or ClassCastException is thrown.
		// Sizes are in dp, except the special MATCH_PARENT and WRAP_CONTENT values, which pass
		// through. The params are changed in place and no layout request is issued here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		if (params == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");
		// Example at density 2.0: w=100 becomes 200px, while w=MATCH_PARENT (-1) stays -1.
		params.width = !isSpecificDim(w) ? pxFromDp(v, w) : w;
		params.height = !isSpecificDim(h) ? pxFromDp(v, h) : h;
		params.weight = (float) weight;
	}
	/** @see #setWidth(View, int)
	 * @see #setHeight(View, int)
	 * @see #setWHinPx(View, int, int)*/
	public static void setWH(View v, float w, float h){
		// Float dp values are converted, then truncated to int for setWHinPx; the special values
		// -1 and -2 survive the cast unchanged.
		setWHinPx(v,
				  (int) (!isSpecificDim(w) ? pxFromDp(v, w) : w),
				  (int) (!isSpecificDim(h) ? pxFromDp(v, h) : h));
	}
	
	/** @see #setWH(View, float, float)
	 * @see #setWH(View, int, int, double)
	 * @see #setWHinPx(View, int, int)*/
	@SuppressWarnings("ResourceType")
	public static void setWHinPx(View v, int w, int h){
		// Pixel sizes. With no params yet, generic ViewGroup.LayoutParams are created; a parent
		// that needs its own params type converts them when the view is added.
		LayoutParams params = v.getLayoutParams();
		if (params == null)
			params = new LayoutParams(w, h);
		else {
			params.width = w;
			params.height = h;
		}
		v.setLayoutParams(params);
	}
	/** @see #setWH(View, float, float)
	 * @see #setWH(View, int, int, double)
	 * @see #setHeight(View, int)*/
	public static void setWidth(View v, int w) {
		// Width in dp with the same pass-through for special values; the view must already have
		// params.
		LayoutParams params = v.getLayoutParams();
		if (params == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");
		params.width = !isSpecificDim(w) ? pxFromDp(v, w) : w;
	}
	/** @see #setWH(View, float, float)
	 * @see #setWH(View, int, int, double)
	 * @see #setWidth(View, int)*/
	public static void setHeight(View v, int h) {
		// Height in dp with the same pass-through for special values; the view must already have
		// params.
		LayoutParams params = v.getLayoutParams();
		if (params == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");
		params.height = !isSpecificDim(h) ? pxFromDp(v, h) : h;
	}
	/** @see #setWHinPx(View, int, int)
	 * @see #setHeight(View, int)*/
	public static void setHeightInPx(View v, int h) {
		// Takes pixels directly; the special values are already pixel-independent, so they need no
		// conversion.
		LayoutParams params = v.getLayoutParams();
		if (params == null)
			throw new IllegalArgumentException("params is null (view has not been attached to a parent?)");
		if(isSpecificDim(h))
			h=h;
		params.height = h;
	}

	
	/**
	 * FILL_PARENT and MATCH_PARENT are both -1 and WRAP_CONTENT is -2. A real dimension of -1 or
	 * -2 dp therefore can't be expressed through the dp setters. The float parameter lets int and
	 * float callers share this test.
	 */
	public static boolean isSpecificDim(float d) {
		return d == AbsListView.LayoutParams.FILL_PARENT	//android:layout_width=fill_parent
		    || d == AbsListView.LayoutParams.MATCH_PARENT	//android:layout_width=match_parent
		    || d == AbsListView.LayoutParams.WRAP_CONTENT;	//android:layout_width=wrap_content
	}	

	/** Call this on android 2.x for BitmapDrawable */
	public static void fixTiledBackground(View view) {
		// Re-applies REPEAT tiling on both axes.
		fixTiledBackground(view, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}
	/** Call this on android 2.x for BitmapDrawable */
	public static void fixTiledBackground(View view, Shader.TileMode tileX, Shader.TileMode tileY) {
		// Acts only below API 14 and only when the background is a BitmapDrawable; otherwise the
		// view is left alone.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && view.getBackground() instanceof BitmapDrawable) {	// #{2.x}
			((BitmapDrawable) view.getBackground()).setTileModeXY(tileX, tileY);
		}
	}
	@Deprecated
	@Nullable
	public static String getPath(Context ct, Uri uri) {
		// Same result as getFilesystemPath, including null on any failure.
		return getFilesystemPath(ct, uri);
	}

	/**
	 * Every setting method below reads and writes this single default preferences file.
	 */
	public static SharedPreferences getSettings(Context ct){
		return PreferenceManager.getDefaultSharedPreferences(ct);
	}
	@Deprecated
	public static void saveSetting(Context ct, String property, String newValue) {
		// commit writes to disk synchronously and blocks the calling thread. The setSetting
		// variants use apply, which updates memory at once and writes in the background.
		getSettings(ct).edit().putString(property, newValue).commit();
	}
	@Deprecated
	public static void saveSetting(Context ct, String property, int newValue) {
		getSettings(ct).edit().putInt(property, newValue).commit();
	}
	@Deprecated
	public static void saveSetting(Context ct, String property, long newValue) {
		getSettings(ct).edit().putLong(property, newValue).commit();
	}
	@Deprecated
	public static void saveSetting(Context ct, String property, float newValue) {
		getSettings(ct).edit().putFloat(property, newValue).commit();
	}
	@Deprecated
	public static void saveSetting(Context ct, String property, boolean newValue) {
		getSettings(ct).edit().putBoolean(property, newValue).commit();
	}
	@SuppressWarnings("rawtypes")
	@Deprecated
	public static void saveSetting(Context ct, String property, Set newValue) {
		getSettings(ct).edit().putStringSet(property, newValue).commit();
	}

	public static void setSetting(Context ct, String property, String newValue) {
		// apply returns at once; a read right after sees the new value, even before it reaches
		// disk.
		getSettings(ct).edit().putString(property, newValue).apply();
	}
	public static void setSetting(Context ct, String property, int newValue) {
		getSettings(ct).edit().putInt(property, newValue).apply();
	}
	public static void setSetting(Context ct, String property, long newValue) {
		getSettings(ct).edit().putLong(property, newValue).apply();
	}
	public static void setSetting(Context ct, String property, float newValue) {
		getSettings(ct).edit().putFloat(property, newValue).apply();
	}
	public static void setSetting(Context ct, String property, boolean newValue) {
		getSettings(ct).edit().putBoolean(property, newValue).apply();
	}
	@SuppressWarnings("rawtypes")
	public static void setSetting(Context ct, String property, Set newValue) {
		getSettings(ct).edit().putStringSet(property, newValue).apply();
	}

	/**
	 * Dispatches on the runtime class: Boolean, String, Float, Integer, Long or any Set. A Double
	 * or Short throws Error, and a null value throws at getClass. getClass on a boxed value gives
	 * the wrapper class, so 3.0f is stored as a float and 3.0 throws.
	 */
	public static void setSetting(Context ct, String property, Object newValue) {
		Class<?> cls = newValue.getClass();

		// The wrapper-class check is the one that matches, because getClass on a boxed value
		// returns the wrapper class.
		if(Boolean.class.isAssignableFrom(cls) || boolean.class.isAssignableFrom(cls)){
			setSetting(ct, property, !(newValue instanceof Boolean) ? false : (boolean)(Boolean)newValue);
		}else if(String.class.isAssignableFrom(cls)){
			setSetting(ct, property, (String)newValue);
		}else if(Float.class.isAssignableFrom(cls) || float.class.isAssignableFrom(cls)){
			setSetting(ct, property, (float)(Float)newValue);
		}else if(Integer.class.isAssignableFrom(cls) || int.class.isAssignableFrom(cls)){
			setSetting(ct, property, (int)(Integer)newValue);
		}else if(Long.class.isAssignableFrom(cls) || long.class.isAssignableFrom(cls)){
			setSetting(ct, property, (long)(Long)newValue);
		}else if(Set.class.isAssignableFrom(cls)){
			setSetting(ct, property, (Set<?>)newValue);
		}else{
			throw new Error("Invalid value class: "+cls);
		}
	}

	/** Set a property to true, and return !oldValue
	 * @return If the property was false or did not exist, assign true and return true. If the property was true, return false. */
	public static boolean setOneTimeSetting(@NonNull Context ct, @NonNull String property) {
		// True exactly once per property: the first call stores true and returns true, and later
		// calls find true and return false. A property stored earlier with a non-boolean type
		// makes getBoolean throw ClassCastException.
		boolean rv = true;
		SharedPreferences prefs = AH.getSettings(ct);
		boolean hadProperty = prefs.getBoolean(property, false);
		if(!hadProperty) {
			setSetting(ct, property, true);
			rv = true;
		}else{
			rv = false;
		}
		return rv;
	}





	/**
	 * Compares looper identity; a thread without a looper gets null from myLooper and counts as
	 * not the UI thread.
	 */
	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs synchronously when already on the UI thread; otherwise Activity.runOnUiThread posts it.
	 */
	public static void runOnUiThread(Activity activity, Runnable action) {
		if(isUiThread()) {
			action.run();
		}else{
			activity.runOnUiThread(action);
		}
	}
	/**
	 * Without an activity, an empty AsyncTask is used only for its onPostExecute, which runs on
	 * the main thread. execute uses the serial executor, so the action waits behind any AsyncTasks
	 * queued before it.
	 */
	public static void runOnUiThread(final Runnable action) {
		if(isUiThread()) {
			action.run();
		}else{
			// Must be created on a thread where AsyncTask is usable, because its completion is
			// delivered to the main thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) { return null; }
				@Override protected void onPostExecute(Void result) { action.run(); }
			}.execute();
		}
	}

	/** Run the action on a background thread (directly, if already off the UI thread) */
	public static void runOnNonUiThread(final Runnable action) {
		runOnNonUiThread(action, 0);
	}
	public static void runOnNonUiThread(final Runnable action, final int delayMs) {
		// Runs inline only when already off the UI thread and with no delay. Otherwise it starts
		// an AsyncTask on the thread pool, so the UI thread is never blocked.
		if(!isUiThread() && delayMs <= 0) {
			action.run();
		}else{
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					// The sleep happens on the pool thread. An interrupt ends it early, and the
					// action still runs.
					if(delayMs > 0) {
						try {
							Thread.sleep(delayMs);
						} catch (InterruptedException ignored) {}
					}
					action.run();
					return null;
				}
				protected void onPostExecute (Void result) {}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // a delay keeps no other task waiting
		}
	}




	/**
	 * Follows getCause to the innermost throwable; one with no cause is returned as is.
	 */
	public static Throwable getRootError(Throwable e) {
		while(e.getCause() != null)
			e = e.getCause();
		return e;
	}

	/**
	 * Index of the first element equal to the value. A missing value also gives 0: [a, b] searched
	 * for c returns 0, the same as a match at index 0. A null element throws when equals is called
	 * on it.
	 */
	public static int getArrayIndex(Object[] array, Object value){
		for(int i=0; i<array.length; i++)
			if(array[i].equals(value))
				return i;
		return 0;
	}

	/**
	 * String.valueOf turns null elements into "null": [1, null, 3] with "," gives "1,null,3"; an
	 * empty array gives "".
	 */
	public static String join(Object[] array, String separator){
		String joined;
		if(array.length == 0)
			joined = "";
		else{
			joined = String.valueOf(array[0]);
			for(int i=1; i<array.length; i++)
				joined += separator+array[i];
		}
		return joined;
	}
	/**
	 * Converts dp to px with the context's density, the same as pxFromDp(Context, float).
	 */
	public static int px(Context ct, float fPixel) {
		return Math.round(fPixel * ct.getResources().getDisplayMetrics().density);
	}

	/**
	 * Uses Resources.getSystem() metrics, so no context is needed; the system's display metrics
	 * apply instead of any app-level override.
	 */
	public static int px(float fPixel) {
		return px(fPixel, TypedValue.COMPLEX_UNIT_DIP);
	}
	/**
	 * applyDimension does the unit work: COMPLEX_UNIT_SP uses scaledDensity, COMPLEX_UNIT_PT uses
	 * 72 points per inch of xdpi, and so on.
	 */
	public static int px(float fPixel, int complexUnit) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(complexUnit, fPixel, dm));
	}
	public static int px(View view, float fPixel) {
		return Math.round(fPixel * view.getResources().getDisplayMetrics().density);
	}


	/**
	 * toFile must be an absolute path. FileOutputStream overwrites an existing file, and the
	 * two-stream overload closes both streams.
	 */
	public static void downloadFile(String sUrl, String toFile) throws MalformedURLException, FileNotFoundException, IOException {       
		InputStream input = new URL(sUrl).openStream();
		FileOutputStream output = new FileOutputStream(toFile);	// absolute path! eg /mnt/sdcard/
		downloadFile(input, output);
	}
	public static void copyFile(String fromFile, String toFile) throws MalformedURLException, FileNotFoundException, IOException {
		downloadFile("file://"+fromFile, toFile);
	}
	/**
	 * Both streams are closed in finally whether piping succeeded or threw, input first.
	 */
	public static void downloadFile(InputStream input, FileOutputStream output) throws IOException {
		try {
			SH.pipeStream(input, output);
		} finally {
			input.close();
			output.close();
		}
	}

	/**
	 * Pads with spaces up to totalLength: ("42", 5) gives "   42". Longer strings come back
	 * unchanged.
	 */
	public static String padLeft(String str, int totalLength) {
		if(str == null)
			throw new IllegalArgumentException("invalid str="+str);
		StringBuilder sb = new StringBuilder();
		int toPrepend = totalLength - str.length();
		while(toPrepend-- > 0) {
			sb.append(' ');
		}
		sb.append(str);

		return sb.toString();
	}
	/**
	 * Appends with once per missing character, so a multi-character pad overshoots: ("7", 3, "ab")
	 * gives "abab7". getResIdHex relies on it with "0".
	 */
	public static String padLeft(String str, int totalLength, String with) {
		if(str == null)
			throw new IllegalArgumentException("invalid str="+str);
		StringBuilder sb = new StringBuilder();
		int toPrepend = totalLength - str.length();
		while(toPrepend-- > 0) {
			sb.append(with);
		}
		sb.append(str);

		return sb.toString();
	}
	/**
	 * ("ab", 4) gives "ab  "; longer strings are unchanged.
	 */
	public static String padRight(String str, int totalLength) {
		if(str == null)
			throw new IllegalArgumentException("invalid str="+str);
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		int toPrepend = totalLength - str.length();
		while(toPrepend-- > 0) {
			sb.append(' ');
		}

		return sb.toString();
	}
	/**
	 * Pads, then cuts, so the result is exactly length characters for length ≥ 2: ("abc", 5) gives
	 * "abc  " and ("abcdefg", 5) gives "abc..".
	 */
	public static String fixedRight(String str, int length) {
		return AH.shrink(AH.padRight(str, length), length);
	}
	/**
	 * Keeps the first length-2 characters plus "..": ("abcdef", 4) gives "ab..". A length below 2
	 * makes the substring end negative and throws.
	 */
	public static String shrink(String str, int length) {
		if(str.length() > length)
			return str.substring(0, length-2) + "..";
		return str;
	}
	/**
	 * Keeps the last length-2 characters: ("abcdef", 4) gives "..ef".
	 */
	public static String shrinkLeft(String str, int length) {
		if(str.length() > length)
			return ".." + str.substring(str.length() - (length-2));
		return str;
	}
	/**
	 * On a new thread, it picks an extension from the URL, downloads into the public Downloads
	 * folder under the current time in milliseconds, and calls onFinished exactly once on the UI
	 * thread. The call gets either (path, null) or (null, error).
	 */
	public static void downloadFileToDownloadsFolderAsync(
			final Activity activity, final String urlPath, final Runnable2<String, Throwable> onFinished) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String extension = "jpg";
					String fileName = urlPath;	// eg 'http://files.example/download_image.php/test.png?abc=1&def=2'
					int p;
					// The query is stripped first so a "/" inside it can't be taken for the file
					// name.
					p = fileName.indexOf("?");
					if(p> -1) fileName = fileName.substring(0, p);
					p = fileName.lastIndexOf("/");
					// A URL ending in "/" keeps the default "jpg", since there is no last segment.
					if(p> -1 && p < fileName.length() -1) {
						fileName = fileName.substring(p+1);	// eg test.png
						if(p>-1) {
							// Everything after the last dot is taken. A segment without a dot
							// gives the whole name, which then fails the whitelist. "test.png"
							// keeps "png", while "file.webp" or "file" ends up as "jpg".
							extension = fileName.substring(fileName.lastIndexOf(".")+1);
							if(	   !extension.equals("png")
								&& !extension.equals("jpg")
								&& !extension.equals("gif")
								&& !extension.equals("bmp")) {
								extension = "jpg";
							}
						}
					}
					// The millisecond timestamp keeps names unique between calls; the original
					// file name is not used.
					final String dstPath = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile() + "/" + System.currentTimeMillis() + "." + extension;
					downloadFile(urlPath, dstPath);
					// The callback is delivered on the UI thread, so it may touch views directly.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onFinished.run(dstPath, null);
						}
					});
				} catch (final Throwable e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onFinished.run(null, e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * @return Intent for: new Intent(Intent.ACTION_VIEW, Uri.parse(url))
	 */
	public static Intent getUrlIntent(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NO_HISTORY keeps the opened screen off the back stack. NEW_TASK allows starting from a
		// non-activity context. NEW_DOCUMENT opens it as its own recents entry.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		return intent;
	}

	public static void launchUrl(Context context, String url){
		context.startActivity(getUrlIntent(url));
	}

	/** @param developerNameEncoded the developer id, just like in the Play Store developer urls */
	public static void launchDeveloperMarketUrl(Context context, String developerNameEncoded){
		// When no app handles the market: scheme, startActivity throws ActivityNotFoundException
		// and the https store page is opened instead. If that also fails, the error reaches the
		// caller.
		try {
			launchUrl(context, "market://developer?id="+developerNameEncoded);
		}catch(Throwable e){
			launchUrl(context, "https://play.google.com/store/apps/developer?id="+developerNameEncoded);
		}
	}
	/**
	 * Same fallback from the market: scheme to the https details page of the package.
	 */
	public static void launchMarketUrl(Context context, String applicationPackageName){
		try {
			launchUrl(context, "market://details?id="+applicationPackageName);
		}catch(Throwable e){
			launchUrl(context, "https://play.google.com/store/apps/details?id="+applicationPackageName);
		}
	}


	/**
	 * Exact, case-sensitive match against three names; a null argument throws
	 * NullPointerException.
	 */
	public static boolean isStyledTheme(String misTheme) {
	    return	   misTheme.equals("DarkStyled")
	            || misTheme.equals("LightStyled")
	            || misTheme.equals("DarkBarStyled");
    }

	/**
	 * True only for the names "Light" and "LightStyled", compared case-sensitively.
	 */
	public static boolean isLightActionBar(String misTheme) {
		return	   misTheme.equals("Light")
				|| misTheme.equals("LightStyled");
	}

	/**
	 * Display a toast with this message.
	 * @deprecated in favor of <pre>activity.toast()</pre>
	 */
	@Deprecated
	public static void msg(@NonNull final Context activity, final String message) {
		// The toast is built inside runOnUiThread(Runnable). It runs at once on the UI thread, or
		// after an empty AsyncTask completes when called from elsewhere.
		if(activity == null) throw new Error("Invalid context="+activity);
		D.w("message="+message);
		AH.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
				if(toast != null) toast.show();
			}
		});
	}

	/**
	 * Display a toast with this message.
	 * @deprecated in favor of <pre>activity.toast()</pre>
	 */
	@Deprecated
	public static void msg(final Activity activity, final String message) {
		// The message goes to D.i and D.printCallers before any toast is built.
		D.i("message="+message);
		D.printCallers();
		// On the UI thread the toast is shown at once, and only for a non-null activity; from
		// other threads it is posted through activity.runOnUiThread.
		if(Looper.myLooper() == Looper.getMainLooper()){
			if(activity!=null) {
				Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
				if (toast != null) toast.show();
			}
		}else{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
					if(toast != null) toast.show();
				}
			});
		}
	}



	/**
	 * Uses the view's window token; a missing input service or a null view does nothing.
	 */
	public static void hideKeyboard(Context ct, View view){
		InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
	 */
	@Deprecated public static void showKeyboard(Context ct, View view){
		InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * toggleSoftInput flips the current state: it shows the keyboard when hidden and hides it when
	 * shown.
	 */
	public static void showKeyboard(Context ct){
		InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive values: 14sp × 2.625 = 36.75, plus 0.5 =
	 * 37.25, giving 37. An int argument picks the pxFromSp(Context, int) overload instead.
	 */
	public static int pxFromSp(Context ct, float sp){
		return (int) (sp * ct.getResources().getDisplayMetrics().scaledDensity + 0.5);
	}
	/**
	 * Any failure, including an invalid style id, yields 0 instead of an exception.
	 */
	public static int getResIdFromStyleAttr(Context ct, int style, int type){
		int rv=0;
		try{
			TypedArray a = ct.getTheme().obtainStyledAttributes(style, new int[] { type });
			rv = a.getResourceId(0, 0);
			a.recycle();
		}catch(Throwable e){
			rv = 0;
		}
		return rv;
	}
	/**
	 * Dimension variant: whole pixels from the given style, 0 on absence or failure.
	 */
	public static int getPxFromStyleAttr(Context ct, int style, int type){
		int rv=0;
		try{
			TypedArray a = ct.getTheme().obtainStyledAttributes(style, new int[] { type });
			rv = a.getDimensionPixelSize(0, 0);
			a.recycle();
		}catch(Throwable e){
			rv = 0;
		}
		return rv;
	}
	/**
	 * Reads from the current theme; 0 when absent or on failure.
	 */
	public static int getResIdFromThemeAttr(Context ct, int style){
		int rv=0;
		try{
			TypedArray a = ct.getTheme().obtainStyledAttributes(new int [] { style });
			rv = a.getResourceId(0, 0);
			a.recycle();
		}catch(Throwable e){
			rv = 0;
		}
		return rv;
	}
	/**
	 * Pixel dimension from the current theme; 0 when absent or on failure.
	 */
	public static int getPxFromThemeAttr(Context ct, int style){
		int rv=0;
		try{
			TypedArray a = ct.getTheme().obtainStyledAttributes(new int [] { style });
			rv = a.getDimensionPixelSize(0, 0);
			a.recycle();
		}catch(Throwable e){
			rv = 0;
		}
		return rv;
	}
	/**
	 * Two steps: resolves a theme attribute to a style id, then reads attr from that style. For
	 * example, the theme's reference to a toolbar style, then that style's title colour resource.
	 */
	public static int getResIdFromThemeStyleAttr(Context ct, int style, int attr){
		int styleResid = getResIdFromThemeAttr(ct, style);
		return getResIdFromStyleAttr(ct, styleResid, attr);
	}

	/**
	 * Uses the model alone when it already begins with the manufacturer, compared
	 * case-sensitively; otherwise the manufacturer, a space, then the model. The leading part goes
	 * through Str.capitalize.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return Str.capitalize(model);
		} else {
			return Str.capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Pixel size from the context's display metrics, following the current orientation.
	 */
	public static Size getDeviceSize(Context ct){
		DisplayMetrics metrics = ct.getResources().getDisplayMetrics();
		return new Size(metrics.widthPixels, metrics.heightPixels);
	}
	/**
	 * Truncated dp: 1080px at density 2.625 gives 411.
	 */
	public static Size getDeviceDPSize(Context ct){
		DisplayMetrics metrics = ct.getResources().getDisplayMetrics();
		return new Size((int)(metrics.widthPixels/metrics.density), (int)(metrics.heightPixels/metrics.density));
	}

	/**
	 * Threshold 400dp in the current orientation: 1080px at density 2.625 gives 411.4, so true;
	 * 720px at density 2.0 gives 360, so false.
	 */
	public static boolean isDeviceWidthBig(Context ct){
		DisplayMetrics metrics = ct.getResources().getDisplayMetrics();
		float widthDp = metrics.widthPixels/metrics.density;
		return widthDp > 400.0f;
	}

	/** @see #restartActivityQuick(Activity, Intent)
	 * @deprecated find a better way */
	@Deprecated public static void restartActivity(Activity activity) {
		// Restarts with the activity's own intent, marked with the extra "applying_skin"=true.
		// overridePendingTransition(0, 0) and NO_ANIMATION suppress both the closing and the
		// opening animation.
		D.printCallers();

		Intent it = activity.getIntent();
		it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		it.putExtra("applying_skin", true);

		activity.overridePendingTransition(0, 0);
		activity.finish();
		activity.startActivity(it);
	}

	/** A flag will be added to the intent
	 *  {@code intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);} <br/>
	 *  {@code activity.overridePendingTransition(0, 0);} <br/>
	 *  {@code activity.finish();} <br/>
	 *  {@code activity.startActivity(it);} <br/>
	 */
	public static void restartActivityQuick(@NonNull Activity activity, @NonNull Intent it) {
		// The caller's intent is modified in place by the added flag.
		it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		activity.overridePendingTransition(0, 0);
		activity.finish();
		activity.startActivity(it);
	}

	/**
	 * Parses key="value" pairs. The separator is a regex, because String.split is used. Each value
	 * loses its first and last character, normally the quotes, and the literal null becomes a Java
	 * null. So 'a="1" and b="null"' split on " and " gives a → "1" and b → null. Values must not
	 * contain "=".
	 */
	public static ContentValues explode(String str, String separator) {
		ContentValues cv = new ContentValues();
		for(String o : str.split(separator)){
			// key="value" -> new String[]{"key", "\"value\""} 
			String[] keyVal = o.split("=");		
			String key = keyVal[0];
			// A pair without "=" throws ArrayIndexOutOfBoundsException, because keyVal has only
			// one element.
			String val = keyVal[1].substring(1, keyVal[1].length()-1);
			if(val.equals("null"))
				val = null;
			cv.put(key, val);
		}
		return cv;
	}
	public static String join(ContentValues cv) {
		return join(cv, " and ");
	}
	/**
	 * Inverse of explode. It writes key="value" pairs joined by separator, and a null value is
	 * written as "null", which explode reads back as null. A null ContentValues gives null, and an
	 * empty one gives "".
	 */
	public static String join(ContentValues cv, String separator) {
		if(cv == null)
			return null;
		String str = "";
		for(Map.Entry<String, Object> value : cv.valueSet()){
			String key = value.getKey();
			String val = AR.getString(cv.get(key));
			// A separator inside a key or value would split wrongly when read back, so it throws
			// Error instead.
			if(key.indexOf(separator) > -1) throw new Error("separator ["+separator+"] found in key=["+key+"]");
			if(val != null && val.indexOf(separator) > -1) throw new Error("separator ["+separator+"] found in val=["+val+"]");
			str += key+"=\""+ val +"\""+separator;
		}
		// Removes the trailing separator added after the last pair.
		if(str.length() > separator.length())
			str = str.substring(0, str.length()-separator.length());
		return str;
	}

	/**
	 * @return 8 hex chars, padded with zeros if necessary
	 */
	public static String getResIdHex(int id) {
		// Always "0x" plus at least 8 hex digits: 0x12 gives "0x00000012". Negative ids already
		// have 8 digits.
		return "0x"+AH.padLeft(Integer.toHexString(id), 8, "0");
	}

	/**
	 * @deprecated use <code>Toast.makeText(ct, message, Toast.LENGTH_LONG).show();</code>
	 */
	@Deprecated public static void toast(Context ct, final String message) {	// overload!
		// Must run on a thread with a looper, normally the UI thread, because the toast is created
		// and shown right here.
		Toast.makeText(ct, message, Toast.LENGTH_LONG).show();
	}
	/**
	 * @deprecated use <code>Toast.makeText(ct, resId, Toast.LENGTH_LONG).show();</code>
	 */
	@Deprecated public static void toast(Context ct, final int resId) {
		// Same as the message overload, with a string resource id instead.
		Toast.makeText(ct, resId, Toast.LENGTH_LONG).show();
	}
	public static String string(Context ct, int resId){
		return ct.getResources().getString(resId);
	}
	/**
	 * formatArgs fill the resource's format placeholders, as in String.format.
	 */
	public static String string(Context ct, int resId, Object... formatArgs){
		return ct.getResources().getString(resId, formatArgs);
	}

	/**
	 * Returns the full data Uri, not only its path. Null when the intent has no data or the path
	 * is missing or blank.
	 */
	public static Uri getIntentFilePath(Intent it) {
		if(it.getData()==null || it.getData()==null || it.getData().getPath()==null || it.getData().getPath().trim().length()==0)
			return null;
		return it.getData();
	}

	/** @see #restartActivity(Activity) */
	public static void updateConfigurationLanguage(Activity activity, final String xxCC) {
		// Changes the locale of this activity's Resources configuration in place. Views already
		// inflated keep their old text until the activity is recreated.
		Resources res = activity.getResources();
		// Change locale settings in the app.
		Configuration conf = res.getConfiguration();
		// xxCC is used as the language code only, for example "fr".
		conf.locale = new Locale(xxCC);
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	/** @return true if the activity was started without an action or with the MAIN action */
	public static boolean appStartedStandard(Activity activity) {
		// False for launches with any other action, such as ACTION_VIEW; a null intent counts as a
		// standard start.
		Intent intent = activity.getIntent();
		String action = intent != null ? intent.getAction() : null;
		return action == null || action.equals(Intent.ACTION_MAIN);
	}


	public static void prepareActivity(Context ct, Function1<String, Context> themesListInitialiser) {
		// Runs only while ThemeInfo.themes is empty, so later calls do nothing. The initialiser
		// returns the preferred default, ThemeInfo.updateThemesInfo() is called next, and only
		// then is the default stored.
		if(ThemeInfo.themes.size() == 0) {
			// use themes ids
			String defaultThemeResourceId = themesListInitialiser.run(ct);
			// update internal themes
			ThemeInfo.updateThemesInfo();
			// check defaults
			ThemeInfo.defaultThemeResourceId = defaultThemeResourceId;
			// Fallback order: the initialiser's result, then R.string.default_theme, then the
			// first entry of ThemeInfo.themesResourceIds.
			if(ThemeInfo.defaultThemeResourceId == null)
				ThemeInfo.defaultThemeResourceId = ct.getString(R.string.default_theme);	// not defined, use the one as indicated in strings	
			if(ThemeInfo.defaultThemeResourceId == null)
				ThemeInfo.defaultThemeResourceId = ThemeInfo.themesResourceIds[0];	// theme not found, use the first one
		}
	}


	/** You must call this method instead of {@code v.requestFocus()}
	 * (and also instead of android:focusableInTouchMode="true")
	 * just if you want the app to leave current focus. */
	public static void requestFocusWithoutKeyboard(Activity activity, View v) {
		// The following does not have a cleaner approach (as android os works now).
		// You can not just say that the EditText does not need keyboard (android:focusable).
		// You can not set android:focusableInTouchMode="true", because then keyboard pops-up.
		// You can not set android:enabled="false" because ... white background
		// Could try: v.clearFocus() is does not work at all.
		D.w();
		// Focus moves to v first, then the keyboard is hidden, so the previous view loses focus
		// without the keyboard staying on screen.
		v.requestFocus();
		hideKeyboard(activity, v);
	}



	/**
	 * Retrieve a resource from a custom xml attribute value (works in library projects)
	 */
	@AttrRes
	public static int getAttributeSetResourceId(@NonNull Context context, @NonNull AttributeSet attrs, @AttrRes int resid, @AttrRes int defAttrRes) {
		// Reads one attribute from an inflated view's attribute set. An absent value gives
		// defAttrRes, and the TypedArray is recycled in finally on every return.
		TypedArray styledAttributes = null;
		try {
			styledAttributes = context.obtainStyledAttributes(attrs, new int[]{resid}, 0, 0);
			// hasValue separates "not set" from a value that resolves to 0.
			if(!styledAttributes.hasValue(0))
				return defAttrRes;
			return styledAttributes.getResourceId(0, defAttrRes);
		} finally {
			if(styledAttributes != null)
				styledAttributes.recycle();
		}
	}

	/**
	 * Writes LayoutInflater's mFactory2 field directly, bypassing the public setter's one-time
	 * check. The field lookup runs only on the first call.
	 */
	static class LayoutInflaterCompatHC {

		/**
		 * Set after the first lookup whether or not it succeeded, so a failed lookup is not
		 * retried.
		 */
		private static boolean sCheckedField;
		/**
		 * Null when the lookup failed; every later call then leaves the inflater unchanged.
		 */
		private static Field sLayoutInflaterFactory2Field;

		static void forceSetFactory2(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
			if (!sCheckedField) {
				try {
					sLayoutInflaterFactory2Field = LayoutInflater.class
							.getDeclaredField("mFactory2");
					sLayoutInflaterFactory2Field.setAccessible(true);
				} catch (NoSuchFieldException e) {
					D.e("forceSetFactory2 Could not find field 'mFactory2' on class "
							+ LayoutInflater.class.getName()
							+ "; inflation may have unexpected results.", e);
				}
				// Marked checked even when the lookup failed.
				sCheckedField = true;
			}

			if (sLayoutInflaterFactory2Field != null) {
				try {
					sLayoutInflaterFactory2Field.set(inflater, factory);
				} catch (IllegalAccessException e) {
					D.e("forceSetFactory2 could not set the Factory2 on LayoutInflater "
							+ inflater + "; inflation may have unexpected results.", e);
				}
			}
		}

	}
}
