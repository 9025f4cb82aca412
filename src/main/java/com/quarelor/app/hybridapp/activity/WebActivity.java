/*
 * Hosts one WebView that loads the "url" intent extra and exposes this activity to page script as
 * "OS", whose command method forwards to jsCommand. Links to other hosts are handed to an external
 * app through ACTION_VIEW. Back steps through the WebView history and then finishes. When request
 * 101 or 102 returns OK, the temp picture is copied into the image folder under a timestamped
 * name, and the page's JS function named by the result's "method" extra is called with the "id"
 * extra and the new file path.
 */
package com.quarelor.app.hybridapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.uilib.activity.BackListener;
import com.quarelor.app.uilib.tool.Utils;

import java.io.File;

public class WebActivity extends BaseAppActivity {
    private WebView webView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.webview);
    }

    @Override
    protected void initView() {
        getToolBar().setVisibility(View.GONE);
        // The WebView is created in code and added to the root LinearLayout, so onDestroy has to
        // detach it from that parent.
        webView = new WebView(WebActivity.this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout) findViewById(R.id.root)).addView(webView);

        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true); // 网页两个指头可以缩放
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); // 初始的大小
        websettings.setSupportZoom(true); // 也是缩放
        websettings.setUseWideViewPort(true);

        websettings.setJavaScriptEnabled(true); // 支持Js交互
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 每次都要获取
        // Pages call it as OS.command(...); only methods marked @JavascriptInterface are reachable
        // from script.
        webView.addJavascriptInterface(this,"OS");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of going on.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 别的站点的链接交给浏览器打开, 不带OS接口
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        removeBackListener();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBackListener(new BackListener() {
            @Override
            public void onBackListener() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * js调用api的方法
     */
    @JavascriptInterface
    public void command(String data) {
        jsCommand(data);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
            File sourceFile = new File(FileUtil.tempPicPath());
            File targetPath = new File(FileUtil.getImagePath(), System.currentTimeMillis() + ".jpg");
            try {
                FileUtil.copyFile(sourceFile, targetPath);
                // For example, method "onPic", id "3" and file "12345.jpg" in the image folder
                // give javascript:onPic('3','<image folder>/12345.jpg').
                webView.loadUrl(String.format("javascript:%s('%s','%s')", data.getStringExtra("method"), data.getStringExtra("id"), targetPath));
            } catch (Exception e) {
                Utils.showToast(getActivity(), "获取照片失败!");
            }
        }
    }
}
