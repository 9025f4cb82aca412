/*
 * Key-value configuration contract: reload from a Context, then read strings, ints or floats with
 * defaults.
 */
package com.quarelor.app.hybridapp.tool;

import android.content.Context;

public interface IConfig {
	public abstract void reload(Context context);
	public abstract String getByKey(String key);
	public abstract int getByKey(String key,int defValue);
	public abstract float getByKey(String key,float defValue);
}
