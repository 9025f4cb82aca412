/*
 * Answers a web page's file input by opening the system picker for any openable type. The page's
 * callback is stored, in one field per callback shape, so the activity-result handler can pass the
 * chosen Uri back.
 */
package com.quarelor.app.hybridapp.loader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页中input[type=file]的文件选择，结果由WebFragment.onActivityResult(1, ...)回传
 */
public class OpenFileWebChromeClient extends WebChromeClient {
    /**
     * Public so the result handler can call onReceiveValue on whichever of the two callbacks was
     * set.
     */
    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;

    private Activity mActivity;

    public OpenFileWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    // Android 4.1以下
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mFilePathCallback = filePathCallback;
        pickFile();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        mFilePathCallbacks = filePathCallback;
        pickFile();
        // True tells the WebView that the callback will be answered later.
        return true;
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Started on the activity with code 1, so the result lands there and BaseActivity forwards
        // it to the added fragments.
        mActivity.startActivityForResult(intent, 1);
    }
}
