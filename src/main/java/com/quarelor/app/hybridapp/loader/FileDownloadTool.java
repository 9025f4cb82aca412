package com.quarelor.app.hybridapp.loader;

import com.quarelor.app.hybridapp.MyAppLike;
import com.quarelor.app.hybridapp.model.FileItem;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.uilib.tool.Md5;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads one FileItem on the app executor into a local file chosen by its type, resuming from
 * bytes already stored there. Call setDataSource and setDownloadListener before startDownload.
 */
public class FileDownloadTool {

    private FileItem fileMsgItem;

    private FileDownloadListener listener;

    private HttpURLConnection conn = null;

    private volatile boolean cancelled;

    private byte[] buffer = new byte[8 * 1024];

    private File localFile = null;

    public void startDownload() {
        MyAppLike.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {
                toDownload();
            }
        });
    }

    private void toDownload() {
        InputStream is = null;
        RandomAccessFile fos = null;
        OkHttpUtils.getInstance().getOkHttpClient();
        localFile = null;
        try {
            // create local file;
            String fileName = fileMsgItem.getPath();
            // The local name depends on the type. Type 0 uses the MD5 of the path. Type 3 uses the
            // MD5 plus the lower-cased extension, so ".../Report.PDF" becomes md5 + ".pdf". Types
            // 2 and 1 use the last path segment. Any other type uses "html_" plus the version. A type 3
            // name with no extension after its last slash gets none.
            if  (fileMsgItem.getFileType() == 0) {
                localFile = new File(FileUtil.getCloudFile(),
                        Md5.encode(fileName));
            } else if (fileMsgItem.getFileType() == 3) {
                int dot = fileName.lastIndexOf(".");
                String formatName = dot > fileName.lastIndexOf("/") ? fileName.substring(dot, fileName.length()) : "";
                localFile = new File(FileUtil.getTurePath(), Md5.encode(
                        fileName) + formatName.toLowerCase());
            }
            else if (fileMsgItem.getFileType() == 2){
                String formatName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
                localFile = new File(FileUtil.getBasePath(), formatName);
            }
            else if (fileMsgItem.getFileType() == 1){

                String formatName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.length());
                localFile = new File(FileUtil.getMailFolder(), formatName);
            }
            else {
                localFile = new File(FileUtil.getHtmlFile(), "html_"+fileMsgItem.getVersion());
            }

            long localFileSize = 0L;
            // An existing file's length becomes the resume offset; a newly created file starts at
            // 0.
            if (localFile.exists()) {
                localFileSize = localFile.length();
            } else {
                localFile.createNewFile();
            }
            URL url = new URL(fileMsgItem.getPath());

            if (url.toString().startsWith("https")){
                conn = (HttpsURLConnection) url.openConnection();
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }

            // Every type gets a 30 s read timeout, but only type 2 also sets a 30 s connect
            // timeout.
            conn.setReadTimeout(30 * 1000);
            if(fileMsgItem.getFileType() == 2){
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30 * 1000);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                InputStream errorStream = conn.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(
                        errorStream);
                BufferedReader reader = new BufferedReader(streamReader);
                while (reader.ready()) {
                    System.out.println(reader.readLine());
                }
                localFile.delete();
                listener.downloadFail(fileMsgItem);
                return;
            }
            is = conn.getInputStream();
             // Passes on whatever length the server reports, which is -1 when it is unknown.
             listener.setFileLength(conn.getContentLength());
            fos = new RandomAccessFile(localFile, "rw");
            // resume: skip the part already stored locally; skip may stop short, so the file is sought
            // to where the stream really is
            localFileSize = is.skip(localFileSize);
            // The stream and the file advance by the same offset, so each byte is written at its
            // position in the stream.
            fos.seek(localFileSize);
            listener.setProgress(fileMsgItem, localFileSize);
            int count = 0;
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                localFileSize = localFileSize + count;
                // Progress is cumulative bytes, including the resumed part, and is reported before
                // each write.
                listener.setProgress(fileMsgItem, localFileSize);
                fos.write(buffer, 0, count);
            }
            // A disconnect can end the stream early without an error, so a cancelled download fails here.
            if (cancelled) {
                throw new IOException("download cancelled");
            }
            // The path is recorded only after the whole stream has been written.
            fileMsgItem.setFilePath(localFile.getAbsolutePath());
            listener.downloadSuccess(fileMsgItem);
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is removed on any failure, so the next attempt starts again from
            // zero. A failure before the file is chosen has nothing to remove.
            if (localFile != null) {
                localFile.delete();
            }
            listener.downloadFail(fileMsgItem);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // conn is cleared so that a later cancelDownload does nothing.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    /**
     * Marks the download cancelled, so that it ends as failed, and disconnects the current
     * connection if one is open.
     */
    public void cancelDownload() {
        cancelled = true;
        if (null != conn) {
            try {
                conn.disconnect();
                conn = null;
            } catch (Exception e) {
            }
        }
    }

    public void setDataSource(FileItem item) {
        fileMsgItem = item;
    }

    public void setDownloadListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    public interface FileDownloadListener {
        void setProgress(FileItem item, long progress);

        void setFileLength(long length);

        void downloadSuccess(FileItem item);

        void downloadFail(FileItem item);
    }

}
