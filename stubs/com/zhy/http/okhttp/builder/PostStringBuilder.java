// Stand-in for okhttputils (com.zhy:okhttputils), not served: builds a POST with a text body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {

    /**
     * Fixed type; okhttputils also lets mediaType() set another.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private String url;

    private String content;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(TEXT, content)).build());
    }
}
