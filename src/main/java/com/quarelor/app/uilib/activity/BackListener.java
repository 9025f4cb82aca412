/*
 * Callback that BaseActivity runs instead of its default back handling while one is registered.
 */
package com.quarelor.app.uilib.activity;

/**
 * 返回键监听
 */
public interface BackListener {
    void onBackListener();
}
