/*
 * Full-screen viewer for the image at the "imgUrl" intent extra. The MD5 of the URL names a cache
 * file under FileUtil's image path. If that file exists it is shown directly. Otherwise it is
 * downloaded to that name through the shared HTTP client while a loading indicator shows. A failed
 * download deletes any file left at that name and shows a toast. Showing an image reads only its
 * bounds first, then decodes it subsampled against a 960×1600 target.
 */
package com.quarelor.app.hybridapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.hybridapp.widgets.img.PhotoView;
import com.quarelor.app.uilib.tool.Md5;
import com.quarelor.app.uilib.tool.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class ImageViewActivity extends BaseAppActivity {
    public PhotoView photoView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.oa_image_only);
    }

    @Override
    protected void initView() {
        photoView = (PhotoView)findViewById(R.id.image);
        initLoadImg(findViewById(R.id.loading));
        final String imgUrl = getIntent().getStringExtra("imgUrl");
        // The download below uses the same folder and name, so a finished download is found here
        // the next time.
        File file = new File(FileUtil.getImagePath(), Md5.encode(imgUrl));
        if (file.exists()) {
            showImg(file);
        } else {
            showLoadImg();
            getHttpClient().get().url(imgUrl).build()
                    .execute(new FileCallBack(FileUtil.getImagePath().getAbsolutePath(), Md5.encode(imgUrl)) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadImg();
                            // Removing whatever was written under the cache name stops a failed
                            // fetch from being shown later as a cached image.
                            File file = new File(FileUtil.getImagePath(), Md5.encode(imgUrl));
                            if (file.exists()) {
                                file.delete();
                            }
                            Utils.showToast(getActivity(), "图片下载失败！");
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            dismissLoadImg();
                            showImg(file);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showImg(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        // The sample size comes from the measured bounds; the second decode below uses it to
        // return a smaller bitmap.
        options.inSampleSize = Utils.calculateInSampleSize(options, 960,
                1600);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        photoView.setImageBitmap(bitmap);
    }

}
