/*
 * Captures a photo into the shared temp image file and tries to read a QR code from it. It then
 * either opens the decoded text as a URL in a WebFragment with mode "scan", or shows a toast when
 * nothing is found. The activity finishes after every camera result, so it never shows content of
 * its own.
 */
package com.quarelor.app.hybridapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.hybridapp.tool.FragmentUtil;
import com.quarelor.app.uilib.tool.Utils;

import java.io.File;
import java.util.Collections;

/**
 * 扫一扫：用系统相机拍二维码，识别后以网页打开其内容
 */
public class ScanActivity extends BaseAppActivity {

    @Override
    protected void initLayout() {
    }

    @Override
    protected void initView() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same fixed file is read back in onActivityResult, so each scan overwrites the
        // previous capture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.tempPicPath())));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String text = decode(FileUtil.tempPicPath());
            if (text == null) {
                Utils.showToast(this, "未识别到二维码");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("url", text);
                bundle.putString("mode", "scan");
                FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
            }
        }
        // Also runs on cancel, closing the activity without any message.
        finish();
    }

    /**
     * 识别图片中的二维码，没有时返回null
     */
    private String decode(String path) {
        // The first pass only measures the image so the sample size can be chosen before any
        // pixels load; a 4000x3000 photo gets 2, giving a 2000x1500 bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Utils.calculateInSampleSize(options, 1080, 1080);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array, so the bitmap memory can be released
        // before decoding.
        bitmap.recycle();
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
