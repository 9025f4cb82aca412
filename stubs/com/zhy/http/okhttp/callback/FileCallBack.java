// Stand-in for okhttputils (com.zhy:okhttputils), not served: writes the response body to
// destFileDir/destFileName and gives that File.
package com.zhy.http.okhttp.callback;

import java.io.File;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;

    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            // Copies the whole body with no progress calls; okhttputils reports progress through
            // inProgress while writing.
            sink.writeAll(response.body().source());
        } finally {
            sink.close();
        }
        return file;
    }
}
