/*
 * Builds the app's folder tree under external storage, creating each folder on first request. It
 * also copies files, tests whether a file lies inside a folder, and opens a file in another app by
 * its MIME type. It turns a file or content Uri into a local path, copying the content into the
 * base folder when no path column exists.
 */
package com.quarelor.app.hybridapp.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.quarelor.app.uilib.tool.Md5;
import com.quarelor.app.uilib.tool.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage and file helpers.
 */
public class FileUtil {

    /**
     * 应用在SD卡上的根目录
     */
    public static File getBasePath() {
        return dir(Environment.getExternalStorageDirectory(), "quarelor");
    }

    public static File getImagePath() {
        return dir(getBasePath(), "image");
    }

    public static File getCloudFile() {
        return dir(getBasePath(), "cloud");
    }

    public static File getCloudFile(String path) {
        // The MD5 of the given string names the file, so the same string always maps to the same
        // 32-character name in the cloud folder.
        return new File(getCloudFile(), Md5.encode(path));
    }

    public static File getTurePath() {
        return dir(getBasePath(), "ture");
    }

    public static File getMailFolder() {
        return dir(getBasePath(), "mail");
    }

    public static File getHtmlFile() {
        return dir(getBasePath(), "html");
    }

    /**
     * 拍照的临时文件
     */
    public static String tempPicPath() {
        // One fixed name, so each capture replaces the last.
        return new File(getImagePath(), "temp.jpg").getAbsolutePath();
    }

    /**
     * file(按规范路径)是否在folder里面
     */
    public static boolean isInFolder(File file, File folder) {
        try {
            // Canonical paths resolve ".." and links first. The appended separator makes a
            // prefix-sharing sibling fail, e.g. ".../images/a.jpg" is not inside ".../image". The
            // folder itself counts as outside.
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static File dir(File parent, String name) {
        // Creates the folder and any missing parents on the first call; later calls just return
        // it.
        File file = new File(parent, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void copyFile(File source, File target) throws IOException {
        copy(new FileInputStream(source), target);
    }

    /**
     * Takes ownership of the input stream and closes it along with the output, copying in 8 KB
     * chunks until read returns -1.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 用能打开该类型的应用打开文件
     */
    public static void openFile(Context context, String title, File file) {
        String name = file.getName();
        // Uses the lower-cased text after the last dot, so "Report.PDF" gives "pdf"; a name with
        // no dot uses the whole name.
        String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.showToast(context, "没有可以打开" + title + "的应用");
        }
    }

    /**
     * file或content的Uri转为文件路径；content没有_data时把内容复制到应用目录，取不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // A provider that exposes the _data column gives a real path directly; otherwise the
            // content is copied.
            String path = column(context, uri, "_data");
            if (path != null) {
                return path;
            }
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    String name = column(context, uri, OpenableColumns.DISPLAY_NAME);
                    // Falls back to the Uri's last path segment when the provider gives no display
                    // name.
                    File target = new File(getBasePath(), name != null ? name : uri.getLastPathSegment());
                    copy(in, target);
                    return target.getAbsolutePath();
                }
            } catch (IOException e) {
                // 内容不可读
            }
        }
        // Reached for other schemes, a provider that gives no stream, or a failed copy.
        return null;
    }

    private static String column(Context context, Uri uri, String column) {
        // Yields null when the query returns no cursor, lacks the column or has no rows; any
        // cursor obtained is closed.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(column);
                if (index >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
