package com.quarelor.app.hybridapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarelor.app.hybridapp.tool.Constant;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Shared by the tests: the local server at the config's address, and running the main looper
 * until work handed to it from other threads (OkHttp, the app's executor) is done.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A local server at the host and port of the config's IP key. */
    public static MockWebServer server() throws Exception {
        HttpUrl ip = HttpUrl.parse(Constant.getValue("IP"));
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName(ip.host()), ip.port());
        return server;
    }

    /** Runs the main looper until done is true; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
