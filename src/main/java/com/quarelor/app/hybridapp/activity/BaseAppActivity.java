/*
 * Base activity that dispatches JSON command messages and opens files for its subclasses.
 * jsCommand parses the message, switches on its "cmd" field and then starts a screen, opens a page
 * in WebFragment, shows a toast, launches the camera or image viewer, or opens a file. Every parse
 * or lookup failure is caught and printed. Classes named by "open" are resolved relative to the
 * running subclass's package. Relative web paths are accepted only after isAssetPath finds no
 * parent-directory segment. openFile reuses a copy already under FileUtil's base path, or
 * downloads it through a dialog first.
 */
package com.quarelor.app.hybridapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.listener.DownloadCallback;
import com.quarelor.app.hybridapp.model.FileItem;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.hybridapp.tool.FragmentUtil;
import com.quarelor.app.hybridapp.widgets.TwDownloadDialogBuilder;
import com.quarelor.app.uilib.activity.BaseActivity;
import com.quarelor.app.uilib.tool.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseAppActivity extends BaseActivity {

    /**
     * The message must be a JSON object with a "cmd" string; commands with no matching branch do
     * nothing.
     */
    public void jsCommand(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String cmd = obj.getString("cmd");
            if ("open".equals(cmd)) {
                String mClass = obj.getString("class");
                // Any class name containing "fragment" in any letter case is treated as a fragment
                // and shown in a new host activity.
                if (mClass.toLowerCase().contains("fragment")) {
                    Bundle bundle = null;
                    if (obj.has("data")) {
                        bundle = new Bundle();
                        JSONObject mData = obj.getJSONObject("data");
                        for (Iterator<String> iter = mData.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            // Strings and Integers keep their type; other values such as booleans,
                            // longs, doubles or nested JSON are stored as their toString text, so
                            // true becomes "true".
                            if (mData.get(key) instanceof String) {
                                bundle.putString(key, (String) mData.get(key));
                            } else if (mData.get(key) instanceof Integer) {
                                bundle.putInt(key, (Integer) mData.get(key));
                            } else {
                                bundle.putString(key, mData.get(key).toString());
                            }
                        }
                    }
                    // The package comes from getClass() of the running subclass with "activity"
                    // replaced by "fragment": a subclass in com.quarelor.app.hybridapp.activity
                    // plus class "WebFragment" gives
                    // com.quarelor.app.hybridapp.fragment.WebFragment. An unknown name throws
                    // ClassNotFoundException, which the catch below absorbs.
                    FragmentUtil.navigateToInNewActivity(this, Class.forName(String.format("%s.%s", (BaseAppActivity.this.getClass().getPackage().getName().replace("activity", "fragment")), mClass)), bundle);
                } else {
                    // Non-fragment names resolve in the subclass's own package.
                    Intent intent = new Intent(this, Class.forName(String.format("%s.%s", BaseAppActivity.this.getClass().getPackage().getName(), mClass)));
                    if (obj.has("data")) {
                        JSONObject mData = obj.getJSONObject("data");
                        Iterator<String> keys = mData.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (mData.get(key) instanceof String) {
                                intent.putExtra(key, (String) mData.get(key));
                            } else if (mData.get(key) instanceof Integer) {
                                intent.putExtra(key, ((Integer) mData.get(key)).intValue());
                            } else {
                                intent.putExtra(key, mData.get(key).toString());
                            }
                        }
                    }
                    // A "result" value becomes the request code, so the reply comes back through
                    // onActivityResult.
                    if (obj.has("result")) {
                        startActivityForResult(intent, obj.getInt("result"));
                    } else {
                        startActivity(intent);
                    }
                }
            } else if ("openWeb".equals(cmd)) {
                Bundle bundle = new Bundle();
                String mUrl = obj.getString("html");
                // Anything starting with "http", https included, is passed through unchanged;
                // other values are treated as paths under the bundled www assets.
                if (mUrl.startsWith("http")) {
                    bundle.putString("url", mUrl);
                } else {
                    // Relative paths that could climb out of the www folder are dropped without
                    // any message.
                    if (!isAssetPath(mUrl)) {
                        return;
                    }
                    bundle.putString("url", "file:///android_asset/www/" + obj.getString("html"));
                }
                if (obj.has("direction")) {
                    bundle.putInt("direction", obj.getInt("direction"));
                }
                //去掉ActionBar
                bundle.putInt("actionBar", 0);
                FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
            } else if ("close".equals(cmd)) {
                finish();
            } else if ("login".equals(cmd)) {
                // 不做处理
            } else if ("toast".equals(cmd)) {
                Utils.showToast(this, obj.getString("msg"));
            } else if ("camera".equals(cmd)) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("cameraIndex", obj.getInt("index"));
                // The camera result returns with request code 103.
                startActivityForResult(intent, 103);
            } else if ("sign".equals(cmd)) {
                // 不做处理
            } else if ("logout".equals(cmd)) {
                // 不做处理
            } else if ("chat".equals(cmd)) {
                // 不做处理
            } else if ("showImg".equals(cmd)) {
                Intent intent = new Intent(this, ImageViewActivity.class);
                intent.putExtra("imgUrl", obj.getString("url"));
                startActivity(intent);
            } else if ("openFile".equals(cmd)) {
                // Both "path" and "name" are required; if either is missing, a JSONException is
                // thrown and the command is dropped.
                openFile(obj.getString("path"), obj.getString("name"));
            }
        } catch (Exception e) {
            // Failures from every branch end here and are only printed; nothing is reported back
            // to the sender of the command.
            e.printStackTrace();
        }
    }

    public void openFile(final String url, final String name) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            // The local name is the text after the last '/', so "docs/2024/report.pdf" gives
            // "report.pdf"; a URL ending in '/' gives "" and is rejected next.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            // Rejecting "", "." and ".." keeps the target a child of the base path rather than the
            // folder itself or its parent.
            if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                return;
            }
            FileItem item = new FileItem();
            item.setPath(url);
            item.setTitle(name);
            item.setFileType(2);
            final File localFile = new File(FileUtil.getBasePath(), fileName);
            // An existing file with the same name is opened as-is, with no check that it came from
            // this URL.
            if (localFile.exists()) {
                FileUtil.openFile(getActivity(), name, localFile);
            } else {
                //添加下载提示框
                new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading).setData(item)
                        .setFinishListener(new DownloadCallback() {
                            @Override
                            public void downloadFinish(FileItem fileItem) {
                                // Opens the localFile computed before the download, not a path
                                // taken from fileItem.
                                FileUtil.openFile(getActivity(), name, localFile);
                            }
                        }).create().show();
            }
        }
    }

    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    /**
     * Cuts off any query or fragment at whichever of '?' or '#' comes first, splits on '/' and
     * '\', and URL-decodes each segment. It returns false if a decoded segment is ".." or contains
     * a slash or backslash, as "%2F" does. Example: "a/%2E%2E/b.html?x=1" is cut to
     * "a/%2E%2E/b.html", its middle segment decodes to "..", and the result is false.
     */
    private static boolean isAssetPath(String path) {
        String p = path;
        int cut = p.indexOf('?');
        int hash = p.indexOf('#');
        // For "x.html#a?b", '#' is at 6 and '?' is at 8, so cut becomes 6 and only "x.html" is
        // checked.
        if (hash >= 0 && (cut < 0 || hash < cut)) {
            cut = hash;
        }
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        for (String segment : p.split("[/\\\\]")) {
            String decoded = Uri.decode(segment);
            if ("..".equals(decoded) || decoded.contains("/") || decoded.contains("\\")) {
                return false;
            }
        }
        return true;
    }
}
