/*
 * Pairs an EditText with a callback meant to run when its text changes; the constructor sets both
 * public fields.
 */
package com.solvelin.appsupport.components.helper;

import android.widget.EditText;

public class EditTextParams {

	public EditText                   et;
	public OnEditTextChangedListener onEditTextChangedListener;

	public EditTextParams(EditText et, OnEditTextChangedListener onEditTextChangedListener) {
		this.et = et;
		this.onEditTextChangedListener = onEditTextChangedListener;
	}

	public interface OnEditTextChangedListener {
		public void onTextChanged();
	}
}
