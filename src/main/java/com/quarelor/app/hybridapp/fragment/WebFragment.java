/*
 * Hosts one page in a WebView built in code and exposes this fragment to page scripts as OS, so
 * pages can ask for a location fix, a file upload, opening a document or registering the signed-in
 * user. Arguments read in onCreate (url, init, title, mode, actionBar, direction) steer initView,
 * link handling, the back key and teardown. Push setup starts in onCreate: a Huawei client is
 * built unless a stored hwpush flag is -1, and its connection failure can fall back to Xiaomi or
 * Getui push. A PushModel token arriving over EventBus is stored and uploaded together with the
 * user id that the page reports through command. Results go back to the page by loading
 * javascript: URLs into the same WebView.
 */
package com.quarelor.app.hybridapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.huawei.hms.support.log.HMSDebugger;
import com.huawei.hms.support.log.LogLevel;
import com.igexin.sdk.PushManager;
import com.quarelor.app.hybridapp.MyAppLike;
import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.activity.ScanActivity;
import com.quarelor.app.hybridapp.loader.OpenFileWebChromeClient;
import com.quarelor.app.hybridapp.model.PushModel;
import com.quarelor.app.hybridapp.model.onKeyDownModel;
import com.quarelor.app.hybridapp.push.MmUtil;
import com.quarelor.app.hybridapp.tool.ApiUtil;
import com.quarelor.app.hybridapp.tool.Constant;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.hybridapp.tool.LocalLogUtil;
import com.quarelor.app.hybridapp.tool.Logger;
import com.quarelor.app.hybridapp.tool.ShareUtils;
import com.quarelor.app.uilib.activity.BackListener;
import com.quarelor.app.uilib.tool.Utils;
import com.quarelor.app.uilib.update.UpdateApk;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Huawei client callbacks itself, so initHuawei registers this object as both
 * connection and failure listener, and resolveError gets it as the update listener.
 */
