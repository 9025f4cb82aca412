/*
 * EditText that tells a KeyBackListener about the Back key in onKeyPreIme, before the input method
 * handles it.
 */
package com.quarelor.app.hybridapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quarelor.app.hybridapp.listener.KeyBackListener;

public class MyEditText extends EditText {
	private KeyBackListener listener;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyBackListener(KeyBackListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key release fires the listener, so it fires once per press; super still runs,
		// so normal Back handling continues.
		if (listener != null && keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP) {
			listener.onKey(keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
