/*
 * Single-method callback receiving a key code with its KeyEvent.
 */
package com.quarelor.app.hybridapp.listener;

import android.view.KeyEvent;

public interface KeyBackListener {
	void onKey(int keyCode, KeyEvent event);
}
