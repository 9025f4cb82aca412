/*
 * Drives the JSON commands a page sends through WebFragment.command. open(args(...)) gives a
 * FragmentContainerActivity, and page(host) gives its WebFragment. Covered: open starting an
 * activity for a result or a fragment container; openWeb with absolute and asset-relative paths,
 * plus refused and ignored commands; toast and close; a multipart upload with its callback and
 * failures; and the camera round trip back to the page as a javascript: URL. After each test,
 * close() closes the pages and shuts down any server.
 */
package com.quarelor.app.hybridapp.activity;

import static com.quarelor.app.hybridapp.fragment.PageTest.args;
import static com.quarelor.app.hybridapp.fragment.PageTest.open;
import static com.quarelor.app.hybridapp.fragment.PageTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.TestSupport;
import com.quarelor.app.hybridapp.fragment.ItemFragment;
import com.quarelor.app.hybridapp.fragment.PageTest;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.tool.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MockWebServer server;

    @After
    public void close() throws Exception {
        PageTest.closeAll();
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void openStartsActivityOrFragmentAndWebActivityLoadsUrl() {
        FragmentContainerActivity host = open(args("url", "http://h/a"));
        // With a "result" value, open starts the class for that result, here with request code 7,
        // and copies each data field into an extra, so n arrives as the int 3.
        page(host).command("{\"cmd\":\"open\",\"class\":\"WebActivity\",\"data\":{\"url\":\"http://h/w\",\"n\":3},\"result\":7}");
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.intent.getIntExtra("n", 0));
        WebActivity web = open(WebActivity.class, started.intent);
        // The WebView is the second child of the root LinearLayout.
        WebView view = (WebView) ((LinearLayout) web.findViewById(R.id.root)).getChildAt(1);
        assertEquals("http://h/w", shadowOf(view).getLastLoadedUrl());
        // A link to another host leaves the app as a started view intent, while a link on the
        // loaded page's host loads in the same WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://o/x");
        assertEquals("http://o/x", shadowOf(web).getNextStartedActivity().getDataString());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://h/v");
        assertEquals("http://h/v", shadowOf(view).getLastLoadedUrl());

        // Without "result", a fragment class is opened inside a container, with the fragment's
        // name as an extra and the data as its args bundle.
        page(host).command("{\"cmd\":\"open\",\"class\":\"ItemFragment\",\"data\":{\"k\":\"v\"}}");
        Intent fragment = shadowOf(host).getNextStartedActivity();
        assertEquals(ItemFragment.class.getName(), fragment.getStringExtra("fragment"));
        assertEquals("v", fragment.getBundleExtra("args").getString("k"));
    }

    @Test
    public void openWebCloseToastAndIgnored() {
        FragmentContainerActivity host = open(args("url", "http://h/a"));
        WebFragment page = page(host);
        page.command("{\"cmd\":\"openWeb\",\"html\":\"http://h/x\"}");
        assertEquals("http://h/x", webArgs(host).getString("url"));
        page.command("{\"cmd\":\"openWeb\",\"html\":\"a/b.html\"}");
        assertEquals("file:///android_asset/www/a/b.html", webArgs(host).getString("url"));
        // Paths climbing with .., whether plain or percent-encoded as %2e%2e, are refused, and
        // login, sign, logout and chat start nothing here, so after the whole loop no activity may
        // have been started.
        for (String cmd : new String[]{"openWeb\",\"html\":\"../x.html", "openWeb\",\"html\":\"a/%2e%2e/x.html",
                "login", "sign", "logout", "chat"}) {
            page.command("{\"cmd\":\"" + cmd + "\"}");
        }
        assertNull(shadowOf(host).getNextStartedActivity());
        page.command("{\"cmd\":\"toast\",\"msg\":\"hi\"}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
        page.command("{\"cmd\":\"close\"}");
        assertTrue(host.isFinishing());
    }

    /**
     * Consumes the next started intent and checks it opens a WebFragment with actionBar set to 0;
     * the default of 1 makes a missing key fail.
     */
    private static Bundle webArgs(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(WebFragment.class.getName(), intent.getStringExtra("fragment"));
        assertEquals(0, intent.getBundleExtra("args").getInt("actionBar", 1));
        return intent.getBundleExtra("args");
    }

    @Test
    public void uploadPostsFileAndCallsBack() throws Exception {
        String[] body = {null};
        server = TestSupport.server();
        // Only /up succeeds, returning path "p"; every other path gets a 500, which is how the
        // "bad" upload below fails.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/up")) {
                    return new MockResponse().setResponseCode(500);
                }
                body[0] = request.getBody().readUtf8();
                return new MockResponse().setBody("{\"success\":\"true\",\"path\":\"p\"}");
            }
        });
        FragmentContainerActivity host = open(args("url", server.url("/a").toString()));
        // The upload takes the file in the image folder. The same name under the cache dir exists,
        // yet it gets the same toast as a missing file.
        File file = new File(FileUtil.getImagePath(), "u.txt");
        Files.write(file.toPath(), "data".getBytes());
        File outside = new File(host.getCacheDir(), "u.txt");
        Files.write(outside.toPath(), "data".getBytes());
        String upload = "{\"cmd\":\"upload\",\"url\":\"" + server.url("/%s") + "\",\"path\":\"%s\"}";
        page(host).command(String.format(upload, "up", file));
        // Success shows up as the page loading javascript:uploadCallback('p'), with p taken from
        // the response JSON.
        TestSupport.idleUntil(() -> "javascript:uploadCallback('p')".equals(
                shadowOf(page(host).getWebView()).getLastLoadedUrl()));
        // The multipart part is named "file"; body[0] is the failure message so it shows what was
        // actually sent.
        assertTrue(body[0], body[0].contains("name=\"file\"") && body[0].contains("data"));

        // Appending "x" names a file that does not exist.
        page(host).command(String.format(upload, "up", file + "x"));
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts keeps the next check from matching the previous toast.
        ShadowToast.reset();
        page(host).command(String.format(upload, "up", outside));
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast());
        // The 500 from the server arrives asynchronously, so the test waits for the failure toast.
        page(host).command(String.format(upload, "bad", file));
        TestSupport.idleUntil(() -> "文件上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        page(host).command("{\"cmd\":\"upload\",\"url\":\"http://o/up\",\"path\":\"" + file + "\"}");
        assertEquals("文件上传失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoPathComesBackToPage() {
        FragmentContainerActivity host = open(args("url", "http://h/a"));
        // camera with index 1 starts CameraActivity for request 103 and carries the index as
        // cameraIndex.
        page(host).command("{\"cmd\":\"camera\",\"index\":1}");
        IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(103, camera.requestCode);
        assertEquals(1, camera.intent.getIntExtra("cameraIndex", 0));
        CameraActivity cameraActivity = open(CameraActivity.class, camera.intent);
        // CameraActivity asks the system camera to write to the EXTRA_OUTPUT Uri. On RESULT_OK it
        // finishes, returning that Uri's path as "path".
        IntentForResult capture = shadowOf(cameraActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(cameraActivity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(cameraActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cameraActivity).getResultCode());
        Intent result = shadowOf(cameraActivity).getResultIntent();
        String path = result.getStringExtra("path");
        assertEquals(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), path);
        // Handing the result to the host makes the page load javascript:cameraCallback with that
        // path.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, result);
        assertEquals("javascript:cameraCallback('" + path + "')", shadowOf(page(host).getWebView()).getLastLoadedUrl());
    }
}
