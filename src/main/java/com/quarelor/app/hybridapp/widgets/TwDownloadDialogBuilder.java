/*
 * Shows a download dialog with a LineProgress bar and drives it from a FileDownloadTool's
 * callbacks. setData must come before create, because create starts the download only when a tool
 * has been set. Progress values travel as Handler messages to the thread that built the builder,
 * success runs through the Activity's UI thread, and failure is posted to the same handler.
 * Results go to the DownloadCallback when one is set; without one, a successfully downloaded file
 * is opened according to its file type.
 */
package com.quarelor.app.hybridapp.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.listener.DownloadCallback;
import com.quarelor.app.hybridapp.loader.FileDownloadTool;
import com.quarelor.app.hybridapp.model.FileItem;
import com.quarelor.app.hybridapp.tool.FileUtil;

import java.io.File;

public class TwDownloadDialogBuilder implements FileDownloadTool.FileDownloadListener,
        Handler.Callback {
    private FileDownloadTool downloadTool;
    private LineProgress progressView;
    private final Dialog mDialog;
    private Handler handler;
    private Context mContext;
    private DownloadCallback callback;

    public TwDownloadDialogBuilder(Context context) {
        mContext = context;
        // Handler(Callback) binds to the constructing thread's Looper, so the builder must be made
        // on a thread that has one, normally the UI thread.
        handler = new Handler(this);
        mDialog = new Dialog(context, R.style.oa_IgDialog);
        mDialog.setContentView(R.layout.oa_download_dialog);
        // Back presses and outside touches do not close the dialog; only the cancel button or a
        // download result dismisses it.
        mDialog.setCancelable(false);
        progressView = (LineProgress) mDialog.findViewById(R.id.progress);
        progressView.setUpload(false);
        setCancelButton(R.string.oa_cancel);
    }

    public TwDownloadDialogBuilder setTitle(int titleId) {
        View view = mDialog.findViewById(R.id.alertTitle);
        ((TextView) view).setText(titleId);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public TwDownloadDialogBuilder setFinishListener(
            DownloadCallback l) {
        this.callback = l;
        return this;
    }

    public TwDownloadDialogBuilder setTitle(String title) {
        View view = mDialog.findViewById(R.id.alertTitle);
        ((TextView) view).setText(title);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public TwDownloadDialogBuilder setData(FileItem item) {
        // Each call replaces the tool, so only the last item set is downloaded by create.
        downloadTool = new FileDownloadTool();
        downloadTool.setDataSource(item);
        downloadTool.setDownloadListener(this);
        return this;
    }

    public void setCancelButton(int title) {
        View view = mDialog.findViewById(R.id.button1);
        ((Button) view).setText(title);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no tool set, the button just dismisses the dialog and the callback is not
                // told of a cancel.
                if (downloadTool != null) {
                    downloadTool.cancelDownload();
                    if(callback!=null){
                        callback.cancelDownload();
                    }
                }
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    public Dialog create() {
        if (downloadTool != null) {
            downloadTool.startDownload();
        }
        return mDialog;
    }

    /**
     * The cast below requires mContext to be an Activity; any other Context throws
     * ClassCastException here.
     */
    @Override
    public void downloadSuccess(final FileItem item) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                if(callback!=null){
                    callback.downloadFinish(item);
                }else{
                    if (item.getFileType() == 0) {
                        FileUtil.openFile(mContext, item.getTitle(), FileUtil.getCloudFile(item.getPath()));
                    } else if (item.getFileType() == 2) {
                        // Keeps the text after the last slash, so "docs/a/report.pdf" opens
                        // report.pdf from the base path; other file types open nothing.
                        String path = item.getPath();
                        String name = path.substring(path.lastIndexOf("/") + 1,
                                path.length());
                        FileUtil.openFile(mContext, item.getTitle(), new File(
                                FileUtil.getBasePath(), name));
                    }
                }
            }
        });
    }

    @Override
    public void downloadFail(final FileItem item) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, R.string.oa_download_err,
                        Toast.LENGTH_SHORT).show();
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                if(callback!=null){
                    callback.downloadFail(item);
                }
            }
        });
    }

    @Override
    public void setProgress(FileItem item, long pro) {
        // Sent with what 1 and the value boxed as a Long; handleMessage unboxes it on the
        // handler's thread.
        handler.obtainMessage(1, pro).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            long progress = (Long) msg.obj;
            progressView.setProgress(progress);
        }
        // Returning false lets the Handler's own handleMessage run as well, which this plain
        // Handler leaves empty.
        return false;
    }

    @Override
    public void setFileLength(long length) {
        // Sets the total without a redraw; the bar shows it on the next progress update.
        progressView.setTotalSize(length);
    }
}
