/*
 * Takes one photo with the system camera into a new timestamped file under the image folder. On
 * success it returns that file's absolute path as the "path" extra; otherwise it returns a
 * cancelled result, and it finishes in both cases.
 */
package com.quarelor.app.hybridapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarelor.app.hybridapp.tool.FileUtil;

import java.io.File;

/**
 * 用系统相机拍照，返回照片路径 (extra "path")
 */
public class CameraActivity extends BaseAppActivity {
    /**
     * Set before the camera starts, because the returned intent is never read; this field is the
     * only record of where the photo went.
     */
    private String path;

    @Override
    protected void initLayout() {
    }

    @Override
    protected void initView() {
        File file = new File(FileUtil.getImagePath(), System.currentTimeMillis() + ".jpg");
        path = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Camera choice comes from the caller's "cameraIndex" extra, 0 when absent.
        intent.putExtra("android.intent.extras.CAMERA_FACING", getIntent().getIntExtra("cameraIndex", 0));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
