/*
 * Pairs a key code with its KeyEvent in two public fields.
 */
package com.quarelor.app.hybridapp.model;

import android.view.KeyEvent;

public class onKeyDownModel {
	public  int keyCode;
 public  KeyEvent keyEvent;
	
}
