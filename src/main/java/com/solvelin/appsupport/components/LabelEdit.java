/*
 * A labeled text field that inflates R.layout.label_edit and, once setData binds its views, tracks
 * a committed value. Keystrokes reach the OnChangedListener as unfinished changes; losing focus
 * copies the text into currentValue and reports it as finished. ignoreChangeEvents suppresses both
 * while setValue writes text programmatically.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

public class LabelEdit extends LinearLayout {
	
	Activity activity;
	EditText et;
	String currentValue;
	boolean ignoreChangeEvents = false;
	
	OnChangedListener onChangedListener;
	
	public LabelEdit(Context context) {
		super(context);
		init(context);
	}
	
	public LabelEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LabelEdit(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	protected void init(Context context) {
		// A non-Activity context, such as an application context, makes construction fail with an
		// Error, since the keyboard calls need the activity.
		if(!(context instanceof Activity))
			throw new Error("Context must be an activity: context=" + context);
		
		this.activity = (Activity)context;
		
		View v = LayoutInflater.from(context).inflate(R.layout.label_edit, null);
		addView(v);
	}
	
	public String getValue() {
		return currentValue;
	}
	/**
	 * Has no effect until setData has run, because et stays null until then.
	 */
	public void setValue(String newValue) {
		if (et != null) {
			ignoreChangeEvents = true;
			currentValue = newValue;
			et.setText(newValue);
			ignoreChangeEvents = false;
		}
	}
	
	public void setData(String label, int iconRes, String defaultValue, int inputType) {
		// setData must run before setValue; each call replaces the focus listener but adds another
		// TextWatcher, so repeated calls multiply the unfinished notifications.
		et = (EditText) findViewById(R.id.menu_action_edit);
		
		et.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT : inputType);
		TextView tv = (TextView) findViewById(R.id.menu_action_text);
		tv.setText(label);
		ImageView iv = (ImageView) findViewById(R.id.icon);
		iv.setImageResource(iconRes);
		currentValue = defaultValue;
		// ignoreChangeEvents is false here, so a listener registered before setData receives the
		// default value as an unfinished change.
		et.setText(currentValue);
		
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				
				if (v.isFocused()) {
					et.selectAll();
					AH.showKeyboard(activity);
				} else {
					if (! ignoreChangeEvents) {
						currentValue = et.getText().toString();
						if (onChangedListener != null)
							onChangedListener.onChanged(currentValue, true);
						
						AH.hideKeyboard(activity, et);
					}
				}
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (onChangedListener != null && !ignoreChangeEvents)
					onChangedListener.onChanged(s.toString(), false);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}
	
	/**
	 * finished is false for each text change and true when the field loses focus.
	 */
	public static interface OnChangedListener {
		void onChanged(String newValue, boolean finished);
	}
	
}