public class WebFragment extends BaseAppFragment implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener,
        HuaweiApiAvailability.OnUpdateListener {

    /**
     * Start address. Its host also decides which links stay inside the WebView and which upload
     * targets uploadFile accepts. onCreate sets it from the url argument, and initView may replace
     * it with a stored address.
     */
    private String linkUrl;
    private String title;
    /**
     * The value "scan" skips the tel: and userid handling for same-site links, and makes onDestroy
     * open ScanActivity.
     */
    private String mode;
    /**
     * userId and loginType are filled only by the page's userId command, and postToken sends them.
     * Until that command arrives, both are null.
     */
    private String userId;
    private String loginType;
    /**
     * 0 hides the toolbar. Any other value (the default is 1) shows it with a back arrow that
     * finishes the activity.
     */
    private int actionBar;

    public WebView getWebView() {
        return webView;
    }

    private WebView webView;
    /**
     * Comes from the init argument. When it is false, onCreate registers a back listener and
     * onDestroy removes it again.
     */
    private boolean initFlag;

    /**
     * Unlike WebView.clearHistory, which erases the back list, this navigates: it calls goBack for
     * as long as canGoBack reports an earlier entry.
     */
    public void clearHistory(){
        while (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Created on demand by startAssistLocation. The first callback tears it down and sets it back
     * to null, so each location command builds a fresh client.
     */
    private AMapLocationClient locationClientSingle = null;

    /**
     * 定位监听器
     */
    private AMapLocationListener listener;


    /**
     * Serves the page's location command. The first non-null result stops and destroys the client
     * on the UI thread, then calls the page function locationCallback with the address, or with an
     * empty string when the error code is nonzero.
     */
    void startAssistLocation() {
        if (null == locationClientSingle) {
            //初始化client
            locationClientSingle = new AMapLocationClient(getActivity().getApplicationContext());
        }
        //开始单次定位
        locationClientSingle.startLocation();
        // Both locations started here are stopped again in the callback below, and the assistant
        // one also in onDestroy.
        locationClientSingle.startAssistantLocation();

        //设置定位回调监听
        listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                // A null result is ignored and leaves the client running.
                if (null != aMapLocation) {
                    // The result can arrive after the fragment has left its activity, or after an
                    // earlier result already cleared the client, so both checks are needed before
                    // the Runnable touches them.
                    if (locationClientSingle != null && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Teardown order is stop, unregister this listener, destroy, then
                                // null the field, so the next location command creates a new
                                // client.
                                locationClientSingle.stopLocation();
                                locationClientSingle.stopAssistantLocation();
                                locationClientSingle.unRegisterLocationListener(listener);
                                locationClientSingle.onDestroy();
                                locationClientSingle = null;



                                // An error code of 0 means the fix succeeded. Any other value
                                // shows a toast and reports no address.
                                if (aMapLocation.getErrorCode() == 0) {
                                    // Example: an address A becomes the script
                                    // javascript:locationCallback('A'), which runs in the current
                                    // page.
                                    webView.loadUrl(String.format("javascript:%s('%s')", "locationCallback", aMapLocation.getAddress()));
                                } else {
                                    Toast.makeText(getActivity(), "定位失败，请重试", Toast.LENGTH_SHORT).show();

                                    // The empty string tells the page that the fix failed, so the
                                    // page is not left waiting for an answer.
                                    webView.loadUrl(String.format("javascript:%s('%s')", "locationCallback", ""));
                                }
                            }
                        });
                    }
                }
            }
        };


        // The listener is attached only after the location requests have been started above.
        locationClientSingle.setLocationListener(listener);
        Toast.makeText(getActivity(), "正在定位...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the WebView, puts it into the layout's root LinearLayout, configures client, settings
     * and script bridge, and loads linkUrl. The actionBar value then decides the toolbar.
     */
    @Override
    public void initView(View view) {

        // When NTSZF_TYPE is 1 and a type argument is present, the start address comes from shared
        // preferences instead of the url argument. Type "sy" reads key url and "zw" reads key
        // zwurl, each with a built-in default. Any other type keeps the argument value.
        if (Constant.getValue("NTSZF_TYPE", 0) == 1 && getArguments().getString("type") != null) {
            if (getArguments().getString("type").equals("sy")) {
                linkUrl = ShareUtils.getString(getActivity(), "url", "http://www.nantong.gov.cn/yddapp/yddapp.html");
            } else if (getArguments().getString("type").equals("zw")) {
                linkUrl = ShareUtils.getString(getActivity(), "zwurl", "http://www.nantong.gov.cn/ntsrmzf/szfwj/szfwj.htm");
            }


        }
        // Created in code rather than declared in the layout, so onDestroy has to detach it from
        // its parent itself.
        webView = new WebView(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(layoutParams);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.root);
        linearLayout.addView(webView);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            // Handles each navigation in order. Links whose host differs leave the app; otherwise,
            // outside scan mode, tel: links go to an external app and other links get a userid
            // parameter before loading here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 别的站点的链接交给浏览器打开, 不带OS接口和userid
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(linkUrl).getHost())) {
                    // Hosts must match exactly, so a subdomain of the start host counts as another
                    // site. A tel: URL has no host, so it is handed to ACTION_VIEW here as well.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if(!"scan".equals(mode)){
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    // Example: page.html becomes page.html?userid=U, and page.html?a=1 becomes
                    // page.html?a=1&userid=U. A URL that already contains the text userid anywhere
                    // is left as is.
                    if(!url.contains("userid")){
                        if(url.contains("?")){
                            url = String.format("%s&userid=%s", url,MyAppLike.getInstance().getAccount().getUserId());
                        }else {
                            url = String.format("%s?userid=%s", url,MyAppLike.getInstance().getAccount().getUserId());
                        }
                    }
                }

                // Loading the rewritten URL here and returning true makes the added parameter take
                // effect. Returning false would let the WebView load the URL it was originally
                // given.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // This toolbar view in the layout is hidden regardless of actionBar.
        view.findViewById(R.id.activity_main_toolbar).setVisibility(View.GONE);
        // Download links are not saved by the WebView. MyWebViewDownLoadListener hands them to
        // another app.
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        WebSettings websettings = webView.getSettings();
        websettings.setDatabaseEnabled(true);
        // Database storage and this path back the WebView's geolocation permission storage; the
        // app's files directory is used.
        websettings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());

        //启用地理定位
        websettings.setGeolocationEnabled(true);

        //使用localStorage则必须打开
        websettings.setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(websettings.getUserAgentString());

        websettings.setBuiltInZoomControls(false);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        websettings.setAllowContentAccess(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportMultipleWindows(false);

        /**不使用缓存*/
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //与js交互
        webView.addJavascriptInterface(this, "OS");
        // addJavascriptInterface exposes only the @JavascriptInterface methods, command and
        // openFile, to scripts as window.OS. The chrome client is kept in a field because
        // onActivityResult hands picked files back through its callbacks.
        mOpenFileWebChromeClient = new OpenFileWebChromeClient(getActivity());
        webView.setWebChromeClient(mOpenFileWebChromeClient);

        webView.loadUrl(linkUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Utils.setZoomControlGoneX(webView.getSettings(), false);
        } else {
            Utils.setZoomControlGone(webView);
        }

        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showToast(getContext(), "当前无可用网络！");
        }

        // Calls setTitle only when the toolbar is shown.
        if(actionBar==0){
            getToolBar().setVisibility(View.GONE);
        }else {
            getToolBar().setNavigationIcon(R.mipmap.icon_back);
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            setTitle(title);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.webview;
    }

    /**
     * Unregisters from EventBus before destroying the WebView, so no push or key event reaches a
     * destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (webView != null) {
            // The WebView has to leave the view hierarchy before destroy is called on it.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }

        // In scan mode, closing this page returns the user to the scanner.
        if("scan".equals(mode)){
            startActivity(new Intent(getActivity(), ScanActivity.class));
        }
        if(null!=locationClientSingle){
            locationClientSingle.stopAssistantLocation();
            locationClientSingle.onDestroy();
        }

        // This mirrors the listener that onCreate adds only when initFlag is false.
        if(!initFlag){
            removeBackListener();
        }
    }

    /**
     * If any one of the four permissions is missing, it asks for all four together under request
     * code 100. onCreate calls it only on API 23 and up.
     */
    public void showContacts() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Handles only request code 100. A toast appears when the results hold more than three entries
     * and the first (coarse location) or fourth (storage) one is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // 请求被中断时结果数组可能为空
                if (grantResults.length > 3 && (grantResults[0] != PackageManager.PERMISSION_GRANTED ||grantResults[3] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), "权限授予失败，请手动开启", Toast.LENGTH_SHORT).show();
                    break;
                }
        }
    }


    /**
     * Registers with EventBus first so an early token event is delivered; the matching unregister
     * is in onDestroy. It then checks for updates, requests permissions and sets up Huawei push
     * before reading the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        UpdateApk apk = new UpdateApk(getContext(), Constant.UPDATE_URL());
        apk.xmlCheckAPP(false);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showContacts();
        }
        initHuawei();

        linkUrl = getArguments().getString("url");
        initFlag = getArguments().getBoolean("init",false);
        title= getArguments().getString("title","网页");
        mode = getArguments().getString("mode");
        actionBar = getArguments().getInt("actionBar",1);
        // A direction of 1 forces landscape on the hosting activity. Any other value leaves the
        // orientation untouched.
        int direction = getArguments().getInt("direction",0);
        if(direction==1){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The listener steps back in WebView history and finishes the activity once no history is
        // left.
        if(!initFlag){
            addBackListener(new BackListener() {
                @Override
                public void onBackListener() {
                    // When CAN_GO_BACK is set to 1, the listener does nothing at all.
                    if (Constant.getValue("CAN_GO_BACK",
                            0) != 1) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
        }

    }

    /**
     * Page scripts call this as OS.command with a JSON string whose cmd field picks the action. It
     * runs on a WebView background thread, which is why uploadFile and postToken post their work
     * to the UI thread.
     */
    @JavascriptInterface
    public void command(String param) {
        try {
            Log.i("WebFragment_command", param);
            JSONObject obj = new JSONObject(param);

            // A missing cmd field or malformed JSON throws here. The catch below swallows it, so
            // bad input only prints a stack trace.
            String cmd = obj.getString("cmd");

            if ("location".equals(cmd)) {
                startAssistLocation();
            } else if ("upload".equals(cmd)) {
                uploadFile(obj.getString("url"), obj.getString("path"));
            }

            // This is a separate if chain: location and upload also end in the else branch and
            // reach jsCommand, as does every other command except userId.
            if ("userId".equals(cmd)) {
                // userId is stored before logintype is read. If logintype is missing, the
                // exception skips postToken and loginType keeps its old value.
                userId = obj.getString("userId");
                loginType = obj.getString("logintype");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uploads the stored token now that the user is known. If no token has
                        // arrived yet, postToken returns and the later token event does the
                        // upload.
                        postToken();
                    }
                });
            } else{
                jsCommand(param);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Holds the single-file and multi-file chooser callbacks that onActivityResult answers and
     * then clears.
     */
    private OpenFileWebChromeClient mOpenFileWebChromeClient;


    /**
     * Routes each result by request code: Huawei error resolution, file chooser, photo copy (101,
     * 102) and camera path (103).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the Huawei resolution screen, it reconnects only if services now report
        // success and no connection is open or in progress.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            Log.i("oa", "onActivityResult, ResultCode: " + resultCode + ", Intent: " + data);
            int result = HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(getActivity());
            if (result == ConnectionResult.SUCCESS) {
                if (!client.isConnecting() && !client.isConnected()) {
                    client.connect();
                }
            }
        } else if (requestCode == 1) {//文件的选择（input[type=file]）
            // Both chooser callbacks are answered, with null when the picker was cancelled or
            // returned no data, and then cleared, so the next file input starts fresh.
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FileUtil.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            //多文件回调的文件选择（input[type=file]）
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                // The multi-select callback receives a one-element array, because only
                // data.getData() is read.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FileUtil.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;

        } else if ((requestCode == 101 || requestCode == 102) && resultCode == Activity.RESULT_OK) {
            // Copies the photo from the temp picture path to the image folder as <millis>.jpg. It
            // then calls the page function named by the method extra with the id extra and the new
            // path; a copy error shows a toast instead.
            File sourceFile = new File(FileUtil.tempPicPath());
            File targetPath = new File(FileUtil.getImagePath(), System.currentTimeMillis() + ".jpg");

            try {
                FileUtil.copyFile(sourceFile, targetPath);
                webView.loadUrl(String.format("javascript:%s('%s','%s')", data.getStringExtra("method"), data.getStringExtra("id"), targetPath));
            } catch (Exception e) {
                Utils.showToast(getActivity(), "获取照片失败!");
            }
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // Passes the path extra from the camera screen to the page's cameraCallback.
            webView.loadUrl(String.format("javascript:%s('%s')", "cameraCallback", data.getStringExtra("path")));
        }
    }

    /**
     * Sends the file as multipart field file. Everything runs on the UI thread, including the
     * checks, the loading indicator and the callbacks' toasts.
     */
    private void uploadFile(final String url, final String path) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // 只上传应用目录里的文件, 只传到本页面的站点
                if (!file.exists() || !FileUtil.isInFolder(file, FileUtil.getBasePath())) {
                    // Rejects a missing file and any file outside FileUtil.getBasePath with the
                    // same message.
                    Utils.showToast(getContext(), "文件不存在！");
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(linkUrl).getHost())) {
                    // Rejects a target whose host differs from the start page's host.
                    Utils.showToast(getContext(), "文件上传失败！");
                } else {
                    showLoadImg();
                    OkHttpUtils.getInstance();
                    OkHttpUtils.post()//
                            .url(url)//
                            .addFile("file", file.getName(), file)//
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    dismissLoadImg();
                                    Utils.showToast(getContext(), "文件上传失败！");
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    try {
                                        dismissLoadImg();
                                        JSONObject object = new JSONObject(s);
                                        // org.json returns "true" from getString for both a JSON
                                        // boolean true and the string "true". Any other value does
                                        // nothing visible, and an unparsable reply shows the
                                        // failure toast.
                                        if("true".equals(object.getString("success"))){
                                            webView.loadUrl(String.format("javascript:%s('%s')", "uploadCallback", object.getString("path")));
                                        }
                                    } catch (Exception e) {
                                        Utils.showToast(getContext(), "文件上传失败！");
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Page scripts call this as OS.openFile. The download URL is passed to openPdf on the UI
     * thread.
     */
    @JavascriptInterface
    public void openFile(final String downUrl, String fileName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openPdf(downUrl);
            }
        });
    }

    /**
     * Tries two document viewer components in order; they differ only in package name. It passes
     * the URL with type 1 and view true, and asks the user to install the document app when
     * neither is present.
     */
    private void openPdf(String url) {
        ComponentName cn1 = new ComponentName("cn.com.quarelor.mobileOffice_standard.kfq", "cn.com.quarelor.word.activity.TrueActivity");
        ComponentName cn2 = new ComponentName("cn.com.quarelor.mobileOffice_standard_kfq", "cn.com.quarelor.word.activity.TrueActivity");
        if (Utils.isInstalled(getContext(), cn1)) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("view", true);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn1);
            getActivity().startActivity(intent);
        } else if (Utils.isInstalled(getContext(), cn2)) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("view", true);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn2);
            getActivity().startActivity(intent);
        } else {
            Utils.showToast(getContext(), "请先安装公文管理");
        }
    }

    /**
     * Stays null when hwpush is disabled, and isConnected checks for that.
     */
    private HuaweiApiClient client;
    /**
     * Request code given to resolveError. onActivityResult matches it to retry the connection.
     */
    private final static int REQUEST_RESOLVE_ERROR = 1001;
    //连接
    private void initHuawei() {
        // onUpdateFailed writes -1 to hwpush. With that value, this method returns before building
        // a client, and no other push service is started from here.
        boolean hwpush = getActivity().getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE).getInt("hwpush", 0) != -1;
        if(!hwpush){
            return;
        }
        // 开启调试日志
        HMSDebugger.log(getContext(), LogLevel.DEBUG).on();
        // The client is built with Huawei ID sign-in and base scope, and this fragment as both
        // callbacks. Connection results arrive in onConnected or onConnectionFailed.
        HuaweiIdSignInOptions options = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();
        //设置client
        client = new HuaweiApiClient.Builder(getActivity())
                .addApi(HuaweiId.SIGN_IN_API, options)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
    }


    @Override
    public void onUpdateFailed(ConnectionResult connectionResult) {
        // Stores -1 under hwpush when the update fails with error code 8, so later initHuawei
        // calls skip Huawei. commit writes synchronously.
        if (connectionResult.getErrorCode() == 8) {
            if (getActivity() != null) {
                SharedPreferences sp = getActivity().getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE);
                sp.edit().putInt("hwpush", -1).commit();
            }
        }
    }

    /**
     * A token can only be requested once the client is connected.
     */
    @Override
    public void onConnected() {
        getHWToken();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Errors the user can resolve, other than SERVICE_MISSING, open the resolution flow and wait
     * for onActivityResult. Every other failure falls back to a push service chosen by device
     * brand.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.i("华为打开失败============.");
        int errorCode = result.getErrorCode();

        Logger.i("华为error"+errorCode);
        // SERVICE_MISSING goes straight to the fallback without offering resolution.
        if (errorCode != ConnectionResult.SERVICE_MISSING) {
            if (getActivity() != null) {
                HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
                if (availability.isUserResolvableError(errorCode)) {
                    availability.resolveError(getActivity(), errorCode, REQUEST_RESOLVE_ERROR, this);
                    return;
                }
            }
        }
        //无法使用华为服务时改用其他推送
        if (MmUtil.getDeviceBrand().equals("Xiaomi")) {
            // Reached only when the brand string equals Xiaomi exactly, case included.
            Logger.i("小米推送打开============.");
            turnOnXiaomi();
        } else {
            Logger.i("个推推送打开============."+MmUtil.getDeviceBrand());
            turnOnGeTui();
        }
    }

    private void turnOnXiaomi() {
        Logger.i("打开小米推送1！");
        // The app id and key come from Constant configuration.
        MiPushClient.registerPush(MyAppLike.getContext(),Constant.getValue("XIAOMI_APPID"),Constant.getValue("XIAOMI_APPKEY"));
    }

    private void turnOnGeTui() {
        PushManager.getInstance().initialize(MyAppLike.getInstance().getApplicationContext());
        PushManager.getInstance().turnOnPush(MyAppLike.getInstance().getApplicationContext());
    }

    /**
     * Guards getHWToken against both a never-built client and a dropped connection.
     */
    private boolean isConnected() {
        return client != null && client.isConnected();
    }


    /**
     * 登录华为推送服务器获取Token
     */
    private void getHWToken() {
        // The token result is only printed here; this method does not upload it.
        if (isConnected()) {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {

                    System.out.println("11111:"+result+":"+result.getTokenRes().getToken());
                }
            });
        }
    }

    /**
     * ==============推送开始=====================
     **/
    private PushModel pushModel;

    /**
     * 接收推送token，在主线程执行并上传
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(PushModel push) {
        // Each token event replaces the stored model. That model stays null until the first event
        // arrives, which turns postToken into a no-op. The token is also written to a local log.
        this.pushModel = push;

        Log.i("WebFragment_Event", push.token);
        LocalLogUtil.saveLog2SD("WebFragment",push.token);
        postToken();
    }

    /**
     * Called both from the token event and from the page's userId command.
     */
    private void postToken() {
        // token还没收到时不上传, 收到token时再上传
        if (pushModel == null) {
            return;
        }
        // JSONObject.put removes the key when given null. So a token that arrives before the
        // userId command is uploaded without userid and logintype, and the later command uploads
        // it again with them.
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", pushModel.token);
            obj.put("userid", userId);
            obj.put("logintype", loginType);
            obj.put("mobtype", pushModel.type);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("postToten_Url", "" + ApiUtil.PUT_TOKEN_URL());
        // Posts a raw string body to PUT_TOKEN_URL. Both outcomes are only logged, so a failed
        // upload is not retried.
        OkHttpUtils.postString().url(ApiUtil.PUT_TOKEN_URL())//
                .content(obj.toString())
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.i("WebFragment", "上传失败" + e.toString());

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.i("WebFragment:sucess", s);
                    }
                });
    }

    //接收按键事件的EventBus
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onKeyDownEvent(onKeyDownModel onKeyDownModel) {
        // Routes key presses posted on EventBus through onKeyDown on the main thread.
        onKeyDown(onKeyDownModel.keyCode, onKeyDownModel.keyEvent);


    }

    /**
     * Hands every download to whatever app handles ACTION_VIEW for the URL. User agent, MIME type
     * and length are not used.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Stays true for 2000 ms after a first exit press, and is shared by every instance.
     */
    private static Boolean isExit = false;//注意该变量为静态
    //如果返回键落在webview上的处理
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pages whose URL contains index.html, message.html, login.html, daiban.html or user.html
        // send any key to exitBy2Click. Elsewhere, Back steps back through history or, with no
        // history left, also goes to exitBy2Click. The return value is always false.
        if (webView.getUrl().contains("index.html") || webView.getUrl().contains("message.html")
                || webView.getUrl().contains("login.html") || webView.getUrl().contains("daiban.html")
                || webView.getUrl().contains("user.html")) {
            exitBy2Click();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    private void exitBy2Click() {
        // First press: set the flag, show a toast, and start a Timer that clears the flag after
        // 2000 ms. Example: presses at 0 ms and 1500 ms exit; at 0 ms and 2500 ms the second press
        // only shows the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getActivity(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            getActivity().finish();
            // Finishing the activity is followed by ending the whole process.
            System.exit(0);
        }
    }
}
