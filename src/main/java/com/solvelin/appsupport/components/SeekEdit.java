/*
 * A slider and a numeric edit box kept in sync over [minValue, maxValue], with either a linear or
 * a logarithmic (geometric) mapping between slider progress and value. The context must be an
 * Activity, and setMinValue, setMaxValue and setShowAsPercent must come before setData, which
 * derives decimals and slider length from them and wires both listeners. Dragging updates the
 * value and text and notifies onChangedListener. A committed edit is parsed, clamped by range, and
 * moves the slider. Touching the edit box opens a numpad popup instead of the soft keyboard.
 * ignoreChangeEvents suppresses listener feedback while values are set from code.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.components.helper.EditTextParams;
import com.solvelin.appsupport.components.menu.listener.OnProgressChangedListener;
import com.solvelin.appsupport.dialogs.NumpadPopupWindow;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.MH;
import com.zalvotec.debug.D;

public class SeekEdit extends LinearLayout {

	public interface OnChangedListener {
		public void onChanged(double value);
	}

	Activity activity;

	SeekBar sb;
	EditText et;
	// used to show the numpad at most once per second
	long lastTimeShownNumpad = 0;
	boolean showAsPercent;
	double minValue, maxValue;
	/**
	 * Set around programmatic updates so they do not re-enter onValueChanged or the edit parsing.
	 */
	boolean ignoreChangeEvents = false;
	boolean geometricSeekbar = false;
	TextView unit;
	int maxProgress;
	int decimalsCount;
	double currentValue;
	OnChangedListener onChangedListener;
	/**
	 * In percent mode the range is 1 with 4 decimals, so the slider has 10^4 = 10000 steps.
	 */
	static final int percentProgressAccuracy = 4;

	public SeekEdit(Context context) {
		super(context);
		init(context);
	}

	public SeekEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SeekEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	protected static CharSequence getTextValue(double newValue, int decimalsCount, boolean showAsPercent) {
		// Percent mode shows a rounded integer, for example 0.257 gives round(25.7) = 26.
		return String.valueOf(showAsPercent ? (int) Math.round(newValue * 100): MH.toString(newValue));
	}

	protected void init(Context context) {
		// An Activity is needed for the numpad popup, keyboard hiding and the error message.
		if (!(context instanceof Activity))
			throw new Error("Context must be an activity: context=" + context);
		this.activity = (Activity) context;

		View v = LayoutInflater.from(context).inflate(R.layout.seek_edit, null);
		// Child views are looked up later by setData through findViewById on this inflated layout.
		addView(v);
	}

	public double getValue() {
		return currentValue;
	}

	public void setValue(double newValue) {
		if (sb != null) {
			currentValue = newValue;
			// setValue moves both widgets without notifying onChangedListener, and does nothing
			// before setData has run.
			ignoreChangeEvents = true;
			sb.setProgress(getProgressFromValue(newValue));
			et.setText(getTextValue(newValue, decimalsCount, showAsPercent));
			ignoreChangeEvents = false;
		}
	}

	public void setData(String label, int iconRid, double defaultValue, int inputType, String unit) {
		sb = (SeekBar) findViewById(R.id.menu_action_seek);
		et = (EditText) findViewById(R.id.menu_action_edit);
		this.unit = (TextView) findViewById(R.id.menu_action_unit);

		// An inputType of 0 falls back to plain numeric input.
		et.setInputType(inputType != 0 ? inputType: InputType.TYPE_CLASS_NUMBER);

		TextView tv = (TextView) findViewById(R.id.menu_action_text);
		tv.setText(label);

		ImageView iv = (ImageView) findViewById(R.id.icon);
		iv.setImageResource(iconRid);

		double diffValue = showAsPercent ? 1: (maxValue - minValue);
		// Decimals follow the range size, so the slider step is one unit of the last decimal
		// shown.
		decimalsCount = showAsPercent ? percentProgressAccuracy: MH.getDecimalsCount(diffValue);

		int progressMultiplier = (int) Math.pow(10, decimalsCount);
		// The cast truncates, so a range whose scaled size is fractional loses its last partial
		// step.
		maxProgress = (int) (progressMultiplier * diffValue);
		sb.setMax(maxProgress);
		// The default is rounded to the same decimals the slider can represent.
		currentValue = MH.round(defaultValue, decimalsCount);

		sb.setProgress(getProgressFromValue(currentValue));

		et.setText(getTextValue(currentValue, decimalsCount, showAsPercent));
		this.unit.setText(unit != null ? unit: (showAsPercent ? "%": "p"));

		sb.setOnSeekBarChangeListener(new OnProgressChangedListener() {
			@Override
			public void onChanged(int progress) {
				// User drags reach onValueChanged only when the change was not started by code.
				if (!ignoreChangeEvents)
					onValueChanged(progress);
			}
		});

		prepareEditText(activity, et, new EditTextParams.OnEditTextChangedListener() {
			public void onTextChanged() {
				if (!ignoreChangeEvents) {
					D.w("this=" + this);
					try {
						if (showAsPercent)
							currentValue = MH.round(AH.parseEditFloat(et, (float) minValue * 100, (float) maxValue * 100) / 100.0, decimalsCount);
						else
							currentValue = MH.round(AH.parseEditFloat(et, (float) minValue, (float) maxValue), decimalsCount);
					} catch (Throwable e) {
						AH.msg(activity, "Invalid line spacing value, please enter a value between " + getTextValue(minValue, decimalsCount, showAsPercent) + " and " + getTextValue(maxValue, decimalsCount, showAsPercent));
						// Input that cannot be parsed within range falls back to the default
						// passed to setData.
						currentValue = defaultValue;
					}
					sb.setProgress(getProgressFromValue(currentValue));
				}
			}

		});
	}

	public void prepareEditText(final Activity activity, final EditText et, final EditTextParams.OnEditTextChangedListener onEditTextChangedListener) {
		// The soft keyboard is hidden up front because input comes from the numpad popup.
		AH.hideKeyboard(activity, et);
		final EditTextParams editTextParams = new EditTextParams(et, onEditTextChangedListener);

		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// lastTimeShownNumpad starts at 0, so the first touch always opens the numpad;
				// later touches within one second are ignored.
				if ((System.nanoTime() - lastTimeShownNumpad) > MH.nanoSec(1)) { // second
					EditText et = (EditText) v;
					lastTimeShownNumpad = System.nanoTime();
					AH.requestFocusWithoutKeyboard(activity, v);
					et.selectAll();
					//iau tema curenta
					NumpadPopupWindow npw = new NumpadPopupWindow(activity, null, ((BaseApplication) activity.getApplication()).settThemeResid, false);
					npw.show(editTextParams);
				}
				// The touch is always consumed, so the EditText's own touch handling never runs.
				return true;
			}
		});
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (v.isFocused()) {
					et.selectAll();
					AH.hideKeyboard(activity, v);
				} else
					onEditTextChangedListener.onTextChanged();
			}
		});
	}

	public void onValueChanged(int progress) {
		currentValue = getValueFromProgress(progress);
		et.setText(getTextValue(currentValue, decimalsCount, showAsPercent));
		onChangedListener.onChanged(currentValue);
	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	public void setShowAsPercent(boolean showAsPercent) {
		this.showAsPercent = showAsPercent;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setGeometricSeekbar(boolean geoSeekbar) {
		geometricSeekbar = geoSeekbar;
		if (sb != null) // setData places the slider later
			sb.setProgress(getProgressFromValue(currentValue));
	}

	private double getValueFromProgress(int progress) {
		// Example: progress 5000 of 10000 is 0.5, which becomes a value either linearly or through
		// geometricMix, then is rounded to decimalsCount.
		double percent = (double) progress / maxProgress;
		return geometricSeekbar ?
				MH.round(geometricMix(minValue, maxValue, percent), decimalsCount):
				MH.round(MH.getPercentValue(percent, minValue, maxValue), decimalsCount);
	}

	private int getProgressFromValue(double value) {
		double percent;
		if (geometricSeekbar) {
			// Logarithms need positive bounds; the error is only logged and the calculation still
			// runs.
			if ((minValue <= 0) || (maxValue <= 0))
				D.e("Invalid geometric range: " + minValue + " - " + maxValue);
			percent = geometricUnmix(minValue, maxValue, value);
		} else {
			percent = MH.getValuePercent(value, minValue, maxValue);
		}
		// Example: geometric 10 in [1, 100] gives 0.5, and with maxProgress 1000 that is progress
		// 500.
		return (int) Math.round(maxProgress * percent);
	}


	private double geometricMix(double x, double y, double a) {
		double lx = Math.log(x);
		// Interpolates in log space: for x = 1, y = 100, a = 0.5, it gives e^(0 + 4.605 * 0.5) =
		// 10.
		return Math.pow(Math.E, ((Math.log(y) - lx) * a) + lx);
	}

	private double geometricUnmix(double x, double y, double value) {
		double lx = Math.log(x);
		double ly = Math.log(y);
		double lvalue = Math.log(value);
		// Inverse of geometricMix: the fraction of the way from ln x to ln y at which ln value
		// lies.
		return (lvalue - lx) / (ly - lx);
	}

}
