/*
 * Static Android logging helper. Once activate() decides whether logging is on (by default from
 * the app's debuggable flag), the v/d/i/w/e/wtf/msg methods write to Log under TAG. Each line is
 * prefixed with the thread id, an optional chain of parent callers and the caller's file location,
 * all found by walking the current stack trace. printCallers dumps the caller's stack one frame
 * per line. getTrace, getExceptionInfo and appendStandardInfo build single-line strings and do not
 * check whether logging is on. All state lives in static fields shared by every thread, and until
 * activate() sets on, the logging methods print nothing.
 */
package com.zalvotec.debug;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class D {
	/**
	 * Used only by msg(), which shows its toasts on this activity; it stays null when
	 * activate(Context) is called directly.
	 */
	private static Activity activity;
	/**
	 * Every check reads it as on != null && on, so null behaves like false; a value assigned
	 * before activate() is kept, because activate only fills it when it is null.
	 */
	public static Boolean on = null;//null: decided by isTestDevice() on activate()
	/**
	 * Matches framework and reflection class names: android.os.Handler and
	 * java.lang.reflect.Method$X match, java.lang.Thread does not. printCallers and getTrace drop
	 * such frames from the outer end of a trace, and printCallers marks them with "*".
	 */
	public static Pattern callerBreakerReg = Pattern.compile("^(com.android|android|dalvik|java[.]lang[.]reflect)([.$]|$).*");
	/**
	 * 0 disables the chain, and the chain is also skipped whenever prefixCallLocation is false.
	 */
	public static int maxParrentCallers = 0;//number of parent callers prefixed to each message
	public static String TAG = "Debug";
	/**
	 * Prepended to every line written by the level methods, clear() and printCallers.
	 */
	public static String MSG_PREF = "";
	static long mainThreadID = 0;
	/**
	 * When true, the logging methods only write from threads whose id is greater than 1.
	 */
	static boolean onlyThread = false;
	static boolean prefixCallLocation = true;// Set from "@string/debug_call_location" on activate() (value "prefix")

	/**
	 * Keeps the activity for msg() toasts, then runs the shared context setup.
	 */
	public static boolean activate(Activity a)
	{
		activity = a;
		return activate((Context) a);
	}

	//non-activity
	@Deprecated
	public static boolean activate(Context context)
	{
		// A null context is rejected with an Error before any state changes.
		if (context == null)
			throw new Error();
		// on is only decided here when unset, so an earlier explicit D.on = true or false wins
		// over the debuggable check.
		if (on == null)
			on = isTestDevice(context);
		// Any resource value other than exactly "prefix" switches getMessage to its column layout.
		prefixCallLocation = "prefix".equals(context.getString(R.string.debug_call_location));
		Log.w(TAG, "prefixCallLocation="+prefixCallLocation);
		System.out.println("System: D.activate() on="+on+", context="+context);
		// A null or empty TAG falls back to the application label from getAppName.
		if (TAG == null || TAG.length() == 0)
		{
			TAG = getAppName(context);
		}
		clear();
		Log.e(TAG, "Log: D.activate() on="+on+", context="+context);
		return on;
	}
        
	/**
	 * Returns the app label, "?????" when the package lookup throws, and "???" when the lookup
	 * yields no info.
	 */
	private static String getAppName(Context context)
	{
		String applicationName;
		PackageManager packageManager;
		ApplicationInfo applicationInfo;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (Throwable e) {
			e.printStackTrace();
			return "?????";
		}
		applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "???");
		return applicationName;
	}

	public static boolean isTestDevice()
	{
		return isTestDevice(null);
	}

	/**
	 * @param context
	 * @return true, if the application of the context is debuggable; false if context is null
	 */
	@Deprecated
	public static boolean isTestDevice(Context context)
	{
		// A null context throws inside the try and is caught, so isTestDevice() always returns
		// false.
		try {
			ApplicationInfo ai = context.getApplicationInfo();
			return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isPrefixCallLocation()
	{
		return prefixCallLocation;
	}

	public static void setPrefixCallLocation(boolean prefixCallLocation)
	{
		D.prefixCallLocation = prefixCallLocation;
	}

	public static void v()
	{
		v(null);
	}

	public static void v(String m)
	{
		// The on check and the onlyThread gate are repeated the same way in every level method
		// below.
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.v(getTag(m), getMessage(m));
		}
	}

	public static void d()
	{
		d(null);
	}

	public static void d(String m)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.d(getTag(m), getMessage(m));
		}
	}

	public static void i()
	{
		i(null);
	}

	public static void i(String m)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.i(getTag(m), getMessage(m));
		}
	}

	public static void w()
	{
		w(null);
	}

	public static void w(String m)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.w(getTag(m), getMessage(m));
		}
	}

	public static void w(String m, Throwable e)
	{
		// The throwable goes to Log, which appends its stack trace after the formatted message.
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.w(getTag(m), getMessage(m), e);
		}
	}

	public static void e()
	{
		e(null);
	}

	public static void e(String m)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.e(getTag(m), getMessage(m));
		}
	}

	public static void e(String m, Throwable e)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.e(getTag(m), getMessage(m), e);
		}
	}

	public static void wtf()
	{
		wtf(null);
	}

	public static void wtf(String m)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
				Log.wtf(getTag(m), getMessage(m));
		}
	}

	/**
	 * Prints log-info and displays a {@link Toast} on the activity used on activate().
	 * @param m The message that should be displayed/logged.
	 */
	public static void msg(String m)
	{
		// Logs at warning level with the usual prefix, but the toast shows only the raw message.
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
			{
				Log.w(getTag(m), getMessage(m));
				// On the main looper the toast is shown directly; any other thread posts it
				// through runOnUiThread. Without an activity from activate(Activity), only the log
				// line is written.
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					if (D.activity != null)
					{
						Toast toast = Toast.makeText(D.activity, m, Toast.LENGTH_LONG);
						if (toast != null)
							toast.show();
					}
				}
				else if (D.activity != null)
					//Toasts have to be shown on the UI thread
					D.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(D.activity, m, Toast.LENGTH_LONG);
							if (toast != null)
								toast.show();
						}
					});
			}
		}
	}

	/**
	 * Writes ten "-" lines at error level as a separator and records the current thread id; it
	 * does nothing while on is not true.
	 */
	public static void clear()
	{
		if (on != null && on)
		{
			//Clear debug's screen:
			for (int i = 0; i < 10; i++)
				Log.e(TAG, MSG_PREF+"-");

			mainThreadID = Thread.currentThread().getId();
		}
	}

	/**
	 * These overloads default to 100 frames, a four-space indent and trimming of trailing
	 * framework frames.
	 */
	public static void printCallers()
	{
		printCallers(100, "    ", false);
	}
	
	public static void printCallers(boolean includeNativeCalls)
	{
		printCallers(100, "    ", includeNativeCalls);
	}

	public static void printCallers(int count)
	{
		printCallers(count, "    ", false);
	}

	/**
	 * Same as printCallers(count), but it also skips the run of frames belonging to the caller's
	 * own class.
	 */
	public static void printOutsideCallers(int count)
	{
		printCallers(count, "    ", false, true);
	}

	public static void printCallers(String prefix)
	{
		printCallers(100, prefix, false);
	}

	public static void printCallers(int count, String prefix)
	{
		printCallers(count, prefix, false);
	}

	public static void printCallersFull()
	{
		printCallers(100, "    ", true);
	}

	protected static void printCallers(int count, String prefix, boolean includeNativeCalls)
	{
		printCallers(count, prefix, includeNativeCalls, false);
	}

	/**
	 * Advances past consecutive frames whose class equals skipClassName and returns the index of
	 * the first frame of another class; it expects such a frame to follow.
	 */
	protected static int getNextClassIndex(StackTraceElement[] st, String skipClassName, int stackTraceStartIndex)
	{
		while((st[stackTraceStartIndex]).getClassName().equals(skipClassName))
			stackTraceStartIndex++;
		return stackTraceStartIndex;
	}

	protected static void printCallers(int count, String prefix, boolean includeNativeCalls, boolean skipCallersFromSameClass)
	{
		if (on != null && on)
		{
			if (!onlyThread || Thread.currentThread().getId() > 1)
			{
				// The first line starts with the thread id padded to 7 columns; later lines put
				// prefix after that id as indentation.
				final String prefixFirst = rpad(String.valueOf(Thread.currentThread().getId()), 7);
				prefix = rpad(String.valueOf(Thread.currentThread().getId()), 7) + prefix;
				StackTraceElement[] st = Thread.currentThread().getStackTrace();
				int maxIndexExcepted;
				// A count of zero or less prints every frame.
				if (count <= 0)
					count = Integer.MAX_VALUE;
				int stackTraceStartIndex = 0;
				// Three runs of same-class frames are skipped: the capture frames marked here,
				// then D's own printCallers overloads. Printing thus starts at the frame that
				// called D.
				stackTraceStartIndex = getNextClassIndex(st, st[stackTraceStartIndex].getClassName(), stackTraceStartIndex);//skip vm stack-trace
				stackTraceStartIndex = getNextClassIndex(st, st[stackTraceStartIndex].getClassName(), stackTraceStartIndex);
				stackTraceStartIndex = getNextClassIndex(st, st[stackTraceStartIndex].getClassName(), stackTraceStartIndex);
				// Skips one more run, the caller's own class, so printing starts where that class
				// was entered from outside.
				if (skipCallersFromSameClass)
					stackTraceStartIndex = getNextClassIndex(st, st[stackTraceStartIndex].getClassName(), stackTraceStartIndex);
				// The bound is exclusive, so at most count+1 frames print. With start 4 and count
				// 2 the bound is 7, and frames 4, 5 and 6 are logged unless the stack is shorter.
				maxIndexExcepted = Math.min(st.length, stackTraceStartIndex+count+1);
				// Framework frames are trimmed only from the outer end, and the starting frame is
				// always kept.
				if (!includeNativeCalls)
					while (maxIndexExcepted > stackTraceStartIndex+1
						&& callerBreakerReg.matcher((st[maxIndexExcepted-1]).getClassName()).matches())
						maxIndexExcepted--;
				for (int i = stackTraceStartIndex; i < maxIndexExcepted; i++)
				{
					// Prefix mode formats each frame like a log location. Otherwise Class.method
					// is padded to 60 columns, then comes the full class name, with "*" for
					// framework classes.
					if (prefixCallLocation)
						Log.v(TAG, MSG_PREF+(i == stackTraceStartIndex ? prefixFirst : prefix)+getMessage("", st[i]));
					else
					{
						String methodName = st[i].getMethodName();
						String fullClassName = st[i].getClassName();
						String className = fullClassName.substring(fullClassName.lastIndexOf(".")+1);
						String name = String.format("%1$-60s", className+"."+methodName);
						Log.v(TAG, MSG_PREF+(i == stackTraceStartIndex ? prefixFirst : prefix)
							+getMessage(name+" ("+fullClassName+(callerBreakerReg.matcher(fullClassName).matches() ? "*" : "")+")", st[i]));
					}
				}
			}
		}
	}

	/**
	 * Always returns TAG, whatever the message.
	 */
	private static String getTag(String message)
	{
		return TAG;
	}

	/**
	 * Strips the package: "a.b.Outer$Inner" becomes "Outer$Inner", and a name without dots is
	 * returned whole.
	 */
	static String getShortClassName(String fullClassName)
	{
		return fullClassName.substring(fullClassName.lastIndexOf(".")+1);
	}

	private static String getMessage(String message)
	{
		String trace;

		try {
			trace = rpad(String.valueOf(Thread.currentThread().getId()), 7);
		} catch (Throwable e) {
			trace = rpad("?", 7);
		}
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		int callersCount = 0;
		ArrayList<StackTraceElement> stes = new ArrayList<StackTraceElement>();
		int start = 0;
		// Scans from the outermost frame inward for a class whose short name is D, so the next
		// outer frame is the code that called D. The match uses the short name only, so a class
		// named D in any package counts.
		for (int i = st.length-1; i >= 0; i--)
		{
			if (getShortClassName(st[i].getClassName()).equals("D"))
			{
				start = i+1;
				break;
			}
		}
		StackTraceElement caller = (start < st.length ? st[start] : null);//first frame outside of D
		// Collects up to maxParrentCallers further outer frames, and none when prefixCallLocation
		// is false.
		for (int i = start+1; i < st.length; i++)
		{
			StackTraceElement ste = st[i];
			if (callersCount >= maxParrentCallers || !prefixCallLocation)
				break;
			else
			{
				stes.add(ste);
				callersCount++;
			}
		}
		// Appends parents outermost first. With maxParrentCallers 2 and caller Foo.bar called by
		// Baz.run called by Main.main, the prefix reads "Main.main[]>Baz.run[]>".
		for (int i = stes.size()-1; i >= 0; i--)
		{
			final StackTraceElement ste = stes.get(i);
			String methodName = ste.getMethodName();
			String fullClassName = ste.getClassName();
			String className = getShortClassName(fullClassName);
			trace += className+"."+methodName+"[]>";
		}
		return MSG_PREF+trace+getMessage(message, caller);
	}

	/**
	 * Builds the location text for one frame. Outer$Inner is split so the file name uses Outer,
	 * and "$Inner" is shown before the method.
	 */
	private static String getMessage(String message, StackTraceElement ste)
	{
		String fullClassName = ste.getClassName();
		String shortClassName = getShortClassName(fullClassName);
		String innerShortClassName = null;
		int p = shortClassName.indexOf("$");
		if (p > -1)
		{
			innerShortClassName = shortClassName.substring(p);
			shortClassName = shortClassName.substring(0, p);
		}
		String methodName = ste.getMethodName();
		int line = ste.getLineNumber();
		String methodNameExt = methodName;

		String s;
		if (prefixCallLocation)
		{
			if (message != null)
				message = message
					.replaceAll("\\(", "[")
					.replaceAll("\\)", "]")
					.replaceAll("=float ", "=float, ");
			s = (innerShortClassName != null ? innerShortClassName+" " : "")+"."+methodNameExt
				+"("+shortClassName+".java:"+line+") "
				+(message == null ? "" : message);
		}
		else
		{
			// Column mode pads the message to 200 characters before the "|
			// Class.method(File.java:line)" suffix. Multi-line text pads further by the last
			// newline's index plus 8, so "ab\ncd" pads to 210. A null message prints as "null".
			int pad = 200;
			if (message != null)
			{
				int lnp = message.lastIndexOf('\n');
				if (lnp != -1)
					pad += (lnp+8);
			}
			s = rpad(message, pad)
				+"| "+shortClassName+"."+methodName
				+"("+shortClassName+".java:"+line+")";
		}
		return s;
	}

	/**
	 * Left-justifies str in a field of at least len characters; longer strings are kept whole.
	 */
	private static String rpad(String str, int len)
	{
		return String.format("%1$-"+len+"s", str);
	}
        
	/**
	 * Get the current trace, without its own call-origin.
	 */
	public static String getTrace()
	{
		// Skip 1 drops the frame of this overload itself, so the trace starts at its caller.
		return getTrace(1, null);
	}
        
	/**
	 * Get the current trace, without its own call-origin.
	 * @param packagePrefix Remove this package-prefix
	 */
	public static String getTrace(String packagePrefix)
	{
		return getTrace(0, packagePrefix);
	}
        
	/**
	 * Get the current trace, without its own call-origin.
	 * @param packagePrefix Remove this package-prefix
	 */
	public static String getTrace(int skip, String packagePrefix)
	{
		// The added 3 passes over the capture frames and this method's own frame, so skip 0 starts
		// at the method that called this one.
		StackTraceElement[] traceElems = Thread.currentThread().getStackTrace();
		return getTrace(traceElems, skip+3, packagePrefix);
	}
        
	/**
	 * Get the trace of the given stack trace elements.
	 */
	public static String getTrace(StackTraceElement[] traceElems)
	{
		return getTrace(traceElems, 0, null);
	}
        
	/**
	 * Get an exception's trace
	 * @param packagePrefix Remove this package-prefix
	 */
	public static String getTrace(StackTraceElement[] traceElems, int skip, String packagePrefix)
	{
		int traceEnd = traceElems.length;
		if (callerBreakerReg != null)
		{//Drop trailing framework frames
			while (traceEnd > 0 && callerBreakerReg.matcher(traceElems[traceEnd-1].getClassName()).matches())
				traceEnd--;
		}
		StringBuilder sb = new StringBuilder();
		for (int index = skip; index < traceEnd; index++)
		{
			StackTraceElement traceElem = traceElems[index];
			String func = unprefix(traceElem.getClassName(), packagePrefix);
			if (index > skip)
				sb.append(", ");
			sb.append(""+func+"."+traceElem.getMethodName()+"():"+traceElem.getLineNumber());

		}
		return sb.toString();
	}
        
	public static String getStandardInfo()
	{
		return appendStandardInfo(new StringBuilder()).toString();
	}
        
	/**
	 * Appends "device=maker/brand/model/product/device, v=release/sdk" and returns the same
	 * builder for chaining.
	 */
	public static StringBuilder appendStandardInfo(StringBuilder sb)
	{
		sb.append("device=").append(Build.MANUFACTURER).append('/').append(Build.BRAND).append('/').append(Build.MODEL)
			.append('/').append(Build.PRODUCT).append('/').append(Build.DEVICE);
		sb.append(", v=").append(Build.VERSION.RELEASE).append('/').append(Build.VERSION.SDK_INT);
		return sb;
	}
        
	/**
	 * When the model already starts with the manufacturer (case-sensitive), only the model is
	 * shown; otherwise the result is "Maker model".
	 */
	public static String _getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer))
			return _capitalize(model);
		return _capitalize(manufacturer)+" "+model;
	}

	/**
	 * Upper-cases only the first character, so "pixel" becomes "Pixel"; null or empty gives "".
	 */
	protected static String _capitalize(String s)
	{
		if (s == null || s.length() == 0)
			s = "";
		else
		{
			char first = s.charAt(0);
			if (!Character.isUpperCase(first))
				s = Character.toUpperCase(first)+s.substring(1);
		}
		return s;
	}
        
	/**
	 * Appends prefix, then the message and "@" with the exception's trace, or "[null]" when there
	 * is no exception. If building throws, "####" and that error's message follow whatever was
	 * already written.
	 */
	public static void appendShortError(StringBuilder sb, String prefix, Throwable exception)
	{
		try {
			sb.append(prefix);
			if (exception != null)
			{
				sb.append(exception.getMessage());
				sb.append('@').append(D.getTrace(exception.getStackTrace()));
			}
			else
			{
				sb.append("[null]");
			}
		} catch (Throwable e) {
			sb.append("####"+(e != null ? e.getMessage() : "[null]"));
		}
	}

	/**
	 * True only when a frame exists at id, its class name ends with classSuffix and its method
	 * name equals methodName exactly.
	 */
	public static boolean traceEntryMatches(StackTraceElement[] trace, int id, String classSuffix, String methodName)
	{
		boolean result = false;
		if (id < trace.length)
		{
			StackTraceElement ste = trace[id];
			if (ste != null)
			{
				String traceClassName = ste.getClassName();
				String traceMethodName = ste.getMethodName();
				if (traceClassName != null && traceClassName.endsWith(classSuffix)
					&& traceMethodName != null && traceMethodName.equals(methodName))
					result = true;
			}
		}
		return result;
	}
        
	/**
	 * Removes prefix once from the start of str; a null prefix or no match returns str unchanged.
	 */
	protected static String unprefix(String str, String prefix)
	{
		if (prefix != null && str.startsWith(prefix))
			str = str.substring(prefix.length());
		return str;
	}

	public static String getExceptionInfo(Throwable exception)
	{
		return getExceptionInfo(exception, true);
	}

	public static String getExceptionInfo(Throwable exception, boolean details)
	{
		return getExceptionInfo(exception, null, details);
	}

	public static String getExceptionInfo(Throwable exception, String extraDetails)
	{
		return getExceptionInfo(exception, extraDetails, true);
	}

	/**
	 * Produces Class "message" at trace [device info | extra]. The quoted message is left out when
	 * null, and the bracket appears only with details. A failure midway appends "##" and a short
	 * error to the partial text.
	 */
	public static String getExceptionInfo(Throwable exception, String extraDetails, boolean details)
	{
		if (exception == null)
			return "[null]";
		else
		{
			StringBuilder sb = new StringBuilder();
			try {
				sb.append(exception.getClass().getName());
				if (exception.getMessage() != null)
					sb.append(" \""+exception.getMessage()+"\"");
				sb.append(" at ").append(D.getTrace(exception.getStackTrace()));
				if (details)
				{
					sb.append(" [");
					D.appendStandardInfo(sb);
					if (extraDetails != null)
						sb.append(" | " + extraDetails);
					sb.append(']');
				}
			} catch (Throwable e) {
				D.appendShortError(sb, "##", e);
			}
			return sb.toString();
		}
	}
	
	/**
	 * Logs the message of e and of each cause in turn through e(String). It then prints only the
	 * innermost cause's stack trace, since e is reassigned while walking the chain.
	 */
	public static void debugError(Throwable e)
	{
		e("e="+e.getMessage());
		Throwable cause = e.getCause();
		while(cause != null)
		{
			e = cause;
			cause = e.getCause();
			e("e="+e.getMessage());
		}
		e.printStackTrace();
	}
}
