/*
 * Returns Fresco's pipeline builder set to fetch through the given OkHttpClient, left unbuilt for
 * further settings. The call is fully qualified because the library class shares this class's
 * simple name.
 */
package com.quarelor.app.hybridapp.loader;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

/**
 * Fresco的图片管道配置，图片通过应用的OkHttpClient下载
 */
public class OkHttpImagePipelineConfigFactory {

    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient okHttpClient) {
        return com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient);
    }
}
