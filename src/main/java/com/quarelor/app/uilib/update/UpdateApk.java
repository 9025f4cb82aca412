/*
 * Fetches an XML update description from the given URL and compares its versionCode with the
 * installed app's. When the server's code is higher, it shows a dialog whose update button
 * downloads the APK to app storage and opens the installer on it.
 */
package com.quarelor.app.uilib.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.quarelor.app.uilib.tool.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;

import okhttp3.Call;

/**
 * 版本更新: 读取服务器上的xml
 * <update><versionCode>3</versionCode><versionName>1.3</versionName><url>http://.../app.apk</url></update>
 * 版本号比当前高就提示下载安装
 */
public class UpdateApk {
    private Context context;
    private String url;

    public UpdateApk(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * @param showNewest 已是最新版本时是否提示
     */
    public void xmlCheckAPP(final boolean showNewest) {
        // No URL means no request at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            // Network failures are dropped silently, with no toast even when showNewest is set.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    String versionCode = null, versionName = null, apkUrl = null;
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(response));
                    // Matches tags by name anywhere in the document, and nextText reads the
                    // element's text; a later tag of the same name overwrites an earlier value.
                    for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                        if (type == XmlPullParser.START_TAG) {
                            if ("versionCode".equals(parser.getName())) {
                                versionCode = parser.nextText().trim();
                            } else if ("versionName".equals(parser.getName())) {
                                versionName = parser.nextText().trim();
                            } else if ("url".equals(parser.getName())) {
                                apkUrl = parser.nextText().trim();
                            }
                        }
                    }
                    int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // A missing or non-numeric versionCode throws here and ends in the catch
                    // below, showing nothing. Example: server 3 against installed 2 opens the
                    // dialog; installed 3 toasts only when showNewest is true.
                    if (Integer.parseInt(versionCode) > current) {
                        showUpdate(versionName, apkUrl);
                    } else if (showNewest) {
                        Utils.showToast(context, "已是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showUpdate(String versionName, final String apkUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本" + versionName)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(apkUrl);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(String apkUrl) {
        // Falls back to the internal cache when external storage is not available.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Fixed name, so each download replaces the previous file.
        OkHttpUtils.get().url(apkUrl).build().execute(new FileCallBack(dir.getAbsolutePath(), "update.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
                Utils.showToast(context, "下载失败");
            }

            @Override
            public void onResponse(File file, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type makes the system hand the file to the installer;
                // NEW_TASK is needed since the context may not be an activity.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
