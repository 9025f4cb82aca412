/*
 * Robolectric tests for the update check a WebFragment page runs when it opens. The page requests
 * /update.xml from a mock server; a server version of 3 leads to a dialog, an APK download and an
 * installer intent, while version 2 shows nothing. setUp wires a dispatcher that records paths and
 * builds the XML from the version field, and open() sets that field, launches the page and waits
 * until the check has finished.
 */
package com.quarelor.app.hybridapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quarelor.app.hybridapp.TestSupport;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Update: the APP_VERSION XML is checked when a page opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Written on the server thread and read by the test thread, hence a thread-safe list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * volatile so the dispatcher thread sees the version that open() sets.
     */
    private volatile int version;
    /**
     * Set by open(); tearDown dereferences it, so every test must call open().
     */
    private ActivityController<FragmentContainerActivity> host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if ("/update.xml".equals(request.getPath())) {
                    // The XML carries versionCode, a versionName of "1." plus the code (1.3 for
                    // 3), and a download URL on this server.
                    return new MockResponse().setBody("<update><versionCode>" + version + "</versionCode><versionName>1."
                            + version + "</versionName><url>" + server.url("/app.apk") + "</url></update>");
                }
                // Every other path, the page and the APK alike, gets the three-byte body "apk".
                return new MockResponse().setBody("apk");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        host.pause().stop().destroy();
        server.shutdown();
    }

    private void open(int serverVersion) throws Exception {
        version = serverVersion;
        Bundle args = new Bundle();
        args.putString("url", server.url("/page.html").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", WebFragment.class.getName()).putExtra("args", args);
        host = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        // Waits until the check was requested and OkHttpUtils has no calls in flight, so its
        // response has been handled.
        TestSupport.idleUntil(() -> paths.contains("/update.xml")
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Then runs what that handling posted to the main thread, such as the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void higherVersionAsksThenDownloadsAndOpensInstaller() throws Exception {
        open(3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        // Polls until the download ends and an activity is started; the array lets the lambda keep
        // the intent.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(host.get()).getNextStartedActivity()) != null);
        assertTrue(paths.contains("/app.apk"));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // A VIEW intent with the APK MIME type is what opens the package installer.
        assertEquals("application/vnd.android.package-archive", started[0].getType());
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        open(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
